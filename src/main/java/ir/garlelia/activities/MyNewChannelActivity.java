/*
 * Lets the user submit a channel or group for promotion. The screen resolves the chat from its
 * arguments, shows the chat's title and photo, takes a short description and a requested member
 * count, and passes them to MemberPlusUtils.RegisterChannel when the stored coin balance covers
 * the cost. onFragmentCreate registers notification observers that onFragmentDestroy removes, and
 * createView builds the layout and then calls loadchat. The loadchat callback sets currentChat,
 * chat_id and type, which the register button reads. For channels, loadchat also requests full
 * chat info, which didReceivedNotification uses to refresh the title, photo and description, while
 * the coin balance from Setting is redrawn on coinUpdated.
 */
package ir.garlelia.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ir.garlelia.activities.MemberPlus.BuyCoinsActivity;
import ir.garlelia.activities.MemberPlus.MemberPlusUtils;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.Setting;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.MyActivity;

import static org.telegram.ui.Components.LayoutHelper.MATCH_PARENT;
import static org.telegram.ui.Components.LayoutHelper.WRAP_CONTENT;

public class MyNewChannelActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Stays 0 until loadchat succeeds; didReceivedNotification ignores any chat info whose id
     * differs from it.
     */
    private int chat_id = 0;
    /**
     * Taken from the "channelUsername" argument; a channel is accepted only if the resolved chat's
     * username matches it, ignoring case.
     */
    private String chat_username = "";
    private TLRPC.ChatFull info;
    private AvatarDrawable avatarDrawable;
    /**
     * Taken from the "JoinGroupHash" argument and may be null; a non-channel or megagroup chat is
     * accepted only when it is set.
     */
    private String joinGroupHash;
    private MyTextView nameTextView;
    private BackupImageView avatarImage;
    private EditText detailsTextView;
    /**
     * Null whenever no accepted chat is loaded; the register button checks it before offering
     * member counts.
     */
    private TLRPC.Chat currentChat;
    private MyTextView coinCount;
    private Context context;
    /**
     * Stays -1 until loadchat accepts a chat; any value other than 0 makes the register button use
     * the group tiers and the group price.
     */
    private int type = -1;//0 channel, 1 group

    public MyNewChannelActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean showFullInTablet() {
        return true;
    }

    @Override
    public boolean onFragmentCreate() {
        // A missing channelUsername yields null here, which the case-insensitive match in loadchat
        // treats as a rejection for channels.
        chat_username = getArguments().getString("channelUsername");
        joinGroupHash = getArguments().getString("JoinGroupHash", null);
        // Each observer added here is removed in onFragmentDestroy; the two lists must stay in
        // step so the shared NotificationCenter never calls into a destroyed fragment.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.newMemberPlusChannelReceived);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoCantLoad);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.newMemberPlusChannelReceived);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoCantLoad);

        super.onFragmentDestroy();
    }

    @Override
    public View createView(final Context context) {
        this.context = context;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("معرفی کانال");
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        ActionBarMenu menu = actionBar.createMenu();
        // Item id 1 is the coin icon; both click listeners set below open BuyCoinsActivity for it.
        menu.addItem(1, R.drawable.coin);

        coinCount = new MyTextView(context);
        coinCount.setTextSize(18);
        coinCount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        coinCount.setTextColor(0xffffffff);
        coinCount.setGravity(Gravity.CENTER_VERTICAL);
        coinCount.setPadding(0, 0, AndroidUtilities.dp(20), 0);
        menu.addView(coinCount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // The initial balance comes from the "coins" setting, default 0; later changes arrive
        // through the coinUpdated notification.
        coinCount.setText(LocaleController.formatNumberPersian(Setting.get("coins", 0) + ""));
        // This listener is replaced by the one set further down before the view is returned.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new BuyCoinsActivity());
                }
                super.onItemClick(id);
            }
        });

        fragmentView = new ScrollView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        // Colored header block, 284dp tall, added first to the frame so the action bar and title
        // row draw over it.
        View v = new View(context);
        v.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        FrameLayout frame = new FrameLayout(context);
        ((ScrollView) fragmentView).addView(frame);


        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(10));
        avatarImage.setSize(AndroidUtilities.dp(200), AndroidUtilities.dp(200));
        LinearLayout ll = new LinearLayout(context);
        int padding = AndroidUtilities.dp(10);
        ll.setPadding(padding, padding, padding, padding);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        // avatarImage and nameTextView share this horizontal row, which sits 74dp from the top of
        // the frame.
        ll2.addView(avatarImage, LayoutHelper.createLinear(200, 200, Gravity.CENTER_HORIZONTAL));
        nameTextView = new MyTextView(context);
        nameTextView.setTextColor(0xffffffff);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameTextView.setLines(1);
        nameTextView.setHint("عنوان");
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(false);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rnormal.ttf"));
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.RIGHT);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));

        ll2.addView(nameTextView, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        ll2.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));

        detailsTextView = new EditText(context);

        detailsTextView.setTextColor(0xff000000);
        detailsTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rnormal.ttf"));
        detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        detailsTextView.setVerticalScrollBarEnabled(true);
        detailsTextView.setHint("توضیحات");
        // Filters run in array order: enterFilter limits the text to three lines, then
        // LengthFilter caps it at 50 characters. setText also passes through them, so the about
        // text loaded later is cut the same way.
        InputFilter[] fArray = new InputFilter[2];
        fArray[0] = enterFilter;
        fArray[1] = new InputFilter.LengthFilter(50);
        detailsTextView.setFilters(fArray);
        detailsTextView.setMovementMethod(new ScrollingMovementMethod());
        detailsTextView.setSingleLine(false);
        detailsTextView.setGravity(Gravity.RIGHT);
        detailsTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        detailsTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);

        // Its checked state is read only when a tier is picked, and it is passed as the last
        // argument to RegisterChannel.
        final TextCheckCell cbc = new TextCheckCell(context);
        cbc.setTextAndCheck("نمایش فقط برای شماره های ایران", false,true);
        cbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbc.toggle();
            }
        });
        Button registerButton = new Button(context);
        registerButton.setText("ثبت کانال");
        registerButton.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
        registerButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        registerButton.setTextColor(0xffffffff);
        registerButton.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);

        registerButton.setClickable(true);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentChat is null before loadchat finishes, or after it rejects or fails the
                // chat, so registration is blocked in those states.
                if (currentChat == null) {
                    AliUtil.Alert(context, "چت معتبر نیست", null);
                } else {
                    // Selectable member counts: groups get four tiers and channels get six.
                    final int countGroup[] = {50, 100, 200, 500};
                    final int countChannel[] = {10, 50, 100, 500, 1000, 2000};
                    int coinPerUser;
                    // The price per member comes from separate settings for channels and groups,
                    // both defaulting to 60 coins.
                    if (type == 0) {
                        coinPerUser = Setting.get("COINS_PER_USER_REQUEST", 60);
                    } else {
                        coinPerUser = Setting.get("COINS_PER_USER_REQUEST_IN_GROUP", 60);
                    }

                    final int[] count = type == 0 ? countChannel : countGroup;
                    String[] items = new String[count.length];
                    for (int i = 0; i < count.length; i++) {
                        // Each label shows the member count and its total cost, e.g. 100 channel
                        // members at 60 coins each gives 6000 coins. formatNumberPersian converts
                        // the digits of the whole label.
                        items[i] = LocaleController.formatNumberPersian(count[i] + " عضو       " + count[i] * coinPerUser + "سکه");
                    }
                    BottomSheet.Builder sheet = new BottomSheet.Builder(context, true);
                    sheet.setTitle("لطفا تعداد اعضای درخواستی را مشخص کنید.");
                    sheet.setItems(items, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The balance is reread at click time, so a change made while the
                            // sheet was open is used.
                            int coins = Setting.get("coins", 0);
                            // Example: with 5000 coins, the 100-member channel tier at 60 coins
                            // each costs 6000, so the shortage alert shows and BuyCoinsActivity
                            // opens.
                            if (coins >= count[which] * coinPerUser) {
                                // The title and description are read from the views at this
                                // moment, so edits to the description field are submitted.
                                // count[which] is the member count, not the cost.
                                MemberPlusUtils.RegisterChannel(MyNewChannelActivity.this, chat_id, chat_username, joinGroupHash, nameTextView.getText() + "", detailsTextView.getText() + "", type, count[which], cbc.isChecked());
                            } else {
                                AliUtil.Alert(context, LocaleController.formatNumberPersian("تعداد سکه های شما کافی نیست. شما به حداقل " + (count[which] * coinPerUser) +
                                        "سکه نیاز دارید."), null);
                                presentFragment(new BuyCoinsActivity());
                            }
                        }
                    });
                    sheet.show();
                }

            }
        });
        // Weight 1 lets the button fill the 64dp strip that holds it.
        buttons.addView(registerButton, LayoutHelper.createLinear(MATCH_PARENT, MATCH_PARENT, 1f));


        actionBar.setBackButtonDrawable(new BackDrawable(false));
        // Replaces the earlier listener: back first closes an open action mode and otherwise
        // finishes the fragment with animation, while id 1 still opens the coin store.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    if (actionBar.isActionModeShowed()) {
                        actionBar.hideActionMode();
                    } else {
                        finishFragment(true);
                    }
                } else if (id == 1) {
                    presentFragment(new BuyCoinsActivity());
                }
            }
        });


        frame.addView(v, LayoutHelper.createFrame(MATCH_PARENT, 284));
        // The action bar is added to the frame here because setAddToContainer(false) kept it out
        // of the fragment's own container.
        frame.addView(actionBar);

        View shadowView = new View(context);
        // If the shadow drawable fails to load, the error is only logged and the view stays plain.
        try {
            shadowView.setBackgroundResource(R.drawable.header_shadow);
        } catch (Throwable e) {
            FileLog.e("tmessages", e);
        }
        // The shadow sits at 284dp, the bottom edge of the header block.
        frame.addView(shadowView, LayoutHelper.createFrame(MATCH_PARENT, 3, Gravity.TOP, 0, 284, 0, 0));
        ll2.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        frame.addView(ll2, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP, 0, 74, 0, 0));

        // The description field starts at the header's bottom edge; its 128dp bottom margin keeps
        // it clear of the checkbox and the 64dp button strip stacked at the frame bottom.
        frame.addView(detailsTextView, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP, 10, 284, 10, 128.0f));

        frame.addView(buttons, LayoutHelper.createFrame(MATCH_PARENT, 64, Gravity.BOTTOM));
        // The 64dp bottom margin places the checkbox right above the button strip.
        frame.addView(cbc, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 64.0f));
        loadchat();
        return fragmentView;
    }

    @Override
    public MyActivity getParentActivity() {
        // Returns the context given to createView when it is an Activity, and the cast assumes
        // that Activity is a MyActivity. Before createView runs, the base implementation answers.
        if (context != null && context instanceof Activity) {
            return (MyActivity) context;
        }
        return super.getParentActivity();
    }

    // Cuts the input at the third line break, allowing at most three lines
    InputFilter enterFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The check appends the insert to the end of the current text, whatever the insert
            // position. Example: with dest "a\nb" (length 3) and source "\nc\nd", the joined text
            // "a\nb\nc\nd" has its third newline at 5. Since 3 < 5, the insert becomes
            // substring(3, 5), "\nc", and the field ends up as "a\nb\nc".
            int indx = get3thEnter(dest.toString() + source);
            if (indx >= 0) {
                if (dest.toString().length() < indx) {
                    source = (dest.toString() + source).substring(dest.toString().length(), indx);
                } else {
                    // Reached when the third newline falls at or before the end of the existing
                    // text, e.g. typing a newline after "a\nb\nc"; the insert is dropped.
                    return "";
                }
            }
            // When the joined text has fewer than three newlines, the insert passes unchanged.
            return source;
        }
    };

    /**
     * Runs on the UI thread because it opens a progress dialog and its callback touches views.
     * Each callback path dismisses the cancellable dialog.
     */
    private void loadchat() {

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = ProgressDialog.show(getParentActivity(), null, "در حال بارگذاری چت", true, true);
                AliUtil.GetChat(context, 0, joinGroupHash, chat_username, new AliUtil.JoinChatSuccessListener() {
                    @Override
                    public void onSuccess(TLRPC.Chat chat) {
                        // A null chat is routed through onFail with reason -3, so the alert and
                        // the dialog dismissal happen in one place.
                        if (chat == null) {
                            onFail(-3);
                        } else {
                            currentChat = chat;
                            nameTextView.setText(currentChat.title);
                            avatarDrawable.setInfo(currentChat);
                            // Loads the big photo with the "100_100" filter and shows
                            // avatarDrawable until it arrives.
                            avatarImage.setImage(currentChat.photo.photo_big, "100_100", avatarDrawable);
                            avatarImage.setVisibility(View.VISIBLE);
                            chat_id = chat.id;
                            // Non-channels and megagroups count as groups and are accepted only
                            // when an invite hash was supplied. Otherwise currentChat is cleared
                            // and the screen closes.
                            if (!ChatObject.isChannel(chat) || chat.megagroup) {
                                if (joinGroupHash != null) {
                                    type = 1;
                                } else {
                                    currentChat = null;
                                    AliUtil.Alert(context, "این گروه معتبر نیست.", null);
                                    finishFragment();
                                }
                            } else if (chat_username != null && chat_username.equalsIgnoreCase(chat.username)) {
                                // The full info comes back as chatInfoDidLoaded, where
                                // didReceivedNotification fills in the description; only channels
                                // request it here.
                                MessagesController.getInstance().loadChatInfo(chat_id, null, true);
                                type = 0;
                            } else {
                                AliUtil.Alert(context, "این کانال معتبر نیست.", null);
                                currentChat = null;
                                finishFragment();
                            }
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int reason) {
                        // The alert shows the numeric reason; -3 comes from the null-chat case
                        // above.
                        AliUtil.Alert(context, "خطای شماره " + reason, null);
                        currentChat = null;
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Resolves chat_username through contacts.resolveUsername and accepts only a broadcast
     * channel, which it caches in MessagesController before requesting full info. Unlike loadchat,
     * it does not fill the views or set currentChat or type.
     */
    private void loadchat2() {
        AndroidUtilities.runOnUIThread(new Runnable() {
            public void run() {
                final ProgressDialog dialog = ProgressDialog.show(getParentActivity(), null, "در حال بارگذاری چت", true, true);

                TLRPC.TL_contacts_resolveUsername req2 = new TLRPC.TL_contacts_resolveUsername();
                req2.username = chat_username;
                ConnectionsManager.getInstance().sendRequest(req2, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        // The network callback arrives off the UI thread, so handling is posted
                        // back to it before the code touches the fragment or the dialog.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (error == null) {
                                        // The first chat of the resolved peer is taken; an empty
                                        // or missing chat list means the username resolved to no
                                        // chat.
                                        boolean isChannel = ((TLRPC.TL_contacts_resolvedPeer) response).chats != null
                                                && !((TLRPC.TL_contacts_resolvedPeer) response).chats.isEmpty();
                                        if (isChannel) {
                                            TLRPC.Chat chat = ((TLRPC.TL_contacts_resolvedPeer) response).chats.get(0);
                                            // Caching the chat lets the later getChat lookup in
                                            // didReceivedNotification find it.
                                            MessagesController.getInstance().putChat(chat, false);
                                            chat_id = chat.id;
                                            isChannel = ChatObject.isChannel(chat) && !chat.megagroup; //make it channel only
                                        }
                                        if (!isChannel) {
                                            finishFragment();
                                            AliUtil.Alert(getParentActivity(), "خطا:", "این آی دی کانال نیست", null);
                                        } else {
                                            MessagesController.getInstance().loadChatInfo(chat_id, null, true);
                                        }

                                    } else {
                                        finishFragment();
                                        AliUtil.Alert(getParentActivity(), "خطا:", error.text, null);
                                    }
                                } catch (Exception e) {
                                    Log.e("Robin", e.getMessage(), e);
                                    AliUtil.Alert(getParentActivity(), "خطای ناشناخته", e.getMessage(), null);
                                    finishFragment();
                                }
                                dialog.dismiss();

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.coinUpdated) {
            coinCount.setText(LocaleController.formatNumberPersian(Setting.get("coins", 0) + ""));
        } else if (id == NotificationCenter.chatInfoDidLoaded) {
            // args[0] is the ChatFull and args[2] is a Boolean; the id check skips info for any
            // other chat.
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
            if (chatFull.id == chat_id) {
                boolean byCshare = (Boolean) args[2];
                if (info == null && chatFull instanceof TLRPC.TL_channelFull) {
                }
                info = chatFull;
                // The chat is reread from MessagesController's cache so the title and photo
                // reflect its stored copy. If the chat is not there, only info is updated.
                TLRPC.Chat newChat = MessagesController.getInstance().getChat(chat_id);
                if (newChat != null) {
                    currentChat = newChat;
                    nameTextView.setText(currentChat.title);
                    // This text goes through the field's filters, so a long about text is cut to
                    // three lines and 50 characters.
                    detailsTextView.setText(info.about);
                    avatarDrawable.setInfo(currentChat);
                    avatarImage.setImage(currentChat.photo.photo_big, "100_100", avatarDrawable);
                    avatarImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static String strip(String str) {
        // Returns str cut just before its third newline, or str unchanged if it has fewer than
        // three.
        int indx = get3thEnter(str);
        if (indx >= 0) {
            return str.substring(0, indx);
        } else {
            return str;
        }
    }

    // Index of the third '\n' in str, or -1 if there are fewer
    private static int get3thEnter(String str) {
        // Example: "x\ny\nz\nw" has newlines at 1, 3 and 5, so 5 is returned. For "x\ny", the
        // second search gives -1, the third is skipped, and -1 is returned.
        int indx = -1;
        if ((indx = str.indexOf('\n', 0)) >= 0) {
            indx = str.indexOf('\n', indx + 1);
        }
        if (indx >= 0) {
            indx = str.indexOf('\n', indx + 1);
        }
        return indx;
    }

    @Override
    public String getTrackName() {
        return "MyNewChannelActivity";
    }
}
