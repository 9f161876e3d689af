/*
 * A TextView that picks its typeface from the stored FONT setting once, at construction.
 */
package ir.garlelia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A TextView in the add-on's font. When the font can't be loaded it keeps the default one.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        // When no font is stored the literal "null" is passed; any null result leaves the default
        // typeface in place.
        Typeface t = AndroidUtilities.getTypeface(Setting.get(Setting.FONT, "null"));
        if (t != null) {
            setTypeface(t);
        }
    }
}
