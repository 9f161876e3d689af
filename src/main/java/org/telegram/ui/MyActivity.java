/*
 * Hosts a stack of fragment screens in an ActionBarLayout that fills the whole window. Screens are
 * pushed through presentFragment, a back press goes to the layout first, and activity results go
 * only to the topmost fragment.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The activity that hosts the add-on's screens: it holds the fragment stack, presents screens on
 * it, closes the top one on back and hands activity results to it.
 */
public class MyActivity extends Activity {

    protected ActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before presentFragment, onBackPressed or onActivityResult runs,
        // because each of them uses it without a null check.
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return actionBarLayout.presentFragment(fragment);
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public void onBackPressed() {
        // The activity itself closes only when the layout reports that it did not handle the back
        // press.
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!actionBarLayout.fragmentsStack.isEmpty()) {
            actionBarLayout.fragmentsStack.get(actionBarLayout.fragmentsStack.size() - 1).onActivityResultFragment(requestCode, resultCode, data);
        }
    }
}
