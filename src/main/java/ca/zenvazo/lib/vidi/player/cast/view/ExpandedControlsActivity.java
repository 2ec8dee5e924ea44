/*
 * Expanded cast controller screen from the Cast SDK, extended only to add a menu whose route
 * button is wired to cast device selection.
 */
package ca.zenvazo.lib.vidi.player.cast.view;

import android.view.Menu;

import ca.zenvazo.lib.vidi.player.R;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);
        // The menu item's action view must be a MediaRouteButton, or the cast throws.
        CastButtonFactory.setUpMediaRouteButton(this,
                (MediaRouteButton) menu.findItem(R.id.cast_media_route_menu_item).getActionView());
        return true;
    }
}
