/*
 * Lists the channels and chat rooms answered by the Channels call through MemberPlusListActivity.
 * describe writes each row's title, username and member count. A tap builds a telegram.me link,
 * which processLink then opens inside the app.
 */
package ir.garlelia.activities.MemberPlus;

import android.content.Context;

import ir.garlelia.util.AliUtil;

import org.json.JSONObject;
import org.telegram.messenger.LocaleController;

/**
 * The channels and chat rooms registered on the coin server; a tap opens the chat by its username,
 * or by its invite link when it has none.
 */
public class MemberPlusViewActivity extends MemberPlusListActivity {

    @Override
    protected String getTitle() {
        return "لیست کانال ها و چت روم ها";
    }

    @Override
    protected String getCall() {
        return "Channels";
    }

    @Override
    protected String describe(JSONObject channel) {
        String username = channel.optString("Username");
        // Title A with no username and Members 120 gives two lines, "Title A" and "120 عضو", with
        // the digits in Persian.
        return channel.optString("Title") + "\n" + (username.isEmpty() ? "" : "@" + username + "  ")
                + LocaleController.formatNumberPersian(channel.optInt("Members") + " عضو");
    }

    @Override
    protected void onItemClick(Context context, JSONObject channel) {
        String username = channel.optString("Username");
        // With no username, the invite Hash forms a joinchat link, which processLink resolves by
        // its invite hash.
        AliUtil.processLink(context, "http://telegram.me/" + (username.isEmpty() ? "joinchat/" + channel.optString("Hash") : username));
    }

    @Override
    public String getTrackName() {
        return "MemberPlusViewActivity";
    }
}
