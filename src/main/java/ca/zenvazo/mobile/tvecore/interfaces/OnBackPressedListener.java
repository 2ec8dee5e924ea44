/*
 * Same boolean back-press signature as OnBackOverrride, declared as a separate listener type.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
