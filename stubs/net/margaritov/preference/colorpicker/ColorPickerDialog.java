/*
 * Stand-in for the colour picker library's dialog: sliders for alpha (when shown), red, green and
 * blue, a preview of the colour, and an OK button that reports the colour and closes.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] TINTS = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};

    /** Alpha, red, green and blue, in that order. */
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));
        for (int a = 0; a < 4; a++) {
            bars[a] = new SeekBar(context);
            bars[a].setMax(255);
            bars[a].setProgress((initialColor >>> (24 - 8 * a)) & 0xff);
            bars[a].setProgressTintList(ColorStateList.valueOf(TINTS[a]));
            bars[a].setOnSeekBarChangeListener(this);
            layout.addView(bars[a], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));
        }

        // The library's dialog has no OK button: it reports the colour when its new-colour panel
        // is tapped, then closes.
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        preview.setBackgroundColor(getColor());
    }

    /** A hidden alpha slider keeps the initial colour's alpha. */
    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
