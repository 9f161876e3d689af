/*
 * Shows one channel at a time from a coin-earning list and lets the user step through it, open it,
 * or join it for coins. onFragmentCreate subscribes to five NotificationCenter events and
 * onFragmentDestroy removes the same five. createView builds the header, description and
 * four-button layout, then asks MemberPlusUtils for the first channel. Each channel arrives as a
 * newMemberPlusChannelReceived notification; its username is resolved over the network, and the
 * resulting chat is cached and drawn, while a failed or mismatched resolve is reported and
 * skipped. Full chat info, coin balance and join-reward changes come back through the same
 * callback and update the views in place.
 */
package ir.garlelia.activities.MemberPlus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.garlelia.activities.MyNewChannelActivity;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.MyToast;
import ir.garlelia.util.Setting;
import ir.garlelia.util.ThemeUtil;

import java.util.ArrayList;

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
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class MemberPlusActivity extends BaseFragment implements
        NotificationCenter.NotificationCenterDelegate {
    private BackupImageView avatarImage;
    private MyTextView nameTextView;
    private MyTextView detailsTextView;
    private AvatarDrawable avatarDrawable;
    /**
     * Id of the channel on screen, where 0 means none is loaded. It is set from each
     * newMemberPlusChannelReceived notification and used to filter chat-info notifications and to
     * open the chat.
     */
    private int chat_id;
    /**
     * Latest known chat object for chat_id. It is replaced from the MessagesController cache, by
     * the username resolve (written on the network callback thread), or after full info loads.
     */
    private TLRPC.Chat currentChat;
    /**
     * Title sent with the channel list. While it is null, the title from loaded full info is shown
     * instead.
     */
    private String title;
    /**
     * Full info of the current chat, kept so that a later reload without participants can inherit
     * them.
     */
    private TLRPC.ChatFull info;
    private Button join;
    private MyTextView coinCount;
    /**
     * Menu item ids: 11 opens the report dialog and 12 asks for a channel id. They must differ
     * from 1 (coins), 10 (overflow) and -1 (back), which the click handler also checks.
     */
    private int report = 11;
    private int newChannel=12;
    /**
     * Description sent with the channel list. Like title, it takes priority over the about text
     * from full info.
     */
    private String description;
    /**
     * Username sent with the current channel. Resolving it is how this screen obtains the chat
     * object.
     */
    private String chatUsername;

    @Override
    public boolean showFullInTablet() {
        return true;
    }

    @Override
    public boolean onFragmentCreate() {
        swipeBackEnabled = false;

        // Every observer added here has a matching removeObserver in onFragmentDestroy. Adding one
        // without the other would leave this fragment receiving events after it is gone.
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.newMemberPlusChannelReceived);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance()
                .addObserver(this, NotificationCenter.memberPlusSettingsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoCantLoad);


        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the same five observers registered in onFragmentCreate before the base class
        // cleanup runs.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoCantLoad);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.newMemberPlusChannelReceived);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance()
                .removeObserver(this, NotificationCenter.memberPlusSettingsChanged);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The coin balance label is built here but is placed into the action bar menu only by
        // createActionBarMenu, once a channel has loaded.
        coinCount = new MyTextView(getParentActivity());
        coinCount.setTextSize(18);
        coinCount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        coinCount.setTextColor(0xffffffff);
        coinCount.setGravity(Gravity.CENTER_VERTICAL);
        coinCount.setPadding(0, 0, AndroidUtilities.dp(10), 0);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("سکه رایگان");
        actionBar.setCastShadows(false);
        // The action bar is not added automatically because this method adds it by hand to the
        // frame, above the header strip.
        actionBar.setAddToContainer(false);


        fragmentView = new FrameLayout(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        // Colored backdrop behind the action bar and channel row; it is sized to 284 dp when added
        // to the frame.
        View headerStrip = new View(context);
        headerStrip.setBackgroundColor(Theme.getColor("actionBarDefault"));
        FrameLayout frame = (FrameLayout) fragmentView;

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
        // Row holding the 200 dp avatar and the title; tapping anywhere on it opens the channel's
        // chat.
        ll2.addView(avatarImage, LayoutHelper.createLinear(200, 200, Gravity.CENTER_HORIZONTAL));


        nameTextView = new MyTextView(context);
        nameTextView.setTextColor(0xffffffff);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(false);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.RIGHT);
        nameTextView.setText(title);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        ll2.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        ll2.setBackgroundColor(Theme.getColor("actionBarDefault"));
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("chat_id", chat_id);
                // Same bundle as the view-channel button builds: the fromMemberPlus flag is set
                // only when the user is not in the chat.
                if (ChatObject.isNotInChat(currentChat)){
                    bundle.putBoolean("fromMemberPlus", true);
                }
                presentFragment(new ChatActivity(bundle));
            }
        });


        detailsTextView = new MyTextView(context);
        detailsTextView.setTextColor(0xff000000);
        detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        detailsTextView.setVerticalScrollBarEnabled(true);
        // ScrollingMovementMethod lets a long description scroll inside the space left between the
        // header and the buttons.
        detailsTextView.setMovementMethod(new ScrollingMovementMethod());
        detailsTextView.setSingleLine(false);
        detailsTextView.setText(description);
        detailsTextView.setGravity(Gravity.RIGHT);
        detailsTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        detailsTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));


        // Two equal-weight rows of two equal-weight buttons fill the 128 dp bottom area: next and
        // previous on top, join and view below.
        LinearLayout buttons = new LinearLayout(context);
        LinearLayout buttonsrow1 = new LinearLayout(context);
        LinearLayout buttonsrow2 = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttonsrow1.setOrientation(LinearLayout.HORIZONTAL);
        buttonsrow2.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(buttonsrow1,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );
        buttons.addView(buttonsrow2,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );

        Button next = new Button(context);
        next.setText("بعدی");
        next.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        next.setTextColor(0xffffffff);
        next.getBackground().setColorFilter(0xffffbb33, PorterDuff.Mode.MULTIPLY);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-argument form of the loader. The previous button and the other loaders in
                // this class use the three-argument form with different flags.
                MemberPlusUtils.LoadNextChannel(getParentActivity());
            }
        });

        Button back = new Button(context);
        back.setText("قبلی");
        back.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        back.setTextColor(0xffffffff);
        back.getBackground().setColorFilter(0xffffbb33, PorterDuff.Mode.MULTIPLY);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same loader with the first flag set. The result comes back as a
                // newMemberPlusChannelReceived notification like any other channel.
                MemberPlusUtils.LoadNextChannel(getParentActivity(),true,false);
            }
        });

        join = new Button(context);
        // The label shows the per-join reward from the COINS_PER_JOIN setting, or 30 if it is
        // unset, with digits converted by formatNumberPersian. It is rebuilt the same way on
        // memberPlusSettingsChanged.
        join.setText(LocaleController.formatNumberPersian(String.format(
                "عضویت + %d سکه",
                Setting.get("COINS_PER_JOIN", 30)
        )));
        join.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        join.setTextColor(0xffffffff);
        join.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("chat_id", chat_id);
                if (ChatObject.isNotInChat(currentChat)){
                    bundle.putBoolean("fromMemberPlus", true);
                }
                // The not-in-chat check on the bundle runs before SendJoin is called. The chat is
                // then opened right after the join is sent.
                MemberPlusUtils.SendJoin(getParentActivity(), chat_id);
                presentFragment(new ChatActivity(bundle));

            }
        });

        Button viewCh = new Button(context);
        viewCh.setText(LocaleController.formatNumberPersian("مشاهده کانال"));
        viewCh.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        viewCh.setTextColor(0xffffffff);
        viewCh.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        viewCh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("chat_id", chat_id);
                if (ChatObject.isNotInChat(currentChat)){
                    bundle.putBoolean("fromMemberPlus", true);
                }
                presentFragment(new ChatActivity(bundle));
            }
        });

        buttonsrow1.addView(next,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );
        buttonsrow1.addView(back,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );
        buttonsrow2.addView(join,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );
        buttonsrow2.addView(viewCh,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                        1.0f
                )
        );



        // Replaces the back button image set earlier in this method.
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item. An open action mode is closed first; otherwise the fragment
                // finishes.
                if (id == -1) {
                    if (actionBar.isActionModeShowed()) {
                        actionBar.hideActionMode();
                    } else {

                        finishFragment(true);
                    }
                } else if (id == 1) {
                    // Id 1 is the coin icon added in createActionBarMenu.
                    presentFragment(new BuyCoinsActivity());
                } else if (id == report) {
                    // The report alert receives the negated chat id, the dialog-id form used for
                    // chats.
                    showDialog(AlertsCreator.createReportAlert(getParentActivity(), -chat_id,
                            MemberPlusActivity.this
                    ));
                } else if (id == newChannel) {
                    // The entered text is passed as the channelId argument of
                    // MyNewChannelActivity.
                    AliUtil.AlertInput(
                            getParentActivity(),
                            "لطفا id کانال را وارد کنید",
                            "ChannelId",
                            new AliUtil.OnInputClickListener() {
                                @Override
                                public void OnClick(DialogInterface dialog, CharSequence text) {
                                    Bundle bnd=new Bundle();
                                    bnd.putString("channelId",text+"");
                                    presentFragment(new MyNewChannelActivity(bnd));
                                }
                            }
                    );
                }
            }
        });

        // Children are drawn in the order they are added, so the channel row, description and
        // buttons added later appear over the header strip where they overlap.
        frame.addView(headerStrip, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 284));

        frame.addView(actionBar);
        View shadowView = new View(context);
        // A failing shadow drawable is only logged; the empty view is still added.
        try {
            shadowView.setBackgroundResource(R.drawable.header_shadow);
        } catch (Throwable e) {
            FileLog.e("tmessages", e);
        }

        frame.addView(shadowView,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3.0f, Gravity.TOP, 0, 284, 0, 0)
        );
        // The channel row sits 74 dp from the top, below the action bar and inside the 284 dp
        // header.
        ll2.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        frame.addView(ll2,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                        Gravity.TOP, 0, 74, 0, 0
                )
        );

        // The description fills the space between the 284 dp header and the 128 dp button bar
        // through its top and bottom margins.
        frame.addView(detailsTextView,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 10, 284, 10, 128)
        );
        frame.addView(buttons, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 128, Gravity.BOTTOM));

        // loadNewChannel writes to the views through cleanDatas, so it must run after they are
        // created.
        loadNewChannel();
        return fragmentView;
    }

    /**
     * Refreshes currentChat from the MessagesController cache, keeping the previous object when
     * the cache has none. For a channel, it then derives status text: a member count when full
     * info allows it, otherwise loading, public or private wording.
     */
    public void loadProfileInfo() {
        if (chat_id != 0) {
            TLRPC.Chat chat = MessagesController.getInstance().getChat(chat_id);
            if (chat != null) {
                currentChat = chat;
            } else {
                chat = currentChat;
            }
            if (ChatObject.isChannel(chat)) {
                // && binds tighter than ||. The count branch therefore runs for any megagroup with
                // info, or for a channel with a nonzero count that the user neither administers
                // nor may list.
                if (info != null && (currentChat.megagroup ||
                        info.participants_count != 0 &&
                                !currentChat.admin &&
                                !info.can_view_participants)) {
                    int[] result = new int[1];
                    // formatShortNumber returns the shortened text and writes into result[0] the
                    // number the plural form is chosen from. The digits of that number in the
                    // plural string are then swapped for the short text.
                    String shortNumber = LocaleController.formatShortNumber(
                            info.participants_count,
                            result
                    );
                    String f = LocaleController.formatPluralString(
                            "Members",
                            result[0]
                    ).replace(String.format("%d", result[0]), shortNumber);

                } else if (currentChat.megagroup) {
                    LocaleController.getString("Loading", R.string.Loading).toLowerCase();
                }
                // flag 0x40: the channel has a public username
                else if ((chat.flags & 0x40) != 0) {
                    LocaleController.getString("ChannelPublic", R.string.ChannelPublic).toLowerCase();
                } else {
                    LocaleController.getString("ChannelPrivate", R.string.ChannelPrivate).toLowerCase();
                }
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Notifications are global, so full info, or its failure, for any chat other than the one
        // on screen is ignored. The poster of full info must supply at least three arguments
        // because args[2] is read.
        if (id == NotificationCenter.chatInfoDidLoaded) {
            TLRPC.ChatFull chatFull = (TLRPC.ChatFull) args[0];
            if (chatFull.id == chat_id) {
                boolean byChannelUsers = (Boolean) args[2];
                // A reload that arrives without a participant list keeps the list from the
                // previous full info.
                if (info instanceof TLRPC.TL_channelFull && chatFull.participants == null &&
                        info != null) {
                    chatFull.participants = info.participants;
                }
                if (info == null && chatFull instanceof TLRPC.TL_channelFull) {
                }


                info = chatFull;

                // The cache may now hold a newer chat object; the older one is kept if it does
                // not.
                TLRPC.Chat newChat = MessagesController.getInstance().getChat(chat_id);
                if (newChat != null) {
                    currentChat = newChat;
                }
                if (currentChat != null) {
                    // Views are touched on the UI thread. Title and description from the list win,
                    // and full info fills only the ones still null.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (title == null) {
                                nameTextView.setText(currentChat.title);
                            }
                            if (description == null) {
                                detailsTextView.setText(info.about);
                            }
                            avatarDrawable.setInfo(currentChat);
                            avatarImage.setImage(currentChat.photo.photo_big, "100_100",
                                    avatarDrawable
                            );
                            avatarImage.setVisibility(View.VISIBLE);
                        }
                    });
                    // The menu is rebuilt here as well as after a successful resolve.
                    // createActionBarMenu clears its items first, so repeated calls do not pile up
                    // entries.
                    createActionBarMenu();
                }
            }
        } else if (id == NotificationCenter.chatInfoCantLoad && (Integer) args[0] == chat_id) {
            // A chat that cannot be loaded shows an alert whose button closes this screen.
            AliUtil.Alert(
                    getParentActivity(),
                    "چت قابل بارگیری نیست.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishFragment(true);
                        }
                    }
            );
        } else if (id == NotificationCenter.coinUpdated) {
            // Shows the stored coin balance, 0 if none is saved, in Persian digits.
            coinCount.setText(LocaleController.formatNumberPersian("" + Setting.get(
                    "coins",
                    0
            )));
        } else if (id == NotificationCenter.memberPlusSettingsChanged) {
            // join is null until createView has run, so the label is updated only once the view
            // exists.
            if (join != null)
                join.setText(LocaleController.formatNumberPersian(String.format(
                        "عضویت + %d سکه",
                        Setting.get("COINS_PER_JOIN", 30)
                )));

        } else if (id == NotificationCenter.newMemberPlusChannelReceived) {
            // The avatar stays hidden until the resolve below succeeds.
            avatarImage.setVisibility(View.INVISIBLE);
            // args[0] is the channel id and args[1] an optional title. For a nonzero id, args[2]
            // and args[3] are the description and username, so the poster must send four arguments
            // in that case.
            chat_id = (Integer) args[0];
            title = "کانال ها تمام شدند لطفا بعدا مجددا چک کنید.";
            if (args.length > 1) title = (String) args[1];
            // Id 0 ends the list: the views get a no-channel title, and the details show args[1]
            // or the built-in fallback message from the line above.
            if (chat_id == 0) {
                cleanDatas();
                nameTextView.setText("کانالی یافت نشد.");
                detailsTextView.setText(title);
            } else {
                description = (String) args[2];
                chatUsername = (String) args[3];
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        nameTextView.setText(title);
                        detailsTextView.setText(description);
                    }
                });

                TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
                req.username = chatUsername;
                // The id is captured now because chat_id can be replaced by another notification
                // before the response arrives. The callback compares against this copy.
                final int checkChatId = chat_id;
                ConnectionsManager.getInstance().sendRequest(
                        req,
                        new RequestDelegate() {
                            @Override
                            public void run(
                                    final TLObject response,
                                    final TLRPC.TL_error error
                            ) {
                                // loadded becomes true only when the response is a resolved peer
                                // holding at least one chat.
                                boolean loadded=false;
                                if (error == null) {
                                    try{
                                        if (response instanceof TLRPC.TL_contacts_resolvedPeer) {
                                            ArrayList<TLRPC.Chat> chats
                                                    = ((TLRPC.TL_contacts_resolvedPeer) response)
                                                    .chats;
                                            if (!chats.isEmpty()) {
                                                // The first chat of the resolved peer is taken as
                                                // the channel. Whether it is the expected one is
                                                // checked after this block.
                                                TLRPC.Chat chat = chats.get(0);
                                                // currentChat is written on the network callback
                                                // thread, before the UI runnable below reads it.
                                                currentChat = chat;
                                                MessagesController.getInstance()
                                                        .putChat(chat, false);
                                                loadded=true;
                                                AndroidUtilities.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        avatarDrawable.setInfo(currentChat);
                                                        avatarImage.setImage(
                                                                currentChat.photo.photo_big,
                                                                "100_100", avatarDrawable
                                                        );
                                                        avatarImage.setVisibility(View.VISIBLE);
                                                        createActionBarMenu();
                                                        // Full info is requested only when the title or
                                                        // description is still null. Its answer arrives as
                                                        // chatInfoDidLoaded, handled above.
                                                        if (description==null||title==null){
                                                            MessagesController.getInstance().loadChatInfo(checkChatId, null, true);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }catch (Exception e){
                                        Log.e("Ali",e.getMessage(),e);
                                    }
                                }
                                final Activity context=getParentActivity();

                                // The channel is skipped when nothing resolved, no chat is known,
                                // or the username resolved to a different chat. The report code is
                                // 143 when currentChat is null, 153 when its id differs from
                                // checkChatId, and 133 otherwise. For example, expecting 100 and
                                // resolving chat 200 sends 153.
                                if (!loadded || currentChat==null || currentChat.id != checkChatId ){
                                    MemberPlusUtils.SendReport(
                                            checkChatId,
                                            currentChat == null ? 143 : currentChat.id != checkChatId ? 153 : 133
                                    );
                                    // Without an attached activity, both the toast and the move to
                                    // the next channel are skipped.
                                    if(context!=null){
                                        // The toast, the alert and the move run on the UI thread.
                                        AndroidUtilities.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyToast.makeText(
                                                        context,
                                                        "چت با موفقیت بارگذاری نشد\n"+(error==null?"":error.text),
                                                        Toast.LENGTH_LONG
                                                ).show();
                                                // Only when AliUtil.isMe() is true, an extra alert
                                                // names the username and the server error text.
                                                if (AliUtil.isMe()){
                                                    AliUtil.Alert(context,"چت "+chatUsername,error==null?"":error.text,null);
                                                }
                                                // Moves on with the second flag set, unlike the
                                                // initial, next and previous calls.
                                                MemberPlusUtils.LoadNextChannel(context,false,true);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                );


            }
        }
    }

    /**
     * Resets the views to the loading state, then requests a channel. The answer is handled in
     * didReceivedNotification.
     */
    public void loadNewChannel() {
        cleanDatas();
        MemberPlusUtils.LoadNextChannel(getParentActivity(), false, false);
    }

    /**
     * Placeholder state shown while a channel loads. The avatar stays hidden until a chat is
     * resolved.
     */
    public void cleanDatas() {
        nameTextView.setText("در حال بارگذاری");
        detailsTextView.setText("لطفا کمی صبر کنید");
        avatarImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the action bar menu from scratch: the coin icon, the balance label, and an overflow
     * item that gets a report entry for a positive chat id.
     */
    private void createActionBarMenu() {
        ActionBarMenu menu = actionBar.createMenu();
        menu.clearItems();

        menu.addItem(1, R.drawable.coin);
        // A view may have only one parent, and Android throws if a view with a parent is added
        // again. The label is therefore added only while it has none.
        if (coinCount.getParent() == null) {
            menu.addView(coinCount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }

        // The balance is read again on every rebuild, so the label is current even before any
        // coinUpdated event.
        coinCount.setText(LocaleController.formatNumberPersian("" + Setting.get("coins", 0)));
        coinCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new BuyCoinsActivity());
                sendEvent("BuyCoins");
            }
        });

        ActionBarMenuItem otherItem
                = menu.addItem(10, R.drawable.ic_ab_other);

        // The report entry uses the id stored in report, which the click handler maps to the
        // report dialog.
        if (chat_id != 0 && chat_id > 0) {
            TLRPC.Chat chat = MessagesController.getInstance().getChat(chat_id);
            otherItem.addSubItem(
                    report,
                    LocaleController.getString("ReportChat", R.string.ReportChat),
                    ThemeUtil.getGrayIcon(R.drawable.myloc_on, 24)
            );
        }
    }


    @Override
    public String getTrackName() {
        return "MemberPlusActivity";
    }
}
