/*
 * Builds the home media adapter over five shows and attaches a vertical, full-alphabet index bar
 * to it. The bar is laid out at 270 pixels so each of its 27 entries gets a 10-pixel band. Reading
 * the entries' text checks the letter order. Touching the middle of chosen bands then records,
 * through the callback set on the adapter, the show position each letter asks to jump to.
 */
package ca.zenvazo.mobile.tvecore.controls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.adapters.HomeMediaRecycler;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.spacego.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The all-shows A-Z index: a show's letter skips its article, digits share '#', a missing letter jumps to the show before. */
@RunWith(RobolectricTestRunner.class)
public class IndexableScrollbarTest {

    @Test
    public void eachLetterJumpsToItsShowOrTheOneBefore() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final List<Media> shows = new ArrayList<>();
        for (String name : asList("24 Hours", "A Kitchen Story", "Kitchen Nights", "The Market", "Pantry Tips")) {
            // Ids start at 1 and follow list order, so the adapter positions are 0 to 4 in the
            // order the names are listed.
            shows.add(new Media(new JSONObject().put("Id", shows.size() + 1).put("Name", name).put("ContainsSeasons", true)));
        }
        final HomeMediaRecycler adapter = new HomeMediaRecycler(app, null, "home", false);
        adapter.setItems(shows);
        final List<Integer> jumps = new ArrayList<>();
        adapter.setRecyclerAdapterInterface(jumps::add);
        final IndexableScrollbar bar = new IndexableScrollbar(app, null);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setFullAlphabetMode(true);
        bar.setInflatableCharacterLayout(R.layout.row_show_indexable_entry, R.id.text_view);
        bar.setAdapterInterface(adapter);
        // The touch offsets below assume this exact 20 by 270 size, which gives each of the 27
        // entries a band 10 pixels tall.
        bar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 20, 270);
        final StringBuilder letters = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            letters.append(((TextView) bar.getChildAt(i).findViewById(R.id.text_view)).getText());
        }
        assertEquals("#ABCDEFGHIJKLMNOPQRSTUVWXYZ", letters.toString());
        for (char letter : "#AKLMOPZ".toCharArray()) {
            // Aims at the centre of the letter's band. '#' is entry 0 at y 5, 'A' is entry 1 at y
            // 15, and 'K' is entry 11 at y 115.
            final int y = (letter == '#' ? 0 : letter - 'A' + 1) * 10 + 5;
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        }
        // '#' finds "24 Hours" at 0. A has no show, because "A Kitchen Story" files under K, so it
        // falls back to 0. K finds 1 and L falls back to 1. M finds "The Market" at 3 and O falls
        // back to 3. P finds "Pantry Tips" at 4 and Z falls back to 4.
        assertEquals(asList(0, 0, 1, 1, 3, 3, 4, 4), jumps);
    }
}
