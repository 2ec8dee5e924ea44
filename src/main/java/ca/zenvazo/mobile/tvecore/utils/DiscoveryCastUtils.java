/*
 * Switches the shared cast manager to version V3, with a config path picked from a channel name; a
 * null or unknown name falls back to the Discovery path.
 */
package ca.zenvazo.mobile.tvecore.utils;

import android.content.Context;

import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;

public class DiscoveryCastUtils
{
    private static String getCastConfigPath(String channel)
    {
        // Needed because switching on a null String throws a NullPointerException.
        if (channel == null)
        {
            return "v2/discovery/test.json";
        }

        switch (channel)
        {
            // default shares the Discovery branch, so any unlisted or misspelled name returns the
            // Discovery path.
            default:
            case "Discovery":
                return "v2/discovery/test.json";

            case "Animal Planet":
                return "v2/animalplanet/test.json";

            case "Discovery Science":
                return "v2/sciencechannel/test.json";

            case "Investigation Discovery":
                return "v2/investigationdiscovery/test.json";

            case "Discovery Velocity":
                return "v2/discoveryvelocity/test.json";
        }
    }

    public static void setDiscoveryChromecastNameSpace(Context context, String channel)
    {
        CastManager.getInstance(context).setCastVersion(CastVersion.V3, getCastConfigPath(channel));
    }
}
