/*
 * Builds a HomeContentPhoneRecycler with 15 content items and one web tile at location 2, adds the
 * loading footer, and reads every position's view type as one letter so the order of rows can be
 * compared as a single string. It then checks that a second page is appended after the first
 * page's rows.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;

import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** A content tab's rows as pages come in: the web tile at its location, ads at growing gaps, the loading footer. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentPhoneRecyclerTest {

    @Test
    public void aNextPageAddsItsRowsAfterTheFirstPagesOnes() throws Exception {
        final WebTileItem tile = new WebTileItem(new JSONObject().put("location", 2).put("title", "Newsletter")
                .put("destinationUri", "http://localhost/web/newsletter").put("imageUrl", "http://localhost/img/t.png")
                .put("expiry", 4102444800000L));
        final HomeContentPhoneRecycler rows = new HomeContentPhoneRecycler(RuntimeEnvironment.getApplication(), null,
                "home", "latest", false);
        // The 15 items are split 2, 3, 6 and 4 by ads at positions 2, 7 and 14, and the tile sits
        // right after the first ad; the gaps between ads grow from 2 to 3 to 6 content rows.
        rows.setItems(new ArrayList<>(nCopies(15, new Content())), new ArrayList<>(Collections.singletonList(tile)));
        rows.addLoadingFooter();
        // C content, A ad, W web tile, L loading footer
        assertEquals("CCAWCCCACCCCCCACCCCL", types(rows));
        rows.removeLoadingFooter();
        rows.addMoreItems(new ArrayList<>(nCopies(2, new Content())));
        // The two new items go after the last four, and no ad is added: the final ad is followed
        // by 6 content rows.
        assertEquals("CCAWCCCACCCCCCACCCCCC", types(rows));
    }

    private static String types(HomeContentPhoneRecycler rows) {
        final StringBuilder types = new StringBuilder();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // The string's index maps types 0 to 3 to content, ad, web tile and footer; any other
            // type throws StringIndexOutOfBoundsException.
            types.append("CAWL".charAt(rows.getItemViewType(i)));
        }
        return types.toString();
    }
}
