/*
 * Base activity that wraps every content view in a shared cast layout and shows or hides that
 * layout's mini controller from cast events. Both setContentView overloads install the wrapper
 * layout, put the caller's view into its container and then run configureCast. configureCast hands
 * the subclass's cast version and namespace to the shared CastManager, registers listeners and
 * connects. onDestroy undoes the listeners and the connection, and subclasses supply only
 * getCastVersion and getCastNamespace.
 */
package ca.zenvazo.lib.vidi.player.cast.view;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;

import com.google.android.gms.cast.framework.CastSession;

public abstract class VidiAbstractCastActivity extends AppCompatActivity {

    private CastManager castManager;
    private View miniController;
    private CastConnectionListener castConnectionListener;
    private CastListener castListener;

    @Override
    public void setContentView(View view) {

        // The wrapper must be set first because the container and mini controller are looked up in
        // it, so the caller's view never becomes the root.
        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        FrameLayout container = findViewById(R.id.container);
        container.addView(view);
        configureCast();
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        FrameLayout container = findViewById(R.id.container);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the addView below is what attaches it.
        View contentView = inflater.inflate(layoutResID, null);
        container.addView(contentView);
        configureCast();
    }

    /**
     * Runs after each setContentView call, so the wrapper layout must contain
     * fragment_mini_controller; the subclass getters are called here, during setContentView.
     */
    private void configureCast() {

        miniController = findViewById(R.id.fragment_mini_controller);

        castConnectionListener = new CustomConnectionListener();
        castListener = new SimpleCastListener();
        castManager = CastManager.getInstance(this);
        if (castManager != null) {
            castManager.setCastVersion(getCastVersion(), getCastNamespace());
            castManager.addCastListener(castListener);
            castManager.addCastConnectionListener(castConnectionListener);
            castManager.connect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);
        if (castManager != null) {
            castManager.setupMediaRouteButton(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        // Removes exactly the listener instances added in configureCast, then disconnects the
        // manager.
        if (castManager != null) {
            castManager.removeCastConnectionListener(castConnectionListener);
            castManager.removeCastListener(castListener);
            castManager.disconnect();
        }
        super.onDestroy();
    }

    public abstract CastVersion getCastVersion();

    public abstract String getCastNamespace();

    /**
     * A new session asks the manager to refresh, and a lost session hides the mini controller.
     */
    private class CustomConnectionListener implements CastConnectionListener {

        @Override
        public void onCastConnected(CastSession castSession) {
            castManager.refresh();
        }

        @Override
        public void onCastDisconnected() {
            miniController.setVisibility(View.GONE);
        }
    }

    /**
     * The mini controller is visible only while media is buffering, playing or paused; idle,
     * loading and finish hide it, and an error only shows a toast without changing visibility.
     */
    private class SimpleCastListener implements CastListener {
        @Override
        public void onPlayerIdle() {

            miniController.setVisibility(View.GONE);
        }

        @Override
        public void onPlayerLoading() {

            miniController.setVisibility(View.GONE);
        }

        @Override
        public void onPlayerBuffering() {

            miniController.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayerPlay() {

            miniController.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayerPause() {

            miniController.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayerFinish() {

            miniController.setVisibility(View.GONE);
        }

        @Override
        public void onPlayerError(String errorMessage) {

            Toast.makeText(VidiAbstractCastActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
