/*
 * Lists the coin packages the server offers and runs a purchase for the one tapped. createView
 * shows a loading line and asks for Packages. showPackages then replaces that line with one button
 * per package, or with the server's Comment when the answer has no Packages array. A tap hands the
 * package's Sku to buy, which starts the market billing flow. Only a paid purchase is sent on to
 * the BuyCoins call with its sku and token, and the answer's balance and Comment are applied
 * through MemberPlusUtils.
 */
package ir.garlelia.activities.MemberPlus;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import billing.MarketBilling;

import ir.garlelia.util.AliUtil;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.SendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The coin packages the server sells; a package is bought through the market's billing, and a
 * paid purchase is sent to the server, which credits its coins.
 */
public class BuyCoinsActivity extends BaseFragment {

    /**
     * Created in createView before the Packages request is sent, so showPackages always finds it
     * set.
     */
    private LinearLayout packages;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("خرید سکه");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        packages = new LinearLayout(context);
        packages.setOrientation(LinearLayout.VERTICAL);
        packages.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        scrollView.addView(packages);
        fragmentView = scrollView;

        // Placeholder that stays until showPackages clears the container.
        MyTextView loading = new MyTextView(context);
        loading.setText("در حال بارگذاری");
        packages.addView(loading);
        SendData.SendData(MemberPlusUtils.url("Packages"), new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                showPackages(MemberPlusUtils.parse(response));
            }
        });
        return fragmentView;
    }

    private void showPackages(JSONObject answer) {
        // The answer can arrive after the fragment has left its activity. Without an activity
        // there is no context for new views, so the loading line is left as it is.
        Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        // Removes the loading line, or the buttons from an earlier answer, before adding new
        // views.
        packages.removeAllViews();
        // A reply that cannot be read, or an answer without a Packages array, both lead to the
        // single error line.
        JSONArray list = answer == null ? null : answer.optJSONArray("Packages");
        if (list == null) {
            MyTextView error = new MyTextView(activity);
            // With no readable answer at all, the error line is left empty.
            error.setText(answer == null ? "" : answer.optString("Comment"));
            packages.addView(error);
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // Final so that each button's listener keeps its own package.
            final JSONObject pack = list.optJSONObject(i);
            Button button = new Button(activity);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            // Coins 500 with Price 2000 gives the label "500 سکه - 2000", and formatNumberPersian
            // then renders its digits in Persian.
            button.setText(LocaleController.formatNumberPersian(pack.optInt("Coins") + " سکه - " + pack.optString("Price")));
            button.setTextColor(0xffffffff);
            button.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            button.getBackground().setColorFilter(0xffd6930c, PorterDuff.Mode.MULTIPLY);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(pack.optString("Sku"));
                }
            });
            packages.addView(button);
        }
    }

    private void buy(String sku) {
        // The listener gets the sku back, together with whether payment went through and the
        // purchase token.
        MarketBilling.purchase(getParentActivity(), sku, new MarketBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid, String token) {
                // An unpaid or cancelled purchase never reaches the coin server.
                if (!paid) {
                    AliUtil.Alert(getParentActivity(), "پرداخت انجام نشد.", null);
                    return;
                }
                // The sku and the market's token both go to the server, which credits the
                // package's coins.
                SendData.SendData(MemberPlusUtils.url("BuyCoins") + "&sku=" + sku + "&token=" + token, new SendData.MyHttpResponse() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject answer = MemberPlusUtils.parse(response);
                        // Status is not checked here: any balance carried by the answer is stored
                        // and any Comment is shown, whether or not the credit succeeded.
                        MemberPlusUtils.applyAnswer(answer);
                        MemberPlusUtils.alertComment(getParentActivity(), answer);
                    }
                });
            }
        });
    }

    @Override
    public String getTrackName() {
        return "BuyCoinsActivity";
    }
}
