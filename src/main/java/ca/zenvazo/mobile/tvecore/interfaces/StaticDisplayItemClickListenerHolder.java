/*
 * Exposes the DisplayItemClickListener a holder provides, so item views can fetch it from their
 * container.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

public interface StaticDisplayItemClickListenerHolder {
    DisplayItemClickListener getDisplayItemClickListener();
}
