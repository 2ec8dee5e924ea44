/*
 * Builds the app settings page. Each switch is first set from the value PrefManager has stored,
 * then given a listener that writes the user's change straight back through PrefManager, so the
 * screen keeps no state of its own. The push switch also re-runs the session's push setup after
 * saving. The captions switch is wired only when the brand allows captions, and is hidden
 * otherwise.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * Switches for the stored app preferences: Wi-Fi only playback, autoplay, push notifications and,
 * when the destination offers them, closed captions.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsAppSettingsFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_app_settings, container, false);
        final Context context = inflater.getContext();

        CompoundButton wifiOnly = (CompoundButton) view.findViewById(R.id.settings_wifi_only);
        // The stored value is set before the listener is attached, so filling in the switch does
        // not write the same value back.
        wifiOnly.setChecked(PrefManager.getWifiOnly(context));
        wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also updates the player's cellular setting
                PrefManager.setWifiOnly(context, isChecked);
            }
        });

        CompoundButton autoPlay = (CompoundButton) view.findViewById(R.id.settings_autoplay);
        // Same order as above: the checked state comes from preferences first and the listener is
        // attached second.
        autoPlay.setChecked(PrefManager.getAutoPlay(context));
        autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefManager.setAutoPlay(context, isChecked);
            }
        });

        CompoundButton pushNotifications = (CompoundButton) view.findViewById(R.id.settings_push_notifications);
        pushNotifications.setChecked(PrefManager.allowPushNotifications(context));
        pushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefManager.setPushNotifications(context, isChecked);
                // Push setup reads the stored preference for the user notifications flag.
                Activity activity = getActivity();
                // getActivity() is null once the fragment is detached. The new value is then still
                // stored; only the setup call is skipped and logged.
                if (activity != null) {
                    SessionManager.getInstance().setupPushNotifications(activity.getApplication());
                } else {
                    LogUtils.LOGE(TAG, "Could not apply push notification setting: activity is null!");
                }
            }
        });

        CompoundButton closedCaptions = (CompoundButton) view.findViewById(R.id.settings_closed_captions);
        // When the brand has no captions, no listener is attached, so this switch can never write
        // the captions preference.
        if (Constants.brand.getClosedCaptionsAvailable()) {
            closedCaptions.setChecked(PrefManager.getEnableCC(context));
            closedCaptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Also updates the player's captioning setting
                    PrefManager.setEnableCC(context, isChecked);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden switch takes no room in the layout.
            closedCaptions.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected String getSettingsPageName(Context context) {
        // The page name comes from the APP_SETTINGS subsection, formatted with the given context.
        return SettingsSubsection.APP_SETTINGS.formattedName(context);
    }
}
