/*
 * Stand-in for the messenger framework's UI helpers: density, fonts from the assets, the UI
 * thread, the keyboard and the screen, all handed on to the Android framework.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashMap;

public class AndroidUtilities {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private static Handler uiHandler;

    /**
     * Read from the display metrics on every call. The framework keeps density in a static field,
     * which checkDisplaySize refreshes.
     */
    public static float density() {
        return ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density() * value);
    }

    /**
     * Loads a font from the assets once and keeps it; answers null when the asset can't be
     * loaded, so callers fall back to the default.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                Typeface t = null;
                try {
                    t = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                }
                typefaceCache.put(assetPath, t);
            }
            return typefaceCache.get(assetPath);
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        synchronized (typefaceCache) {
            if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
                uiHandler = new Handler(Looper.getMainLooper());
            }
        }
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static File getCacheDir() {
        return ApplicationLoader.applicationContext.getCacheDir();
    }

    public static Point getRealScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** The side, in pixels, of the photo size to download: the larger side of the screen, at most 1280. */
    public static int getPhotoSize() {
        // The framework's version does not look at the screen. Here a smaller screen gets a
        // smaller size: an 800x480 screen gives max(800, 480) = 800, then min(1280, 800) = 800.
        Point size = getRealScreenSize();
        return Math.min(1280, Math.max(size.x, size.y));
    }

    public static boolean isTablet() {
        Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
