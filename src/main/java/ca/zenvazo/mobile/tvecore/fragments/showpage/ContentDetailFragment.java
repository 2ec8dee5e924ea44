/*
 * Shows the detail page for one Content item, looked up by id in ContentManager during onCreate,
 * with an episodic or standalone layout chosen from the content itself. onCreateView fills that
 * layout and loads a 16:9 thumbnail that prepares playback when tapped. It also sets the play icon
 * to locked or unlocked, loads a medium-rectangle ad when the layout has a slot, and registers for
 * login and logout events. onAuthenticationUpdated redraws the play icon after those events, and
 * onDestroyView unregisters and releases the thumbnail and ad. If the content is not cached yet,
 * onCreate fetches it and rebuilds the view once it arrives.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.fragments.IndexableFragment;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

public class ContentDetailFragment  extends IndexableFragment implements AuthenticationListener {
    public static final String TAG = makeLogTag(ContentDetailFragment.class);

    private PublisherAdView mAdView;
    private Content mContent;
    private String mPageName;
    private ImageView mThumbImage;
    /**
     * Only takes effect on tablets; both layout builders ignore it on other device forms.
     */
    private boolean mFullTabletLayout = false;


    /**
     * The id, page name and layout flag go into the arguments Bundle so they are restored when the
     * fragment is recreated; onCreate reads them back under the same keys.
     */
    public static Fragment newInstance(Long contentId, String pageName, boolean isFullTabletLayout) {
        Fragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        args.putLong("CONTENT", contentId);
        args.putString("PAGENAME", pageName);
        args.putBoolean("TABLET_LAYOUT", isFullTabletLayout);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Resolved from the cache again on every creation; a null result means the item is not
        // loaded yet and triggers the fetch below.
        mContent = ContentManager.getInstance().getContent(getArguments().getLong("CONTENT"));
        mPageName = getArguments().getString("PAGENAME");
        mFullTabletLayout = getArguments().getBoolean("TABLET_LAYOUT");

        if (mContent == null) {
            LOGE(TAG, "Content is null (this should not have happened: attempting to fetch!");
            // onCreateView saw null and returned no view, so the fetched Content is rendered by
            // detaching and attaching this fragment, which builds its view again. No error
            // listener is passed, so a failed request leaves mContent null and the page empty.
            NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentRequest(getArguments().getLong("CONTENT"), new Response.Listener<Content>() {
                @Override
                public void onResponse(Content response) {
                    mContent = response;
                    // The index view needs the content and show names, so for a fetched item it is
                    // sent only here, once the response is known.
                    sendIndexView(response.getName(), response.getMediaFromContent().getName());
                    // isAdded skips responses that arrive after the fragment left its activity,
                    // and getView() == null confirms that onCreateView gave up.
                    // commitAllowingStateLoss lets the rebuild go through even after the activity
                    // has saved its state.
                    if (isAdded() && getView() == null) {
                        getFragmentManager().beginTransaction().detach(ContentDetailFragment.this)
                                .attach(ContentDetailFragment.this).commitAllowingStateLoss();
                    }
                }
            }, null));
        } else {
            sendIndexView(mContent.getName(), mContent.getMediaFromContent().getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // Sends a missing item to the catch below, which returns no view; the fetch started in
            // onCreate rebuilds the view later.
            if (mContent == null) throw new Exception("Content was null");

            View rootView = null;

            if(mContent.isEpisodic()) {
                rootView = createEpisodicLayout(inflater, container, savedInstanceState);
            } else {
                rootView = createContentLayout(inflater, container, savedInstanceState);
            }

            mThumbImage = (ImageView) rootView.findViewById(R.id.episode_thumbnail);
            // Full screen width on phones and half on tablets; for example, a 1080 px screen gives
            // 1080 on a phone and 540 on a tablet.
            int width = HelperMethods.getScreenWidth(inflater.getContext()) / (HelperMethods.getDeviceForm(inflater.getContext()) == DeviceForm.Tablet ? 2 : 1);
            // 0.5625 is 9/16, so the frame is 16:9; a width of 1080 gives 607.5, which is
            // truncated to 607.
            int height = (int)(width * 0.5625);
            // The size is set in code only on API 17 and below; newer versions keep the size from
            // the layout, while the computed height is still used to choose the image URL.
            if (Build.VERSION.SDK_INT <= 17) {
                ViewGroup.LayoutParams params = mThumbImage.getLayoutParams();
                params.height = height;
                params.width = width;
                mThumbImage.setLayoutParams(params);
            }
            MyGlide.loadWithPlaceholder(inflater.getContext(), mContent.getImageUrl("thumbnail", height), mThumbImage);
            mThumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getActivity is null if the tap arrives after the fragment is detached, so
                    // playback preparation is skipped then.
                    if (getActivity() != null) {
                        VideoInfoSyncManager.prepareContent(getActivity(), mContent.getId(), mPageName);
                    }
                }
            });


            View play_arrow = rootView.findViewById(R.id.play_arrow);
            // Not every layout has a play arrow. The icon shows whether AuthenticationManager lets
            // the current user watch this content.
            if (play_arrow != null) {
                if (AuthenticationManager.getInstance().isUserAllowedToWatch(mContent)) {
                    ((ImageView) play_arrow).setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.ic_play_button));
                } else {
                    ((ImageView) play_arrow).setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.ic_play_button_locked));
                }

            }

            // The ad tag comes from the DFP name of the parent media, looked up again by id; if
            // getMedia returns null, the next line throws and the outer catch returns no view.
            Media media = ContentManager.getInstance().getMedia(mContent.getMediaFromContent().getId());
            String dfp_name = media.getDFPName();

            // A final copy so the anonymous ad listener can reach the view.
            final View rootView2 = rootView;

            View adLayout = rootView.findViewById(R.id.layout_ad);

            // Only layouts that have an ad slot create and load an ad, so mAdView stays null
            // otherwise.
            if (adLayout != null) {
                final ViewGroup container2 = (ViewGroup)adLayout;
                mAdView = AdManager.getPublisherAdView(inflater.getContext(), Constants.brand.getAdTag(dfp_name), AdSize.MEDIUM_RECTANGLE, new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        try {
                            // On failure the whole ad container is made INVISIBLE, so it keeps its
                            // space. The try covers a layout without that container.
                            rootView2.findViewById(R.id.top_level_ad_container).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            LOGE(TAG, "Failed to hide ad after failing to load: " + e.getMessage());
                        }
                    }
                });
                AdManager.loadAd(mAdView, container2, null, false);
            }



            // Registered last, so any earlier failure leaves nothing to remove. Only LOGIN and
            // LOGOUT pass the filter, and onDestroyView removes the registration.
            SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationListener.AuthenticationAction.FilterFactory()
                    .addFilter(AuthenticationListener.AuthenticationAction.LOGIN)
                    .addFilter(AuthenticationListener.AuthenticationAction.LOGOUT));

            return rootView;
        } catch (Exception e) {
            // Any failure while building ends here, and the fragment shows no view.
            LOGE(TAG, "This fragment has been destroyed. Cannot load fragment ui: " + e.getMessage());
        }
        return null;

    }

    @Override
    public void onPause() {
        super.onPause();

        // mAdView is null when the layout had no ad slot or the view was already destroyed.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView, so a destroyed view gets no more
        // authentication callbacks.
        SessionManager.getInstance().removeAuthenticationListener(ContentDetailFragment.this);
        if (mThumbImage != null) {
            // Dropping the listener and references lets the old view hierarchy go while the
            // fragment instance itself lives on.
            mThumbImage.setOnClickListener(null);
        }

        mThumbImage = null;

        if (mAdView != null) {
            mAdView.destroy();
        }

        mAdView = null;

    }

    private View createEpisodicLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // The full-tablet layout needs both a tablet device and the caller's flag; on phones the
        // flag is ignored.
        final boolean full_tablet = HelperMethods.getDeviceForm(inflater.getContext()) == DeviceForm.Tablet ? mFullTabletLayout : false;

        if (full_tablet) {
            rootView = inflater.inflate(R.layout.fragment_content_detail_episodic_full_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_content_detail_episodic, container, false);
        }

        ((TextView) rootView.findViewById(R.id.episode_title)).setText(mContent.getName());
        ((TextView)rootView.findViewById(R.id.show_name)).setText(mContent.getMediaFromContent().getName());
        ((TextView) rootView.findViewById(R.id.episode_metadata)).setText(mContent.getMetadata());
        ((TextView) rootView.findViewById(R.id.episode_duration)).setText(Converters.getSecondsToDurationString(inflater.getContext(), mContent.getRuntimeInSeconds(), false));
        ((TextView) rootView.findViewById(R.id.episode_description)).setText(mContent.getDesc());

        return rootView;
    }

    private View createContentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        final boolean full_tablet = HelperMethods.getDeviceForm(inflater.getContext()) == DeviceForm.Tablet ? mFullTabletLayout : false;

        if (full_tablet) {
            rootView = inflater.inflate(R.layout.fragment_content_detail_full_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_content_detail, container, false);
        }

        String year = mContent.getPublishedYear();
        // A null or empty year hides the separator and leaves the year view as inflated.
        boolean noYear = year == null || year.isEmpty();
        if (noYear) {
            rootView.findViewById(R.id.year_genre_separator).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.year)).setText(mContent.getPublishedYear());
        }

        String genre = mContent.getGenresAsString();
        // An empty genre hides both the genre view and the separator.
        boolean noGenre = genre.isEmpty();
        if (noGenre) {
            rootView.findViewById(R.id.genre).setVisibility(View.GONE);
            rootView.findViewById(R.id.year_genre_separator).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.genre)).setText(genre);
        }

        // The whole row is hidden only when both are missing; for example, a year of 2015 with no
        // genre shows just the year, without a separator.
        if (noYear && noGenre) {
            rootView.findViewById(R.id.year_genre_container).setVisibility(View.GONE);
        }

        ((TextView)rootView.findViewById(R.id.episode_duration)).setText(Converters.getSecondsToDurationString(inflater.getContext(), mContent.getRuntimeInSeconds(), false));
        ((TextView)rootView.findViewById(R.id.episode_description)).setText(mContent.getDesc());
        return rootView;

    }


    /**
     * Reached only for LOGIN and LOGOUT, as filtered at registration. Activity, view and content
     * are captured first, and nothing happens if any of them is gone.
     */
    @Override
    public void onAuthenticationUpdated(final AuthenticationAction action) {
        final Activity activity = getActivity();
        final View rootView = getView();
        final Content localContent = mContent;

        if (activity == null || rootView == null || localContent == null) return;

        // runOnUiThread runs the redraw at once when already on the UI thread and queues it
        // otherwise, so the drawable is always set on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the lock check from onCreateView, because the result can change after a
                // login or logout.
                View play_arrow = rootView.findViewById(R.id.play_arrow);
                if (AuthenticationManager.getInstance().isUserAllowedToWatch(localContent)) {
                    ((ImageView) play_arrow).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_button));
                } else {
                    ((ImageView) play_arrow).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_button_locked));
                }
            }
        });
    }
}
