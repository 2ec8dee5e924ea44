/*
 * Keeps configuration as strings: plain values by key, and localized texts in a second, two-level
 * map filled per language. Subclasses fill the maps through parseKeyValue, parseLanguageKeyValue
 * or the put methods, which throw JSONException on a repeat key, so a reload needs clearValues
 * first. Getters read values back with a default when a key is missing, and getBoolean and getLong
 * convert the plain value, falling back to their default when it does not parse.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigManager
{
    private static final String TAG = LogUtils.makeLogTag(BaseConfigManager.class);
    protected HashMap<String, String> mValues;
    /**
     * putLanguageValue fills this with the config key as the outer key and the language as the
     * inner key.
     */
    protected HashMap<String, HashMap<String, String>> mLanguageValues;

    protected BaseConfigManager()
    {
        mValues = new HashMap<>();
        mLanguageValues = new HashMap<>();
    }

    protected void clearValues()
    {
        mValues.clear();
        mLanguageValues.clear();
    }

    public String getValue(String key)
    {
        return getValue(key, null, "");
    }

    public Boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public String getValue(String key, String language)
    {
        return getValue(key, language, "");
    }

    /**
     * Only "true" or "false", in any case, are converted; e.g. "TRUE" gives true, while "yes", "1"
     * or a missing key (read as the empty default) give defaultValue.
     */
    public Boolean getBoolean(String key, Boolean defaultValue)
    {
        String value = getValue(key);

        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
        {
            return Boolean.parseBoolean(value);
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * Any parse failure, including a missing key read as the empty string, is logged and returns
     * defaultValue; "42" gives 42, while "4.2" gives the default.
     */
    public Long getLong(String key, Long defaultValue)
    {
        Long result = defaultValue;

        String value = getValue(key);

        try
        {
            result = Long.parseLong(value);
        }
        catch (Exception e)
        {
            LogUtils.LOGE(TAG, "Key: " + key + " :: " + e.toString());
        }

        return result;
    }

    public String getValue(String key, String language, String defaultValue)
    {
        String result;

        // A null language reads the plain map and logs missing keys; the language lookup falls
        // back to the default without logging.
        if (language == null)
        {
            result = mValues.containsKey(key) ? mValues.get(key) : defaultValue;

            if (!mValues.containsKey(key))
            {
                LogUtils.LOGE(TAG, "Could not locate key value: " + key + " :: Using default value: " + defaultValue);
            }
        }
        else
        {
            // parseLanguageKeyValue stores each text under its language, then its key.
            if (mLanguageValues.containsKey(language) && mLanguageValues.get(language).containsKey(key))
            {
                result = mLanguageValues.get(language).get(key);
            }
            else
            {
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * A repeat key throws instead of overwriting, leaving the first value stored.
     */
    protected void putValue(String key, String value) throws JSONException
    {
        if (mValues.containsKey(key))
        {
            String message = String.format("Duplciate key: %s", key);

            LogUtils.LOGE(TAG, message);
            throw new JSONException(message);
        }
        else
        {
            mValues.put(key, value);
        }
    }

    protected void putLanguageValue(String key, String language, String value) throws JSONException
    {
        if (!mLanguageValues.containsKey(key))
        {
            mLanguageValues.put(key, new HashMap<String, String>());
        }

        if (mLanguageValues.get(key).containsKey(language))
        {
            String message = String.format("Duplicate key: %s (Language: %s)", language, key);

            LogUtils.LOGE(TAG, message);
            throw new JSONException(message);
        }
        else
        {
            mLanguageValues.get(key).put(language, value);
        }
    }

    /**
     * The first repeat key throws and stops the loop, and members of this object read before it
     * stay stored.
     */
    protected void parseKeyValue(JSONObject json) throws JSONException
    {
        if (json == null)
        {
            return;
        }

        Iterator<String> iterator = json.keys();

        while (iterator.hasNext())
        {
            String nextKey = iterator.next();

            putValue(nextKey, json.getString(nextKey));
        }
    }

    protected void parseLanguageKeyValue(String language, JSONObject json) throws JSONException
    {
        if (json == null)
        {
            return;
        }

        Iterator<String> iterator = json.keys();

        while (iterator.hasNext())
        {
            String nextKey = iterator.next();

            putLanguageValue(nextKey, language, json.getString(nextKey));
        }
    }

    protected void logValues()
    {
        for (String key : mValues.keySet())
        {
            LogUtils.LOGD(TAG, String.format("mValues[%s] = %s", key, mValues.get(key)));
        }

        for (String key : mLanguageValues.keySet())
        {
            for (String language : mLanguageValues.get(key).keySet())
            {
                LogUtils.LOGD(TAG, String.format("mLanguageValues[%s][%s] = %s", key, language, mLanguageValues.get(key).get(language)));
            }
        }
    }

    public void reset()
    {
        clearValues();
    }
}
