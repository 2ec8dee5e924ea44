/*
 * Shows one featured item on the home page (image, title and subtitle) and keeps it current with a
 * refresh task scheduled on the UI thread. The task is scheduled in onResume and unscheduled in
 * onPause. Each run queues a network request: a non-null response fills the views, sends an
 * impression, marks the content valid and shows the container, while a null response or an error
 * hides it and marks it invalid. An "updateVisibility" local broadcast can hide the container at
 * any time but can show it only while the last response was valid. Tapping the container sends a
 * page view and prepares playback of the asset whose id is in the item's action value.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.activities.BaseActivity;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.HandlerHelper;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FeaturedSpaceFragment extends Fragment {

    private static final String TAG = "FeaturedSpaceFragment";
    private TextView titleTextView, subtitleTextView;
    private LinearLayout featuredSpaceContainerLinearLayout;
    private ImageView imageView;
    private Button watchButton;
    /**
     * Kept so that onPause unschedules the same Runnable instance that onResume scheduled; a new
     * one replaces it on each resume.
     */
    private Runnable scheduledTask;
    //Used to determine if the last featured space item received is valid or not
    private boolean validFeaturedSpaceContent;
    /**
     * Always shown and hidden together with the container, so no divider is left standing alone.
     */
    private View divider;

    // Handles the updateVisibility event broadcasts
    private BroadcastReceiver visibilityBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as false and hides the container; a true value
            // is ignored while the last response was invalid, so it cannot bring back content that
            // failed to load.
            boolean visibility = intent.getBooleanExtra("visibility", false);


            // If it is a valid content and visibility is true or visibility is false, set the visibility
            if ((validFeaturedSpaceContent && visibility) || !visibility) {
                setFeaturedSpaceVisibility(visibility);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.featured_space_item, container, false);

        imageView = ((ImageView) v.findViewById(R.id.imageView));
        titleTextView = ((TextView) v.findViewById(R.id.titleTextView));
        watchButton = ((Button) v.findViewById(R.id.watchButton));
        subtitleTextView = ((TextView) v.findViewById(R.id.subtitleTextView));
        featuredSpaceContainerLinearLayout = ((LinearLayout) v.findViewById(R.id.featuredSpaceContainerLinearLayout));
        divider = v.findViewById(R.id.divider);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshRunnableTask();

        // Listen to any updateVisibility event to update the featured space visibility
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(visibilityBroadcastReceiver,
                                 new IntentFilter("updateVisibility"));
    }

    @Override
    public void onPause() {
        // Stops further runs, but a request already queued can still answer; a response that
        // arrives after the fragment has detached finds getContext() null and takes the hide path.
        HandlerHelper.unscheduleOnUiThreadAtFixedRate(scheduledTask);

        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(visibilityBroadcastReceiver);

        super.onPause();
    }

    // Shows or hides the featured space together with its divider
    public void setFeaturedSpaceVisibility(boolean isVisible) {

        // GONE rather than INVISIBLE, so a hidden featured space takes no room in the layout.
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        featuredSpaceContainerLinearLayout.setVisibility(visibility);
        divider.setVisibility(visibility);
    }

    private void initImageView(FeaturedSpaceItem item) {

        // The image view is shown only for a non-empty image list, yet the URL it loads comes from
        // the tablet or phone getter, not from that list.
        imageView.setVisibility(item.getImageList() != null && !item.getImageList().isEmpty() ? View.VISIBLE : View.GONE);

        if (item.getImageList() != null && !item.getImageList().isEmpty()) {
            DeviceForm deviceForm = HelperMethods.getDeviceForm(getContext());
            // Only the Tablet form gets the tablet picture; every other device form gets the phone
            // picture.
            boolean tabletScreen = deviceForm == DeviceForm.Tablet;

            String pictureUrl = tabletScreen ? item.getTabletPictureUrl() : item.getPhonePictureUrl();
            MyGlide.loadWithPlaceholder(getContext(), pictureUrl, imageView);
        }
    }

    /**
     * Creates and initiates a new runnable task that will run in a specific intervals.
     */
    private void startRefreshRunnableTask() {
        // A fresh Runnable is built on each resume because the previous one was unscheduled in
        // onPause.
        this.scheduledTask = createNewRefreshRunnableTask();
        // Refresh every 15 minutes
        boolean scheduledResourceSuccesfully = HandlerHelper.scheduleOnUiThreadAtFixedRate(this.scheduledTask, 0L, 900000L);

        if (!scheduledResourceSuccesfully) {
            LogUtils.LOGW(TAG, "Failed to schedule refresh task.");

            // Hide the featured space fragment
            setFeaturedSpaceVisibility(false);
        }
    }

    private Runnable createNewRefreshRunnableTask() {
        return new Runnable() {
            @Override
            public void run() {

                // Every run queues its own request, so each refresh (15 minutes apart) gives one
                // response or one error.
                NetworkRequestManager.addRequests(NetworkRequestBuilder.getFeaturedSpaceItem(new Response.Listener<FeaturedSpaceItem>() {
                    @Override
                    @SuppressLint("ResourceAsColor")
                    public void onResponse(final FeaturedSpaceItem featuredSpaceItem) {

                        // A null context means the fragment is no longer attached, so the views
                        // are not filled; clearing the flag also stops later broadcasts from
                        // showing the container.
                        if (featuredSpaceItem == null || getContext() == null) {
                            validFeaturedSpaceContent = false;
                            setFeaturedSpaceVisibility(false);
                            return;
                        }

                        // Sent on every successful refresh, so the same item can be counted once
                        // every 15 minutes while the page stays open.
                        sentAnalyticImpression(featuredSpaceItem);
                        initImageView(featuredSpaceItem);
                        titleTextView.setText(featuredSpaceItem.getTitle());
                        subtitleTextView.setText(featuredSpaceItem.getSubtitle());

                        // Launch VOD player.
                        featuredSpaceContainerLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The host activity must be a BaseActivity or this cast fails.
                                BaseActivity currentActivity = (BaseActivity) getActivity();
                                AnalyticsParametersModel analyticsParametersModel = currentActivity.getAnalyticsModel();
                                // The page view is sent before the action is checked, so a tap is
                                // counted even when it starts no playback.
                                AnalyticsManager.getInstance(currentActivity.getApplication()).PageViewForFeaturedSpace(analyticsParametersModel);

                                // The click only starts playback when the action value is
                                // non-empty; the asset id is read from its "id" query parameter,
                                // and a missing or non-numeric id leaves the click without effect.
                                if (featuredSpaceItem.getActionModel() != null && !featuredSpaceItem.getActionModel().getValueAndroid().isEmpty()) {

                                    Uri uri = Uri.parse(featuredSpaceItem.getActionModel().getValueAndroid());
                                    long assetId;
                                    try {
                                        // For example, an action value whose query is id=1234
                                        // gives assetId 1234.
                                        assetId = Long.parseLong(uri.getQueryParameter("id"));
                                    } catch (NumberFormatException e) {
                                        LogUtils.LOGW(TAG, "Featured item action has no valid id.");
                                        return;
                                    }
                                    VideoInfoSyncManager.prepareMedia(getActivity(), assetId, "feature");
                                }
                            }
                        });

                        // The button is always hidden; taps on the container are the only way to
                        // start playback.
                        watchButton.setVisibility(View.GONE);
                        // The flag is set before the container is shown, so later
                        // "updateVisibility" broadcasts with true are honoured for this item.
                        validFeaturedSpaceContent = true;
                        setFeaturedSpaceVisibility(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        validFeaturedSpaceContent = false;
                        setFeaturedSpaceVisibility(false);
                    }
                }));
            }
        };
    }

    /**
     * Skips the impression silently when the fragment has no activity or the activity has no
     * analytics model.
     */
    private void sentAnalyticImpression(FeaturedSpaceItem featuredSpaceItem) {
        if (getActivity() != null) {
            AnalyticsParametersModel analyticsParametersModel = ((BaseActivity) getActivity()).getAnalyticsModel();
            if (analyticsParametersModel != null && featuredSpaceItem != null) {
                AnalyticsManager.getInstance(getActivity().getApplication()).Impression(analyticsParametersModel, featuredSpaceItem);
            }
        }
    }
}
