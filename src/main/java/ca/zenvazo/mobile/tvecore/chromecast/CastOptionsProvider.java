package ca.zenvazo.mobile.tvecore.chromecast;

import android.content.Context;

import ca.zenvazo.lib.vidi.player.cast.view.ExpandedControlsActivity;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Provider for the cast options class to be used when the app is running
 */
public class CastOptionsProvider implements OptionsProvider
{
    /**
     * Get cast options
     *
     * @param context the app context
     * @return cast options
     */
    @Override
    public CastOptions getCastOptions(Context context)
    {
        // The compact view index array must refer to positions inside this list, so it has to stay
        // in step with createButtonActions.
        List<String> buttonActions = createButtonActions();
        // indices 1 and 3 are the actions shown in the compact notification view
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, new int[] {1, 3})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // Reconnection is enabled, and relaunchIfRunning is false so a receiver already running is
        // joined rather than restarted.
        return new CastOptions.Builder()
                .setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .setLaunchOptions(new LaunchOptions.Builder().setRelaunchIfRunning(false).build()).build();
    }

    /**
     * Get cast additional session providers
     *
     * @param context the app context
     * @return null, as there are no additional session providers
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        // Returning null means the framework registers only the default cast session provider.
        return null;
    }

    /**
     * Creates the buttons that should show on the notification
     *
     * @return the buttons
     */
    private List<String> createButtonActions()
    {
        // Order matters: the compact notification indices 1 and 3 in getCastOptions select toggle
        // playback and stop casting, so reordering or removing entries here changes or breaks that
        // selection.
        return Arrays.asList(MediaIntentReceiver.ACTION_REWIND, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_FORWARD, MediaIntentReceiver.ACTION_STOP_CASTING);
    }
}
