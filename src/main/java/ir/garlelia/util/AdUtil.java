/*
 * Ad-related settings helpers. They build weighted pick tables for ad sources, compute a show rate
 * for the current screen from stored rates, and turn ad display on or off. Toggling the flag also
 * records the server time and reports an event code. Eligibility depends on AliUtil activation,
 * the stored SHOW_ADS flag and the ADS_TEST switch.
 */
package ir.garlelia.util;

import android.content.Context;
import android.view.View;

import java.util.Random;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class AdUtil {
    public static final String MY_AD = "Mine";

    /**
     * Settings keys for the per-screen show rates that getRate reads as floats.
     */
    public static final String ADS_USER_RATE = "lastOnline";
    public static final String ADS_GROUP_RATE = "lastUpdate";
    public static final String ADS_TIMELINE_RATE = "lastUpgrade";

    public static final String ENABLE_ADS_TIME = "ENABLE_ADS_TIME";
    public static final String ENABLE_ADS_CONFIG = "ENABLE_ADS_CONFIG";
    public static final String SHOW_REMOVE_ADS = "SHOW_REMOVE_ADS";

    public static final String SHOW_ADS = "isupdate";

    public static final String P_ADS = "a";
    public static boolean ADS_TEST = false;
    /**
     * Default weight for each ad source, indexed 0 to 5. The cache array is sized to match.
     */
    private static int[] defaultRates = new int[]{4, 0, 0 ,0, 0, 0};
    private static View[] cache = new View[defaultRates.length];
    private static long lastTime = 0;
    private static Random rnd = new Random();
    private static long number = 0;
    private static boolean notchecked = true;
    private static boolean isMe = false;

    private static View getCachedView(int id, View v) {
		return v;
    }

    public static View getAd(Context context) {
        int[] ps = new int[defaultRates.length];
        String phone = UserConfig.getCurrentUser().phone;
        // Builds a running total of weights, so each slot holds the sum of its own weight and all
        // earlier weights. With the defaults and a phone starting with "98", the slots become
        // 4,4,4,4,4 and then slot 5 copies slot 4. A phone without that prefix leaves slots 0 to 4
        // at zero and gives slot 5 only its own weight. A null phone accumulates all six weights.
        for (int i = 0; i < ps.length; i++) {
            if (phone != null && (i != 5 & !phone.startsWith("98"))) {
                ps[i] = 0;// reset all if user!=98, except mine
            } else {
                ps[i] = (i == 0 ? 0 : ps[i - 1]) + Setting.get(P_ADS + i, defaultRates[i]);
            }
            if (phone != null && (i == 5 & phone.startsWith("98")))
                ps[5] = ps[4]; // reset mine if user==98
        }

        int i = (int) (Math.random() * ps[ps.length - 1]);
        return null;
    }

    public static boolean ShowAd(View v, TLRPC.User currentUser, TLRPC.Chat currentChat) {
	    return false;
    }

    private static float getRate(View v, TLRPC.User currentUser, TLRPC.Chat currentChat) {
		// The bot check comes first, so a bot uses the group rate (default 0.04) even if a chat is
		// also passed.
		if(currentUser!=null&& currentUser.bot){
			return Setting.get(AdUtil.ADS_GROUP_RATE,0.04f);
		}else
		if (currentChat != null && ChatObject.isChannel(currentChat)) {
            return Setting.get(AdUtil.ADS_GROUP_RATE,0.04f);
        }else if (currentChat != null ) {
            // A non-channel chat blends one part group rate with two parts user rate. With the
            // defaults that is (0.04 + 2 × 0.01) / 3 = 0.02.
            return (Setting.get(AdUtil.ADS_GROUP_RATE,0.04f) + (2 * Setting.get(AdUtil.ADS_USER_RATE,0.01f))) / 3;
        }else if(currentChat == null && currentUser == null){
            // With no user and no chat, the timeline rate is used (default 0.06). Any other case
            // falls through to the user rate (default 0.01).
            return Setting.get(AdUtil.ADS_TIMELINE_RATE,0.06f);
        }
        return Setting.get(AdUtil.ADS_USER_RATE,0.01f);
    }

    public static boolean showRemoveAds() {
        // Both settings default to false, so this stays false until both are set and the app is
        // not activated.
        return !AliUtil.isActivated() && Setting.get(SHOW_ADS, false)
                && Setting.get(SHOW_REMOVE_ADS, false);
    }

    public static void enableShowAds() {
        Setting.set(SHOW_ADS, true);
        // Stores the server-side current time at the moment ads are enabled.
        Setting.set(ENABLE_ADS_TIME, ConnectionsManager.getInstance().getCurrentTime());
        SendData.SendData(15);
    }

    public static void disbaleShowAds() {
        Setting.set(SHOW_ADS, false);
        SendData.SendData(16);
    }

    public static boolean isAdVersion() {
        // && binds tighter than ||, so ADS_TEST alone makes this true. Otherwise it needs no
        // activation and the SHOW_ADS flag set.
        return ADS_TEST || !AliUtil.isActivated() && Setting.get(SHOW_ADS, false);
    }
}
