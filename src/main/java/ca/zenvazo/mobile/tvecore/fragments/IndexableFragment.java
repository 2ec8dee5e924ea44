package ca.zenvazo.mobile.tvecore.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

/**
 * Base fragment for screens that can be registered on the search index system.
 * The method enableIndexing() dictates if this fragment should be indexed or not.
 */
public abstract class IndexableFragment extends Fragment  {

    private static final String TAG = LogUtils.makeLogTag(IndexableFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return value is ignored here, in onDestroy and in sendIndexView, so overriding
        // enableIndexing only matters through these calls.
        enableIndexing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        enableIndexing();
    }

    /**
     * The url and title parameters are not used.
     */
    protected void sendIndexView(String mUrl, String mTitle) {
        enableIndexing();
    }

    /**
     * Controls whether indexing is enabled for this fragment.
     * @return true if this page's content may be indexed.
     */
    protected boolean enableIndexing() {
        return true;
    }
}
