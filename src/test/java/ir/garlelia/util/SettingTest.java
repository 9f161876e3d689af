/*
 * Tests Setting, the shared-preferences store that the app's features read. The tests cover how
 * init checks the gold state against a stored hash, how setSetting turns strings into typed
 * values, how id lists are kept as ";"-joined strings, and how setOnUpgrade applies migration
 * steps. They write through Setting's own methods, then read the raw SharedPreferences map to see
 * the stored types.
 */
package ir.garlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;
import ir.garlelia.activities.specific_contact.SpecificContactController;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void initKeepsTheGoldStateOnlyWhenItsHashMatches() {
        SharedPreferences preferences = Setting.settings;
        // Setting the premium flag also writes NEW_IS_PERMIUM and a matching hash, so init keeps
        // the activation.
        Setting.setSetting(Setting.IS_PREMIUM, "true");
        assertTrue(Setting.get(Setting.NEW_IS_PERMIUM, false));
        Setting.init(preferences);
        assertTrue(AliUtil.isActivated());

        // a flag written without its hash is cleared
        preferences.edit().putBoolean(Setting.HIDE_ONLINE, true).commit();
        Setting.init(preferences);
        assertFalse(AliUtil.isActivated());
        assertFalse(Setting.get(Setting.HIDE_ONLINE, true));
        assertEquals(Setting.getConfigHash(), Setting.get(Setting.HASH_CHECK, 0));
    }

    @Test
    public void setSettingStoresEachValueWithItsType() {
        final int[] posted = {0};
        // Counts mainUserInfoChanged posts; each stored value posts once.
        NotificationCenter.getInstance().addObserver((id, args) -> posted[0]++, NotificationCenter.mainUserInfoChanged);
        Setting.setSetting("a", "TRUE");
        Setting.setSetting("b", "false");
        Setting.setSetting("c", "-7");
        // 3000000000 is past the int range, so it is kept as a long. -7 fits an int, and "1.5"
        // stays a string.
        Setting.setSetting("d", "3000000000");
        Setting.setSetting("e", "1.5");
        // A null key or a null value stores nothing and posts nothing, which gives 5 posts for 7
        // calls.
        Setting.setSetting(null, "1");
        Setting.setSetting("f", null);
        assertEquals(true, Setting.settings.getAll().get("a"));
        assertEquals(false, Setting.settings.getAll().get("b"));
        assertEquals(-7, Setting.settings.getAll().get("c"));
        assertEquals(3000000000L, Setting.settings.getAll().get("d"));
        assertEquals("1.5", Setting.settings.getAll().get("e"));
        assertFalse(Setting.settings.contains("f"));
        assertEquals(5, posted[0]);
        // a value of another type reads as the default
        assertEquals(9, Setting.get("a", 9));
    }

    @Test
    public void idListsAddDuplicatesAndRemoveWholeEntries() {
        // Adding appends "id;" even when the id is already there, while the bookmarkdChats[0] set
        // keeps each id once.
        Setting.add2IntArray(Setting.BOOKMARK_LIST, 5);
        Setting.add2IntArray(Setting.BOOKMARK_LIST, 15);
        Setting.add2IntArray(Setting.BOOKMARK_LIST, 5);
        assertEquals("5;15;5;", Setting.get(Setting.BOOKMARK_LIST, ""));
        assertEquals(new HashSet<>(Arrays.asList(5L, 15L)), Setting.bookmarkdChats[0]);
        // Removal drops every copy of the id.
        Setting.removeFromIntArray(Setting.BOOKMARK_LIST, 5);
        assertEquals("15;", Setting.get(Setting.BOOKMARK_LIST, ""));
        assertEquals(new HashSet<>(Arrays.asList(15L)), Setting.bookmarkdChats[0]);
        // Reading skips entries that are empty or not numbers.
        Setting.set("other", "1;x;;2;");
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), Setting.getIntArray("other"));
    }

    @Test
    public void anUpgradeRunsTheStepsOfEveryVersionItSkipped() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        TestUtil.resetStatic(SpecificContactController.class, "contacts_settings");
        // The default entry is set to 32 before any upgrade runs.
        SpecificContactController.setCanNotify(0, 32);
        Setting.set(Setting.SHOW_USER_PHOTO_UPDATE, true);

        // Upgrading from 857 runs no step that touches these values.
        Setting.setOnUpgrade(857);
        assertEquals(32, SpecificContactController.getContactSetting(0, -1));
        assertFalse(Setting.get(Setting.NEW_FORWARD, false));

        // Upgrading from 751 runs the steps in between. The default entry is rewritten to 0x20002,
        // the photo-update option is turned off, NEW_FORWARD and ADD_BY_ID are turned on, and
        // coins are fetched from the server.
        Setting.setOnUpgrade(751);
        assertEquals(0x20002, SpecificContactController.getContactSetting(0, -1));
        assertFalse(Setting.get(Setting.SHOW_USER_PHOTO_UPDATE, true));
        assertTrue(Setting.get(Setting.NEW_FORWARD, false));
        assertTrue(Setting.get(Setting.ADD_BY_ID, false));
        TestUtil.waitFor(() -> Setting.get("coins", 0) == 1000);
        server.stop();
    }
}
