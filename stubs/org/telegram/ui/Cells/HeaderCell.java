/*
 * Stand-in for the messenger framework's section header: a blue caption row (setText is TextView's).
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class HeaderCell extends TextView {

    public HeaderCell(Context context) {
        super(context);
        setTextColor(0xff3e90cf);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), 0);
        setBackgroundColor(0xffffffff);
        setMinHeight(AndroidUtilities.dp(40));
    }
}
