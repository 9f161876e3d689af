/*
 * Stand-in for the messenger framework's screen base: a fragment on an ActionBarLayout's stack,
 * with its own action bar (made before createView runs), arguments and life-cycle calls.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.telegram.ui.MyActivity;

public class BaseFragment {

    protected ActionBar actionBar;
    protected View fragmentView;
    protected boolean swipeBackEnabled = true;
    protected ActionBarLayout parentLayout;
    protected Dialog visibleDialog;
    protected Bundle arguments;
    /** What the layout shows for this fragment: the fragment view, or it under the bar. */
    View layoutView;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public View createView(Context context) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** MyActivity, because screens override this with it and also return super's answer. */
    public MyActivity getParentActivity() {
        return parentLayout != null ? parentLayout.parentActivity : null;
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    /** Closes this fragment; the one below it comes back when it was on top. */
    public void finishFragment(boolean animated) {
        // The animated flag is ignored and the fragment is dropped at once, unlike the framework,
        // whose close can animate.
        if (parentLayout != null) {
            parentLayout.removeFragmentFromStack(this);
        }
    }

    /**
     * Shows at once and keeps any dialog already visible, unlike the framework, which dismisses
     * that one first and can return null instead.
     */
    public Dialog showDialog(Dialog dialog) {
        visibleDialog = dialog;
        dialog.show();
        return dialog;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public boolean showFullInTablet() {
        return false;
    }

    public String getTrackName() {
        return getClass().getSimpleName();
    }

    /** An analytics event: logged with the screen's name. */
    public void sendEvent(String action) {
        Log.i("Event", getTrackName() + ": " + action);
    }
}
