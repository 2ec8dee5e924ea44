/*
 * Receives the settings subsection chosen when a settings entry is clicked.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;

public interface OnSettingsClickFragmentListener {
    void onClick(SettingsSubsection subsection);
}
