/*
 * A settings row with a one-line label beside two TextCheckCell toggles, all inside a horizontal
 * LinearLayout. In right-to-left locales the sides and the toggle order are mirrored.
 * setTextAndCheck fills the label and both toggles and decides whether a divider shows. onMeasure
 * then fixes the row height, with one extra pixel when there is a divider, and onDraw paints that
 * divider along the bottom. isChecked reads either toggle by index.
 */
package ir.garlelia.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.garlelia.util.MyTextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.LayoutHelper;

public class Text2CheckCell extends LinearLayout {

    private TextView textView;
    private final TextCheckCell check1;
    private final TextCheckCell check2;

    private boolean needDivider;
    /**
     * Shared by every instance. The first constructor call creates it, and later calls reuse it.
     */
    private static Paint paint;
    private boolean isMultiline;

    public Text2CheckCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        textView = new MyTextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        textView.setSingleLine(true);
        // The label's text gravity follows the reading direction, so text starts at the reading
        // edge.
        textView.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // The row's own gravity pushes its children toward the side opposite the reading edge.
        setGravity(LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT);
        // RTL
        if (LocaleController.isRTL) {
            // In RTL, check2 is added first so it sits leftmost, which leaves check1 first in
            // right-to-left reading order.
            LinearLayout ll = new LinearLayout(context);
            ll.addView(check2 = new TextCheckCell(context, true));
            ll.addView(check1 = new TextCheckCell(context, true));
            addView(ll, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_LEFT));
            addView(textView, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_RIGHT));
            setWeightSum(3);
        } else {
            LinearLayout ll = new LinearLayout(context);
            // In LTR, check1 is added first so it sits leftmost and reads first.
            ll.addView(check1 = new TextCheckCell(context, true));
            ll.addView(check2 = new TextCheckCell(context, true));
            addView(ll, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_RIGHT));
            addView(textView, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_LEFT));
        }
        check1.is2Cell = true;
        check2.is2Cell = true;
    }

    public boolean isChecked(int num) {
        // Index 0 reads the first toggle, and any other value reads the second.
        if (num == 0) {
            return check1.isChecked();
        } else {
            return check2.isChecked();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When multiline, the height is left unspecified so the content decides it. Otherwise the
        // height is exactly 48dp, plus 1px when a divider is needed, so the line drawn at height
        // minus 1 does not cover the content.
        if (isMultiline) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }
    }

    public void setTextAndCheck(String text, String text1, boolean checked1, String text2, boolean checked2, boolean divider) {
        textView.setText(text);
        // Each call resets the cell to single-line mode before the divider flag is applied.
        isMultiline = false;
        check1.setTextAndCheck(text1, checked1, false);
        check2.setTextAndCheck(text2, checked2, false);
        needDivider = divider;
        // The label's layout params are reset to full height with no top margin, so it fills the
        // fixed row height and stays vertically centred.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.height = LayoutHelper.MATCH_PARENT;
        layoutParams.topMargin = 0;
        textView.setLayoutParams(layoutParams);
        // A LinearLayout skips onDraw by default. Turning drawing on only when a divider is wanted
        // keeps onDraw from running otherwise.
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line is drawn on the last pixel row, which onMeasure reserved, and is inset by
            // the left and right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
