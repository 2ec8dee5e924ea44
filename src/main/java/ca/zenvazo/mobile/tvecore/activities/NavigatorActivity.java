/*
 * Hosts the app's home screen. One container swaps between a home, a schedule and a postal-code
 * entry fragment, each tagged with its enum name, and a schedule request becomes postal-code entry
 * while no postal code is stored. Above the content sits a live drawer, itself holding a
 * postal-code or live fragment, which expands and collapses through a four-state animation; its
 * target state is saved to preferences and restored when the home fragment returns. onCreate looks
 * up views and registers session listeners, and onPostCreate wires the navigation drawer and
 * builds the live drawer. After that, setFragment, the menu callbacks and authentication events
 * keep the fragment, drawer, network chooser and toolbar menu consistent with each other.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.mobile.tvecore.adapters.NavigationDrawerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.navigation.BaseNavigationItem;
import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.fragments.NavigationDrawerFragment;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.TVEWebAuthDialog;
import ca.zenvazo.mobile.tvecore.fragments.homepage.FeaturedSpaceFragment;
import ca.zenvazo.mobile.tvecore.fragments.homepage.HomeFragment;
import ca.zenvazo.mobile.tvecore.fragments.homepage.LiveDrawerFragment;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.PostalCodeFragment;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.ScheduleFragment;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnBackPressedListener;
import ca.zenvazo.mobile.tvecore.interfaces.Parameterizable;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.NetworkChooser;
import ca.zenvazo.spacego.R;

import java.util.List;

public abstract class NavigatorActivity extends ToolbarActivity implements
                                                       NavigationDrawerFragment.NavigationDrawerCallbacks,
                                                       AuthenticationListener,
                                                       NetworkChangedListener {
  private NavigationDrawerFragment mNavigationDrawerFragment;
  private NetworkChooser mNetworkChooser;

  /**
   * Looked up in onCreate; setFragment returns false while mHomeFragmentContainer is still null.
   */
  private ViewGroup mHomeFragmentContainer;
  private ViewGroup mHomeContentContainer;
  /**
   * setContentBackground tolerates this being null.
   */
  private View mMainContentContainer;
  /**
   * Slides and fades in and out in toggleLiveDrawer, and is simply hidden when the brand disables
   * the live drawer.
   */
  private View mLiveNowDrawerContainer;

  /**
   * Its name doubles as the fragment tag, so findFragmentByTag(mCurrentFragmentType.toString())
   * finds the shown fragment. It is null until the first setFragment call that gets past the
   * same-type check, and back presses then go straight to the default handling.
   */
  protected HomeFragmentTypes mCurrentFragmentType;
  /**
   * Set only after a commit succeeds, so a failed commit leaves the old value and a later
   * setupLiveNowDrawer call tries again.
   */
  protected HomeLiveDrawerFragmentTypes mCurrentLiveDrawerFragmentType;

  /**
   * True only while HOME is shown; it drives the network chooser, the home menu and whether the
   * live drawer may stay expanded.
   */
  private boolean mShouldShowChannelAndLiveDrawers = true;
  /**
   * Starts COLLAPSED. toggleLiveDrawer moves COLLAPSED to ANIMATING_TO_EXPANDED and EXPANDED to
   * ANIMATING_TO_COLLAPSED, and only the animation end listeners move on to EXPANDED or COLLAPSED.
   */
  private DrawerState mDrawerState = DrawerState.COLLAPSED;

  public enum HomeFragmentTypes {
    HOME,
    SCHEDULE,
    POSTAL_CODE;

    /**
     * Reads a type stored with putSerializable; a null bundle, a missing key or a null value all
     * give defaultType.
     */
    public static HomeFragmentTypes getTypeFromBundle(final Bundle bundle, final String key, final HomeFragmentTypes defaultType) {
      if (bundle != null && bundle.containsKey(key)) {
        final HomeFragmentTypes f = (HomeFragmentTypes)bundle.getSerializable(key);
        return f != null ? f : defaultType;
      } else {
        return defaultType;
      }
    }
  }

  private enum HomeLiveDrawerFragmentTypes {
    LIVE_DRAWER,
    POSTAL_CODE
  }

  public enum DrawerState {
    EXPANDED,
    COLLAPSED,
    ANIMATING_TO_EXPANDED,
    ANIMATING_TO_COLLAPSED;

    /**
     * Linear search by ordinal; any value outside 0 to 3 falls back to EXPANDED, so fromOrdinal(1)
     * gives COLLAPSED but fromOrdinal(9) gives EXPANDED.
     */
    public static DrawerState fromOrdinal(final int ordinal) {
      for (final DrawerState i : DrawerState.values())
        if (i.ordinal() == ordinal)
          return i;
      return EXPANDED;
    }
  }

  @Override
  public void onBackPressed() {
    // An open navigation drawer takes the press first. Otherwise the shown fragment may consume
    // it, and only a false return from its handler, or a fragment without one, falls through to
    // the default behaviour.
    if (mNavigationDrawerFragment.isDrawerOpen()){
      mNavigationDrawerFragment.closeDrawer();
    } else if (null == mCurrentFragmentType) {
      super.onBackPressed();
    } else {
      final Fragment f = getSupportFragmentManager().findFragmentByTag(mCurrentFragmentType.toString());
      if (f instanceof OnBackPressedListener) {
        if (!((OnBackPressedListener) f).onBackPressed())
          super.onBackPressed();
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Does nothing before onCreate has found the main container.
   */
  protected final void setContentBackground(final int color) {
    if (null != mMainContentContainer) {
      mMainContentContainer.setBackgroundColor(color);
    }
  }

  /**
   * Returns true when a new fragment was committed or the shown fragment accepted the params.
   * Returns false for a null type, a missing container, a same-type request whose fragment cannot
   * take params, or a failed commit. Params may be null.
   */
  public synchronized boolean setFragment(final HomeFragmentTypes type, final Bundle params) {
    if (null == mHomeFragmentContainer)
      return false;
    if (null != type) {
      final HomeFragmentTypes newFragmentType; // fragment type that we should actually use, depending on circumstance
      // without a postal code, SCHEDULE is replaced by POSTAL_CODE
      switch (type) {
        case SCHEDULE:
          if (null == AuthenticationManager.getInstance().getPostalCode(this)) {
            newFragmentType = HomeFragmentTypes.POSTAL_CODE;
          } else {
            newFragmentType = type;
          }
          break;
        default:
          newFragmentType = type;
          break;
      }

      final FragmentManager fragmentManager = getSupportFragmentManager();

      // Asking for the type already shown reuses that fragment and hands it the new params instead
      // of replacing it; putParams decides the result.
      if (null != mCurrentFragmentType && mCurrentFragmentType == newFragmentType) {
        final Fragment existingFragment = fragmentManager.findFragmentByTag(newFragmentType.toString());
        if (null != existingFragment && existingFragment instanceof Parameterizable) {
          return ((Parameterizable) existingFragment).putParams(params);
        }
        return false;
      } else {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        mCurrentFragmentType = newFragmentType;

        Fragment fragment;
        try {
          // A fragment still registered under this tag is reused. Only when none exists is a new
          // one built, and only building HOME or SCHEDULE sends a featured-space visibility
          // broadcast.
          fragment = fragmentManager.findFragmentByTag(newFragmentType.toString());
          if (null == fragment) {
            switch (newFragmentType) {
              case SCHEDULE:
                fragment = ScheduleFragment.newInstance(params);
                updateFeaturedSpaceVisibility(false);
                break;
              case HOME:
                fragment = HomeFragment.newInstance(params);
                updateFeaturedSpaceVisibility(true);
                break;
              case POSTAL_CODE:
                fragment = PostalCodeFragment.newInstance(params, false, null);
                break;
            }
          }

          transaction.replace(R.id.home_fragment_container, fragment, newFragmentType.toString());
          // commit throws IllegalStateException once the activity state is saved; that is logged
          // and reported as false, skipping the drawer, chooser and menu updates below.
          transaction.commit();
        } catch (final IllegalStateException ex) {
          LogUtils.LOGE(TAG, "Failed to set proper fragment; terminating early. " +
                  "Some UI features may not be correct: " + ex.getMessage());
          return false;
        }

        switch (newFragmentType) {
          case SCHEDULE:
            mShouldShowChannelAndLiveDrawers = false;
            break;
          case HOME:
            mShouldShowChannelAndLiveDrawers = true;
            break;
          case POSTAL_CODE:
            mShouldShowChannelAndLiveDrawers = false;
            break;
        }

        // With the live drawer enabled, it is toggled when HOME should restore the saved state but
        // the current state differs, or when another fragment is shown while the drawer is open or
        // opening. Example: drawer EXPANDED, switching to SCHEDULE makes
        // mShouldShowChannelAndLiveDrawers false and collapses it, which also saves COLLAPSED;
        // back on HOME both states are COLLAPSED, so nothing animates.
        if (Constants.brand.getLiveDrawerEnabled()) {
          boolean animate = false;

          if (mShouldShowChannelAndLiveDrawers && mDrawerState != PrefManager.getLastStateLiveTVDrawer(this))
            animate = true;

          if (!mShouldShowChannelAndLiveDrawers && (mDrawerState == DrawerState.EXPANDED || mDrawerState == DrawerState.ANIMATING_TO_EXPANDED))
            animate = true;

          if (animate)
            toggleLiveDrawer();
        } else {
          if (mDrawerState == DrawerState.EXPANDED || mDrawerState == DrawerState.ANIMATING_TO_EXPANDED)
            toggleLiveDrawer();
        }

        // The network chooser appears only on HOME and only with more than one network, and
        // invalidateIndicator is called each time it is shown.
        if (mShouldShowChannelAndLiveDrawers && ContentManager.getInstance().getNetworks().size() > 1) {
          mNetworkChooser.setVisibility(View.VISIBLE);
          mNetworkChooser.invalidateIndicator();
        } else {
          mNetworkChooser.setVisibility(View.GONE);
        }
        // Rebuilds the toolbar menu, since onCreateOptionsMenu picks the home items or the cast
        // items from mShouldShowChannelAndLiveDrawers.
        invalidateOptionsMenu();
      }
      return true;
    }
    return false;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The view lookups below rely on the layout being set by the time super.onCreate returns.
    super.onCreate(savedInstanceState);

    mNetworkChooser = (NetworkChooser) findViewById(R.id.home_network_chooser);
    // Initial visibility only; setFragment recomputes it for each fragment type.
    mNetworkChooser.setVisibility(ContentManager.getInstance().getNetworks().size() > 1 ? View.VISIBLE : View.GONE);
    mNavigationDrawerFragment = (NavigationDrawerFragment)
            getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    mHomeFragmentContainer = (ViewGroup) findViewById(R.id.home_fragment_container);
    mHomeContentContainer = (ViewGroup) findViewById(R.id.home_content_container);
    mMainContentContainer = findViewById(R.id.main_container);
    mLiveNowDrawerContainer = findViewById(R.id.live_drawer_container);

    // Each listener added here is removed in onDestroy. The authentication listener is filtered to
    // profile selection and profile list changes.
    SessionManager.getInstance().addNetworkChangedListener(this);
    SessionManager.getInstance().addNetworkChangedListener(mNetworkChooser);
    SessionManager.getInstance().addAuthenticationListener(this,
            new AuthenticationListener.AuthenticationAction.FilterFactory(true)
                    .addFilter(AuthenticationListener.AuthenticationAction.PROFILE_SELECTED)
                    .addFilter(AuthenticationListener.AuthenticationAction.PROFILES_CHANGED));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    SessionManager.getInstance().removeNetworkChangedListener(this);
    SessionManager.getInstance().removeNetworkChangedListener(mNetworkChooser);
    SessionManager.getInstance().removeAuthenticationListener(this);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);

    drawerLayout.setDrawerListener(drawerToggle);
    // syncState after the restore in onCreate makes the toggle icon match whether the navigation
    // drawer is open.
    drawerToggle.syncState();
    mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
            (DrawerLayout) findViewById(R.id.drawer_layout));

    // The live drawer is first built here and is rebuilt later from onResume and from
    // authentication updates.
    setupLiveNowDrawer();
    setupFeaturedSpace();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // rebuild the live drawer if it no longer matches whether a postal code is set
    if ((mCurrentLiveDrawerFragmentType == HomeLiveDrawerFragmentTypes.LIVE_DRAWER &&
         null == AuthenticationManager.getInstance().getPostalCode(this)) ||
        (mCurrentLiveDrawerFragmentType == HomeLiveDrawerFragmentTypes.POSTAL_CODE &&
         null != AuthenticationManager.getInstance().getPostalCode(this))) {
      // While mCurrentLiveDrawerFragmentType is still null, neither condition matches, so nothing
      // is rebuilt here.
      setupLiveNowDrawer();
      setupFeaturedSpace();
    }
  }

  private void setupFeaturedSpace() {
    if ("spacego".equals("ctvgo")) {
      final FragmentManager fragmentManager = getSupportFragmentManager();
      final FragmentTransaction transaction = fragmentManager.beginTransaction();

      transaction.replace(R.id.featured_space_container, new FeaturedSpaceFragment());
      // commit throws IllegalStateException after onSaveInstanceState; the error is logged and the
      // featured space is left as it was.
      try {
        transaction.commit();
      } catch (final IllegalStateException ex) {
        LogUtils.LOGE(TAG, "Could not setup the featured space drawer after " +
                "onSaveInstanceState is called: " + ex.getMessage());
      }
    }
  }

  /**
   * Puts the postal-code fragment in the live drawer while no postal code is stored, and the live
   * fragment once one is. A container already holding the right type is left alone, though the
   * empty transaction is still committed. With the drawer disabled by the brand, its container is
   * just hidden, and either way the menu is rebuilt so the live icon follows.
   */
  protected synchronized void setupLiveNowDrawer() {
    if (Constants.brand.getLiveDrawerEnabled()) {
      final HomeLiveDrawerFragmentTypes newFragmentType;
      final FragmentManager fragmentManager = getSupportFragmentManager();
      final FragmentTransaction transaction = fragmentManager.beginTransaction();

      if (null == AuthenticationManager.getInstance().getPostalCode(this)) {
        if (null != mCurrentLiveDrawerFragmentType && mCurrentLiveDrawerFragmentType == HomeLiveDrawerFragmentTypes.POSTAL_CODE) {
          LogUtils.LOGW(TAG, "Not replacing PostalCodeFragment; it is already in place!");
        } else {
          // Passes true here, where setFragment builds its full-screen PostalCodeFragment with
          // false.
          transaction.replace(R.id.live_drawer_container, PostalCodeFragment.newInstance(null, true, null));
        }
        newFragmentType = HomeLiveDrawerFragmentTypes.POSTAL_CODE;
      } else {
        if (null != mCurrentLiveDrawerFragmentType && mCurrentLiveDrawerFragmentType == HomeLiveDrawerFragmentTypes.LIVE_DRAWER) {
          LogUtils.LOGW(TAG, "Not replacing LiveDrawerFragment; it is already in place!");
        } else {
          transaction.replace(R.id.live_drawer_container, LiveDrawerFragment.newInstance());
        }
        newFragmentType = HomeLiveDrawerFragmentTypes.LIVE_DRAWER;
      }

      try {
        transaction.commit();
      } catch (final IllegalStateException ex) {
        LogUtils.LOGE(TAG, "Could not setup the live drawer after " +
                "onSaveInstanceState is called: " + ex.getMessage());
        return;
      }

      mCurrentLiveDrawerFragmentType = newFragmentType;
    } else {
      mLiveNowDrawerContainer.setVisibility(View.GONE);
    }
    invalidateOptionsMenu();
  }

  @Override
  public void onNavigationDrawerItemSelected(final int position) {
    List<BaseNavigationItem> items = NavigationDrawerAdapter.generateNavigationItems(this, false);
    if (position < items.size() && items.get(position) != null) {
      if (items.get(position).getId() == NavigationId.HOME) {
        setFragment(HomeFragmentTypes.HOME, null);
        updateFeaturedSpaceVisibility(true);
      } else if (items.get(position).getId() == NavigationId.LIVESCHEDULE) {
        setFragment(HomeFragmentTypes.SCHEDULE, null);
        updateFeaturedSpaceVisibility(false);
      } else if (items.get(position).getId() == NavigationId.AUTHENTICATION) {
        // A signed-in user has the page stored as the sign-out page and gets the dialog built with
        // false; anyone else has it stored as the sign-in page and gets it built with true. Both
        // use the framework fragment manager, not the support one.
        if (AuthenticationManager.getInstance().isAuthenticated()) {
          AuthenticationManager.getInstance().setSignOutPageName(this, this.getPageName());
          TVEWebAuthDialog authenticationDialog = TVEWebAuthDialog.newInstance(false, null, null);
          HelperMethods.showDialogFragment(getFragmentManager(), "AUTHENTICATION", authenticationDialog);
        } else {
          AuthenticationManager.getInstance().setSignInPageName(this, this.getPageName());
          TVEWebAuthDialog authenticationDialog = TVEWebAuthDialog.newInstance(true, null, null);
          HelperMethods.showDialogFragment(getFragmentManager(), "AUTHENTICATION", authenticationDialog);
        }
      } else if (items.get(position).getId() == NavigationId.DEVELOPMENT) {
        items.get(position).onClick(this);
      } else {
        items.get(position).onClick(this);
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!mNavigationDrawerFragment.isDrawerOpen()) {
      final boolean bRet;
      if (mShouldShowChannelAndLiveDrawers) {
        bRet = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home, menu);
        if (Constants.brand.getLiveDrawerEnabled())
          syncLiveDrawerIcon(menu.findItem(R.id.action_live_tv), false);
        else
          menu.findItem(R.id.action_live_tv).setVisible(false);
      } else {
        menu.clear();
        setCastMenu(menu);
        bRet = super.onCreateOptionsMenu(menu);
      }
      resetToolbarTitleArea();
      return bRet;
    }
    return false;
  }

  /**
   * The menu items are always inflated, but the route button is wired only when a CastManager
   * instance is returned.
   */
  private void setCastMenu(Menu menu) {
    final CastManager castManager = CastManager.getInstance(this);
    getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);

    if (null != castManager) {
      castManager.setupMediaRouteButton(menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // While shouldDisableMenuClicks holds, every item is consumed here without reaching the
    // superclass.
    if (shouldDisableMenuClicks()) {
      LogUtils.LOGE(TAG, "Menu clicks are disabled!");
      return true;
    }

    if (item.getItemId() == R.id.action_live_tv) {
      if (shouldDisableMenuClicks()) {
        return true;
      } else {
        hideKeyboard();
        // toggleLiveDrawer has already moved mDrawerState to its animating state, so the icon
        // shows the target state; its false result during an animation also suppresses the reveal.
        syncLiveDrawerIcon(item, toggleLiveDrawer());
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * setFragment broadcasts visibility only when it builds a new HomeFragment, so this broadcast
   * also covers a reused or already shown one.
   */
  public void onScheduleBackPressed(){
    setFragment(HomeFragmentTypes.HOME, null);
    updateFeaturedSpaceVisibility(true);
  }

  /**
   * Open and opening both show the selected icon, a tinted filter layer beneath an overlay in a
   * LayerDrawable; closed and closing show the plain icon.
   */
  private void syncLiveDrawerIcon(final MenuItem item, final boolean shouldAnimate) {
    if (mDrawerState == DrawerState.EXPANDED || mDrawerState == DrawerState.ANIMATING_TO_EXPANDED) {
      // drawer is expanded
      final Drawable overlay = getResources().getDrawable(R.drawable.ic_live_tv_selected_filter);
      // MULTIPLY scales the filter drawable's colors by the watch-live color.
      overlay.setColorFilter(getResources().getColor(R.color.watch_live_color), PorterDuff.Mode.MULTIPLY);

      Drawable selectedIcon = getResources().getDrawable(R.drawable.ic_live_tv_selected_overlay);
      Drawable[] layers = {overlay, selectedIcon};
      LayerDrawable result = new LayerDrawable(layers);
      item.setIcon(result);
    } else {
      // drawer is collapsed
      item.setIcon(getResources().getDrawable(R.drawable.ic_live_tv));
    }

    // The circular reveal needs API 21 and runs only when a toggle really started; for a 48 by 48
    // pixel action view it grows from radius 0 to 24 around the point (24, 24).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldAnimate) {
      final View toggleView = findViewById(R.id.action_live_tv);
      if (null == toggleView) {
        LogUtils.LOGD(TAG, "Could not animate action item change: view appears to be null!");
        return;
      }
      final int cx = toggleView.getWidth() / 2;
      final int cy = toggleView.getHeight() / 2;
      final int radius = toggleView.getHeight() / 2;
      Animator anim = ViewAnimationUtils.createCircularReveal(toggleView, cx, cy, 0f, radius);
      anim.start();
    }
  }

  /**
   * Returns false and changes nothing while an animation is running, so repeated taps cannot stack
   * animations. The saved last state is written at once with the target, not when the animation
   * ends.
   */
  public synchronized boolean toggleLiveDrawer() {
      if (mDrawerState == DrawerState.EXPANDED) {
        mDrawerState = DrawerState.ANIMATING_TO_COLLAPSED;
        mLiveNowDrawerContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
        // The drawer is hidden straight away while its slide-out plays. The content is then set at
        // the drawer height and animated back to zero, so it slides rather than jumps.
        mLiveNowDrawerContainer.setVisibility(View.GONE);

        // we want to translate the content UP by height of drawer
        mHomeContentContainer.setTranslationY(getResources().getDimension(R.dimen.live_now_drawer_height));
        mHomeContentContainer.animate().translationYBy(-getResources().getDimension(R.dimen.live_now_drawer_height))
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    mDrawerState = DrawerState.COLLAPSED;
                  }
                }).start();
        PrefManager.setLastStateLiveTVDrawer(this, DrawerState.COLLAPSED);
      } else if (mDrawerState == DrawerState.COLLAPSED) {
        mDrawerState = DrawerState.ANIMATING_TO_EXPANDED;
        // Expanding moves the content down by the drawer height first. Only at the end does it
        // fade the drawer in from alpha 0 to 1 and drop the offset back to 0, so both changes land
        // in the same step.
        mHomeContentContainer.animate().translationYBy(getResources().getDimension(R.dimen.live_now_drawer_height))
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    mLiveNowDrawerContainer.setAlpha(0.0f);
                    mLiveNowDrawerContainer.setVisibility(View.VISIBLE);

                    mLiveNowDrawerContainer.animate().alphaBy(1.0f).setDuration(250).start();
                    // translate content back to original position
                    mHomeContentContainer.setTranslationY(0);
                    mDrawerState = DrawerState.EXPANDED;
                  }
                })
                .start();
        PrefManager.setLastStateLiveTVDrawer(this, DrawerState.EXPANDED);
      } else {
        return false;
      }
    return true;
  }

  @Override
  public void onNetworkChanged(Network network) {
    invalidateOptionsMenu();
  }

  @Override
  public void onAuthenticationUpdated(AuthenticationListener.AuthenticationAction action) {
    // The fragment switch and drawer rebuild are posted to the UI thread, since they commit
    // fragment transactions and this callback's thread is not fixed.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // switch between SCHEDULE and POSTAL_CODE depending on whether a postal code is set
        if (mCurrentFragmentType == HomeFragmentTypes.POSTAL_CODE && null != AuthenticationManager.getInstance().getPostalCode(NavigatorActivity.this))
          setFragment(HomeFragmentTypes.SCHEDULE, null);
        else if (mCurrentFragmentType == HomeFragmentTypes.SCHEDULE && null == AuthenticationManager.getInstance().getPostalCode(NavigatorActivity.this))
          setFragment(HomeFragmentTypes.POSTAL_CODE, null);

        setupLiveNowDrawer();
        setupFeaturedSpace();
      }
    });
  }

  /**
   * Sends the local broadcast action updateVisibility with a boolean visibility extra; only
   * receivers in this process registered for that action see it.
   */
  private void updateFeaturedSpaceVisibility(boolean visible) {
    Intent intent = new Intent("updateVisibility");
    intent.putExtra("visibility", visible);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * No title text for the toolbar, while showToolbarIcon keeps its icon.
   */
  @Override
  protected String getToolbarTitle() { return null; }

  @Override
  protected boolean showToolbarIcon() { return true; }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_navigator;
  }
}
