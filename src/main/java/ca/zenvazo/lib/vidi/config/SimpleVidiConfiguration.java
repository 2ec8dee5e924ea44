/*
 * Builds the library's AppConfiguration from JSON assets and registers analytics components with
 * an AnalyticsManager. The constructor reads the brand's configuration asset, and init passes it
 * to merge, which overlays it onto default_config.json and has Gson map the result.
 * getAnalyticsManager reads the product owner settings from that configuration and, for each
 * enabled service, builds a component and registers it with the manager returned by
 * AnalyticsManagerProvider.getInstance(). The application and the configuration are set once
 * during construction, while analyticsList is reused by every call.
 */
package ca.zenvazo.lib.vidi.config;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import ca.zenvazo.lib.brand.Brand;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.vidi.analytics.comscore.ComscoreComponentProvider;
import ca.zenvazo.lib.vidi.analytics.comscore.model.ComscoreData;
import ca.zenvazo.lib.vidi.analytics.conviva.ConvivaComponentProvider;
import ca.zenvazo.lib.vidi.analytics.conviva.model.ConvivaData;
import ca.zenvazo.lib.vidi.analytics.krux.KruxComponentProvider;
import ca.zenvazo.lib.vidi.analytics.krux.model.KruxData;
import ca.zenvazo.lib.vidi.analytics.moat.MoatComponentProvider;
import ca.zenvazo.lib.vidi.analytics.omniture.OmnitureComponentProvider;
import ca.zenvazo.lib.vidi.analytics.omniture.model.OmnitureData;
import ca.zenvazo.lib.vidi.analytics.videoheartbeat.AdobeHeartbeatAnalyticsComponent;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.config.bean.ProductOwnerConfiguration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleVidiConfiguration {
    private Application application;
    private AppConfiguration appConfiguration;

    private List<AnalyticsComponent> analyticsList;

    /**
     * The asset name comes from the enum constant's name; for example, Config.Brand.CTV passes
     * "CTV" to Brand.getBrandConfigFile.
     */
    public SimpleVidiConfiguration(Application application, Config.Brand brand) {
        String defaultConfig = ApplicationUtil.getAsset(application, Brand.getBrandConfigFile(brand.name()));
        init(application, defaultConfig);
    }

    /**
     * Passing null means the manager's extras hold only brand_name.
     */
    public AnalyticsManager getAnalyticsManager() {
        return getConfiguredAnalyticsManager(null);
    }

    /**
     * The application is stored before merge runs because merge reads default_config.json through
     * it. Any JSONException, whether from malformed JSON or from a custom top-level key that the
     * default lacks, becomes an unchecked RuntimeException, so construction fails rather than
     * leaving a partial configuration.
     */
    private void init(Application application, String json) {
        this.application = application;
        analyticsList = new ArrayList<>();
        try {
            merge(json);
        } catch (JSONException e) {
            throw new RuntimeException("brand configuration has some problem");
        }
    }

    /**
     * Tests FLAG_DEBUGGABLE in the host application's flags, so the result follows the host app's
     * build and not the library's.
     */
    private boolean isHostAppDebug() {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Returns null only when no configuration was loaded. analyticsList is a field and is
     * cleared on each call, so only the components built by that call are registered.
     */
    private AnalyticsManager getConfiguredAnalyticsManager(Bundle extras) {
        if (appConfiguration == null) {
            return null;
        }
        // The list is cleared before it is filled again, so components from an earlier call are
        // not passed to addAnalyticsComponent a second time.
        analyticsList.clear();
        ProductOwnerConfiguration productOwnerConfiguration = appConfiguration.getProductOwnerConfig();

        // extras for analytics manager
        Bundle extraMap = new Bundle();
        extraMap.putString("brand_name", appConfiguration.getProductOwnerConfig().getBrandName());
        // The caller's extras are added after brand_name, so an extras entry with the key
        // brand_name replaces the configured value.
        if (extras != null) {
            extraMap.putAll(extras);
        }
        AnalyticsManager analyticsManager = AnalyticsManagerProvider.getInstance();
        analyticsManager.setExtras(extraMap);

        // Conviva
        if (productOwnerConfiguration.isConvivaEnabled()) {
            String convivaKey;
            // A debuggable host app gets the Conviva test key, and any other host app gets the
            // production key.
            if (isHostAppDebug()) {
                convivaKey = productOwnerConfiguration.getConvivaTestKey();
            }
            else {
                convivaKey = productOwnerConfiguration.getConvivaProdKey();
            }

            ConvivaData convivaData = new ConvivaData(convivaKey, productOwnerConfiguration.getConvivaUrl());
            AnalyticsComponent conviva = ConvivaComponentProvider.buildComponent(this.application, convivaData);
            // Registered twice on purpose: the cast makes it an IMA metrics listener, and adding
            // it to analyticsList also makes it an analytics component at the end.
            analyticsManager.addImaMetricsListener((AnalyticsManager.ImaMetricsListener)conviva);
            analyticsList.add(conviva);
        }

        // Omniture
        if (productOwnerConfiguration.isOmnitureEnabled()) {
            OmnitureData omnitureData = new OmnitureData(productOwnerConfiguration.getOmnitureServer(),
                    productOwnerConfiguration.getOmnitureChannel(),
                    productOwnerConfiguration.getOmnitureVideoPlayerName(),
                    productOwnerConfiguration.getOmniturePhoneTrackingId(),
                    productOwnerConfiguration.getOmnitureTabletTrackingId(),
                    productOwnerConfiguration.getBrandName());
            analyticsList.add(OmnitureComponentProvider.buildComponent(application, omnitureData));
        }

        // comscore
        if (productOwnerConfiguration.isComScoreEnabled()) {
            ComscoreData comscoreData = new ComscoreData(productOwnerConfiguration.getComscoreServerKey(), productOwnerConfiguration.getComscoreId());
            analyticsList.add(ComscoreComponentProvider.buildComponent(application, comscoreData));
        }

        // krux
        if (productOwnerConfiguration.isKruxEnabled()) {
            // Krux gets only its id; the second argument is always null here.
            KruxData kruxData = new KruxData(productOwnerConfiguration.getKruxId(), null);
            analyticsList.add(KruxComponentProvider.buildComponent(application, kruxData));
        }

        // moat
        if (productOwnerConfiguration.isMoatEnabled()) {
            // Moat is registered only as an IMA metrics listener and is never put in
            // analyticsList, so addAnalyticsComponent is not called for it.
            analyticsManager.addImaMetricsListener(MoatComponentProvider.getMoatAnalyticsComponent(application, appConfiguration.getProductOwnerConfig().getMoatPartnerCode()));
        }

        // videoHeartbeat
        if (productOwnerConfiguration.isVideoHeartbeatEnabled()) {
            // The heartbeat component receives the same debug flag used for choosing the Conviva
            // key, and, like Conviva, it is registered both as a listener and as a component.
            AdobeHeartbeatAnalyticsComponent videoHeartbeatAnalyticsComponent = new AdobeHeartbeatAnalyticsComponent(application.getApplicationContext(), isHostAppDebug());
            analyticsManager.addImaMetricsListener((AnalyticsManager.ImaMetricsListener) videoHeartbeatAnalyticsComponent);
            analyticsList.add(videoHeartbeatAnalyticsComponent);
        }

        // Components are added in the order they were built: Conviva, Omniture, comScore, Krux,
        // then video heartbeat, skipping any that are disabled.
        for (AnalyticsComponent analyticsComponent : analyticsList) {
            analyticsManager.addAnalyticsComponent(analyticsComponent);
        }

        return analyticsManager;
    }

    private void merge(String json) throws JSONException {
        String defaultConfigJson = ApplicationUtil.getAsset(application, "default_config.json");
        Gson gson = new Gson();
        // TextUtils.isEmpty is true for both null and "", and in either case the default
        // configuration is used without merging.
        if (TextUtils.isEmpty(json)) {
            appConfiguration = gson.fromJson(defaultConfigJson, AppConfiguration.class);
            return;
        }

        JSONObject customConfig = new JSONObject(json);
        JSONObject mergeTarget = new JSONObject(defaultConfigJson);

        // Merges two levels deep. Each top-level object in the custom config has its keys copied
        // over the matching default object, so a default {"a":{"x":1,"y":2}} merged with a custom
        // {"a":{"y":5}} gives {"a":{"x":1,"y":5}}. Deeper objects are replaced whole, not merged.
        Iterator<String> keys = customConfig.keys();
        while (keys.hasNext()) {
            String key1 = keys.next();
            // getJSONObject throws if either side lacks key1 or holds a non-object there, which
            // makes init fail.
            JSONObject ccSub = customConfig.getJSONObject(key1);
            JSONObject dcSub = mergeTarget.getJSONObject(key1);

            Iterator<String> subKeys = ccSub.keys();
            while (subKeys.hasNext()) {
                String subKey = subKeys.next();
                dcSub.put(subKey, ccSub.get(subKey));
            }
        }
        // The merged tree is turned back into a string so that Gson maps it into AppConfiguration
        // in one pass.
        appConfiguration = gson.fromJson(mergeTarget.toString(), AppConfiguration.class);
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

}
