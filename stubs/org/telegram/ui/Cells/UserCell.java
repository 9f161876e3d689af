/*
 * Stand-in for the messenger framework's user row: the avatar, the name and a status line, and an
 * optional icon on the right.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class UserCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final ImageView imageView;

    /** padding is the extra left indent in dp; the stand-in shows no check box or admin mark. */
    public UserCell(Context context, int padding, int checkbox, boolean admin) {
        super(context);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(24));
        addView(avatarImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP, 7 + padding, 8, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 24, Gravity.LEFT | Gravity.TOP, 68 + padding, 10, 48, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextColor(0xffa8a8a8);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 68 + padding, 34, 48, 0));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setVisibility(GONE);
        addView(imageView, LayoutHelper.createFrame(48, 64, Gravity.RIGHT | Gravity.TOP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /** A null name shows the user's own name; a resId of 0 shows no icon. */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId) {
        avatarDrawable.setInfo(user);
        avatarImageView.setImage(user != null && user.photo != null ? user.photo.photo_small : null, "50_50", avatarDrawable);
        nameTextView.setText(name != null ? name : user != null ? UserObject.getUserName(user) : "");
        // A null status leaves this line empty here, where the public cell shows the user's online
        // or last-seen text instead.
        statusTextView.setText(status);
        imageView.setVisibility(resId != 0 ? VISIBLE : GONE);
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }
}
