package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * Listener to detect when a fragment has been swiped into or out of
 */

public interface FragmentSelectedListener {
    /**
     * Called when this fragment is swiped into view; the deselected call follows when it leaves.
     */
    void onFragmentSelected();

    void onFragmentDeselected();
}
