/*
 * Declares no methods, so implementing it only marks a type with this interface.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

public interface FavoritesChangedListener {


}
