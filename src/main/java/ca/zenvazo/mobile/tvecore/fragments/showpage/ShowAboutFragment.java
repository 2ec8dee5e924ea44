/*
 * Fills a show's About tab from the inherited mMedia: the hero image, the description and a
 * schedule row of air time, frequency and broadcast networks. Each missing piece is hidden along
 * with its separator. Ads load only once the tab has been seen, either in onCreateView if it
 * already was or in onFragmentSelected on a later selection. The medium-rectangle ad is created
 * only on tablets, while the presented-by ad is tried on every device. The ad view is paused,
 * resumed and destroyed along with the fragment.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.BroadcastNetwork;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;

public class ShowAboutFragment extends ShowPageFragment implements FragmentSelectedListener {
    private PublisherAdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(
                R.layout.fragment_show_about, container, false);
        // Any failure, such as a null mMedia, lands in the outer catch, and the partly filled view
        // is still returned.
        try {
            loadHeroImage(inflater.getContext(), (ImageView) rootView.findViewById(R.id.show_poster));

            TextView textView = ((TextView) rootView.findViewById(R.id.show_description));

            textView.setText(mMedia.getDesc());

            String time = mMedia.getUsualAirTime();

            if (time == null) {
                LOGW(TAG, "Media has no usual air time.");
                rootView.findViewById(R.id.show_schedule_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.show_schedule_time_tz).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator1).setVisibility(View.GONE);
            } else {
                try {
                    // Expects the first token to carry am or pm and the second a time zone. For
                    // example, "8pm ET" splits into "8pm" and "ET", which gives the hour "8" and
                    // the suffix " PM ET".
                    String[] tokens = time.split(" ");
                    String hour;
                    String meridiem;
                    // A first token without "am" is treated as PM; if it lacks "pm" as well,
                    // indexOf returns -1 and substring throws into the catch.
                    if (tokens[0].toLowerCase().contains("am")) {
                        // The index found within the first token also works on the whole string,
                        // because the first token is its prefix.
                        hour = time.toLowerCase().substring(0, tokens[0].toLowerCase().indexOf("am"));
                        meridiem = "AM";
                    } else {
                        hour = time.toLowerCase().substring(0, tokens[0].toLowerCase().indexOf("pm"));
                        meridiem = "PM";
                    }

                    textView = ((TextView) rootView.findViewById(R.id.show_schedule_time));
                    textView.setText(hour);
                    textView = ((TextView) rootView.findViewById(R.id.show_schedule_time_tz));
                    textView.setText(" " + meridiem + " " + tokens[1]);

                } catch (Exception e) {
                    // Shows the raw string unparsed and blanks the time-zone label; "8pm" alone
                    // ends up here because tokens[1] does not exist, and this overwrites the hour
                    // already set.
                    LOGE(TAG, "Could not parse usual airtime \"" + time + "\": " + e.getMessage());
                    textView = ((TextView) rootView.findViewById(R.id.show_schedule_time));
                    textView.setText(time);
                    textView = ((TextView) rootView.findViewById(R.id.show_schedule_time_tz));
                    textView.setText("");
                }
            }

            String frequency = mMedia.getFrequency();
            if (frequency == null) {
                LOGW(TAG, "Media has no frequency.");
                rootView.findViewById(R.id.show_schedule_frequency).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator2).setVisibility(View.GONE);
            } else {
                textView = ((TextView) rootView.findViewById(R.id.show_schedule_frequency));
                textView.setText(frequency);
            }

            if (!mMedia.hasBroadcastNetworks()) {
                LOGW(TAG, "Media has no broadcast networks.");
                rootView.findViewById(R.id.show_schedule_channel).setVisibility(View.GONE);
                // When frequency is shown, separator2 is the one to hide; otherwise separator2 is
                // already gone and separator1 is hidden instead.
                rootView.findViewById((frequency != null ? R.id.separator2 : R.id.separator1)).setVisibility(View.GONE);
                
            } else {
                List<BroadcastNetwork> networks = mMedia.getBroadcastNetworks();
                StringBuilder builder = new StringBuilder();

                // Each name is followed by ", ", and the substring below cuts the last two
                // characters, so "A" and "B" give "A, B".
                for (BroadcastNetwork network : networks) {
                    builder.append(network.getName());
                    builder.append(", ");
                }

                textView = ((TextView) rootView.findViewById(R.id.show_schedule_channel));
                textView.setText(builder.substring(0, builder.length() - 2));
            }

            // The metadata block is hidden only when all three pieces are missing.
            if (time == null && frequency == null && !mMedia.hasBroadcastNetworks()) {
                LOGW(TAG, "Media has no metadata to display.");
                rootView.findViewById(R.id.metadata_layout).setVisibility(View.GONE);
            }
            // On the first build the tab may not have been seen yet; in that case the ads wait for
            // onFragmentSelected.
            if (hasFragmentBeenSeen()) {
                loadAds(rootView);
            }

        } catch (Exception e) {
            LOGE(TAG, "This fragment has been destroyed. Cannot load data: " + e.getMessage());
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // mAdView is null on phones, before the ads load, and after onDestroyView.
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

        if (mAdView != null) {
            mAdView.destroy();
        }

        mAdView = null;
    }

    @Override
    public void onFragmentSelected() {
        View rootView = getView();
        // Ads load here only if the view exists and the tab has not been seen before. The check
        // runs before super.onFragmentSelected, and it keeps a view that already loaded its ads in
        // onCreateView from loading them again.
        if (rootView != null && !hasFragmentBeenSeen()) {
            loadAds(rootView);
        }
        super.onFragmentSelected();
    }

    @Override
    protected boolean enableIndexing() {
        return false;
    }


    private void loadAds(final View rootView) {
        final LayoutInflater inflater = LayoutInflater.from(rootView.getContext());

        // The rectangle ad is created only on tablets; on other devices mAdView stays null.
        if(HelperMethods.getDeviceForm(inflater.getContext()) == DeviceForm.Tablet) {
            // Falls back to the "home" ad tag when there is no media or the media has no DFP name.
            String dfp_name = mMedia != null ? (mMedia.getDFPName() != null ? mMedia.getDFPName() : "home"): "home";
            mAdView = AdManager.getPublisherAdView(inflater.getContext(), Constants.brand.getAdTag(dfp_name), AdSize.MEDIUM_RECTANGLE, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // Hides the ad container but keeps its space; the catch covers a layout
                        // that lacks the container.
                        rootView.findViewById(R.id.top_level_ad_container).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        LOGE(TAG, "Failed to hide ad after failing to load: " + e.getMessage());
                    }
                }
            });
            AdManager.loadAd(mAdView, (ViewGroup) rootView.findViewById(R.id.layout_ad), null, false);
        }
        // The presented-by ad is tried on every device form, and a failure there is only logged.
        try {

            loadPresentedByAd(inflater, (ViewGroup)rootView.findViewById(R.id.presented_by_ad_container));
        } catch (Exception e) {
            LOGE(TAG, "Could not load presented by ad: " + e.getMessage());
        }
    }
}
