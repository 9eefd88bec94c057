/*
 * onCreate calls the subclass hooks in a fixed order: detail theme override, content view,
 * toolbar, then the Up arrow. Pressing Up asks ReachabilityChecker.findParent for the first
 * loadable parent Activity, restarts it with CLEAR_TOP and finishes this screen. The analytics,
 * window-color, swatch and delayed-ad hooks are declared or given empty bodies here, and this
 * class never calls them.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the layout through the subclass hook, installs the Toolbar and
 * sends Up to the parent screen named in getParentClassNamesArray().
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            // The override has to reach the theme before setContentView, because the views are
            // styled when they are inflated.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();
        if (isToolbarEnabled()) {
            // A layout without R.id.toolbar keeps whatever action bar the window already has.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow shows only when the subclass reports that a parent is reachable.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * Default style for detail screens; a subclass may return another one.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    }

    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int stringResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(stringResId);
        }
    }

    /**
     * Ignores inflater and showPreferences and passes only the menu to the framework method.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String parent = ReachabilityChecker.findParent(this);
            if (parent != null) {
                // CLEAR_TOP reuses an existing parent instance in the task and clears the screens
                // above it, instead of stacking a new copy.
                startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // Finishes even when no parent is found, so Up then behaves like Back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen's parent class can be loaded, so that Up can go there. */
    public static class ReachabilityChecker {

        /**
         * The style argument is not used; the result depends only on findParent.
         */
        public boolean isReachable(Activity activity, String style) {
            return findParent(activity) != null;
        }

        static String findParent(Activity activity) {
            // The activity must be an AndromoActivity, or this cast throws.
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                try {
                    // Skips the caller's own class and any name that is not an Activity subclass.
                    // For example, names {own class, MainActivity's name} return MainActivity's
                    // name when it loads.
                    if (!name.equals(activity.getClass().getName()) && Activity.class.isAssignableFrom(Class.forName(name))) {
                        return name;
                    }
                } catch (ClassNotFoundException e) {
                    // Not part of this build: try the next name.
                }
            }
            // Null when no name qualifies, which includes an empty array.
            return null;
        }
    }
}
