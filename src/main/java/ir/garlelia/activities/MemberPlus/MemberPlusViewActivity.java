package ir.garlelia.activities.MemberPlus;

import android.content.Context;

import ir.garlelia.util.AliUtil;

import org.json.JSONObject;
import org.telegram.messenger.LocaleController;

/**
 * The channels and chat rooms registered on the coin server; a tap opens the chat.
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
        return channel.optString("Title") + "\n@" + channel.optString("Username") + "  "
                + LocaleController.formatNumberPersian(channel.optInt("Members") + " عضو");
    }

    @Override
    protected void onItemClick(Context context, JSONObject channel) {
        AliUtil.processLink(context, "http://telegram.me/" + channel.optString("Username"));
    }

    @Override
    public String getTrackName() {
        return "MemberPlusViewActivity";
    }
}
