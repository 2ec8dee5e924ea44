package ca.zenvazo.mobile.tvecore.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ca.zenvazo.mobile.tvecore.adapters.NavigationDrawerAdapter;
import ca.zenvazo.mobile.tvecore.helpers.PlusIntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.spacego.R;

public class NavigationDrawerFragment extends Fragment implements AuthenticationListener {
    // Remember the position of the selected item.
    private static final String STATE_SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";

    /**
     * Static, so the selection is shared by every instance and survives this fragment being
     * recreated.
     */
    private static int mCurrentSelectedPosition = 0;

    // Sharedpreferences tag to remember if the drawer has been seen/displayed
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks mCallbacks;

    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so a user with no stored flag counts as not having learned the
        // drawer.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // A saved position replaces the shared static value with the one from this instance's
            // saved state.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is null before onCreateView and after onDestroyView, so both checks are needed.
        if (mDrawerListView != null && mDrawerListView.getAdapter() != null) {
            ((NavigationDrawerAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.navigation_drawer_main, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.nav_listview);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        NavigationDrawerAdapter navAdapter = new NavigationDrawerAdapter(getActivity());
        mDrawerListView.setAdapter(navAdapter);
        // Restores the highlight from the remembered position, which is 0 on a first launch.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        // Hide plus promo
        View containerView = rootView.findViewById(R.id.plus_container);
        containerView.setVisibility(View.GONE);

        View plusButton = rootView.findViewById(R.id.btn_plus_watch_now);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent =  PlusIntentGenerator.getDeepLink(NavigationDrawerFragment.this.getActivity());
                startActivity(mIntent);
            }
        });

        // Registers for login and logout only, so the drawer items refresh when the session
        // changes. It is removed in onDestroyView so the session manager stops calling a dead
        // view.
        SessionManager.getInstance().addAuthenticationListener(this,
                new AuthenticationAction.FilterFactory()
                        .addFilter(AuthenticationAction.LOGIN)
                        .addFilter(AuthenticationAction.LOGOUT));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Make sure we unregister ourselves from any elements we've registered to
        SessionManager.getInstance().removeAuthenticationListener(this);
        // Views are cleared so the fragment does not hold them between onDestroyView and a later
        // onCreateView.
        mDrawerLayout = null;
        mDrawerListView = null;
        mFragmentContainerView = null;
    }

    public boolean isDrawerOpen() {
        boolean result = false;
        if (mDrawerLayout != null) {
            // Counts as open while the drawer is still partly visible during a slide, not only
            // when fully opened.
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView) || mDrawerLayout.isDrawerVisible(mFragmentContainerView)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Set up the drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!isAdded()) {
                    return;
                }

                // The user has opened the drawer, so move the have learned the drawer flag
                userLearnedDrawer();

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (!isAdded()) {
                    return;
                }

                // The user has used the drawer, so move the have learned the drawer flag
                userLearnedDrawer();

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Indicate that the user has opened the drawer
             */
            private void userLearnedDrawer() {
                // Writes the preference only once, on the first open or close.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply() saves the flag asynchronously, so the UI thread does not block on
                    // disk.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
            }
        });

        // The drawer is not opened automatically for users who haven't 'learned' it yet.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
        }
    }

    private void selectItem(int mPosition) {
        mCurrentSelectedPosition = mPosition;
        // Closes the drawer before reporting the choice, and does nothing until setUp has run.
        closeDrawer();
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        }
        // The callback is null after onDetach, so selections made then are not reported.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement NavigationDrawerCallbacks, or attaching fails at
            // once with a clear message.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null) {
            // The result is not used, so this call has no effect on the menu.
            isDrawerOpen();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onAuthenticationUpdated(AuthenticationAction resultAction) {
        // Force an update to our list after the Authentication has been updated
        if (getActivity() != null) {
            // Authentication updates may arrive on a background thread, while the adapter must be
            // notified on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((NavigationDrawerAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout!=null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
