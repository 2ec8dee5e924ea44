/*
 * Checks a remote configuration tree and keeps its Configuration → DestinationConfiguration →
 * OptInConfiguration section as a Gson JsonObject in a process-wide singleton. init walks the
 * three levels with JSONCommonParser.getJSONObject and throws JSONException at the first missing
 * or null level. getOptInConfigJson returns the stored section, which is null until an init
 * succeeds.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the Remote OptIn Json
 */
public class RemoteOptInConfigManager extends BaseConfigManager {

  private static final String TAG = LogUtils.makeLogTag(RemoteOptInConfigManager.class);

  private JsonObject mOptInConfigJson;

  /**
   * Holder idiom: the JVM creates INSTANCE only when getInstance first touches LazyLoader, and
   * class initialization runs once even under concurrent calls.
   */
  private static class LazyLoader {
    private static final RemoteOptInConfigManager INSTANCE = new RemoteOptInConfigManager();
  }

  public static RemoteOptInConfigManager getInstance() {
    return LazyLoader.INSTANCE;
  }

  public void init(JSONObject root, Context context) throws JSONException {
    // clearValues runs before any check, so it happens even when init then throws.
    clearValues();

    if (null == root) {
      throw new JSONException("Root is null");
    }

    // Get Configuration object
    JSONObject jsonConfiguration = JSONCommonParser.getJSONObject(root, "Configuration");
    if (null == jsonConfiguration) {
      throw new JSONException("Configuration is null");
    }

    // Get DestinationConfiguration object
    JSONObject jsonDestinationConfiguration =
        JSONCommonParser.getJSONObject(jsonConfiguration, "DestinationConfiguration");

    if (null == jsonDestinationConfiguration) {
      throw new JSONException("Configuration->DestinationConfiguration is null");
    }

    // Get OptInConfiguration object
    JSONObject jsonOptInConfiguration =
        JSONCommonParser.getJSONObject(jsonDestinationConfiguration, "OptInConfiguration");
    // The try also covers the null check, so its own JSONException is rethrown with the " error: "
    // prefix, giving "Configuration->DestinationConfiguration->OptInConfiguration error:
    // Configuration->DestinationConfiguration->OptInConfiguration is null".
    try {

      if (null == jsonOptInConfiguration) {
        throw new JSONException("Configuration->DestinationConfiguration->OptInConfiguration is null");
      }

      // convert jsonOptInConfiguration String into JsonObject
      JsonObject optInConfigJson = new JsonParser().parse(jsonOptInConfiguration.toString()).getAsJsonObject();
      mOptInConfigJson = optInConfigJson;

    } catch (Exception e) {
      throw new JSONException("Configuration->DestinationConfiguration->OptInConfiguration error: " + e.getMessage());
    }
  }

  /**
   * @return the optin config json
   */
  public final JsonObject getOptInConfigJson() {
    return mOptInConfigJson;
  }

}
