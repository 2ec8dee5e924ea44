/*
 * Checks how VideoStreamMessaging picks the message for an error code and a language. A brand
 * message mapped to the code wins; otherwise a non-empty server message; otherwise the brand's
 * "ERM-nn" generic entry; and with no map for the language, a fixed English text.
 */
package ca.zenvazo.lib.vidi.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;

/** Error codes to the brand's messages. */
public class VideoStreamMessagingTest {

    @Test
    public void codesPickTheirMessageElseTheServersElseTheGenericOne() {
        final HashMap<String, String> en = new HashMap<>();
        en.put("ERM-49", "rooted");
        en.put("ERM-59", "manifest");
        en.put("ERM-nn", "generic");
        final VideoStreamMessaging messaging = new VideoStreamMessaging(Collections.singletonMap("en", en));
        // 500.53 maps to "ERM-49", so the server's own text is ignored.
        assertEquals("rooted", messaging.getMessage(500.53, Language.EN, "Device is rooted"));
        // 3.0 maps to "ERM-59", and the empty server message does not matter.
        assertEquals("manifest", messaging.getMessage(3.0, Language.EN, ""));
        // 403.9 has no entry of its own, so the server message is used.
        assertEquals("Not in your area", messaging.getMessage(403.9, Language.EN, "Not in your area"));
        assertEquals("generic", messaging.getMessage(403.9, Language.EN, null));
        // There is no FR map, so even a code that has an entry gets the fixed fallback.
        assertEquals("Something went wrong!", messaging.getMessage(500.53, Language.FR, null));
    }
}
