/*
 * Covers small helpers: SendData's server calls, AdUtil's ad switch, BazaarUtils' store login, the
 * bounded MyJobQueue, RoundRect drawing, MyTextPaint's typeface and MyViewPagerItem. Each test
 * stands on its own and starts the coin server only where a helper talks to it. Native graphics
 * mode makes Robolectric really draw into bitmaps, which the RoundRect corner check reads pixel by
 * pixel.
 */
package ir.garlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import coinserver.CoinServer;

import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;

import ir.garlelia.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallUtilsTest {

    @Test
    public void serverCallsAnswerJsonAndReportAFailedConnectionInTheSameShape() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        final String[] answer = new String[1];
        // The async form hands the response body to the callback, and the test polls until it
        // arrives.
        SendData.SendData(SendData.apiUrl() + "MemberPlus/History?userid=100", response -> answer[0] = response);
        TestUtil.waitFor(() -> answer[0] != null);
        assertEquals(1000, new JSONObject(answer[0]).getInt("Coin"));
        server.stop();

        // With the server stopped, readPage2 still returns JSON with the same fields: Coin
        // -1000000, Status 11 and a connection-error comment. Callers can therefore parse one
        // shape either way.
        JSONObject failed = new JSONObject(SendData.readPage2(SendData.apiUrl() + "MemberPlus/History?userid=100"));
        assertEquals(-1000000, failed.getInt("Coin"));
        assertEquals(11, failed.getInt("Status"));
        assertTrue(failed.getString("Comment").startsWith("خطا در اتصال"));
    }

    @Test
    public void adsShowOnlyWhenSwitchedOnForAnUnpaidUser() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        assertFalse(AdUtil.isAdVersion());
        // Enabling ads records the time they were switched on.
        AdUtil.enableShowAds();
        assertTrue(AdUtil.isAdVersion());
        assertTrue(Setting.get(AdUtil.ENABLE_ADS_TIME, 0) > 0);
        assertFalse(AdUtil.showRemoveAds());
        // The remove-ads offer needs its own flag on top of ads being on.
        Setting.set(AdUtil.SHOW_REMOVE_ADS, true);
        assertTrue(AdUtil.showRemoveAds());
        // The gold state turns both off.
        Setting.setSetting(Setting.IS_PREMIUM, "true");
        assertFalse(AdUtil.isAdVersion());
        assertFalse(AdUtil.showRemoveAds());
        Setting.setSetting(Setting.IS_PREMIUM, "false");
        AdUtil.disbaleShowAds();
        assertFalse(AdUtil.isAdVersion());
        server.stop();
    }

    @Test
    public void theStoreLoginIsOnlyAskedOfBazaarAndAnswersNotLoggedIn() {
        assertEquals(Setting.Market.Myket, Setting.MARKET);
        // With this build's market constant, isBazaar is false, so initService binds no service
        // and isLogin answers false.
        assertFalse(BazaarUtils.isBazaar());
        BazaarUtils.initService();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertFalse(BazaarUtils.isLogin());
    }

    @Test
    public void theJobQueueHoldsAtMostItsSizeUntilTasksFinish() throws Exception {
        // The size caps tasks that are queued plus tasks taken but not yet finished.
        final MyJobQueue<String> queue = new MyJobQueue<>(2);
        queue.put("a");
        queue.put("b");
        Thread third = new Thread(() -> {
            try {
                queue.put("c");
            } catch (InterruptedException ignored) {
            }
        });
        third.start();
        // Tasks come out in the order they were put.
        assertEquals("a", queue.get2do());
        third.join(200);
        // "a" is taken but not finished, so it still fills a place
        assertTrue(third.isAlive());
        // Finishing "a" frees its place, so the blocked put of "c" goes through.
        queue.taskFinished("a");
        third.join(2000);
        assertFalse(third.isAlive());
        assertEquals("b", queue.get2do());
        assertEquals("c", queue.get2do());

        // a worker waits for a task and a producer for room: a finished task lets both go on
        final String[] taken = new String[1];
        Thread worker = new Thread(() -> {
            try {
                taken[0] = queue.get2do();
            } catch (InterruptedException ignored) {
            }
        });
        worker.start();
        // Taking "b" and "c" leaves the queue empty with two unfinished tasks. The worker
        // therefore waits for a task while the producer waits for room.
        TestUtil.waitFor(() -> worker.getState() == Thread.State.WAITING);
        Thread producer = new Thread(() -> {
            try {
                queue.put("d");
            } catch (InterruptedException ignored) {
            }
        });
        producer.start();
        TestUtil.waitFor(() -> producer.getState() == Thread.State.WAITING);
        // Finishing "b" frees one place, so the producer puts "d" and the worker takes it.
        queue.taskFinished("b");
        worker.join(2000);
        assertEquals("d", taken[0]);
    }

    private static int cornerAlpha(RoundRect shape) {
        // Draws the shape in opaque black on a 100x100 bitmap and checks that the centre is
        // opaque. It then returns the alpha of pixel (1,1), which a rounded corner leaves clear.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shape.setBounds(0, 0, 100, 100);
        shape.getPaint().setColor(0xff000000);
        shape.draw(new Canvas(bitmap));
        assertEquals(0xff, Bitmap.createBitmap(bitmap, 50, 50, 1, 1).getPixel(0, 0) >>> 24);
        return bitmap.getPixel(1, 1) >>> 24;
    }

    @Test
    public void roundRectsRoundTheirCornersByTheSetting() {
        // The default constructor rounds the corners (corner alpha 0), while a radius of 0 fills
        // the corner (alpha 0xff).
        assertEquals(0, cornerAlpha(new RoundRect()));
        assertEquals(0xff, cornerAlpha(new RoundRect(0)));
    }

    @Test
    public void theTextPaintTakesTheAddOnsFontAndViewPagerItemsBuildTheirPage() {
        // assertSame shows that MyTextPaint uses the very instance AndroidUtilities returns for
        // that font path.
        assertSame(AndroidUtilities.getTypeface("fonts/rnormal.ttf"), new MyTextPaint().getTypeface());
        assertNotNull(new MyTextPaint().getTypeface());

        final View page = new View(ApplicationLoader.applicationContext);
        // initiate returns the view the factory builds, and the title comes back as given.
        ViewPagerItem item = MyViewPagerItem.of("Page", 1f, context -> page);
        assertSame(page, item.initiate(LayoutInflater.from(ApplicationLoader.applicationContext), null));
        assertEquals("Page", item.getTitle());
    }
}
