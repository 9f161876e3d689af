/*
 * Settings screen for per-contact change notices, listing an activation toggle, a row for the
 * default entry and one row per user who has an entry in SpecificContactController. Tapping a row,
 * or picking a user through the add menu, opens a bottom sheet. Its six rows each have an in-app
 * column and a push column, and saving builds one packed flag mask and stores it with
 * setCanNotify. The toggle and per-user saves call AliUtil.isActivated before they act.
 * contactsList and the fixed row indexes are shared by the click handlers and the adapter, and row
 * i maps to contactsList[i - startIndex].
 */
package ir.garlelia.activities.specific_contact;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.garlelia.cells.Text2CheckCell;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.BaseFragmentAdapter;
import ir.garlelia.util.Setting;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.ContactsActivity;

public class SpecificContactsActivty extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Counts only the fixed rows; the adapter adds the contact rows on top of it.
     */
    private int rowCount = 0;


    /**
     * Row indexes are assigned in onFragmentCreate: enableRow 0, allUserRow 1, and contacts start
     * at startIndex 2.
     */
    private int enableRow = -1;
    private int allUserRow = -1;
    private int startIndex;

    private ListAdapter listAdapter;

    private ListView listView;
    /**
     * Non-zero when a user was passed in or picked from contacts. createView then opens that
     * user's sheet at once, and a save rebuilds the list.
     */
    private int userId2Add;
    /**
     * Holds user ids in the order the HashMap iterates them; the list is rebuilt after each add or
     * remove.
     */
    private ArrayList<Integer> contactsList;

    public SpecificContactsActivty(int userid) {
        userId2Add = userid;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);

        // Must run before the list is shown, because getCount and the click handlers rely on these
        // indexes and on contactsList.
        enableRow = rowCount++;
        allUserRow = rowCount++;
        startIndex = rowCount;
        refreshContactList();

        return true;
    }

    private void refreshContactList() {
        // Calls getContacts, which also makes sure the map is loaded before the controller's
        // direct-field methods are used.
        contactsList = new ArrayList<Integer>();
        for (int contact : SpecificContactController.getContacts().keySet()) {
            // Id 0 is the default entry, which has its own fixed row, so it is not listed as a
            // contact.
            if (contact != 0)
                contactsList.add(contact);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("اعلانات مخاطبین");
        actionBar.createMenu().addItem(1, R.drawable.add);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button and 1 is the add item created above.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // Configures the picker to return a single non-bot user to the delegate
                    // instead of opening a chat.
                    Bundle args = new Bundle();
                    args.putBoolean("destroyAfterSelect", true);
                    args.putBoolean("onlyUsers", true);
                    args.putBoolean("returnAsResult", true);
                    args.putBoolean("allowBots", false);
                    ContactsActivity fragment = new ContactsActivity(args);
                    fragment.setDelegate(new ContactsActivity.ContactsActivityDelegate() {
                        @Override
                        public void didSelectContact(TLRPC.User user, String param) {
                            if (user != null) {
                                userId2Add = user.id;
                                createSelectDialog(userId2Add);
                            }
                        }

                    });
                    presentFragment(fragment);
                }
            }
        });


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;


        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView);


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(layoutParams);


        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                if (i == enableRow) {
                    if (AliUtil.isActivated(getParentActivity(), "برای استفاده از سرویس مخاطبین خاص باید نسخه طلایی را خریداری کنید.")) {
                        // The literal key is the same as SpecificContactController.ACTIVATED, so
                        // this toggles the saved switch and starts or stops the alarm.
                        SpecificContactController.setEnabled(!Setting.get("SpecificContactActivated", false));
                        // Read again after the toggle, so the battery warning appears only when
                        // the service has just been turned on.
                        if (Setting.get("SpecificContactActivated", false))
                            AliUtil.Alert(getParentActivity(), "فعال سازی این سرویس باعث مصرف بسیار زیاد باتری می شود.\n \n" +
                                    "در حالت عادی تغییرات وقتی برنامه بسته باشد اطلاع داده نمی شود.", null);
                        // Redraws the toggle row so its check mark shows the new saved state.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                } else if (i == allUserRow) {
                    createSelectDialog(0);
                } else {
                    // Contact rows follow the fixed rows; for example, tapping row 3 opens
                    // contactsList[1].
                    createSelectDialog(contactsList.get(i - startIndex));
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Only contact rows can be removed. Returning false for the fixed rows lets the
                // long press pass through.
                if (i >= startIndex) {
                    AliUtil.AlertYesNo(getParentActivity(),
                            "آیا مطمئنید که پاک شود؟",
                            "کلیه اعلان تغییرات کاربر به حالت کلی بازمیگردد.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The index is captured when the long press happens and used
                                    // once the user confirms.
                                    SpecificContactController.removeContact(contactsList.get(i - startIndex));
                                    // Rebuilt after removal so the adapter's count and row mapping
                                    // match the map again.
                                    refreshContactList();
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                    return true;
                }

                return false;
            }
        });


        frameLayout.addView(actionBar);
        // Opens the sheet once the view exists, when the fragment was created for a specific user.
        if (userId2Add != 0)
            createSelectDialog(userId2Add);
        return fragmentView;
    }

    public void createSelectDialog(final int userid) {
        // value[i][0] is the in-app column for row i and value[i][1] is the push column.
        final boolean value[][] = new boolean[6][2];
        final BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        // A user with no entry starts with in-app online and photo notices (0x22), not with the
        // key-0 default that canNotify would use. For id 0 the entry always exists, so this
        // fallback is never used.
        int defaultVal = SpecificContactController.USER_STATUS_ONLINE_FLAG | SpecificContactController.PROFILE_PHOTO_FLAG;
        final int mask2Open = SpecificContactController.getContactSetting(userid, defaultVal);

        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);

        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        BottomSheet.BottomSheetCell cell2 = new BottomSheet.BottomSheetCell(getParentActivity(), 1);
        cell2.setBackgroundDrawable(Theme.getSelectorDrawable(true));
        if (userid == 0)
            cell2.setTextAndIcon("تنظیم کلی اعلانات مخاطبین", 0);
        else
            cell2.setTextAndIcon("تنظیم اعلان " + UserObject.getUserName(MessagesController.getInstance().getUser(userid)), 0);
        // Disabled so the heading row cannot be tapped.
        cell2.setEnabled(false);
        linearLayout.addView(cell2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        String caption0 = "اطلاع";
        String caption1 = "هشدار";

        // low 16 bits: in-app notice flags, high 16 bits: push alert flags
        final ArrayList<Text2CheckCell> cells = new ArrayList<Text2CheckCell>();
        for (int i = 0; i < 6; i++) {
            String name = null;
            if (i == 0) {
                value[i][0] = (mask2Open & SpecificContactController.NAME_FLAG) != 0;
                // Shifting down by 16 reads the push half with the same flag constants, and the
                // same pattern repeats for each of the six rows below.
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.NAME_FLAG) != 0;
                name = "نام";
            } else if (i == 1) {
                value[i][0] = (mask2Open & SpecificContactController.USER_STATUS_ONLINE_FLAG) != 0;
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.USER_STATUS_ONLINE_FLAG) != 0;
                name = "آنلاین";
            } else if (i == 2) {
                value[i][0] = (mask2Open & SpecificContactController.USER_STATUS_OFFLINE_FLAG) != 0;
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.USER_STATUS_OFFLINE_FLAG) != 0;
                name = "آفلاین";
            } else if (i == 3) {
                value[i][0] = (mask2Open & SpecificContactController.PHONE_FLAG) != 0;
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.PHONE_FLAG) != 0;
                name = "شماره تلفن";
            } else if (i == 4) {
                value[i][0] = (mask2Open & SpecificContactController.PROFILE_PHOTO_FLAG) != 0;
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.PROFILE_PHOTO_FLAG) != 0;
                name = "عکس";
            } else if (i == 5) {
                value[i][0] = (mask2Open & SpecificContactController.USERNAME_FLAG) != 0;
                value[i][1] = ((mask2Open >> 16) & SpecificContactController.USERNAME_FLAG) != 0;
                name = "نام کاربری";
            }

            Text2CheckCell checkBoxCell = new Text2CheckCell(getParentActivity());
            // The tag stores the row index, which matches the i used when building the mask on
            // save.
            checkBoxCell.setTag(i);


            checkBoxCell.setBackgroundDrawable(Theme.getSelectorDrawable(true));
            linearLayout.addView(checkBoxCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            // Fills both columns from the current mask, so saving without changes writes the same
            // flags back.
            checkBoxCell.setTextAndCheck(name, caption0, value[i][0], caption1, value[i][1], true);
            cells.add(checkBoxCell);

        }
        BottomSheet.BottomSheetCell cell = new BottomSheet.BottomSheetCell(getParentActivity(), 1);
        cell.setBackgroundDrawable(Theme.getSelectorDrawable(true));
        cell.setTextAndIcon(LocaleController.getString("Save", R.string.Save).toUpperCase(), 0);
        linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        builder.setCustomView(linearLayout);
        final BottomSheet sheet = builder.show();
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only per-user saves need the activation check; if it fails the method returns
                // and the sheet stays open. Default-entry saves always go through.
                if(userid!=0)
                    if(!AliUtil.isActivated(getParentActivity(), "سرویس اعلان مخاطب خاص برای یک کاربر نیاز به نسخه طلایی دارد. شما همچنان می توانید تنظیمات کلی را تغییر دهید."))
                        return;
                try {
                    // Dismiss errors are only logged, so the settings are still saved.
                    sheet.dismiss();
                } catch (Exception e) {
                    FileLog.e("tmessages", e);
                }

                int mask = 0;

                // The first pass (shift 1) collects the push column and moves it into the high
                // half. The second pass adds the in-app column to the low half. Example: online
                // checked in both columns gives 0x20, then 0x200000, then 0x200020.
                for (int shift = 1; shift >= 0; shift--) {
                    for (int i = 0; i < 6; i++) {
                        if (cells.get(i).isChecked(shift)) {
                            if (i == 0) {
                                mask = mask | SpecificContactController.NAME_FLAG;
                            } else if (i == 1) {
                                mask = mask | SpecificContactController.USER_STATUS_ONLINE_FLAG;
                            } else if (i == 2) {
                                mask = mask | SpecificContactController.USER_STATUS_OFFLINE_FLAG;
                            } else if (i == 3) {
                                mask = mask | SpecificContactController.PHONE_FLAG;
                            } else if (i == 4) {
                                mask = mask | SpecificContactController.PROFILE_PHOTO_FLAG;
                            } else if (i == 5) {
                                mask = mask | SpecificContactController.USERNAME_FLAG;
                            }
                        }
                    }
                    // Stops before a second shift, which would push the in-app bits into the high
                    // half.
                    if (shift == 0) break;
                    mask = mask << 16;
                }


                // setCanNotify saves at once and refreshes the list of users
                // CheckUserOnlineService watches.
                SpecificContactController.setCanNotify(userid, mask);
                // Rebuilds the rows only when userId2Add is set, which is the case after the
                // constructor or the picker supplied a user who may be new to the list.
                if (userId2Add != 0) {
                    refreshContactList();
                    listAdapter.notifyDataSetChanged();

                }

            }
        });

    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until createView has run, so a resume before that is skipped.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            // The fixed rows plus one row per listed contact; this needs contactsList from
            // onFragmentCreate.
            return rowCount + contactsList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);

            switch (type) {
                case 0: {
                    if (view == null) {
                        view = new UserCell(mContext, 1, 0, false);
                    }
                    UserCell userCell = (UserCell) view;
                    // Position i maps to contactsList[i - startIndex], the same mapping the click
                    // handlers use.
                    final int userindex = i - startIndex;
                    final int userid = contactsList.get(userindex);

                    final TLRPC.User[] currentUser = new TLRPC.User[]{MessagesController.getInstance().getUser(userid)};
                    if (currentUser[0] == null) {
                        // load the user synchronously from local storage when it is not cached
                        final Semaphore semaphore = new Semaphore(0);
                        MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                currentUser[0] = MessagesStorage.getInstance().getUser(userid);
                                semaphore.release();
                            }
                        });
                        try {
                            // If the wait is interrupted, currentUser[0] may still be null; the
                            // cell then shows no user data and an empty status.
                            semaphore.acquire();
                        } catch (Exception e) {
                            FileLog.e("tmessages", e);
                        }
                        if (currentUser[0] != null) {
                            MessagesController.getInstance().putUser(currentUser[0], true);
                        }
                    }
                    String status = "";
                    if (currentUser[0] != null) {
                        if (currentUser[0].bot) {
                            // Capitalizes the first letter of the localized bot label.
                            status = LocaleController.getString("Bot", R.string.Bot).substring(0, 1).toUpperCase()
                                    + LocaleController.getString("Bot", R.string.Bot).substring(1);
                        } else {
                            if (currentUser[0].phone != null && currentUser[0].phone.length() != 0) {
                                // Stored numbers have no leading plus, so one is added before
                                // formatting.
                                status = PhoneFormat.getInstance().format("+" + currentUser[0].phone);
                            } else {
                                status = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
                            }
                        }
                    }

                    userCell.setData(currentUser[0], null, status, 0);

                    break;
                }
                case 1: {
                    if (view == null) {
                        view = new TextCheckCell(mContext);
                    }
                    TextCheckCell textCell = (TextCheckCell) view;
                    if (i == enableRow) {
                        textCell.setTextAndCheck("فعال سازی سرویس (موقع بسته بودن برنامه)", Setting.get("SpecificContactActivated", false), true);
                    }
                    break;
                }
                case 2: {
                    if (view == null) {
                        view = new TextSettingsCell(mContext);
                    }
                    TextSettingsCell textCell = (TextSettingsCell) view;

                    if (i == allUserRow) {
                        textCell.setTextAndValue("تنظیمات کلی", "", true);
                    }
                    break;
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // Returns 1 for the toggle row, 2 for the default-entry row and 0 for every contact
            // row, which is the type that getView switches on.
            if (enableRow == i) {
                return 1;
            } else if (allUserRow == i) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three types that getItemViewType returns, so the list recycles views
            // correctly.
            return 3;
        }

        @Override
        public boolean isEmpty() {
            // Never empty, because the two fixed rows are always present.
            return false;
        }
    }

    @Override
    public String getTrackName() {
        return "SpecificContactsActivty";
    }
}
