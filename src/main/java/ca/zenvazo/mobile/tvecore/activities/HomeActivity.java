/*
 * Home screen that wraps its content in a cast-capable layout and picks which home fragment to
 * show. After onPostCreate, a delayed runnable chooses the fragment from intent extras, then saved
 * state, then the default; onStart and onStop re-post or cancel it until it runs, and onNewIntent
 * re-routes through the same extras check. Setting the content view also registers cast listeners
 * that show or hide the mini controller, and onDestroy unregisters them.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.HomeRecyclerViewPoolProvider;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.HockeyAppManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.google.android.gms.cast.framework.CastSession;

public class HomeActivity extends NavigatorActivity implements HomeRecyclerViewPoolProvider,
    StaticDisplayItemClickListenerHolder {

  private final static HomeFragmentTypes DEFAULT_FRAGMENT = HomeFragmentTypes.HOME;
  /**
   * One slot per HomeRecyclerTypes constant, so provideRecyclerViewPool can index directly by
   * ordinal.
   */
  private final RecyclerView.RecycledViewPool[] mRecyclerViewPools =
      new RecyclerView.RecycledViewPool[HomeRecyclerViewPoolProvider.HomeRecyclerTypes.values().length];
  /**
   * Limits the signed-in analytics event to the first authenticated onStart of this activity
   * instance; later starts, such as after returning from another screen, skip it.
   */
  private Boolean fireOnce = true;
  private DisplayItemClickListener mDisplayItemClickListener;
  private CastManager mCastManager;
  private CastConnectionListener mCastConnectionListener;
  private CastListener mCastListener;
  private View mMiniController;
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Holds the delayed routing callback while it is queued; it is null before onPostCreate and
   * after the callback has run, which is how onStart and onStop know whether to touch the handler.
   */
  private Runnable mPendingRoute;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key that the routing callback reads back, so a recreated activity
    // reopens the fragment it last showed.
    outState.putSerializable("BUNDLE_LAST_FRAGMENT", mCurrentFragmentType);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getPageName reads Constants.brand here, so the brand must already be set when the activity
    // is created.
    mDisplayItemClickListener = DisplayItemClickListener.createInstance(this, getPageName());
    HockeyAppManager.getInstance().setup(this);
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    // The restore/route work runs one second after onPostCreate on the main looper, so no fragment
    // is set during that first second; the callback is cancelled in onStop and posted again in
    // onStart if it has not run yet.
    mPendingRoute = new Runnable() {
      @Override
      public void run() {
        // Cleared first so that a later onStart or onStop no longer re-posts or cancels a callback
        // that has already run.
        mPendingRoute = null;
        Bundle bundle = getIntent().getExtras();
        // Intent extras take priority over saved state: after a rotation, an activity launched
        // with extras routes again from those extras rather than from the saved fragment.
        if (bundle != null) {
          checkExtras(bundle);
        } else if (savedInstanceState != null
            && savedInstanceState.containsKey("BUNDLE_LAST_FRAGMENT")) {
          setFragment(HomeFragmentTypes.getTypeFromBundle(savedInstanceState,
              "BUNDLE_LAST_FRAGMENT", DEFAULT_FRAGMENT), savedInstanceState);
        } else {
          setFragment(DEFAULT_FRAGMENT, null);
        }

        // Runs on every route path, so the background is applied only after the one-second delay,
        // together with the fragment.
        setContentBackground(getResources().getColor(R.color.live_now_drawer_bg));
      }
    };
    mHandler.postDelayed(mPendingRoute, 1000);
    super.onPostCreate(savedInstanceState);
  }

  private void checkExtras(Bundle bundle) {
    // Both collection keys must be present; with only one, the bundle falls through to the
    // schedule check and otherwise to HOME.
    if (bundle.containsKey("BUNDLE_SHOW_PARENT_COLLECTION")
        && bundle.containsKey("BUNDLE_SHOW_NESTED_COLLECTION")) {
      LogUtils.LOGD(TAG,
          "Intent setting fragment: " + bundle.getLong("BUNDLE_SHOW_PARENT_COLLECTION")
              + " -> " + bundle.getLong("BUNDLE_SHOW_NESTED_COLLECTION"));
      setFragment(HomeFragmentTypes.HOME, bundle);
    } else if (bundle.containsKey("BUNDLE_SCHEDULE_GOTO")) {
      LogUtils.LOGD(TAG, "Intent setting fragment: schedule");
      setFragment(HomeFragmentTypes.SCHEDULE, bundle);
    } else {
      LogUtils.LOGD(TAG, "No fragment being set; defaulting to home");
      // Unrecognised extras still open HOME and pass the bundle along, so any extras always select
      // a fragment.
      setFragment(HomeFragmentTypes.HOME, bundle);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LogUtils.LOGD(TAG, "New intent received on HomeActivity.");
    Bundle bundle = intent.getExtras();
    // An intent without extras leaves the current fragment as it is.
    if (bundle != null) {
      checkExtras(bundle);
    } else {
      LogUtils.LOGD(TAG, "New intent was ignored. Check bundle params.");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // onPostCreate runs after onStart, so on first launch this is null; on a restart it restarts
    // the full one-second delay, removing the old post first so it cannot run twice.
    if (mPendingRoute != null) {
      mHandler.removeCallbacks(mPendingRoute);
      mHandler.postDelayed(mPendingRoute, 1000);
    }

    // Both conditions are needed: a user who signs in later in this instance still triggers the
    // event on the next onStart.
    if (AuthenticationManager.getInstance().isAuthenticated() && fireOnce) {
      AnalyticsManager.getInstance(getApplication()).UserAlreadySignedIn(getAnalyticsModel());
      fireOnce = false;
    }
  }

  @Override
  protected void onStop() {
    if (mPendingRoute != null) {
      mHandler.removeCallbacks(mPendingRoute);
    }
    super.onStop();
  }

  @Override
  public String getPageName() {
    // The brand's analytics name with ":home" appended, for example "Brand:home" when that name is
    // "Brand".
    return Constants.brand.getAnalyticsAppName() + ":home";
  }

  @Override
  public DisplayItemClickListener getDisplayItemClickListener() {
    return mDisplayItemClickListener;
  }

  @Override
  public RecyclerView.RecycledViewPool provideRecyclerViewPool(
      HomeRecyclerViewPoolProvider.HomeRecyclerTypes type) {
    // Returns the slot for that type's ordinal without creating a pool.
    return mRecyclerViewPools[type.ordinal()];
  }

  @Override
  public void setContentView(View view) {
    // Whatever layout or view the caller passes is placed inside this fixed layout's container, so
    // the mini controller can sit beside the content.
    super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

    FrameLayout viewGroup = (FrameLayout) findViewById(R.id.container);
    viewGroup.addView(view);

    configureCast();
  }

  @Override
  public void setContentView(int layoutResId) {
    super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

    FrameLayout viewGroup = (FrameLayout) findViewById(R.id.container);
    viewGroup.addView(getLayoutInflater().inflate(layoutResId, null));

    configureCast();
  }

  private void configureCast() {
    // Must run after the wrapper layout is set, or the mini controller lookup returns null and the
    // visibility callbacks do nothing.
    mMiniController = findViewById(R.id.fragment_mini_controller);

    mCastConnectionListener = new CustomConnectionListener();
    mCastListener = new SimpleCastListener();

    // Both listeners are added before connect so that events raised while connecting reach them.
    mCastManager = CastManager.getInstance(this);
    if (mCastManager != null) {
      mCastManager.setCastVersion(getCastVersion(), getCastNamespace());
      mCastManager.addCastListener(mCastListener);
      mCastManager.addCastConnectionListener(mCastConnectionListener);
      mCastManager.connect();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);

    // Setup MediaRoute Button
    if (mCastManager != null) {
      mCastManager.setupMediaRouteButton(menu);
    }

    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    // Removes the same two listeners that configureCast added, then disconnects, mirroring its
    // setup order.
    if (mCastManager != null) {
      mCastManager.removeCastConnectionListener(mCastConnectionListener);
      mCastManager.removeCastListener(mCastListener);
      mCastManager.disconnect();
    }
    super.onDestroy();
  }

  private CastVersion getCastVersion() {
    return CastVersion.V3;
  }

  private String getCastNamespace() {
    return "v2/space/web-prod.json";
  }

  @Override
  protected boolean analyticsEnabled() {
    return true;
  }

  @Override
  protected boolean canSendPageViews() {
    return false;
  }

  @Override
  public String getSection() {
    return "home";
  }

  @Override
  public String getSubSection() {
    return "";
  }

  @Override
  public boolean shouldRestartOnCrash() {
    return true;
  }

  /**
   * A new connection refreshes the cast manager; losing it hides the mini controller whatever the
   * player state was.
   */
  private class CustomConnectionListener implements CastConnectionListener {

    @Override
    public void onCastConnected(CastSession castSession) {
      if (mCastManager != null) {
        mCastManager.refresh();
      }
    }

    @Override
    public void onCastDisconnected() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The mini controller is shown while media is loading, buffering, playing or paused, and hidden
   * when idle or finished.
   */
  private class SimpleCastListener implements CastListener {

    @Override
    public void onPlayerIdle() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.GONE);
      }
    }

    @Override
    public void onPlayerLoading() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPlayerBuffering() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPlayerPlay() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPlayerPause() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPlayerFinish() {
      if (mMiniController != null) {
        mMiniController.setVisibility(View.GONE);
      }
    }

    @Override
    public void onPlayerError(String error) {
      // Errors only show a short toast; the mini controller keeps its current visibility.
      Toast.makeText(HomeActivity.this, error, Toast.LENGTH_SHORT).show();
    }
  }

}
