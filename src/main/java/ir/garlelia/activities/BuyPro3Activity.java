/*
 * Shows an offer of the gold version for 5000 coins and, when the button is tapped, sends the
 * BuyGold call to the coin server. The reply goes through MemberPlusUtils. parse turns it into
 * JSON, or null when it is unreadable. applyAnswer stores any balance it carries and reports
 * whether Status is 0, and only then does applySettings write the server's settings, which include
 * the gold state. alertComment then shows any Comment, whatever the outcome.
 */
package ir.garlelia.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ir.garlelia.activities.MemberPlus.MemberPlusUtils;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.SendData;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Activates the gold version for 5000 coins: the server debits the coins and answers with the
 * gold setting.
 */
public class BuyPro3Activity extends BaseFragment {

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("نسخه طلایی");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 comes from the back button image set above, so pressing back closes the
                // fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        // The layout is kept as fragmentView and is also what createView returns below.
        fragmentView = layout;

        MyTextView description = new MyTextView(context);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        description.setTextColor(0xff000000);
        description.setText(LocaleController.formatNumberPersian("با پرداخت 5000 سکه نسخه طلایی برای شما فعال می شود."));
        layout.addView(description);

        Button buy = new Button(context);
        buy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buy.setText("فعال سازی نسخه طلایی");
        buy.setTextColor(0xffffffff);
        buy.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // MULTIPLY tints the button's own background drawable green and keeps its shape and
        // pressed states.
        buy.getBackground().setColorFilter(0xff669900, PorterDuff.Mode.MULTIPLY);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives later in onResponse as the raw reply text, which may not be
                // JSON.
                SendData.SendData(MemberPlusUtils.url("BuyGold"), new SendData.MyHttpResponse() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject answer = MemberPlusUtils.parse(response);
                        // Settings are applied only when Status is 0, so a refused purchase leaves
                        // the gold state as it was. A balance carried by the answer is stored in
                        // either case.
                        if (MemberPlusUtils.applyAnswer(answer)) {
                            MemberPlusUtils.applySettings(answer);
                        }
                        // getParentActivity may be null by the time the answer comes; alertComment
                        // then shows nothing.
                        MemberPlusUtils.alertComment(getParentActivity(), answer);
                    }
                });
            }
        });
        layout.addView(buy);
        return fragmentView;
    }

    @Override
    public String getTrackName() {
        return "BuyPro3Activity";
    }
}
