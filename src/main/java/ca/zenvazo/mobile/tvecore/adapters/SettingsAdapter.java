/*
 * Builds the list of settings sections for a menu and, on tablets, keeps the last clicked
 * section's row highlighted. The constructor chooses which sections appear: it drops the menu
 * entry and, when authentication is disabled, account and watch history. getView stores a weak
 * reference to each row in a vector slot indexed by section ordinal. setCurrentHighlight and
 * revertHighlights use those slots to change row backgrounds. getFragment records the chosen
 * section, moves the highlight and returns a new fragment for it.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsAboutFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsAccountFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsAppSettingsFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsContactUsFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsHelpFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsMenuFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsVersionFragment;
import ca.zenvazo.mobile.tvecore.fragments.settings.SettingsWatchHistoryFragment;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Settings adapter
 */
public class SettingsAdapter extends BaseAdapter {

    private static final String TAG = LogUtils.makeLogTag(SettingsAdapter.class);

    /**
     * The context which contains this adapter
     */
    private Context mContext;
    /**
     * Possible section which can be shown by this adapter
     */
    private ArrayList<SettingsSubsection> mPossibleSections;
    /**
     * List of weak references to the views created by this adapter
     */
    private Vector<WeakReference<View>> mViews;
    /**
     * Which section was last clicked
     */
    private SettingsSubsection mLastClickedSubsection;

    /**
     * Settings adapter constructor
     *
     * @param context context
     */
    public SettingsAdapter(Context context) {
        mContext = context;
        mViews = new Vector<>();
        // Slots start out null and are filled by getView. A slot can also hold a reference whose
        // row has already been collected.
        mViews.setSize(SettingsSubsection.values().length-1); //minus one for the Menu item

        //Set last clicked for tablets
        if (Constants.brand.getAuthenticationEnabled()) {
            // Gives tablets a default selection before any click: account when authentication is
            // on, app settings otherwise.
            mLastClickedSubsection = SettingsSubsection.ACCOUNT;
        } else {
            mLastClickedSubsection = SettingsSubsection.APP_SETTINGS;
        }

        //Initialize possible sections. Account and Watch History are not available if authentication is disabled.
        mPossibleSections = new ArrayList<SettingsSubsection>(SettingsSubsection.values().length - 1 - (Constants.brand.getAuthenticationEnabled() ? 0 : 2));
        // The capacity above equals the number of sections added here: all values minus MENU, and
        // minus ACCOUNT and WATCH_HISTORY when authentication is off. Sections keep the enum
        // declaration order, which becomes the row order.
        for (SettingsSubsection s : SettingsSubsection.values()) {

            switch (s) {
            case MENU:
                break;
            case ACCOUNT:
            case WATCH_HISTORY:
                if (Constants.brand.getAuthenticationEnabled()) {
                    mPossibleSections.add(s);
                }
                break;
            default:
                mPossibleSections.add(s);
                break;
            }

        }
    }

    /**
     * Get settings fragment from a Subsection
     *
     * @param subsection Subsection
     * @return SettingsFragment mSettingsFragment
     */
    public SettingsFragment getFragment(SettingsSubsection subsection) {

        // Must be set before setCurrentHighlight, which reads it to clear the previous row.
        mLastClickedSubsection = subsection;
        setCurrentHighlight(mContext, mLastClickedSubsection);
        return getStaticFragment(subsection);
    }

    /**
     * Creates a new fragment on every call; unmatched values fall back to the menu fragment.
     */
    public static SettingsFragment getStaticFragment(SettingsSubsection subsection) {

        SettingsFragment mSettingsFragment;

        switch(subsection) {
        case MENU:
            mSettingsFragment = new SettingsMenuFragment();
            break;
        case ACCOUNT:
            mSettingsFragment = new SettingsAccountFragment();
            break;
        case WATCH_HISTORY:
            mSettingsFragment = new SettingsWatchHistoryFragment();
            break;
        case APP_SETTINGS:
            mSettingsFragment = new SettingsAppSettingsFragment();
            break;
        case ABOUT:
            mSettingsFragment = new SettingsAboutFragment();
            break;
        case CONTACT_US:
            mSettingsFragment = new SettingsContactUsFragment();
            break;
        case HELP:
            mSettingsFragment = new SettingsHelpFragment();
            break;
        case VERSION:
            mSettingsFragment = new SettingsVersionFragment();
            break;
        default:
            //main settings menu fragment
            mSettingsFragment = new SettingsMenuFragment();
            break;
        }

        return mSettingsFragment;
    }

    @Override
    public int getCount() {
        return mPossibleSections.size();
    }

    @Override
    public SettingsSubsection getItem(int position) {

        return mPossibleSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are the only ids, so an id can stand for a different section depending on
        // whether authentication is enabled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Read outside the try block, so a bad position throws rather than being logged.
        SettingsSubsection menuItem = getItem(position);

        try {
            if(v == null) {

                LayoutInflater vi;
                vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.settings_row, parent, false);
            }

            if (v != null) {
                // Label text comes from the section's formattedName for this adapter's context.
                TextView textView = (TextView)v.findViewById(com.urbanairship.R.id.text);
                textView.setText(menuItem.formattedName(mContext));
                // The slot at the ordinal is replaced, so each section keeps exactly one entry.
                if (menuItem.ordinal() >= mViews.size()) {
                    // setSize pads with null slots up to the needed ordinal.
                    mViews.setSize(menuItem.ordinal() + 1);
                }
                mViews.set(menuItem.ordinal(), new WeakReference<View>(v));
                // Highlighting at bind time restores the selection for rows that are created or
                // rebound after the click.
                if (mLastClickedSubsection.equals(menuItem) && HelperMethods.getDeviceForm(mContext) == DeviceForm.Tablet) {
                    highlightView(v);
                }
                return v;
            }

        } catch(NullPointerException e) {
            // A missing text view is logged here, and the row comes back null.
            LogUtils.LOGE(TAG, "Failed to generate settings adapter view: " + e.getMessage());
        }

        return null;
    }

    /**
     * Set the currently highlighted section
     *
     * @param context required variable for isTablet
     * @param section section to highlight
     */
    public void setCurrentHighlight(Context context, SettingsSubsection section) {

        // Phones never show highlights, so nothing is recorded here; mLastClickedSubsection keeps
        // whatever the caller set.
        if (HelperMethods.getDeviceForm(context) != DeviceForm.Tablet)
            return;

        // Clears every live row first, so at most one row stays highlighted.
        revertHighlights();
        // When the section has no slot yet, it is only recorded; getView highlights its row once
        // the row is created.
        if (mViews.size() - 1 < section.ordinal()) {
            mLastClickedSubsection = section;
            return;
        }
        if (!mViews.isEmpty() && mViews.elementAt(mLastClickedSubsection.ordinal()) != null && mViews.elementAt(mLastClickedSubsection.ordinal()).get() != null) {
            mViews.elementAt(mLastClickedSubsection.ordinal()).get().findViewById(R.id.row_layout).setBackgroundResource(android.R.color.transparent);
        }

        // If the row was never created or has been collected, the highlight waits for getView,
        // which compares against mLastClickedSubsection.
        if (mViews.elementAt(section.ordinal()) != null && mViews.elementAt(section.ordinal()).get() != null) {
            highlightView(mViews.elementAt(section.ordinal()).get());
            mLastClickedSubsection = section;
        }
    }

    /**
     * Higlights the desired view
     *
     * @param v view to highlight
     */
    private void highlightView(View v) {
        v.findViewById(R.id.row_layout).setBackgroundResource(R.color.settings_background);
    }

    /**
     * Revert all highlights
     */
    private void revertHighlights() {

        // Null slots and rows that have already been collected are skipped.
        for (WeakReference<View> v : mViews) {
            if (null == v) {
                continue;
            }
            View row = v.get();
            if (null == row)
                continue;
            row.findViewById(R.id.row_layout).setBackgroundResource(android.R.color.transparent);
        }
    }
}
