package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * When binding to recyclerview, cells recycle, and many methods get called.
 * this interface provides an additional call when a binded item is completely out of the view
 */
public interface UnBindable {
    /**
     * Receives the adapter position of the item that left the view.
     */
    void unBind(int adapterPosition);

}
