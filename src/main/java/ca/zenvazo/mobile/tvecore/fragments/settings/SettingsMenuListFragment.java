/*
 * Shows the settings menu list and passes each tapped subsection to a click listener supplied by
 * its parent, which swaps the fragments. The parent calls setAdapter and setClickListener before
 * items are tapped. It may also set a command that runs on every resume. On phones it sets the
 * toolbar title to the menu name when its activity is created and on every resume; on tablets it
 * leaves the title alone.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import ca.zenvazo.mobile.tvecore.activities.SettingsActivity;
import ca.zenvazo.mobile.tvecore.adapters.SettingsAdapter;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.OnSettingsClickFragmentListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * Fragment for displaying Settings Main Menu
 * See also: {@link SettingsMenuFragment}, handles click and displaying of contained fragments
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsMenuListFragment extends ListFragment {

    protected static final String TAG = LogUtils.makeLogTag(SettingsMenuListFragment.class);

    private SettingsAdapter mAdapter;

    /**
     * Optional hooks that run at the end of onResume and onPause; while null, nothing runs.
     */
    private Command mOnResumeAction;
    private Command mOnPauseAction;

    private OnSettingsClickFragmentListener clickListener;

    public void setOnResumeAction(Command onResumeAction) {
        mOnResumeAction = onResumeAction;
    }

    public void setClickListener(OnSettingsClickFragmentListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Opens a subsection as if it had been tapped; the call is ignored when no listener is set
     * yet.
     */
    public void setSubsection(SettingsSubsection subsection){
        if(this.clickListener != null) this.clickListener.onClick(subsection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener, adapter and commands handed in by the parent so that this fragment
        // no longer holds them after it is destroyed.
        clickListener = null;
        mAdapter = null;
        mOnResumeAction = null;
        mOnPauseAction = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setAdapter(SettingsAdapter adapter) {
        // This can be called before the list view exists, because ListFragment keeps the adapter
        // and applies it when the list is created.
        this.mAdapter = adapter;
        setListAdapter(this.mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the list divider line
        ListView list = getListView();
        if (list != null) {
            list.setDivider(new ColorDrawable(getResources().getColor(R.color.settings_divider)));
            list.setDividerHeight((int) getResources().getDimension(R.dimen.menu_divider_height_px));
            list.setSelector(android.R.color.transparent);
        }

        restoreActionBar();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items are SettingsSubsection values; a null item is ignored.
        SettingsSubsection subsection = (SettingsSubsection) l.getAdapter().getItem(position);
        if (subsection != null) {
            clickListener.onClick(subsection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On phones this sets the menu title back when the user returns from a detail that had set
        // its own name, and then runs the resume command.
        restoreActionBar();

        if (mOnResumeAction != null) {
            mOnResumeAction.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mOnPauseAction != null) {
            mOnPauseAction.execute();
        }
    }

    protected void restoreActionBar() {
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity == null) {
            LogUtils.LOGE(TAG, "Could not restore action bar: activity is null!");
            return;
        }

        if (fragmentActivity instanceof SettingsActivity) {
            // On tablets the detail fragment's own restoreActionBar already sets the menu name.
            if (HelperMethods.getDeviceForm(fragmentActivity) != DeviceForm.Tablet) {
                // Only set the title if individual section is being displayed (not tablet)
                ((SettingsActivity) fragmentActivity).setToolbarText(SettingsSubsection.MENU.formattedName(fragmentActivity));
            }
        } else {
            LogUtils.LOGE(TAG, "Failed to set Action Bar title, this fragment is not contained within the Settings Activity");
        }
    }
}
