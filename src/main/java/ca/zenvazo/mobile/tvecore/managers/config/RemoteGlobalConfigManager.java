package ca.zenvazo.mobile.tvecore.managers.config;

import android.content.Context;
import android.content.res.Resources;

import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the configurations contained in the Global Configuration JSON
 *
 */
public class RemoteGlobalConfigManager extends BaseConfigManager {

    /**
     * LazyLoader providing lazy on-demand singleton initialization.
     */
    private static class LazyLoader {
        private static final RemoteGlobalConfigManager INSTANCE = new RemoteGlobalConfigManager();
    }

    /**
     * Static getter for the manager
     *
     * @return the manager instance
     */
    public static RemoteGlobalConfigManager getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Initializes the manager with a remote JSON.
     *
     * @param root    data used to initialize the manager
     * @param context not used
     * @throws Resources.NotFoundException
     * @throws JSONException
     */
    public void init(JSONObject root, Context context) throws Resources.NotFoundException, JSONException {
        // Make sure manager is clean
        clearValues();

        if (root == null) {
            throw new JSONException("Root is null");
        }

        JSONObject config = JSONCommonParser.getJSONObject(root, "Configuration");

        if (config == null) {
            throw new JSONException("Configuration is null");
        }

        JSONObject globalConfig = JSONCommonParser.getJSONObject(config, "GlobalConfiguration");

        if (globalConfig == null) {
            throw new JSONException("Configuration->GlobalConfiguration is null");
        }

        // The whole global block is flattened into the store, including the Version object, before
        // its messages are read below.
        parseKeyValue(globalConfig);

        // Version
        JSONObject version = JSONCommonParser.getJSONObject(globalConfig, "Version");

        if (version == null) {
            throw new JSONException("Configuration->GlobalConfiguration->Version is null");
        }

        // Both messages are stored under fixed "Version." keys with one value per language; a
        // missing message is skipped.
        parseLanguageKeyValue("Version.MinimumVersionMessage", JSONCommonParser.getJSONObject(version, "MinimumVersionMessage"));
        parseLanguageKeyValue("Version.LatestVersionMessage", JSONCommonParser.getJSONObject(version, "LatestVersionMessage"));

        logValues();
    }
}
