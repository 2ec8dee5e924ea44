/*
 * Feeds the global config fetched from the servers, and a nav config built in the test, into the
 * two config singletons, then asks NavigationDrawerAdapter for the drawer items and compares their
 * titles. The first test mixes every item type with one NATIVE item that has no data and checks
 * which items come through, the collection's nested id, and where a link outside the web view
 * opens. The second test leaves NavigationItems out and switches flags off in the global config to
 * watch the fallback list shrink. Both managers are re-initialised on every drawer call, so only
 * the latest configs count.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.data.navigation.BaseNavigationItem;
import ca.zenvazo.mobile.tvecore.data.navigation.CollectionNavigationItem;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The drawer's items, parsed from the nav config's NavigationItems, or the fallback list the flags allow. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerAdapterTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void parsesEachTypeOfItemAndSkipsTheOnesItCannotBuild() throws Exception {
        // Of these six entries, the SEARCH item and the NATIVE item without data yield no drawer
        // item, which leaves four titles.
        final JSONArray items = new JSONArray()
                .put(item("NATIVE", "{\"section\":\"SCHEDULE\"}"))
                .put(item("COLLECTION", "{\"title\":\"Gusto Shows\",\"parentCollectionId\":200,\"nestedCollectionId\":202}"))
                .put(item("WEBLINK", "{\"title\":\"Space\",\"url\":\"http://localhost:18080/web/space\","
                        + "\"expiry\":4102444800000,\"isWebview\":false}"))
                .put(item("INTENT", "{\"title\":\"Watch live\",\"uri\":\"zenvazo://ca.zenvazo.spacego/schedule\"}"))
                .put(item("SEARCH", "{}"))
                .put(new JSONObject("{\"type\":\"NATIVE\"}"));
        final List<BaseNavigationItem> drawer = drawer(served("global"), items);
        assertEquals(asList("Live schedule", "Gusto Shows", "Space", "Watch live"), titles(drawer));
        assertEquals(202L, (long) ((CollectionNavigationItem) drawer.get(1)).getNestedCollectionId());
        // a link not for the web view goes to Chrome
        drawer.get(2).onClick(RuntimeEnvironment.getApplication());
        final Intent chrome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals("http://localhost:18080/web/space", chrome.getDataString());
    }

    @Test
    public void withoutItemsOrFlagsFallsBackOrHides() throws Exception {
        final JSONObject global = served("global");
        // With the served flags, the fallback list holds five items.
        assertEquals(asList("Home", "Live schedule", "Settings", "Sign in", "Contact us"), titles(drawer(global, null)));
        // Switching off EnableAuthentication drops "Sign in", and switching off ShowLiveStreams
        // drops "Live schedule".
        global.getJSONObject("Configuration").getJSONObject("DestinationConfiguration").getJSONObject("Flags")
                .put("EnableAuthentication", false).put("ShowLiveStreams", false);
        assertEquals(asList("Home", "Settings", "Contact us"), titles(drawer(global, null)));
        // Even when listed explicitly, SCHEDULE and AUTHENTICATION stay hidden while their flags
        // are off, and WATCHHISTORY gives no item here either.
        assertEquals(asList("Home", "Settings"), titles(drawer(global, new JSONArray().put(item("NATIVE",
                "{\"section\":\"HOME\"}")).put(item("NATIVE", "{\"section\":\"SCHEDULE\"}")).put(item("NATIVE",
                "{\"section\":\"WATCHHISTORY\"}")).put(item("NATIVE", "{\"section\":\"AUTHENTICATION\"}"))
                .put(item("NATIVE", "{\"section\":\"SETTINGS\"}")))));
    }

    /** The drawer's items for the global config and NavigationItems (null: none in the nav config). */
    private static List<BaseNavigationItem> drawer(JSONObject global, JSONArray items) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        RemoteDestinationConfigManager.getInstance().init(global, app);
        // When items is null, an empty Navigation object stands for a nav config that has no
        // NavigationItems key.
        RemoteNavWebTileConfigManager.getInstance().init(new JSONObject().put("Configuration", new JSONObject()
                .put("DestinationConfiguration", new JSONObject().put("Navigation", items == null ? new JSONObject()
                        : new JSONObject().put("NavigationItems", items)))), app);
        return NavigationDrawerAdapter.generateNavigationItems(app, true);
    }

    private static JSONObject item(String type, String data) throws Exception {
        // Each item has the shape {"type": ..., "data": {...}}, and the data string is parsed
        // here, so malformed JSON fails inside the test setup.
        return new JSONObject().put("type", type).put("data", new JSONObject(data));
    }

    private static JSONObject served(String config) throws Exception {
        // Fetches /config/<name>.json from the servers on AppDriver.PORT. Every call parses a
        // fresh object, so flag edits made to one copy never reach another.
        try (InputStream in = new URL("http://localhost:" + AppDriver.PORT + "/config/" + config + ".json").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static List<String> titles(List<BaseNavigationItem> items) {
        final List<String> titles = new ArrayList<>();
        for (BaseNavigationItem item : items) {
            titles.add(item.getTitle(RuntimeEnvironment.getApplication()));
        }
        return titles;
    }
}
