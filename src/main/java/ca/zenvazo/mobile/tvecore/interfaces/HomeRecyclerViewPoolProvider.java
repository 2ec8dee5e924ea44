/*
 * Supplies a RecyclerView view pool for each home list kind named by HomeRecyclerTypes, so lists
 * of one kind can share recycled views.
 */
package ca.zenvazo.mobile.tvecore.interfaces;

import android.support.v7.widget.RecyclerView;

public interface HomeRecyclerViewPoolProvider {

    enum HomeRecyclerTypes {
        CONTENT, MEDIA, DAILY_SCHEDULE;
        public final static int length = HomeRecyclerTypes.values().length;
    }

    RecyclerView.RecycledViewPool provideRecyclerViewPool(HomeRecyclerTypes recyclerViewType);
}
