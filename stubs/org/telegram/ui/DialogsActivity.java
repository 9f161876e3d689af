/*
 * Stand-in for the messenger framework's chat list: the names of the loaded dialogs. A tap opens
 * the chat, or, in "onlySelect" mode, hands the dialog to the delegate.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class DialogsActivity extends BaseFragment {

    public interface DialogsActivityDelegate {
        void didSelectDialog(DialogsActivity fragment, long dialog_id, boolean param);
    }

    private DialogsActivityDelegate delegate;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    public void setDelegate(DialogsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(R.string.AppName));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        final boolean onlySelect = arguments != null && arguments.getBoolean("onlySelect", false);
        final ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>(MessagesController.getInstance().dialogs);
        ArrayList<String> names = new ArrayList<>();
        for (TLRPC.TL_dialog dialog : dialogs) {
            // Only the low 32 bits of the dialog id are used. A secret chat has zero low bits, so
            // getChat(0) finds nothing and its name comes out empty here; the public list shows
            // the partner's name instead.
            int lowerId = (int) dialog.id;
            if (lowerId > 0) {
                TLRPC.User user = MessagesController.getInstance().getUser(lowerId);
                names.add(user != null ? UserObject.getUserName(user) : "");
            } else {
                TLRPC.Chat chat = MessagesController.getInstance().getChat(-lowerId);
                names.add(chat != null ? chat.title : "");
            }
        }

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(0xff212121);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long dialogId = dialogs.get(position).id;
                if (onlySelect) {
                    if (delegate != null) {
                        delegate.didSelectDialog(DialogsActivity.this, dialogId, true);
                    }
                } else {
                    // The public list opens a chat with "user_id", "chat_id" or "enc_id". This
                    // stub passes "dialog_id", which the stub ChatActivity checks only after the
                    // other two.
                    Bundle args = new Bundle();
                    args.putLong("dialog_id", dialogId);
                    presentFragment(new ChatActivity(args));
                }
            }
        });
        fragmentView = listView;
        return fragmentView;
    }
}
