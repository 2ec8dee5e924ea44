package ca.zenvazo.mobile.tvecore.interfaces;

import ca.zenvazo.mobile.tvecore.data.Network;

/**
 * listener for when a network is selected
 */
public interface NetworkChangedListener {
    /**
     * Receives the network that became selected.
     */
    void onNetworkChanged(Network network);
}
