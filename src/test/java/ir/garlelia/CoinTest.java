/*
 * Before each test a coin server starts, the app is pointed at it and launched, and the coins home
 * is opened; afterwards the server stops and paid billing is switched back off.
 */
package ir.garlelia;

import billing.MarketBilling;

import coinserver.CoinServer;

import org.junit.After;
import org.junit.Before;
import org.telegram.ui.LaunchActivity;

/** Tests of the coin screens start with the coin server up and the coins home open from the start, and end unpaid. */
public abstract class CoinTest {

    protected CoinServer server;
    protected LaunchActivity activity;

    @Before
    public void openCoinHome() throws Exception {
        server = TestUtil.startCoinServer();
        activity = TestUtil.launch();
        TestUtil.openCoinHome(activity);
    }

    @After
    public void stopServer() {
        server.stop();
        MarketBilling.setPaidForTest(false);
    }
}
