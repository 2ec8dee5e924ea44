/*
 * Builds the version screen: fixed app version text followed by a build description string
 * resource, a fixed video version string, a build time and a button that opens the app store. The
 * build time is the modification time of the classes.dex entry inside the installed APK. The APK
 * is found through the package manager's sourceDir, and the time is formatted with the default
 * locale's date format. If the package or the archive cannot be read, the build-time row is
 * hidden. As a SettingsFragment it also sets the toolbar title and reports a page view under the
 * Version subsection name.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.AppStore;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fragment for displaying settings version information
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class SettingsVersionFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_version, container, false);

        Context context = inflater.getContext();

        // Insert version string into TextView
        TextView versionView = (TextView) view.findViewById(R.id.app_version);
        // The fixed version text and the build description resource are joined with a newline, so
        // they show on two lines.
        versionView.setText("v3.0 vc4349\n" + getResources().getString(R.string.build_git_description));

        String videoVersion = "5.0.4";

        // Insert video version string into TextView
        TextView videoVersionView = (TextView) view.findViewById(R.id.video_version);
        videoVersionView.setText(videoVersion);

        try {
            // Flags of 0 ask only for the basic application info, which is enough to get the APK
            // path.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            ZipFile zf = new ZipFile(applicationInfo.sourceDir);
            // The entry's stored modification time in the archive serves as the build time shown
            // below.
            ZipEntry ze = zf.getEntry("classes.dex");
            TextView buildTimeView = (TextView) view.findViewById(R.id.build_time);

            // The result is the localized build-time label, a space and the time in the default
            // short date-and-time style.
            buildTimeView.setText((new StringBuilder()).append(getResources().getString(R.string.settings_build_time)).append(" ")
                    .append((SimpleDateFormat.getInstance()).format(new Date(ze.getTime())))
                    .toString()
            );

            zf.close();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(TAG, "Could not find package name: " + e.getMessage());
            // Either failure hides the build-time row rather than leaving it with no value.
            view.findViewById(R.id.build_time).setVisibility(View.GONE);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Could not open dex file: " + e.getMessage());
            view.findViewById(R.id.build_time).setVisibility(View.GONE);
        }

        Button rateButton = (Button) view.findViewById(R.id.rate_button);

        //Set the Click Listener for Rate Us Button.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is looked up when the button is clicked, so the current host is the
                // one used.
                AppStore.launchAppStore(getActivity());
            }
        });

        return view;
    }

    @Override
    protected String getSettingsPageName(Context context) {
        // Supplies the phone toolbar title and the subsection in the tracked page name, giving app
        // name:settings followed by the Version name.
        return SettingsSubsection.VERSION.formattedName(context);
    }
}
