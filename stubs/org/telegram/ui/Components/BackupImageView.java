/*
 * Stand-in for the messenger framework's image view: draws a file location's image, cropped to
 * its size with rounded corners, once the file is on disk; until then the placeholder, while the
 * file loader fetches the file.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class BackupImageView extends View implements NotificationCenter.NotificationCenterDelegate {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private int roundRadius;
    private int width = -1;
    private int height = -1;
    private TLObject location;
    private String fileName;
    private Drawable placeholder;
    private Bitmap bitmap;

    public BackupImageView(Context context) {
        super(context);
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    /** The image's size in pixels, centred in the view; by default the view's size. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        invalidate();
    }

    /**
     * The filter argument is ignored here, while the public image view uses it to scale and cache
     * the decoded image. Only a TLRPC.FileLocation is fetched when its file is missing; any other
     * location shows the placeholder until its file turns up on disk.
     */
    public void setImage(TLObject fileLocation, String filter, Drawable placeholder) {
        this.placeholder = placeholder;
        location = fileLocation;
        bitmap = null;
        fileName = fileLocation != null ? FileLoader.getAttachFileName(fileLocation, "jpg") : null;
        if (fileLocation != null && !loadFromDisk() && fileLocation instanceof TLRPC.FileLocation) {
            FileLoader.getInstance().loadFile((TLRPC.FileLocation) fileLocation, "jpg", 0, true);
        }
        invalidate();
    }

    private boolean loadFromDisk() {
        File file = FileLoader.getPathToAttach(location, "jpg", true);
        if (file != null && file.exists()) {
            // The whole file is decoded on the calling thread, which is the UI thread when called
            // from setImage or onAttachedToWindow; the public framework decodes images on a
            // background queue.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.FileDidLoaded);
        if (location != null && bitmap == null && loadFromDisk()) {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.FileDidLoaded);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.FileDidLoaded && fileName != null && fileName.equals(args[0]) && bitmap == null) {
            loadFromDisk();
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = width > 0 ? width : getWidth();
        int h = height > 0 ? height : getHeight();
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        if (bitmap != null) {
            float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(left + (w - bitmap.getWidth() * scale) / 2, top + (h - bitmap.getHeight() * scale) / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            rect.set(left, top, left + w, top + h);
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        } else if (placeholder != null) {
            placeholder.setBounds(left, top, left + w, top + h);
            placeholder.draw(canvas);
        }
    }
}
