/*
 * Base adapter that keeps axis items in two forms, the list last passed to setItems and the
 * subclass's sorted result from sortAxisItems, and serves counts, items and sublists from the
 * sorted one. The sorted list also feeds the index scrollbar: getAlphabetMap marks where each run
 * of leading characters begins, and a character tap is forwarded to whatever
 * RecyclerAdapterInterface is set, which does the scrolling. Until setItems runs the count reads
 * zero and isInitialized is false; onDestroy returns it to that state.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import ca.zenvazo.mobile.tvecore.controls.IndexableScrollbar;
import ca.zenvazo.mobile.tvecore.data.AxisItem;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.UnBindable;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisViewRecyclerAdapter<VH extends RecyclerView.ViewHolder, RT extends AxisItem> extends RecyclerView.Adapter<VH> implements IndexableScrollbar.AdapterInterface {

    protected final String TAG = LogUtils.makeLogTag(getClass());

    private Context mContext;
    private List<RT> mUnsortedAxisItems;
    private List<RT> mSortedAxisItems;
    private DisplayItemClickListener mDisplayItemClickListener;
    private String mLocalPageName;
    private String mLocalAdUnit;
    private boolean mEnableNetworkLogos;
    /**
     * Last map built by getAlphabetMap; when the sorted list is null, for example after onDestroy,
     * that call returns this earlier map instead of building a new one.
     */
    private List<Pair<Character, Integer>> mCharPosMap;
    private RecyclerAdapterInterface recyclerAdapterInterface;

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);

        // Holders that implement UnBindable get a chance to release their content when
        // RecyclerView recycles them, receiving their last adapter position.
        if (holder instanceof UnBindable) {
            ((UnBindable) holder).unBind(holder.getAdapterPosition());
        }
    }

    protected abstract List<RT> sortAxisItems(List<RT> currentAssets);

    public abstract void addLoadingFooter();

    public abstract void removeLoadingFooter();

    public abstract boolean hasFixedSize();

    public AxisViewRecyclerAdapter(Context context, DisplayItemClickListener displayItemClickListener, String localPageName, String localAdUnit, boolean enableNetworkLogos) {
        this.mContext = context;

        this.mDisplayItemClickListener = displayItemClickListener;
        this.mLocalAdUnit = localAdUnit;
        this.mLocalPageName = localPageName;
        this.mEnableNetworkLogos = enableNetworkLogos;
    }

    protected final Context getContext() {
        return mContext;
    }

    protected final boolean areNetworkLogosEnabled() {
        return mEnableNetworkLogos;
    }

    /**
     * Replaces the sorted list with the subclass's ordering of the given list and returns this for
     * chaining; observers are not notified here.
     */
    protected AxisViewRecyclerAdapter<VH, RT> setItems(List<RT> newItems) {
        mUnsortedAxisItems = newItems;
        mSortedAxisItems = sortAxisItems(mUnsortedAxisItems);
        return this;
    }

    /**
     * Appends to the sorted list as is, with no re-sort and no notification; setItems must have
     * run first or the sorted list is null.
     */
    protected void addMoreItems(List<RT> newItems) {
        mSortedAxisItems.addAll(newItems);

    }

    protected void notifySortingUpdated() {
        mSortedAxisItems = sortAxisItems(mUnsortedAxisItems);
        notifyDataSetChanged();
    }

    protected int getRawCount() {
        return mSortedAxisItems != null ? mSortedAxisItems.size() : 0;
    }

    /**
     * Positions at or past the end return null instead of throwing; a negative position is not
     * guarded and reaches List.get.
     */
    protected RT getRawItem(int rawPosition) {
        return rawPosition < getRawCount() ? mSortedAxisItems.get(rawPosition) : null;
    }

    /**
     * Copies up to subListSize items starting at subListStart and stops early at the end: with 5
     * items, start 3 and size 4 give items 3 and 4.
     */
    protected ArrayList<RT> getRawItems(int subListStart, int subListSize) {
        ArrayList<RT> subList = new ArrayList<RT>();
        int rawPosition;
        int i = 0;
        while (i < subListSize) {
            rawPosition = subListStart + i;
            if (rawPosition >= getRawCount()) {
                return subList;
            }

            subList.add(getRawItem(rawPosition));
            i++;
        }
        return subList;
    }

    public boolean isInitialized() {
        return mSortedAxisItems != null;
    }

    public void onDestroy() {
        mContext = null;
        mUnsortedAxisItems = null;
        mSortedAxisItems = null;
        mDisplayItemClickListener = null;
        mLocalPageName = null;
    }

    public void onResumeView() {
        // Base class doesn't have to do anything, but allow subclasses to override.
    }

    public void onPauseView() {
        // Base class doesn't have to do anything, but allow subclasses to override.
    }

    public void onDestroyView() {
        // Base class doesn't have to do anything, but allow subclasses to override.
    }

    public void onFavoritesUpdated() {
        // Base class doesn't have to do anything, but allow subclasses to override.
    }

    public void onAuthenticationUpdated() {
        // Base class doesn't have to do anything, but allow subclasses to override.
    }

    public int getNumColumns() {
        return 1;
    }

    public List<RT> getSortedAxisItems() {
        return mSortedAxisItems;
    }

    protected DisplayItemClickListener getDisplayItemClickListener() {
        return mDisplayItemClickListener;
    }

    protected String getLocalPageName() {
        return mLocalPageName;
    }

    public String getLocalAdUnit() {
        return mLocalAdUnit;
    }

    @Override
    public final List<Pair<Character, Integer>> getAlphabetMap() {
        // Records the index where each new run of representative characters starts, skipping null
        // items; with characters A, A, B, A the map is (A,0), (B,2), (A,3), so a letter appears
        // twice if the sort does not group it.
        if (mSortedAxisItems != null) {
            List<Pair<Character, Integer>> alphaMap = new ArrayList<Pair<Character, Integer>>();
            char currentChar = 0;
            int index = 0;
            while (index < mSortedAxisItems.size()) {
                AxisItem item = mSortedAxisItems.get(index);
                if (item != null) {
                    char firstChar = item.getCharacterRepresentative();
                    if (firstChar != currentChar) {
                        alphaMap.add(new Pair<Character, Integer>(firstChar, index));
                        currentChar = firstChar;
                    }
                }
                index++;
            }
            mCharPosMap = alphaMap;
        }
        return mCharPosMap;
    }

    @Override
    public void onCharacterTouch(char character, int itemPosition) {
        mSortedAxisItems.get(itemPosition);
        // The item position is passed on unchanged as the scroll target, so rows are taken to
        // match sorted items one to one; with no interface set the tap does nothing.
        int adapterPosition = itemPosition;
        if (recyclerAdapterInterface != null) {
            recyclerAdapterInterface.scrollViewTo(adapterPosition);
        }
    }

    public void setRecyclerAdapterInterface(RecyclerAdapterInterface recyclerAdapterInterface) {
        this.recyclerAdapterInterface = recyclerAdapterInterface;
    }

    public interface RecyclerAdapterInterface {
        void scrollViewTo(int itemPosition);
    }
}
