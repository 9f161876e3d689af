/*
 * Stand-in for the messenger framework's contact list: the contacts' users (bots left out when
 * "allowBots" is false); a tap hands the user to the delegate and, with "destroyAfterSelect",
 * closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.UserCell;

public class ContactsActivity extends BaseFragment {

    public interface ContactsActivityDelegate {
        void didSelectContact(TLRPC.User user, String param);
    }

    private ContactsActivityDelegate delegate;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    public void setDelegate(ContactsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(R.string.Contacts));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        boolean allowBots = arguments == null || arguments.getBoolean("allowBots", true);
        final boolean destroyAfterSelect = arguments != null && arguments.getBoolean("destroyAfterSelect", false);
        final ArrayList<TLRPC.User> users = new ArrayList<>();
        // Users keep the order of ContactsController's contacts list, with no sorting and no
        // letter sections, unlike the public contact list.
        for (TLRPC.TL_contact contact : ContactsController.getInstance().contacts) {
            TLRPC.User user = MessagesController.getInstance().getUser(contact.user_id);
            if (user != null && (allowBots || !user.bot)) {
                users.add(user);
            }
        }

        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return users.size();
            }

            @Override
            public Object getItem(int position) {
                return users.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserCell cell = convertView != null ? (UserCell) convertView : new UserCell(context, 1, 0, false);
                TLRPC.User user = users.get(position);
                cell.setData(user, null, LocaleController.formatUserStatus(user.id, user.status), 0);
                return cell;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (delegate != null) {
                    delegate.didSelectContact(users.get(position), null);
                }
                if (destroyAfterSelect) {
                    finishFragment();
                }
            }
        });
        fragmentView = listView;
        return fragmentView;
    }
}
