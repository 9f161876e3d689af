/*
 * Builds a platform toast but swaps in a custom text view so the message uses the add-on's font.
 */
package ir.garlelia.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import org.telegram.messenger.AndroidUtilities;

/**
 * Toasts whose text is shown in the add-on's font.
 */
public class MyToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // The platform toast is made first to carry the duration; its own view is then replaced.
        Toast toast = Toast.makeText(context, text, duration);
        MyTextView textView = new MyTextView(context);
        textView.setText(text);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        // A mostly opaque dark grey (alpha 0xcc) backing under white text keeps the message
        // readable on any screen.
        textView.setBackgroundColor(0xcc333333);
        textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        toast.setView(textView);
        return toast;
    }
}
