/*
 * Base for screens that place a subclass layout inside a shared toolbar layout. onCreate sets
 * getBaseLayoutId as the content and adds the view inflated from getLayoutId to its content frame.
 * onPostCreate then installs the toolbar as the support action bar with up navigation, and fills
 * its icon and title area from showToolbarIcon and getToolbarTitle. Menu handling inflates a
 * search menu, can consume clicks through shouldDisableMenuClicks, and sends the home button to
 * navigateUp except in NavigatorActivity subclasses.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * Basic implementation of shared toolbar functionality.
 */
public abstract class ToolbarActivity extends BaseActivity {
    /**
     * Backs the default shouldDisableMenuClicks; no shown code sets it to true, and subclasses can
     * override that method instead.
     */
    private boolean mDisableMenu = false;
    private android.support.v7.widget.Toolbar mToolbar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getBaseLayoutId());
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        // With a null root, the inflated view's root layout attributes are not applied, so the
        // FrameLayout gives it default params when it is added.
        frameLayout.addView(layoutInflater.inflate(getLayoutId(), null, false));
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has finished, so state a subclass sets there is available to
        // getToolbarTitle.
        setupToolbar();
        resetToolbarTitleArea();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up the toolbar
     */
    protected void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Read after setSupportActionBar, so it refers to the toolbar just installed.
        final ActionBar actionBar = super.getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        resetToolbarTitleArea();
    }

    /**
     * Resets the part of the toolbar that displays the title
     */
    protected void resetToolbarTitleArea() {
        // The toolbar is null until setupToolbar has run.
        if (mToolbar == null) {
            LogUtils.LOGE(TAG, "Failed to reset toolbar as it appears to be null!");
            return;
        }

        // A missing view or a wrong view type in the toolbar layout is logged here instead of
        // crashing the screen.
        try {
            final View logoContainer = mToolbar.findViewById(R.id.icon_container);
            logoContainer.setVisibility(showToolbarIcon() ? View.VISIBLE : View.GONE);

            final String title = getToolbarTitle();

            // A null or empty title leaves the current text unchanged; for example,
            // WebViewActivity's initial "" title changes nothing.
            if (title != null && title.length() > 0) {
                final TextView titleView = (TextView) mToolbar.findViewById(com.google.firebase.R
                        .id.title);
                titleView.setText(title);
            }
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to reset toolbar title: " + e.getMessage());
        }
    }

    /**
     * Whether the toolbar icon container should be shown.
     */
    protected boolean showToolbarIcon() {
        return false;
    }

    protected abstract String getToolbarTitle();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean returnValue = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        return returnValue;
    }

    /**
     * Handles the home/up button unless menu clicks are disabled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning true consumes the click, so neither super nor navigateUp handles it.
        if (shouldDisableMenuClicks()) {
            LogUtils.LOGE(TAG, "Menu clicks are disabled!");
            return true;
        }

        hideKeyboard();

        switch (item.getItemId()) {
            default:
                // NavigatorActivity subclasses get super handling even for the home button,
                // bypassing navigateUp.
                if (this instanceof NavigatorActivity) {
                    return super.onOptionsItemSelected(item);

                } else if (item.getItemId() == android.R.id.home) {
                    navigateUp();
                    return true;

                } else {
                    return super.onOptionsItemSelected(item);
                }
        }
    }

    protected boolean shouldDisableMenuClicks() {
        return mDisableMenu;
    }

    protected void setCustomToolbarView(final View view) {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            LogUtils.LOGE(TAG, "Failed to setup actionbar as it appears to be null!");
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);

        // Without a toolbar the view becomes the action bar's custom view; with one, the main
        // container is hidden and the view is added to the toolbar's container.
        if (mToolbar == null) {
            actionBar.setCustomView(view);

        } else {
            mToolbar.findViewById(R.id.toolbar_view_main_container).setVisibility(View.GONE);
            final ViewGroup parent = (ViewGroup) mToolbar.findViewById(R.id.toolbar_view_container);
            parent.addView(view);
        }
    }

    /**
     * The base layout type. By default, this is "activity_toolbar.xml".
     *
     * @return int corresponding to R.layout.ID
     */
    @SuppressWarnings("UnusedDeclaration")
    protected int getBaseLayoutId() {
        return R.layout.activity_toolbar;
    }
}
