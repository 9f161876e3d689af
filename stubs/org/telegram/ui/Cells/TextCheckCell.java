/*
 * Stand-in for the messenger framework's switch row: a text and a switch that does not take taps
 * itself (the row's owner toggles it). A compact cell wraps its content; in a 2-cell (a check of
 * Text2CheckCell) a tap on the cell toggles its switch.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class TextCheckCell extends LinearLayout {

    public boolean is2Cell;
    private final TextView textView;
    private final Switch checkBox;
    private final Paint paint = new Paint();
    private boolean needDivider;

    public TextCheckCell(Context context) {
        this(context, false);
    }

    public TextCheckCell(Context context, boolean compact) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(compact ? 8 : 16), 0, AndroidUtilities.dp(compact ? 8 : 16), 0);
        paint.setColor(0xffd9d9d9);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, compact ? 14 : 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, compact ? LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT)
                : LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));

        checkBox = new Switch(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        needDivider = divider;
        setWillNotDraw(!divider);
        if (is2Cell) {
            setClickable(true);
        }
        requestLayout();
    }

    @Override
    public boolean performClick() {
        if (is2Cell) {
            toggle();
        }
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void toggle() {
        checkBox.toggle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
