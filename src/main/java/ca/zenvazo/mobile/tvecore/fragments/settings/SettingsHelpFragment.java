package ca.zenvazo.mobile.tvecore.fragments.settings;

/**
 * Fragment for displaying settings Help content
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsHelpFragment extends RemoteConfigSettingsHelpFragment {
}
