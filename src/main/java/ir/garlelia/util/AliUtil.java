/*
 * Helpers shared by the add-on's screens. The dialog methods build platform AlertDialogs or
 * MyDialogs, and the gold checks read the IS_PREMIUM setting and lead to UseCoinsActivity when it
 * is off. GetChat and JoinChat look up chats through ConnectionsManager: GetChat answers from the
 * cache or resolves an invite hash or a username, and JoinChat builds on it to join. Both deliver
 * to a JoinChatSuccessListener. processLink sends links to these lookups or to an outside app, and
 * clickableLink makes a text's links go through processLink. Fragments open only when the context
 * given is a LaunchActivity.
 */
package ir.garlelia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.garlelia.activities.MemberPlus.UseCoinsActivity;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

/**
 * The add-on's shared helpers: stored id lists, dialogs, the gold-version check, chat lookups and
 * joins, links, the market and the theme refresh.
 */
public class AliUtil {

    /** Reason codes passed to JoinChatSuccessListener.onFail besides the server's error codes. */
    public static final int FAIL_NO_CHAT = -1;
    /**
     * Given when neither an invite hash nor a username is available to look up.
     */
    public static final int FAIL_NOTHING_TO_FIND = -2;

    /**
     * Exactly one of the two methods is called per request. A cached chat is delivered at once on
     * the caller's thread; anything else arrives later on the UI thread.
     */
    public interface JoinChatSuccessListener {
        void onSuccess(TLRPC.Chat chat);

        void onFail(int result);
    }

    public interface OnInputClickListener {
        void OnClick(DialogInterface dialog, CharSequence input);
    }

    /** "1,2,x,3" with "," gives [1, 2, 3]: pieces that are not numbers are skipped. */
    public static ArrayList<Long> UnJoinLong(String text, String separator) {
        ArrayList<Long> result = new ArrayList<>();
        // split treats separator as a regular expression, so "." or "|" need escaping. Empty text
        // yields one empty piece, which is skipped, so the result is an empty list.
        for (String s : text.split(separator)) {
            try {
                result.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * Uses each item's string form, with null written as "null"; ["a", 1] joined with ", " gives
     * "a, 1".
     */
    public static String Join(Object[] items, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(items[i]);
        }
        return result.toString();
    }

    public static boolean isFinishingActivity(Context context) {
        // A context that is not an activity is never counted as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public static void runOnUiThread(Context context, Runnable runnable) {
        // An activity's runOnUiThread runs the task immediately when already on the UI thread, and
        // posts it otherwise.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            AndroidUtilities.runOnUIThread(runnable);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ApplicationLoader.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices is deprecated and, from Android O on, lists only the caller's own
        // services, which is enough for a class of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by their fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static AlertDialog Alert(Context context, String message, DialogInterface.OnClickListener action) {
        return Alert(context, null, message, action);
    }

    public static AlertDialog Alert(Context context, String title, String message, DialogInterface.OnClickListener action) {
        return new MyDialog(context, title, message, action).show();
    }

    /** OK runs the action; Cancel only closes. */
    public static AlertDialog AlertYesNo(Context context, String title, String message, DialogInterface.OnClickListener yesAction) {
        return new MyDialog(context, title, message, yesAction, null, true).show();
    }

    /** Like AlertYesNo, but Cancel is the prominent button, for choices the user had better not make. */
    public static AlertDialog AlertNoYes(Context context, String title, String message, DialogInterface.OnClickListener yesAction) {
        // The buttons are swapped: the positive slot holds Cancel with no action, and the negative
        // slot holds OK with yesAction.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(LocaleController.getString(R.string.Cancel), null)
                .setNegativeButton(LocaleController.getString("OK", R.string.OK), yesAction)
                .create();
        dialog.show();
        return dialog;
    }

    /** Asks for a line of text; OK hands it on to the listener. */
    public static AlertDialog AlertInput(Context context, String title, String hint, final OnInputClickListener listener) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on untrimmed; showDialogChooser, for one, trims it
                        // itself.
                        listener.OnClick(dialog, input.getText());
                    }
                })
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Whether the gold version is active. */
    public static boolean isActivated() {
        return Setting.get(Setting.IS_PREMIUM, false);
    }

    /**
     * When the gold version is not active, optionally opens the way to buy it and tells the user;
     * answers the gold state.
     */
    public static boolean isActivated(Activity activity, boolean openBuyPage, boolean showMessage) {
        // When the gold version is active, nothing is opened or shown.
        if (isActivated()) {
            return true;
        }
        if (openBuyPage) {
            // Both may happen together, with the alert shown over the buy page, but the page opens
            // only from a LaunchActivity.
            presentFragment(activity, new UseCoinsActivity());
        }
        if (showMessage) {
            Alert(activity, "این امکان مخصوص نسخه طلایی است.", null);
        }
        return false;
    }

    /** When the gold version is not active, shows the message with a way to buy it and answers false. */
    public static boolean isActivated(final Activity activity, String message) {
        if (isActivated()) {
            return true;
        }
        // The dialog's OK action opens UseCoinsActivity; the remaining arguments match those
        // AlertYesNo passes.
        new MyDialog(activity, null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presentFragment(activity, new UseCoinsActivity());
            }
        }, null, true).show();
        return false;
    }

    private static void presentFragment(Context context, BaseFragment fragment) {
        // Any other context, null included, is ignored without notice.
        if (context instanceof LaunchActivity) {
            ((LaunchActivity) context).presentFragment(fragment);
        }
    }

    /**
     * Finds a chat by its id in the cache, by an invite hash or by its username, and hands it on
     * on the UI thread; onFail gets the server's error code or a FAIL_ code.
     */
    public static void GetChat(Context context, int chatId, String joinHash, String username, final JoinChatSuccessListener listener) {
        // A cached chat wins and is delivered synchronously, before any hash or username is
        // considered.
        if (chatId != 0 && MessagesController.getInstance().getChat(chatId) != null) {
            listener.onSuccess(MessagesController.getInstance().getChat(chatId));
            return;
        }
        TLObject req;
        // The invite hash takes precedence when both a hash and a username are given.
        if (joinHash != null) {
            TLRPC.TL_messages_checkChatInvite check = new TLRPC.TL_messages_checkChatInvite();
            check.hash = joinHash;
            req = check;
        } else if (username != null) {
            TLRPC.TL_contacts_resolveUsername resolve = new TLRPC.TL_contacts_resolveUsername();
            resolve.username = username;
            req = resolve;
        } else {
            listener.onFail(FAIL_NOTHING_TO_FIND);
            return;
        }
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                TLRPC.Chat found = null;
                // An invite reply whose chat field is empty leaves found null, and onFail follows.
                if (response instanceof TLRPC.ChatInvite) {
                    found = ((TLRPC.ChatInvite) response).chat;
                } else if (response instanceof TLRPC.TL_contacts_resolvedPeer && !((TLRPC.TL_contacts_resolvedPeer) response).chats.isEmpty()) {
                    found = ((TLRPC.TL_contacts_resolvedPeer) response).chats.get(0);
                }
                final TLRPC.Chat chat = found;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chat != null) {
                            // Found chats go into the cache, so later lookups by id succeed at
                            // once.
                            MessagesController.getInstance().putChat(chat, false);
                            listener.onSuccess(chat);
                        } else {
                            // Passes the server's error code when the request failed, and
                            // FAIL_NO_CHAT when the reply simply held no chat.
                            listener.onFail(error != null ? error.code : FAIL_NO_CHAT);
                        }
                    }
                });
            }
        });
    }

    /** Finds the chat like GetChat and joins it when the user is not in it yet. */
    public static void JoinChat(Context context, int chatId, final String joinHash, String username, final JoinChatSuccessListener listener) {
        GetChat(context, chatId, joinHash, username, new JoinChatSuccessListener() {
            @Override
            public void onSuccess(final TLRPC.Chat chat) {
                // When the user is already a member, success is reported without sending a join.
                if (!ChatObject.isNotInChat(chat)) {
                    listener.onSuccess(chat);
                    return;
                }
                TLObject req;
                // An invite hash joins by importing the invite; otherwise the channel is joined by
                // its id and access hash.
                if (joinHash != null) {
                    TLRPC.TL_messages_importChatInvite join = new TLRPC.TL_messages_importChatInvite();
                    join.hash = joinHash;
                    req = join;
                } else {
                    TLRPC.TL_channels_joinChannel join = new TLRPC.TL_channels_joinChannel();
                    join.channel = new TLRPC.TL_inputChannel();
                    join.channel.channel_id = chat.id;
                    join.channel.access_hash = chat.access_hash;
                    req = join;
                }
                ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The join counts only when the Updates reply carries the chat; a
                                // reply without chats is treated as a failure.
                                if (response instanceof TLRPC.Updates && !((TLRPC.Updates) response).chats.isEmpty()) {
                                    TLRPC.Chat joined = ((TLRPC.Updates) response).chats.get(0);
                                    MessagesController.getInstance().putChat(joined, false);
                                    listener.onSuccess(joined);
                                } else {
                                    listener.onFail(error != null ? error.code : FAIL_NO_CHAT);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(int result) {
                // Lookup failures pass through unchanged, with the same code.
                listener.onFail(result);
            }
        });
    }

    /**
     * Opens a link: telegram.me/t.me usernames and invites, and join://username (which joins first),
     * open their chat in the app; any other link goes to the apps that view it.
     */
    public static void processLink(final Context context, String link) {
        if (link == null || link.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(link);
        // The host is lower-cased for comparison, while the path segments keep their case.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        List<String> path = uri.getPathSegments();
        JoinChatSuccessListener open = new JoinChatSuccessListener() {
            @Override
            public void onSuccess(TLRPC.Chat chat) {
                Bundle args = new Bundle();
                args.putInt("chat_id", chat.id);
                presentFragment(context, new ChatActivity(args));
            }

            @Override
            public void onFail(int result) {
                MyToast.makeText(context, LocaleController.getString(R.string.UnknownError), Toast.LENGTH_SHORT).show();
            }
        };
        if ("join".equals(uri.getScheme())) {
            JoinChat(context, 0, null, host, open);
        } else if ((host.equals("telegram.me") || host.equals("t.me")) && !path.isEmpty()) {
            // telegram.me/joinchat/HASH checks the invite and opens the chat without joining it. A
            // bare telegram.me/joinchat falls through and resolves "joinchat" as a username.
            if (path.get(0).equals("joinchat") && path.size() > 1) {
                GetChat(context, 0, path.get(1), null, open);
            } else {
                openUsername(context, path.get(0), open);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a context that is not an activity start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** A username may name a user (or bot) as well as a chat. */
    private static void openUsername(final Context context, String username, final JoinChatSuccessListener openChat) {
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = username;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_contacts_resolvedPeer peer = response instanceof TLRPC.TL_contacts_resolvedPeer ? (TLRPC.TL_contacts_resolvedPeer) response : null;
                        // A chat is preferred over a user when the answer carries both.
                        if (peer != null && !peer.chats.isEmpty()) {
                            MessagesController.getInstance().putChat(peer.chats.get(0), false);
                            openChat.onSuccess(peer.chats.get(0));
                        } else if (peer != null && !peer.users.isEmpty()) {
                            MessagesController.getInstance().putUser(peer.users.get(0), false);
                            Bundle args = new Bundle();
                            args.putInt("user_id", peer.users.get(0).id);
                            // A user or bot opens as a private chat without going through
                            // openChat.
                            presentFragment(context, new ChatActivity(args));
                        } else {
                            openChat.onFail(FAIL_NO_CHAT);
                        }
                    }
                });
            }
        });
    }

    /** Makes the links of a text open through processLink. */
    public static CharSequence clickableLink(final Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        // Linkify removes a text's existing URLSpans, so it runs only when the text has none,
        // which keeps the links it already has.
        if (spannable.getSpans(0, spannable.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Each URLSpan is replaced by a ClickableSpan over the same range, so a tap goes to
            // processLink instead of the span's default viewer.
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    processLink(context, span.getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Opens a package's page in the store this build is for. */
    public static void openMarket(Context context, String packageName) {
        String url;
        // Each known store opens through its own scheme; any other MARKET value falls back to the
        // Play web page.
        switch (Setting.MARKET) {
            case Bazar:
                url = "bazaar://details?id=" + packageName;
                break;
            case Myket:
                url = "myket://details?id=" + packageName;
                break;
            case Google:
                url = "market://details?id=" + packageName;
                break;
            default:
                url = "https://play.google.com/store/apps/details?id=" + packageName;
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether this is the developer's own (debuggable) build, which shows extra error details. */
    public static boolean isMe() {
        // Checks only the debuggable flag in the app's own application info.
        return (ApplicationLoader.applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Applies the theme settings and asks every screen to redraw. */
    public static void recolor() {
        ThemeUtil.init();
        // Settings are re-read first so that the redraw picks up the new colors.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 0);
    }

    /** Restarts the app's activity, so settings read at start-up, such as the font, apply. */
    public static void resetApp(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task before the new
        // LaunchActivity starts, so nothing built with the old settings stays on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
