/*
 * Fills the shared key-value store from fixed Android string resources: config URLs, tracking keys
 * and secrets, and messaging and app ids. init clears the store first, because putValue throws on
 * any repeated key, then loads the values and logs them. A missing resource throws
 * Resources.NotFoundException out of init.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import android.content.Context;
import android.content.res.Resources;

import ca.zenvazo.spacego.R;

import org.json.JSONException;

public class LocalConfigManager extends BaseConfigManager
{
    /**
     * Returns the single instance, created by the holder class on the first call.
     */
    public static LocalConfigManager getInstance()
    {
        return LocalConfigManagerHelper.INSTANCE;
    }

    public void init(Context context) throws Resources.NotFoundException, JSONException
    {
        clearValues();

        setupProduction(context);

        // Writes each stored value to the debug log.
        logValues();
    }

    /**
     * Each key appears once here, so once init has cleared the store none of these puts throws the
     * duplicate-key JSONException.
     */
    private void setupProduction(Context context) throws Resources.NotFoundException, JSONException
    {
        putValue("axis_remote_config_url", context.getResources().getString(R.string.axis_remote_config_url));
        putValue("axis_remote_nav_webtile_config_url", context.getResources().getString(R.string.axis_remote_nav_webtile_config_url));

        putValue("tracking_urbanairship_key", context.getResources().getString(R.string.tracking_urbanairship_key));
        putValue("tracking_urbanairship_secret", context.getResources().getString(R.string.tracking_urbanairship_secret));
        putValue("tracking_comscore_c2", context.getResources().getString(R.string.tracking_comscore_c2));
        putValue("tracking_comscore_secret", context.getResources().getString(R.string.tracking_comscore_secret));

        putValue("misc_googlecloud_messaging_id", context.getResources().getString(R.string.misc_googlecloud_messaging_id));

        putValue("hockeyapp_app_id", context.getResources().getString(R.string.hockeyapp_app_id));
    }

    private static class LocalConfigManagerHelper
    {
        private static final LocalConfigManager INSTANCE = new LocalConfigManager();
    }
}
