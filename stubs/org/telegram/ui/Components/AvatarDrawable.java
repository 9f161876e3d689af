/*
 * Stand-in for the messenger framework's avatar placeholder: a circle in a colour picked from the
 * user's or chat's id, with the initials of the name or title in white.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.tgnet.TLRPC;

public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setColor(0);
    }

    /** Profile avatars are shown large, with bold initials. */
    public void setProfile(boolean value) {
        textPaint.setFakeBoldText(value);
    }

    public void setInfo(TLRPC.User user) {
        setColor(user != null ? user.id : 0);
        initials = user != null ? initial(user.first_name) + initial(user.last_name) : "";
        invalidateSelf();
    }

    public void setInfo(TLRPC.Chat chat) {
        setColor(chat != null ? chat.id : 0);
        initials = "";
        if (chat != null && chat.title != null) {
            String[] words = chat.title.trim().split("\\s+");
            initials = initial(words[0]) + (words.length > 1 ? initial(words[words.length - 1]) : "");
        }
        invalidateSelf();
    }

    private void setColor(int id) {
        paint.setColor(COLORS[Math.abs(id % COLORS.length)]);
    }

    private static String initial(String name) {
        return name == null || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, paint);
        textPaint.setTextSize(size * 0.4f);
        float baseline = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
