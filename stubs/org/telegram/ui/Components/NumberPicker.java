/*
 * Stand-in for the messenger framework's number picker: the platform NumberPicker.
 */
package org.telegram.ui.Components;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
