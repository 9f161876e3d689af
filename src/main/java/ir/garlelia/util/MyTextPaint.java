/*
 * A TextPaint that uses a bundled asset font when it loads and keeps the default typeface
 * otherwise.
 */
package ir.garlelia.util;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;

public class MyTextPaint extends TextPaint {
    public MyTextPaint() {
        this(0);
    }

    public MyTextPaint(int flags) {
        super(flags);

        Typeface typeface = AndroidUtilities.getTypeface("fonts/rnormal.ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
