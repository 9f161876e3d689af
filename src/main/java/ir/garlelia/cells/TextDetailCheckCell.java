/*
 * A list row with a title, a grey detail line under it and a Switch on the far side, laid out for
 * both left-to-right and right-to-left text. setTextAndCheck fills all three parts and decides
 * whether a divider is drawn along the bottom. toggle and isChecked work on the switch, which
 * ignores taps, so the row's own click handler has to call toggle.
 */
package ir.garlelia.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ir.garlelia.util.MyTextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A row with a title, a detail line under it and a check. The row's click handler toggles the
 * check; the switch itself takes no taps.
 */
public class TextDetailCheckCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final Switch checkBox;
    private boolean needDivider;
    /**
     * Shared by every cell; the first cell constructed creates it.
     */
    private static Paint paint;

    public TextDetailCheckCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        // In right-to-left the texts align right and the switch sits on the left, mirroring the
        // left-to-right layout.
        int gravity = LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT;

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        textView = new MyTextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(gravity);
        texts.addView(textView);
        valueTextView = new MyTextView(context);
        valueTextView.setTextColor(0xff8a8a8a);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setGravity(gravity);
        texts.addView(valueTextView);
        // The wider 64 margin is on the switch's side, which leaves it room; the other side gets
        // 17.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 64 : 17, 8, LocaleController.isRTL ? 17 : 64, 8));

        checkBox = new Switch(context);
        // Neither clickable nor focusable, so taps reach the row rather than flipping the switch
        // directly.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
        // Keeps the row at least 64dp tall even when the detail line is empty.
        setMinimumHeight(AndroidUtilities.dp(64));
    }

    public void setTextAndCheck(String text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        checkBox.setChecked(checked);
        needDivider = divider;
        // FrameLayout does not call onDraw unless told to, so drawing is turned on only when a
        // divider is wanted.
        setWillNotDraw(!divider);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // A one-pixel line along the bottom edge, inset by the padding on each side.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
