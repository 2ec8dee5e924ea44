/*
 * Navigation entry for a built-in app section. The JSON constructor matches the data section
 * string against the formatted names of NativeNavigationItemSection and stores the matching
 * NavigationId, while the second constructor takes the id directly. getTitle picks a string
 * resource for each id, with the authentication title depending on the current sign-in state.
 * onClick opens settings-related screens unless the context is already a SettingsActivity.
 */
package ca.zenvazo.mobile.tvecore.data.navigation;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.activities.SettingsActivity;
import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeNavigationItem extends BaseNavigationItem {
    public final static String TAG = LogUtils.makeLogTag(NativeNavigationItem.class);

    /**
     * Stays null when the section key is missing or its value matches none of the known names.
     */
    private NavigationId section;

    public NativeNavigationItem(JSONObject navigationJSON) {
        super(navigationJSON);

        try {
            // The comparison is exact and case-sensitive, e.g. "Home" matches nothing and leaves
            // section null.
            String dataSection = data.getString("section");
            if (dataSection.equals(NativeNavigationItemSection.HOME.formattedName())) {
                section = NavigationId.HOME;
            } else if (dataSection.equals(NativeNavigationItemSection.ALLMOVIES.formattedName())) {
                section = NavigationId.ALLMOVIES;
            } else if (dataSection.equals(NativeNavigationItemSection.SCHEDULE.formattedName())) {
                // The JSON name SCHEDULE maps to LIVESCHEDULE, the only name here that differs
                // from its id.
                section = NavigationId.LIVESCHEDULE;
            } else if (dataSection.equals(NativeNavigationItemSection.SETTINGS.formattedName())) {
                section = NavigationId.SETTINGS;
            } else if (dataSection.equals(NativeNavigationItemSection.AUTHENTICATION.formattedName())) {
                section = NavigationId.AUTHENTICATION;
            } else if (dataSection.equals(NativeNavigationItemSection.CONTACTUS.formattedName())) {
                section = NavigationId.CONTACTUS;
            } else if (dataSection.equals(NativeNavigationItemSection.WATCHHISTORY.formattedName())) {
                section = NavigationId.WATCHHISTORY;
            } else if (dataSection.equals(NativeNavigationItemSection.HELP.formattedName())) {
                section = NavigationId.HELP;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an item straight from an id without JSON; the implicit base constructor logs a
     * warning and leaves type and data null.
     */
    public NativeNavigationItem(NavigationId section) {
        this.section = section;
    }

    public String getTitle(Context context) {
        switch (section) {
            // The title is resolved at call time, so it switches between sign-out and sign-in as
            // the authentication state changes.
            case AUTHENTICATION:
                if (AuthenticationManager.getInstance().isAuthenticated())
                    return context.getResources().getString(R.string.navigation_sign_out);
                else
                    return context.getResources().getString(R.string.navigation_sign_in);

            case HOME:
                return context.getResources().getString(R.string.navigation_home);
            case ALLMOVIES:
                return context.getResources().getString(R.string.navigation_all_movies);
            case LIVESCHEDULE:
                return context.getResources().getString(R.string.navigation_live_schedule);
            case SETTINGS:
                return context.getResources().getString(R.string.navigation_settings);
            case CONTACTUS:
                return context.getResources().getString(R.string.settings_nav_contact_us);
            case HELP:
                return context.getResources().getString(R.string.settings_nav_help);
            case WATCHHISTORY:
                return context.getResources().getString(R.string.settings_nav_watch_history);
        }

        // Ids with no case above, such as COLLECTION or WEBLINK, get a null title.
        return null;
    }

    @Override
    public void onClick(Context context) {
        // Only the four settings-related ids act here; HOME, ALLMOVIES, LIVESCHEDULE and
        // AUTHENTICATION match no case, so a click on them does nothing in this method.
        switch (section) {
            case SETTINGS:
                // Inside SettingsActivity the click is ignored here, so a second settings screen
                // is not opened over it.
                if (!(context instanceof SettingsActivity)) {
                    context.startActivity(IntentGenerator.getSettingsPage(context));
                }
                break;
            case CONTACTUS:
                if (!(context instanceof SettingsActivity)) {
                    context.startActivity(IntentGenerator.getSettingsSubsection(context, SettingsSubsection.CONTACT_US, false));
                }
                break;
            case HELP:
                if (!(context instanceof SettingsActivity)) {
                    context.startActivity(IntentGenerator.getSettingsSubsection(context, SettingsSubsection.HELP, false));
                }
                break;
            case WATCHHISTORY:
                if (!(context instanceof SettingsActivity)) {
                    context.startActivity(IntentGenerator.getSettingsSubsection(context, SettingsSubsection.WATCH_HISTORY, false));
                }
                break;

        }
    }

    @Override
    public NavigationId getId() {
        // Returns the parsed or given section, which is null after a failed JSON match.
        return section;
    }

    enum NativeNavigationItemSection {
        HOME, ALLMOVIES, SCHEDULE, SETTINGS, CONTACTUS, WATCHHISTORY, HELP, AUTHENTICATION;

        /**
         * Gives the exact strings expected in the JSON section field; the log and null after the
         * switch are reached only if a constant has no case.
         */
        public String formattedName() {
            switch (this) {
                case HOME:
                    return "HOME";
                case ALLMOVIES:
                    return "ALLMOVIES";
                case SCHEDULE:
                    return "SCHEDULE";
                case SETTINGS:
                    return "SETTINGS";
                case CONTACTUS:
                    return "CONTACTUS";
                case WATCHHISTORY:
                    return "WATCHHISTORY";
                case HELP:
                    return "HELP";
                case AUTHENTICATION:
                    return "AUTHENTICATION";
            }

            LogUtils.LOGE(TAG, "No formatted name found for NativeNavigationItemSection");
            return null;
        }
    }
}
