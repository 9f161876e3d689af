/*
 * Builds the main menu screen of a coin-based membership feature as a fragment, with the coin
 * balance in the action bar and a column of buttons that open other screens, dialogs or links. The
 * observers for coin and settings notifications are registered in onFragmentCreate and removed in
 * onFragmentDestroy, and didReceivedNotification uses them to refresh the coin label and the
 * description text. Values read from Setting fill in the description's numbers and decide whether
 * the optional custom-request and use-coins buttons are added. Every action-bar item and button
 * handler also sends a tracking event through sendEvent.
 */
package ir.garlelia.activities.MemberPlus;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ir.garlelia.activities.MyNewChannelActivity;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.Setting;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.LaunchActivity;

public class MemberPlusStartActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate
{
    /**
     * Balance label in the action bar; its text comes from the "coins" setting and is refreshed on
     * the coinUpdated notification.
     */
    private MyTextView coinCount;
    /**
     * Its text and its presence in the layout are read from settings only once, in createView;
     * later settings notifications do not change this button.
     */
    private Button customRequestsBtn;
    /**
     * Explanation text rebuilt by updateDescription; it stays null until createView runs, and
     * updateDescription skips the work while it is null.
     */
    private MyTextView description;
    /**
     * Added to the layout only when the "EnableCharge" setting is true when the view is built.
     */
    private Button useCoins;

    @Override
    public boolean onFragmentCreate()
    {
        // Both ids must be removed again in onFragmentDestroy, or NotificationCenter keeps calling
        // this fragment after it is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.memberPlusSettingsChanged);

        return super.onFragmentCreate();
    }

    @Override
    public View createView(final Context context)
    {
        // Runs every time the view is created, before any part of the UI is built.
        MemberPlusUtils.RegisterUser(context);

        ActionBarMenu menu = actionBar.createMenu();
        // Ids 1 and 23 are the ones tested in onItemClick below; the balance label sits between
        // these two items.
        menu.addItem(1, R.drawable.coin);
        coinCount = new MyTextView(context);
        coinCount.setTextSize(18);
        coinCount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        coinCount.setTextColor(0xffffffff);
        coinCount.setGravity(Gravity.CENTER_VERTICAL);
        coinCount.setPadding(0, 0, AndroidUtilities.dp(20), 0);
        menu.addView(coinCount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        menu.addItem(23, R.drawable.search_web);

        // The int is turned into a string by appending "" and then formatted for Persian digits,
        // so a stored 150 shows as 150 in Persian numerals; a missing key shows 0.
        coinCount.setText(LocaleController.formatNumberPersian(Setting.get("coins",0) + ""));
        // Tapping the balance opens the same screen as the coin icon with id 1.
        coinCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presentFragment(new BuyCoinsActivity());
                sendEvent("BuyCoins");
            }
        });


        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick()
        {
            @Override
            public void onItemClick(int id)
            {
                // -1 is the id the action bar reports for the back button image set below.
                if (id == -1)
                {
                    finishFragment();
                    sendEvent("Back");
                }
                else if (id == 1)
                {
                    presentFragment(new BuyCoinsActivity());

                    sendEvent("BuyCoins");
                }
                else if (id == 23) {
                    // Id 23 opens a fixed channel link through AliUtil.processLink instead of
                    // opening a fragment.
                    AliUtil.processLink(context, "http://telegram.me/sample_channel");
                    sendEvent("sample_channel");
                }
                super.onItemClick(id);
            }
        });
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        LinearLayout ll = new LinearLayout(context);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(ll);
        ll.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        ll.setOrientation(LinearLayout.VERTICAL);
        // The vertical layout is wrapped in a ScrollView so that the buttons can still be reached
        // when they are taller than the screen.
        fragmentView = scrollView;


        description = new MyTextView(context);
        // Called after description is assigned, because updateDescription does nothing while the
        // field is null.
        updateDescription();
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        description.setTextColor(0xff000000);
        ll.addView(description);


        // Help button; built but not added to the layout
        Button infoChannel = new Button(context);
        infoChannel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        infoChannel.setText("راهنما");
        infoChannel.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        infoChannel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEvent("راهنما");
                // When the join succeeds, the chat is opened by its id; when it fails, the handler
                // falls back to opening the channel as a join link.
                AliUtil.JoinChat(context, 0, null, "sample_channel", new AliUtil.JoinChatSuccessListener() {
                    @Override
                    public void onSuccess(TLRPC.Chat chat) {
                        Bundle b = new Bundle();
                        b.putInt("chat_id", chat.id);
                        presentFragment(new ChatActivity(b));
                    }

                    @Override
                    public void onFail(int result) {
                        AliUtil.processLink(context, "join://sample_channel");
                    }
                });
            }
        });
        infoChannel.setTextColor(0xffffffff);
        infoChannel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        infoChannel.getBackground().setColorFilter(0xff5555ff, PorterDuff.Mode.MULTIPLY);

        Button joinChannel = new Button(context);
        joinChannel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        joinChannel.setText("عضویت در کانال و دریافت سکه رایگان");
        joinChannel.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        joinChannel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the screen where the user joins channels and earns coins.
                presentFragment(new MemberPlusActivity());

                sendEvent("عضویت در کانال و دریافت سکه رایگان");
            }
        });
        joinChannel.setTextColor(0xffffffff);
        joinChannel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        joinChannel.getBackground().setColorFilter(0xffd6930c, PorterDuff.Mode.MULTIPLY);
        ll.addView(joinChannel);


        final Button channels = new Button(context);
        channels.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        channels.setText("لیست کانال ها و چت روم ها");
        channels.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        channels.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presentFragment(new MemberPlusViewActivity());

                sendEvent("لیست کانال ها و چت روم ها");
            }
        });

        channels.setTextColor(0xffffffff);
        channels.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        channels.getBackground().setColorFilter(0xff5555ff, PorterDuff.Mode.MULTIPLY);


        ll.addView(channels);


        // A horizontal row that holds the group and channel registration buttons side by side.
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        Button newChannel = new Button(context);
        LinearLayout.LayoutParams param = null;
        newChannel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        newChannel.setText("ثبت کانال");
        newChannel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        newChannel.setTextColor(0xffffffff);
        newChannel.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        newChannel.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        newChannel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cast requires the host activity to be a LaunchActivity; any other host would
                // throw a ClassCastException here.
                MemberPlusUtils.showDialogChooser((LaunchActivity)getParentActivity());

                sendEvent("ثبت کانال");
            }
        });



        Button newGroup = new Button(context);
        newGroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        newGroup.setText("ثبت گروه");
        newGroup.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        newGroup.setTextColor(0xffffffff);
        newGroup.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        newGroup.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("ثبت گروه");

                // Asks for a group invite link; the third argument is a sample link shown in the
                // input.
                AliUtil.AlertInput(getParentActivity(), "لطفا لینک جوین گروه خود را وارد کنید", "http://telegram.me/joinchat/ExampleInviteHash", new AliUtil.OnInputClickListener() {
                    @Override
                    public void OnClick(DialogInterface dialog, CharSequence input) {
                        Uri uri = Uri.parse(input + "");
                        String path = uri.getPath();
                        // Accept only invite links of the form /joinchat/<hash>, otherwise ask again
                        if(path != null && path.length() > 1) {

                            path = path.substring(1);
                            if(path.startsWith("joinchat/")) {
                                Bundle bnd = new Bundle();
                                // replace removes every occurrence of "joinchat/", not only the
                                // prefix.
                                String group = path.replace("joinchat/", "");
                                bnd.putString("JoinGroupHash", "" + group);
                                presentFragment(new MyNewChannelActivity(bnd));
                                return;
                            }
                        }
                        // Passing this reuses the same listener, so the prompt keeps reappearing
                        // after each invalid link until a valid one is entered or the dialog is
                        // dismissed.
                        AliUtil.AlertInput(getParentActivity(), "لینک جوین اشتباه است لطفا مجدد تلاش کنید.", "http://telegram.me/joinchat/ExampleInviteHash", this);
                    }
                });
            }
        });

        ll2.addView(newGroup);
        // The layout params exist only after addView, and they are LinearLayout.LayoutParams
        // because the parent is ll2; a weight of 1 on both buttons splits the row width evenly.
        param = (LinearLayout.LayoutParams) newGroup.getLayoutParams();
        param.weight = 1;
        newGroup.setLayoutParams(param);

        // Added after newGroup, so the channel button takes the second half of the row.
        ll2.addView(newChannel);
        param = (LinearLayout.LayoutParams) newChannel.getLayoutParams();
        param.weight = 1;
        newChannel.setLayoutParams(param);



        ll.addView(ll2);

        Button logs = new Button(context);
        logs.setText("تاریخچه");
        logs.setTextColor(0xffffffff);
        logs.getBackground().setColorFilter(0xffd50000, PorterDuff.Mode.MULTIPLY);
        logs.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        logs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        logs.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        logs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("تاریخچه");

                presentFragment(new MemberPlusHistoryActivity());
            }
        });
        ll.addView(logs);


        customRequestsBtn = new Button(context);
        // The label comes from the "ReguestText" setting and is empty when that key is missing.
        customRequestsBtn.setText(Setting.get("ReguestText", ""));
        customRequestsBtn.setTextColor(0xffffffff);
        customRequestsBtn.getBackground().setColorFilter(0xff673ab7, PorterDuff.Mode.MULTIPLY);
        customRequestsBtn.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        customRequestsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        customRequestsBtn.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        customRequestsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The link is read again at click time, so the tap uses the current value of the
                // setting.
                AliUtil.processLink(getParentActivity(),Setting.get("ReguestLink", ""));
                sendEvent("customRequests");
            }
        });

        // The button appears only when a request link is configured at build time; with an empty
        // or missing link it is never shown.
        if(!Setting.get("ReguestLink", "").isEmpty())
            ll.addView(customRequestsBtn);

        Button inviteBtn = new Button(context);
        inviteBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        inviteBtn.setText("معرفی و دریافت سکه");
        inviteBtn.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        inviteBtn.setTextColor(Color.WHITE);
        inviteBtn.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        inviteBtn.getBackground().setColorFilter(0xff019b9b, PorterDuff.Mode.MULTIPLY);
        inviteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEvent("معرفی و دریافت سکه رایگان");

                // Opens a fixed bot link through the same link handler used by the action bar.
                AliUtil.processLink(context, "https://t.me/sample_referral_bot");
            }
        });
        ll.addView(inviteBtn);


        useCoins = new Button(context);
        useCoins.setText("مصرف سکه");
        useCoins.setTextColor(0xffffffff);
        useCoins.getBackground().setColorFilter(0xff8b008b, PorterDuff.Mode.MULTIPLY);
        useCoins.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        useCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        useCoins.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        useCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new UseCoinsActivity());

                sendEvent("مصرف سکه");
            }
        });
        // The default is false, so without this setting the use-coins button is left out.
        if(Setting.get("EnableCharge", false))
            ll.addView(useCoins);

        // Runs last, after the whole layout exists, so any alert it raises shows over the finished
        // screen.
        checkGooglePlayService();

        return fragmentView;
    }

    private void updateDescription()
    {
        if (description != null)
        {
            // The two %d placeholders take COINS_PER_JOIN (default 30) and COINS_PER_LEAVE
            // (default 60). The leave window is MAX_DISSALLOW_LEAVE_TIME days times 24, joined
            // straight into the template, so the default of 2 gives 48 hours.
            String text = String.format("شما با ثبت کانال خود در اینجا میتوانید تعداد ممبر واقعی به کانالتان اضافه کنید و همچنین با عضویت در کانال مورد علاقه تان میتوانید سکه بدست آورید." + "\n" + "با عضویت در کانال " + "%d" + " سکه دریافت می کنید و اگر قبل از " + Setting.get("MAX_DISSALLOW_LEAVE_TIME", 2) * 24 + " ساعت از کانال خارج شوید " + "%d" + " سکه از شما کسر می شود.", Setting.get("COINS_PER_JOIN", 30), Setting.get("COINS_PER_LEAVE", 60));
            // LinkMovementMethod is needed for links inside the text to respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            // A non-empty "InitText" setting replaces the whole generated text. The chosen text
            // has its digits made Persian and is then parsed as HTML before clickableLink wraps
            // its links.
            CharSequence ch = Html.fromHtml(LocaleController.formatNumberPersian(Setting.get("InitText", text)));
            description.setText(AliUtil.clickableLink(getParentActivity(), ch));
        }
    }

    @Override
    public boolean showFullInTablet() {
        return true;
    }

    private void checkGooglePlayService()
    {
        // The check runs only while "Authcode" is missing or stored as the literal string "null",
        // because the default is the same string.
        if ("null".equals(Setting.get("Authcode", "null")))
        {
            try
            {
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getParentActivity());
                // The alert is shown only for an activated client whose Google Play services check
                // returns anything other than SUCCESS.
                if (UserConfig.isClientActivated() && resultCode != ConnectionResult.SUCCESS)
                {
                    AliUtil.Alert(getParentActivity(), "با عذر خواهی از شما، سرویس های گوگل نیاز به بروزرسانی دارد.\n بهتر است سرویس گوگل خود را آپدیت کنید تا از اطلاعیه های برنامه خبردار شوید.", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The dialog button opens the store page of the Google Play services
                            // package.
                            AliUtil.openMarket(getParentActivity(), "com.google.android.gms");
                        }
                    });
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public String getTrackName() {
        return "MemberPlusStartActivity";
    }

    @Override
    public void didReceivedNotification(int id, Object... args)
    {
        // Uses the same formatting as createView, so the label looks the same after an update as
        // on first display.
        if(id == NotificationCenter.coinUpdated)
            coinCount.setText(LocaleController.formatNumberPersian(Setting.get("coins",0) + ""));
        else if(id == NotificationCenter.memberPlusSettingsChanged)
            updateDescription();
    }

    @Override
    public void onFragmentDestroy()
    {
        // Removes the two observers added in onFragmentCreate.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.memberPlusSettingsChanged);
    }
}
