/*
 * Stand-in for the messenger framework's fragment stack: shows the top fragment's view (under its
 * action bar), pauses and hides the ones below, and closes the top one on back.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.MyActivity;
import org.telegram.ui.Components.LayoutHelper;

public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    final MyActivity parentActivity;

    /** The context is the activity the fragments answer from getParentActivity(). */
    public ActionBarLayout(Context context) {
        super(context);
        parentActivity = context instanceof MyActivity ? (MyActivity) context : null;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    /**
     * The new fragment appears at once, with no transition animation, unlike the framework's
     * layout, which animates presenting.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        fragment.parentLayout = this;
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        fragment.actionBar = new ActionBar(getContext());
        View view = fragment.createView(getContext());
        fragment.fragmentView = view;
        ActionBar actionBar = fragment.actionBar;
        if (actionBar.getParent() == null && actionBar.getAddToContainer()) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
            container.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
            view = container;
        } else if (actionBar.getParent() instanceof FrameLayout) {
            // A list sharing a frame with the bar starts under it.
            ViewGroup frame = (ViewGroup) actionBar.getParent();
            for (int a = 0; a < frame.getChildCount(); a++) {
                View child = frame.getChildAt(a);
                if (child instanceof ListView) {
                    ((MarginLayoutParams) child.getLayoutParams()).topMargin = AndroidUtilities.dp(56);
                    child.requestLayout();
                }
            }
        }
        if (view.getBackground() == null) {
            view.setBackgroundColor(0xffffffff);
        }
        fragment.layoutView = view;
        BaseFragment last = fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
        addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentsStack.add(fragment);
        if (last != null) {
            last.onPause();
            if (removeLast) {
                removeFragmentFromStack(last);
            } else if (last.layoutView != null) {
                last.layoutView.setVisibility(GONE);
            }
        }
        fragment.onResume();
        return true;
    }

    /** Destroys the fragment and drops it and its view; when it was on top, the next one shows. */
    public void removeFragmentFromStack(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == fragmentsStack.size() - 1;
        if (wasTop) {
            fragment.onPause();
        }
        fragmentsStack.remove(index);
        fragment.onFragmentDestroy();
        if (fragment.layoutView != null) {
            removeView(fragment.layoutView);
        }
        fragment.layoutView = null;
        fragment.fragmentView = null;
        if (wasTop && !fragmentsStack.isEmpty()) {
            BaseFragment top = fragmentsStack.get(fragmentsStack.size() - 1);
            if (top.layoutView != null) {
                top.layoutView.setVisibility(VISIBLE);
            }
            top.onResume();
        }
    }

    public void closeLastFragment() {
        if (!fragmentsStack.isEmpty()) {
            removeFragmentFromStack(fragmentsStack.get(fragmentsStack.size() - 1));
        }
    }

    /** Closes the top fragment; false when only one is left, so the activity can finish. */
    public boolean onBackPressed() {
        // The top fragment is closed without asking it first, unlike the framework's layout, which
        // calls the fragment's own onBackPressed and can leave it open.
        if (fragmentsStack.size() <= 1) {
            return false;
        }
        closeLastFragment();
        return true;
    }
}
