/*
 * Stand-in for the messenger framework's chat screen: the chat's or user's name in the bar, an
 * empty message area with today's date floating at the top, and the add-on's recent chats strip
 * above it.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import ir.garlelia.util.RecentDialogView2;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class ChatActivity extends BaseFragment {

    public long dialog_id;
    public View floatingDateView;

    /** "chat_id" opens the chat (dialog -chat_id), "user_id" the user, else "dialog_id". */
    public ChatActivity(Bundle args) {
        super(args);
        int chatId = args.getInt("chat_id", 0);
        int userId = args.getInt("user_id", 0);
        // Only "chat_id", "user_id" and "dialog_id" are read here, so a secret chat cannot be
        // opened this way; the public chat screen also takes an "enc_id" argument for secret
        // chats.
        if (chatId != 0) {
            dialog_id = -chatId;
        } else if (userId != 0) {
            dialog_id = userId;
        } else {
            dialog_id = args.getLong("dialog_id", 0);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(0xffffffff);
        fragmentView = frameLayout;

        TextView dateView = new TextView(context);
        dateView.setText(DateFormat.getDateFormat(context).format(new Date()));
        dateView.setTextColor(0xffffffff);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateView.setBackgroundColor(0x66000000);
        dateView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(2), AndroidUtilities.dp(8), AndroidUtilities.dp(2));
        floatingDateView = dateView;
        frameLayout.addView(dateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 2, 0, 0));

        frameLayout.addView(new RecentDialogView2(context, this), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52, Gravity.TOP));
        return fragmentView;
    }

    private CharSequence getTitle() {
        if (dialog_id < 0) {
            TLRPC.Chat chat = MessagesController.getInstance().getChat((int) -dialog_id);
            return chat != null ? chat.title : "";
        }
        TLRPC.User user = MessagesController.getInstance().getUser((int) dialog_id);
        return user != null ? UserObject.getUserName(user) : "";
    }
}
