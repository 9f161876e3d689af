/*
 * Shows one dialog as a compact tile that is always 64dp tall: a round avatar on top, a one-line
 * name below it, and a small unread badge overlapping the avatar's lower edge. The constructor
 * fixes every child's position and style. setDialog then fills the name, badge color, count and
 * image from a TL_dialog, reading user or chat data depending on the sign of the dialog id.
 */
package ir.garlelia.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class TopDialogCell extends FrameLayout {

    private BackupImageView imageView;
    private TextView nameTextView;
    private TextView unreadCountTextView;
    private AvatarDrawable avatarDrawable = new AvatarDrawable();

    public TopDialogCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        // The PROFILE_ROUND setting is scaled from 26 down to the 18dp half-width of the 36dp
        // image. With 26 (the fallback passed in), the radius is 26*18/26 = 18dp, a full circle;
        // smaller values give squarer corners.
        imageView.setRoundRadius(AndroidUtilities.dp(Setting.get("PROFILE_ROUND", 26) * 18.0F / 26.0F));
        addView(imageView, LayoutHelper.createFrame(36, 36, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 3, 2, 3, 0));

        nameTextView = new MyTextView(context);

        nameTextView.setTextColor(Setting.get( "EDIT_TEXT_BUTTON_COLOR", 0xff000000));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        nameTextView.setMaxLines(1);
        nameTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        nameTextView.setLines(1);
        nameTextView.setMaxWidth(AndroidUtilities.dp(36));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("null"));
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 6, 36, 6, 0));

        unreadCountTextView = new MyTextView(context);
        unreadCountTextView.setBackgroundColor(0xff3ec1f9);
        unreadCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        unreadCountTextView.setGravity(Gravity.CENTER);
        unreadCountTextView.setTextColor(0xffffffff);
        unreadCountTextView.setTypeface(AndroidUtilities.getTypeface("null"));
        unreadCountTextView.setBackgroundResource(R.drawable.bluecounter);
        // The 12dp badge sits 27dp from the top, over the bottom of the avatar, and its 14dp left
        // margin shifts it right of the horizontal center.
        addView(unreadCountTextView, LayoutHelper.createFrame(12, 12, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 14, 27, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 64dp whatever the parent offers; the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked, boolean animated) {

    }

    public void setDialog(TLRPC.TL_dialog dialog, boolean checked, CharSequence name) {
        int color;

        // muted dialogs always get a grey counter
        if(MessagesController.getInstance().isDialogMuted(dialog.id))
            color = 0xffaaaaaa;
        else
            color = Setting.get("UNREAD_COLOR", 0);

        // SRC_IN keeps the badge drawable's shape and paints it entirely in the chosen color.
        unreadCountTextView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        TLRPC.FileLocation photo = null;

        // The cast keeps the low 32 bits of the dialog id. A positive value is a user id;
        // otherwise the chat id is its negation, so dialog id -42 loads chat 42.
        int lower_id = (int)dialog.id;
        if (lower_id > 0) {
            TLRPC.User user = MessagesController.getInstance().getUser(lower_id);
            // A caller-supplied name wins over stored data, and an unknown peer sets empty text,
            // so a reused cell never keeps the previous dialog's name.
            if (name != null) {
                nameTextView.setText(name);
            } else if (user != null) {
                nameTextView.setText(ContactsController.formatName(user.first_name, user.last_name));
            } else {
                nameTextView.setText("");
            }
            avatarDrawable.setInfo(user);
            if(user != null && user.photo != null){
                photo = user.photo.photo_small;
            }
        } else {
            TLRPC.Chat chat = MessagesController.getInstance().getChat(-lower_id);
            if (name != null) {
                nameTextView.setText(name);
            } else if (chat != null) {
                nameTextView.setText(chat.title);
            } else {
                nameTextView.setText("");
            }
            avatarDrawable.setInfo(chat);
            if(chat != null && chat.photo != null){
                photo = chat.photo.photo_small;
            }
        }

        // The badge shows at most 99, so 150 unread gives "99"; a raw count of 0 hides the badge
        // entirely.
        int count = Math.min(99,dialog.unread_count);

        unreadCountTextView.setText(LocaleController.formatStringSimple("" + count));
        unreadCountTextView.setVisibility(dialog.unread_count == 0 ? GONE : VISIBLE);
        imageView.setImage(photo, "50_50", avatarDrawable);
    }
}
