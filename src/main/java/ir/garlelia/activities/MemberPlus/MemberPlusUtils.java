/*
 * Wraps every call the coin feature makes to the coin server, together with the shared handling of
 * its answers. Each call builds its address with url and sends it through SendData. The reply is
 * turned into JSON with parse, which gives null when it is unreadable, and is passed to
 * applyAnswer. applyAnswer stores any balance, announces coinUpdated and reports success from
 * Status, after which callers apply settings, show the Comment or act on success. Channel browsing
 * keeps currentChannelId across calls so that next and previous continue from the channel last
 * received, and credited joins are kept in a setting so that CheckLeaves can later report channels
 * that were left too soon.
 */
package ir.garlelia.activities.MemberPlus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import ir.garlelia.activities.MyNewChannelActivity;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyToast;
import ir.garlelia.util.SendData;
import ir.garlelia.util.Setting;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

/**
 * The coin feature's calls to the coin server. Every answer is JSON such as
 * {"Coin": 1030, "Status": 0, "Comment": ""}: Coin is the user's balance, which is stored in
 * "coins", and a Status other than 0 comes with the reason in Comment.
 */
public class MemberPlusUtils {

    /** Joins kept for the leave check, each as (chat id << 32 | join time in seconds). */
    private static final String JOINS = "MEMBER_PLUS_JOINS";
    /**
     * Default passed to optInt: an answer without Coin yields this value, and the stored balance
     * is then left alone.
     */
    private static final int NO_COIN = -1000000;

    /** The channel on screen, from which next and previous go on. */
    private static int currentChannelId;

    /** The address of a coin-server call, for the signed-in user. */
    public static String url(String call) {
        // Only the user id goes into the query string here; each call appends its own parameters
        // after it with &.
        return SendData.apiUrl() + "MemberPlus/" + call + "?userid=" + UserConfig.getClientUserId();
    }

    /**
     * Any reply that is not a JSON object gives null, so every handler below has to allow for a
     * null answer.
     */
    public static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the balance an answer carries and tells the screens; answers whether its Status is 0. */
    public static boolean applyAnswer(JSONObject answer) {
        if (answer == null) {
            return false;
        }
        // Coin 1030 is stored as 1030. An answer without Coin gives NO_COIN, which skips both the
        // store and the notification.
        int coins = answer.optInt("Coin", NO_COIN);
        if (coins != NO_COIN) {
            Setting.set("coins", coins);
            // The notification is always posted on the UI thread, because applyAnswer is also
            // called from CheckLeaves, which runs off it.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.coinUpdated);
                }
            });
        }
        // A missing Status counts as -1, so an answer without one is treated as a failure.
        return answer.optInt("Status", -1) == 0;
    }

    /** Applies the settings an answer carries, such as the feature's prices or the gold state. */
    public static void applySettings(JSONObject answer) {
        // Callers use this only after applyAnswer returned true, which means answer is not null.
        // An answer without Settings changes nothing.
        JSONObject settings = answer.optJSONObject("Settings");
        if (settings != null) {
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is stored as a string through setSetting, whatever its JSON type.
                Setting.setSetting(key, settings.optString(key));
            }
        }
    }

    public static void alertComment(Context context, JSONObject answer) {
        // Nothing is shown when the screen is gone, when the reply was unreadable or when the
        // Comment is empty.
        if (context != null && answer != null && !answer.optString("Comment").isEmpty()) {
            AliUtil.Alert(context, answer.optString("Comment"), null);
        }
    }

    /** Registers the signed-in user and takes the balance and the feature's settings from the answer. */
    public static void RegisterUser(final Context context) {
        SendData.SendData(url("Register") + "&phone=" + UserConfig.getCurrentUser().phone, new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                JSONObject answer = parse(response);
                // Settings are applied and memberPlusSettingsChanged is posted only when Status is
                // 0. On failure the Comment appears as a toast rather than a dialog, and an
                // unreadable reply shows nothing.
                if (applyAnswer(answer)) {
                    applySettings(answer);
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.memberPlusSettingsChanged);
                } else if (context != null && answer != null) {
                    MyToast.makeText(context, answer.optString("Comment"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** The next channel to join after the one on screen. */
    public static void LoadNextChannel(Activity activity) {
        // Always continues forward from the channel last received.
        loadChannel(currentChannelId, false);
    }

    /**
     * previous goes back to the channel before the one on screen; afterFailure moves on past a
     * channel that could not be shown; neither starts over from the first channel.
     */
    public static void LoadNextChannel(Activity activity, boolean previous, boolean afterFailure) {
        // With both flags false the request starts from channel 0, which is the beginning.
        // previous asks for the channel before currentChannelId, and afterFailure alone asks for
        // the one after it, exactly as the one-argument form does.
        loadChannel(previous || afterFailure ? currentChannelId : 0, previous);
    }

    /** Posts newMemberPlusChannelReceived with the channel's id, title, description (null for none) and username, or 0 and the reason. */
    private static void loadChannel(int from, boolean back) {
        // The server picks the channel relative to channelid; back is sent as 1 or 0.
        SendData.SendData(url("Next") + "&channelid=" + from + "&back=" + (back ? 1 : 0), new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                JSONObject answer = parse(response);
                applyAnswer(answer);
                // An answer without a Channel means there is nothing to show. Observers then get
                // id 0, with the Comment as a second argument only when there is one.
                JSONObject channel = answer == null ? null : answer.optJSONObject("Channel");
                if (channel == null) {
                    if (answer != null && !answer.optString("Comment").isEmpty()) {
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.newMemberPlusChannelReceived, 0, answer.optString("Comment"));
                    } else {
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.newMemberPlusChannelReceived, 0);
                    }
                    return;
                }
                // Updated only when a channel arrives, so after a failure next and previous still
                // continue from the last channel shown.
                currentChannelId = channel.optInt("Id");
                // An empty or missing Description is sent on as null.
                String description = channel.optString("Description");
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.newMemberPlusChannelReceived, currentChannelId,
                        channel.optString("Title"), description.isEmpty() ? null : description, channel.optString("Username"));
            }
        });
    }

    /** Joins the channel and reports the join, which the server credits; the join's time is kept for the leave check. */
    public static void SendJoin(final Activity activity, final int chatId) {
        // Joins through the messaging service first. The coin server hears of it only after the
        // join succeeded, or after the lookup found the user already in the chat.
        AliUtil.JoinChat(activity, chatId, null, null, new AliUtil.JoinChatSuccessListener() {
            @Override
            public void onSuccess(TLRPC.Chat chat) {
                SendData.SendData(url("Join") + "&channelid=" + chatId, new SendData.MyHttpResponse() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject answer = parse(response);
                        // Only a join the server credited (Status 0) is kept for the leave check;
                        // a refused join shows its Comment instead.
                        if (applyAnswer(answer)) {
                            // The chat id goes in the upper 32 bits and the current time in
                            // seconds in the lower 32. Chat 5 joined at time T is therefore stored
                            // as 5 * 2^32 + T.
                            Setting.add2IntArray(JOINS, ((long) chatId << 32) | ConnectionsManager.getInstance().getCurrentTime());
                        } else {
                            alertComment(activity, answer);
                        }
                    }
                });
            }

            @Override
            public void onFail(int result) {
                // result is either the messaging server's error code or one of AliUtil's FAIL_
                // codes.
                if (activity != null) {
                    MyToast.makeText(activity, "عضویت انجام نشد. خطای شماره " + result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static void SendReport(int chatId, int code) {
        SendData.SendData(url("Report") + "&channelid=" + chatId + "&code=" + code, new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                // Only the balance carried by the answer is used; Status and Comment are ignored.
                applyAnswer(parse(response));
            }
        });
    }

    /**
     * Reports each kept join whose channel the user has left within MAX_DISSALLOW_LEAVE_TIME days
     * of joining, which the server debits, and forgets joins older than that. It waits for the
     * server, so it runs off the UI thread.
     */
    public static void CheckLeaves() {
        // Both this value and the stored join times are in the messaging service's seconds.
        int now = ConnectionsManager.getInstance().getCurrentTime();
        // The setting is in days and defaults to 2, which makes the window 2 * 86400 = 172800
        // seconds.
        int window = Setting.get("MAX_DISSALLOW_LEAVE_TIME", 2) * 24 * 60 * 60;
        // Iterates over a copy because joins are removed from the setting inside the loop;
        // duplicates in the stored list are visited only once.
        for (long join : new HashSet<>(Setting.getIntArray(JOINS))) {
            // Undoes the packing done in SendJoin: the high 32 bits give the chat id, and the int
            // cast below keeps the low 32 bits, which are the join time.
            int chatId = (int) (join >> 32);
            int time = (int) join;
            // A join older than the window is dropped without checking whether the user left.
            if (now - time > window) {
                Setting.removeFromIntArray(JOINS, join);
            } else if (ChatObject.isNotInChat(MessagesController.getInstance().getChat(chatId))) {
                // readPage2 waits for the reply on this thread. The join is forgotten only when
                // the server accepted the Leave report, so a report that failed is tried again on
                // the next run.
                if (applyAnswer(parse(SendData.readPage2(url("Leave") + "&channelid=" + chatId)))) {
                    Setting.removeFromIntArray(JOINS, join);
                }
            }
        }
    }

    /** Asks for the channel's username and opens the registration screen for it. */
    public static void showDialogChooser(final LaunchActivity activity) {
        AliUtil.AlertInput(activity, "لطفا آی دی کانال خود را وارد کنید", "@ChannelId", new AliUtil.OnInputClickListener() {
            @Override
            public void OnClick(DialogInterface dialog, CharSequence input) {
                Bundle args = new Bundle();
                // Surrounding spaces and every @ are removed, so " @MyChannel " becomes
                // "MyChannel".
                args.putString("channelUsername", input.toString().trim().replace("@", ""));
                activity.presentFragment(new MyNewChannelActivity(args));
            }
        });
    }

    /** Registers the chat for count new members; the server debits their price. */
    public static void RegisterChannel(final MyNewChannelActivity fragment, int chatId, String username, String joinHash, String title,
                                       String description, int type, int count, boolean iranOnly) {
        // A null username or hash is sent as an empty value; all the text fields pass through
        // Uri.encode, while the numbers and the 1 or 0 flag go in as they are.
        String call = url("RegisterChannel") + "&channelid=" + chatId + "&username=" + Uri.encode(username == null ? "" : username)
                + "&hash=" + Uri.encode(joinHash == null ? "" : joinHash) + "&title=" + Uri.encode(title)
                + "&description=" + Uri.encode(description) + "&type=" + type + "&count=" + count + "&iranonly=" + (iranOnly ? 1 : 0);
        SendData.SendData(call, new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                JSONObject answer = parse(response);
                // The Comment is shown in either case, but the screen closes only on success.
                boolean done = applyAnswer(answer);
                alertComment(fragment.getParentActivity(), answer);
                if (done) {
                    fragment.finishFragment();
                }
            }
        });
    }

    /** Buys a charge card (type 1 to 3) with coins; the answer's Comment holds the card or the reason. */
    public static void BuyCharge(final Context context, int type) {
        // The card and any refusal reason both arrive in Comment, so the dialog is all the user
        // sees of the result.
        SendData.SendData(url("BuyCharge") + "&type=" + type, new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                JSONObject answer = parse(response);
                applyAnswer(answer);
                alertComment(context, answer);
            }
        });
    }
}
