/*
 * Names the subsections of the settings screen and turns each one into a localized title read from
 * the string resources of a given Context.
 */
package ca.zenvazo.mobile.tvecore.enums;

import android.content.Context;
import android.content.res.Resources;

import ca.zenvazo.spacego.R;

/**
 * Enum to identify subsections inside Settings:
 *  - Menu
 *  - Account
 *  - App Settings
 *  - etc
 */
public enum SettingsSubsection {
    MENU,
    ACCOUNT,
    APP_SETTINGS,
    WATCH_HISTORY,
    ABOUT,
    CONTACT_US,
    HELP,
    VERSION;

    /**
     * Needs a non-null Context to reach its resources; each constant picks its own string, so
     * WATCH_HISTORY yields the settings_nav_watch_history text.
     */
    public String formattedName (Context context) {
        Resources res = context.getResources();

        switch (this) {
            case MENU:
                return res.getString(R.string.settings);
            case ACCOUNT:
                return res.getString(R.string.settings_nav_account);
            case APP_SETTINGS:
                return res.getString(R.string.settings_nav_app_settings);
            case WATCH_HISTORY:
                return res.getString(R.string.settings_nav_watch_history);
            case ABOUT:
                return res.getString(R.string.settings_nav_about);
            case CONTACT_US:
                return res.getString(R.string.settings_nav_contact_us);
            case HELP:
                return res.getString(R.string.settings_nav_help);
            case VERSION:
                return res.getString(R.string.settings_nav_version);
            // Every constant has a case above, so this account fallback runs only for a constant
            // that has no matching case.
            default:
                return res.getString(R.string.settings_nav_account);
        }
    }
}
