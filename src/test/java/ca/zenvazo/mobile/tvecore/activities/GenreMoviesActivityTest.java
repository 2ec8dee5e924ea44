/*
 * Drives Home's Movies tab to its genre list, taps Horror, builds GenreMoviesActivity from the
 * intent Home started, and follows a movie tap to the ContentDetailActivity intent it starts. The
 * same activity is then built twice more from intents made by hand: once while StandInServers
 * fails one collection path, and once with no COLLECTION_ID at all. Each of these must show the
 * no-content message. Intents pass from one activity to the next through AppDriver.nextStarted,
 * because Robolectric records a started activity but does not launch it.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** J5: Home's all-movies tab lists the AllMoviesCollection's genres; a genre's movies open their details. */
@RunWith(RobolectricTestRunner.class)
public class GenreMoviesActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void genresListTheirMoviesWhichOpenTheirDetails() {
        final HomeActivity home = HomeDriver.launch();
        HomeDriver.text(home.findViewById(R.id.home_sliding_tabs), "Movies").performClick();
        // A one-element array lets the lambda below store the RecyclerView it finds, since a
        // lambda may only capture effectively final locals.
        final RecyclerView[] genres = new RecyclerView[1];
        // The page is looked up again on every poll because it may not exist yet right after the
        // tab click. The null check short-circuits before findViewById is called on it.
        assertTrue(HomeDriver.until(() -> HomeDriver.page(home) != null && (genres[0] = HomeDriver.page(home)
                .findViewById(R.id.genres_recycler_view)).getChildCount() > 0, 10000));
        assertEquals(asList("Sci-Fi", "Horror", "Fantasy"), HomeDriver.rowTexts(genres[0]));
        HomeDriver.row(genres[0], "Horror").performClick();
        final Intent genre = AppDriver.nextStarted(home, 5000);
        final GenreMoviesActivity horror = Robolectric.buildActivity(GenreMoviesActivity.class, genre).setup().get();
        final RecyclerView movies = horror.findViewById(R.id.genre_movies_recycler);
        // Horror must list exactly two movies; the second of them is tapped below.
        assertTrue(HomeDriver.until(() -> movies.getChildCount() == 2, 10000));
        assertNotNull(HomeDriver.text(horror.findViewById(R.id.toolbar), "Horror"));
        movies.getChildAt(1).performClick();
        final Intent details = AppDriver.nextStarted(horror, 5000);
        // The tap must start ContentDetailActivity with the movie's id under CONTENT and with
        // IS_ALL_MOVIES set to true.
        assertEquals(ContentDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3401L, details.getLongExtra("CONTENT", 0));
        assertTrue(details.getBooleanExtra("IS_ALL_MOVIES", false));
        // a genre whose movies fail to load says there is nothing to show
        StandInServers.setOutage("/collections/2717");
        // Copying the Horror intent keeps its component and any other extras, and replaces only
        // the collection id and the genre name. The outage set just above makes the fetch of that
        // collection fail.
        final GenreMoviesActivity fantasy = Robolectric.buildActivity(GenreMoviesActivity.class,
                new Intent(genre).putExtra("COLLECTION_ID", 2717L).putExtra("GENRE_NAME", "Fantasy")).setup().get();
        assertTrue(HomeDriver.until(() -> fantasy.findViewById(R.id.no_content_message).isShown(), 10000));
        // There is no @After in this class, so the outage is cleared right after use; otherwise
        // the later steps would also see the failure.
        StandInServers.setOutage(null);
        // a genre without its collection id fetches nothing and says so
        final ActivityController<GenreMoviesActivity> none = Robolectric.buildActivity(GenreMoviesActivity.class,
                new Intent(home, GenreMoviesActivity.class)).setup();
        // No wait is needed here: without COLLECTION_ID the message is already shown when setup()
        // returns. The controller is kept so that its lifecycle can be driven on afterwards.
        assertTrue(none.get().findViewById(R.id.no_content_message).isShown());
        // and is left without a crash
        none.pause().stop().saveInstanceState(new Bundle());
    }
}
