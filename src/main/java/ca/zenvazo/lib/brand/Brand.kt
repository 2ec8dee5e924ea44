/*
 * Maps each brand constant to a display name, a brand config asset and a heartbeat analytics
 * config asset; a brand without its own heartbeat asset uses the default one. getBrandConfigFile
 * looks a brand up by its constant name, while getHbAnalyticsConfigFile matches on brandName.
 * getHbAnalyticsConfigJson loads the matched heartbeat asset and, for a non-default asset, merges
 * its values over the default asset's JSON, picking dev or prod rsids.
 */
package ca.zenvazo.lib.brand

import android.content.Context
import ca.zenvazo.lib.shared.util.ApplicationUtil
import org.json.JSONObject

enum class Brand(val brandName: String, val path: String, val hbConfigPath: String = "heartbeat/Default_ADBMobileConfig.json"){
    BNN("BNN", "bnn_config.json"),
    BRAVO("Bravo", "bravo_config.json"),
    COMEDY("Comedy", "comedy_config.json"),
    DISCOVERY_GO("Discovery", "dgo_config.json", "heartbeat/DGO_ADBMobileConfig.json"),
    CP24("CP24", "cp24_config.json"),
    CTV("CTV", "ctv_config.json", "heartbeat/CTV_ADBMobileConfig.json"),
    CTV_NEWS("CTVNews", "ctvnews_config.json", "heartbeat/CTVNews_ADBMobileConfig.json"),
    CRAVE("Crave", "crave_config.json", "heartbeat/Crave_ADBMobileConfig.json"),
    CRAVE_TV("CraveTV", "crave_tv_config.json", "heartbeat/Crave_ADBMobileConfig.json"),
    E_BRAND("ETVE", "e_brand_config.json", "heartbeat/E_ADBMobileConfig.json"),
    SPACE("Space", "space_config.json"),
    SNACKABLE("Snack", "snackable_config.json"),
    TSN("TSN", "tsn_config.json", "heartbeat/TSN_ADBMobileConfig.json"),
    RDS("RDS", "rds_config.json", "heartbeat/RDS_ADBMobileConfig.json"),
    VIDI_QA("VidiQA", "vidiqa_config.json", "heartbeat/VIDIQA_ADBMobileConfig.json"),
    SE("SE", "se_config.json"),
    OTHER("android", "default_config.json");

    companion object {
        /**
         * valueOf needs the exact constant name, so "CRAVE_TV" works but "CraveTV" throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun getBrandConfigFile(oldBrand: String):String
        =  valueOf(oldBrand).path

        fun getHbAnalyticsConfigFile(configBrandName:String):String{
            for (brand in values()) {
                // The match ignores case and the first match in declaration order wins, so
                // "cravetv" returns CRAVE_TV's path; a name that matches no brand falls through to
                // the default path.
                if (brand.brandName.equals(configBrandName, ignoreCase = true)) {
                    return brand.hbConfigPath
                }
            }
            return OTHER.hbConfigPath
        }

        fun getHbAnalyticsConfigJson(context: Context, brandName:String, isAppDebug:Boolean):String{

            val hbConfigPath = getHbAnalyticsConfigFile(brandName)
            val brandConfigJson = ApplicationUtil.getAsset(context, hbConfigPath)

            // Any brand that keeps the default path, such as BNN, gets the default asset back
            // unmerged, with no dev/prod rsids selection.
            if(hbConfigPath == OTHER.hbConfigPath){
                return brandConfigJson
            }

            //read Default json and modify the values with brand config json keys
            val defaultConfigJson = JSONObject(ApplicationUtil.getAsset(context, OTHER.hbConfigPath))
            val brandConfig = JSONObject(brandConfigJson)

            val brandKeys = brandConfig.keys()
            while (brandKeys.hasNext()) {
                val brandKey = brandKeys.next()
                // Each top-level key in the brand file must hold an object, and the same key must
                // hold an object in the default file, or getJSONObject throws JSONException.
                val brandValue = brandConfig.getJSONObject(brandKey)
                val defaultValue = defaultConfigJson.getJSONObject(brandKey)

                val keys = brandValue.keys()
                while (keys.hasNext()) {

                    val jsonKey = keys.next()
                    //Check if key is rsids, setup the key based on the prod/dev value
                    if(jsonKey.equals("rsids", true)) {
                        val rsidsConfig = brandValue.getJSONObject(jsonKey)
                        // For example, rsids {"dev":"a","prod":"b"} with isAppDebug false writes
                        // "b"; a missing dev or prod key throws JSONException.
                        val rsids = if(isAppDebug){ rsidsConfig.get("dev") }
                        else {rsidsConfig.get("prod") }
                        defaultValue.put(jsonKey, rsids)
                    }else{
                        // Brand values replace the default's values for the same key, and default
                        // keys that the brand file doesn't list stay as they are.
                        defaultValue.put(jsonKey, brandValue.get(jsonKey))
                    }
                }
            }
            return defaultConfigJson.toString()
        }
    }
}
