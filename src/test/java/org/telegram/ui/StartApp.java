/*
 * Runs as an ordinary test so the start screen can be looked at by hand; it asserts nothing and
 * passes whatever the screen shows.
 */
package org.telegram.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric with the coin-server stand-in on a free loopback port, prints
 * what the first screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        System.out.println("coin server: " + server.baseUrl());
        LaunchActivity activity = TestUtil.launch();
        View decor = activity.getWindow().getDecorView();
        System.out.println("first screen shows:");
        for (String text : TestUtil.texts(decor)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist;
        // PNG is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        server.stop();
    }
}
