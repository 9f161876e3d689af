/*
 * Lists the user's coin changes by giving the History call to MemberPlusListActivity, which
 * fetches the array under History and renders each entry through describe.
 */
package ir.garlelia.activities.MemberPlus;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

import org.json.JSONObject;
import org.telegram.messenger.LocaleController;

/**
 * The user's coin history from the coin server: each change with its time and reason.
 */
public class MemberPlusHistoryActivity extends MemberPlusListActivity {

    @Override
    protected String getTitle() {
        return "تاریخچه";
    }

    @Override
    protected String getCall() {
        return "History";
    }

    @Override
    protected String describe(JSONObject change) {
        int coins = change.optInt("Coin");
        // Time is in seconds, so it is multiplied by 1000 for Date; a missing Time reads as 0.
        String when = DateFormat.format("yyyy/MM/dd HH:mm", new Date(change.optLong("Time") * 1000)).toString();
        // Gains get an explicit plus, and losses already carry their minus: Coin 50 shows as +50,
        // Coin -20 as -20, and 0 as plain 0.
        return LocaleController.formatNumberPersian((coins > 0 ? "+" : "") + coins + " سکه  " + change.optString("Comment") + "\n" + when);
    }

    /**
     * Tapping a history row does nothing.
     */
    @Override
    protected void onItemClick(Context context, JSONObject change) {
    }

    @Override
    public String getTrackName() {
        return "MemberPlusHistoryActivity";
    }
}
