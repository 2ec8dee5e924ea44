/*
 * Plain JUnit checks of the config managers' init: RemoteGlobalConfigManager reads a text by
 * dotted path and language code, and RemoteDestinationConfigManager's init refuses a key defined
 * in two sections by throwing JSONException.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The remote config's rules the start rests on: texts per language and the refusal of a repeated key. */
public class BaseConfigManagerTest {

    @Test
    public void eachTextIsReadInItsLanguage() throws Exception {
        final RemoteGlobalConfigManager config = RemoteGlobalConfigManager.getInstance();
        config.init(new JSONObject("{Configuration:{GlobalConfiguration:{Version:{LatestVersionMessage:{en:'New',fr:'Nouvelle'}}}}}"), null);
        assertEquals("New", config.getValue("Version.LatestVersionMessage", "en"));
        assertEquals("Nouvelle", config.getValue("Version.LatestVersionMessage", "fr"));
        // A language the text lacks, like de, reads as an empty string rather than null, as does a
        // path absent from the config.
        assertEquals("", config.getValue("Version.LatestVersionMessage", "de"));
        // a message the config leaves out
        assertEquals("", config.getValue("Version.MinimumVersionMessage", "en"));
    }

    @Test(expected = JSONException.class)
    public void aKeyRepeatedAcrossSectionsIsRefused() throws Exception {
        // Version and Flags both hold LatestVersion.
        RemoteDestinationConfigManager.getInstance().init(new JSONObject(
                "{Configuration:{DestinationConfiguration:{Version:{LatestVersion:'3.0'},Flags:{LatestVersion:'3.1'}}}}"), null);
    }
}
