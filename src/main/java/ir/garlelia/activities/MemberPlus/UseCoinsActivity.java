/*
 * Builds a scrollable screen for spending the stored coin balance. The action bar shows the
 * balance next to a coin icon that opens BuyCoinsActivity, and the body holds a description, a
 * gold-version button and three charge buttons. The balance and the description are read from
 * Setting, and they are refreshed when NotificationCenter posts coinUpdated or
 * memberPlusSettingsChanged. The observers for both events are registered in onFragmentCreate and
 * removed in onFragmentDestroy, so updates only arrive while the fragment is alive. The charge
 * buttons appear only when the "EnableCharge" setting is true.
 */
package ir.garlelia.activities.MemberPlus;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ir.garlelia.activities.BuyPro3Activity;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.Setting;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class UseCoinsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Balance label placed inside the action bar menu; it is created in createView and rewritten
     * on every coinUpdated notification.
     */
    private MyTextView coinCount;
    /**
     * Stays null until createView runs, which is why updateDescription checks it before writing.
     */
    private MyTextView description;

    @Override
    public boolean onFragmentCreate() {
        // Both registrations are paired with removals in onFragmentDestroy; without those removals
        // the centre would keep delivering to a dead fragment.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.memberPlusSettingsChanged);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        MemberPlusUtils.RegisterUser(context);
        ActionBarMenu menu = actionBar.createMenu();
        // Item id 1 is the coin icon, and the click handler below maps id 1 to BuyCoinsActivity.
        menu.addItem(1, R.drawable.coin);
        coinCount = new MyTextView(context);
        coinCount.setTextSize(18);
        coinCount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        coinCount.setTextColor(0xffffffff);
        coinCount.setGravity(Gravity.CENTER_VERTICAL);
        coinCount.setPadding(0, 0, AndroidUtilities.dp(20), 0);
        menu.addView(coinCount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Reads the stored "coins" value, which defaults to 0 when it is unset, and passes it
        // through LocaleController.formatNumberPersian before display.
        coinCount.setText(LocaleController.formatNumberPersian("" + Setting.get("coins", 0)));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow installed by setBackButtonImage below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new BuyCoinsActivity());
                }
                super.onItemClick(id);
            }
        });
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        LinearLayout linearLayout = new LinearLayout(context);
        ScrollView scrollView = new ScrollView(context);
        // The vertical LinearLayout sits inside the ScrollView, so the buttons stay reachable when
        // they do not fit on screen.
        scrollView.addView(linearLayout);

        linearLayout.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = scrollView;

        description = new MyTextView(context);
        // Runs only after description is assigned; called any earlier, the null check would skip
        // the text.
        updateDescription();
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        description.setTextColor(Color.BLACK);
        linearLayout.addView(description);


        Button goldButton = new Button(context);
        goldButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        goldButton.setText("فعال سازی نسخه طلایی");
        goldButton.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is read at click time rather than when the view is built, so earlier
                // coinUpdated changes are honoured. For example, 4999 coins shows the alert, while
                // 5000 opens BuyPro3Activity. Nothing here deducts coins.
                if (Setting.get("coins", 0) < 5000)
                    AliUtil.Alert(context, "تعداد سکه ها کافی نیست. تعداد سکه مورد نیاز ۵۰۰۰ سکه است. ", null);
                else
                    presentFragment(new BuyPro3Activity());
            }
        });
        goldButton.setTextColor(0xffffffff);
        goldButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // MULTIPLY tints the button's default background with the given colour instead of
        // replacing the drawable.
        goldButton.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        linearLayout.addView(goldButton);


        Button chargeButton1 = new Button(context);
        chargeButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        chargeButton1.setText("کارت شارژ ۲۰۰۰ تومانی ایرانسل");
        chargeButton1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        chargeButton1.setTextColor(Color.WHITE);
        chargeButton1.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        chargeButton1.getBackground().setColorFilter(0xffffbb33, PorterDuff.Mode.MULTIPLY);
        // Visibility is decided once while the view is built, so a later change to "EnableCharge"
        // shows only when the view is created again.
        chargeButton1.setVisibility(Setting.get("EnableCharge", false) ? View.VISIBLE : View.GONE);
        chargeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each charge button passes its own index to BuyCharge: 1, 2 or 3 in top-to-bottom
                // order.
                MemberPlusUtils.BuyCharge(context, 1);
            }
        });
        linearLayout.addView(chargeButton1);

        Button chargeButton2 = new Button(context);
        chargeButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        chargeButton2.setText("کارت شارژ ۲۰۰۰ تومانی رایتل");
        chargeButton2.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        chargeButton2.setTextColor(Color.WHITE);
        chargeButton2.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        chargeButton2.getBackground().setColorFilter(0xff8b008b, PorterDuff.Mode.MULTIPLY);
        chargeButton2.setVisibility(Setting.get("EnableCharge", false) ? View.VISIBLE : View.GONE);
        chargeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberPlusUtils.BuyCharge(context, 2);
            }
        });
        linearLayout.addView(chargeButton2);

        Button chargeButton3 = new Button(context);
        chargeButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        chargeButton3.setText("کارت شارژ ۲۰۰۰ تومانی همراه اول");
        chargeButton3.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        chargeButton3.setTextColor(Color.WHITE);
        chargeButton3.setVisibility(Setting.get("EnableCharge", false) ? View.VISIBLE : View.GONE);
        chargeButton3.setPadding(0, AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15));
        chargeButton3.getBackground().setColorFilter(0xff0d6c68, PorterDuff.Mode.MULTIPLY);
        chargeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberPlusUtils.BuyCharge(context, 3);
            }
        });
        linearLayout.addView(chargeButton3);


        return fragmentView;
    }

    /**
     * A "UseCoinText" value from Setting overrides the built-in sentence, and the built-in
     * sentence is used when that key is unset. String.format with no arguments returns the text
     * unchanged, because it contains no format specifiers.
     */
    private void updateDescription() {
        if (description != null) {
            String text = String.format("شما از این طریق میتوانید سکه های خود را خرج کنید.");
            description.setText(LocaleController.formatNumberPersian(Setting.get("UseCoinText", text)));
        }
    }

    private void checkGooglePlayService() {
        if (Setting.get("Authcode", "null") == "null") {
            try {
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getParentActivity());
                if (UserConfig.isClientActivated() && resultCode != ConnectionResult.SUCCESS) {
                    AliUtil.Alert(getParentActivity(), "با عذر خواهی از شما، سرویس های گوگل نیاز به بروزرسانی دارد.\nدر صورت عدم به روز رسانی اطلاعیه ها به دست شما نخواهد رسید و امکان ثبت کانال نخواهید داشت.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AliUtil.openMarket(getParentActivity(), "com.google.android.gms");
                        }
                    });
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // The balance is re-read from Setting instead of being taken from args, so the label
        // always matches the stored value.
        if (id == NotificationCenter.coinUpdated) {
            coinCount.setText(LocaleController.formatNumberPersian("" + Setting.get("coins", 0)));
        } else if (id == NotificationCenter.memberPlusSettingsChanged) {
            updateDescription();
        }
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.coinUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.memberPlusSettingsChanged);
    }

    @Override
    public String getTrackName() {
        // Fixed name reported to tracking for this screen.
        return "UseCoinsActivity";
    }
}
