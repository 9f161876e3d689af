/*
 * Drives the app under Robolectric: it runs the paused main looper, polls for states that
 * background answers produce, starts the server and the app, taps labelled views, and walks view
 * trees. Most actions end with idle(), so work they post has run before the caller checks
 * anything. The top screen is always read as the last entry of the fragment stack.
 */
package ir.garlelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import coinserver.CoinServer;

import ir.garlelia.util.SendData;
import ir.garlelia.util.Setting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/** What the tests share: the coin server, the start, waiting for background answers, finding views. */
public final class TestUtil {

    public static void idle() {
        // Runs every task already queued on the paused main looper, so UI work posted by an action
        // finishes before assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier cond) {
        // Each round drains the looper first, so callbacks posted by background answers can change
        // state before the condition is read; rounds are five milliseconds apart.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clears a class's cached static state, as a new process would find it. */
    public static void resetStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The null receiver addresses a static field, and the field gets null, so it must be
            // static and of a reference type, otherwise set throws.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the coin server and points the app at it. */
    public static CoinServer startCoinServer() throws Exception {
        CoinServer server = CoinServer.start();
        // The URL is stored before the app is launched, so requests built from the API_URL setting
        // reach this server.
        Setting.set(SendData.API_URL, server.baseUrl());
        return server;
    }

    public static LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps an entry of the start list. */
    public static BaseFragment open(LaunchActivity activity, int entry) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class).get(0);
        // The first ListView found in the window is used; the entry index serves as both position
        // and id, and no row view is passed.
        list.performItemClick(null, entry, entry);
        idle();
        return top(activity);
    }

    /** Opens the coins home from the start and waits for the server's balance and settings. */
    public static BaseFragment openCoinHome(LaunchActivity activity) {
        BaseFragment home = open(activity, 0);
        // The coins home counts as ready once the stored balance is 1000 and EnableCharge is true,
        // which are the values the server's answers store.
        waitFor(() -> Setting.get("coins", 0) == 1000 && Setting.get("EnableCharge", false));
        return home;
    }

    /** Clicks the view that shows text on the top screen. */
    public static void click(LaunchActivity activity, String text) {
        withText(top(activity).getFragmentView(), text).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses its OK button. */
    public static void answerInput(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String latestAlertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown; otherwise it returns the dialog's non-empty
        // texts in list form, such as [Title, Message], for checks with contains.
        return dialog == null ? null : texts(dialog.getWindow().getDecorView()).toString();
    }

    public static BaseFragment top(LaunchActivity activity) {
        ArrayList<BaseFragment> stack = activity.getActionBarLayout().fragmentsStack;
        return stack.get(stack.size() - 1);
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search is depth-first with the root ahead of its descendants, so get(0) is the
        // outermost match in layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // Empty texts are dropped, so unlabelled views don't show up in assertion lists or in
            // failure messages.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The first text view showing exactly text. */
    public static TextView withText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text + " in " + texts(root));
    }
}
