/*
 * Stand-in for the messenger framework's action bar: a 56dp coloured bar with a back button, a
 * white title and a menu on the right. Taps on the back button report id -1 to the listener.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class ActionBar extends FrameLayout {

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButton;
    private final TextView titleView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick listener;
    private boolean addToContainer = true;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));

        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked(-1);
            }
        });
        addView(backButton, LayoutHelper.createFrame(54, 56, Gravity.LEFT | Gravity.TOP));

        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.LEFT | Gravity.TOP, 16, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 56dp here, unlike the framework's bar, which uses the current action bar height
        // (smaller in landscape, larger on tablets) and adds the status bar height when it
        // occupies the status bar.
        int height = AndroidUtilities.dp(56);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The title takes the room the back button and the menu leave.
        int left = ((LayoutParams) titleView.getLayoutParams()).leftMargin;
        int right = menu != null ? menu.getMeasuredWidth() : 0;
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - left - right), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    void itemClicked(int id) {
        if (listener != null) {
            listener.onItemClick(id);
        }
    }

    public void setBackButtonImage(int resource) {
        backButton.setImageResource(resource);
        showBackButton();
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
        showBackButton();
    }

    private void showBackButton() {
        backButton.setVisibility(VISIBLE);
        ((LayoutParams) titleView.getLayoutParams()).leftMargin = AndroidUtilities.dp(72);
        requestLayout();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** The title always has its own room beside the menu here, so there is nothing to allow. */
    public void setAllowOverlayTitle(boolean value) {
    }

    /** The stand-in bar draws no shadow. */
    public void setCastShadows(boolean value) {
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /** The bar's one menu, created on the first call. */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        this.listener = listener;
    }

    /** The stand-in has no action mode. */
    public boolean isActionModeShowed() {
        return false;
    }

    /**
     * Does nothing here, unlike the framework's bar, which hides its action mode.
     */
    public void hideActionMode() {
    }
}
