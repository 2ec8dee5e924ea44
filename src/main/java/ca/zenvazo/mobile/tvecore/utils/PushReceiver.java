package ca.zenvazo.mobile.tvecore.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ca.zenvazo.mobile.tvecore.activities.IntentActivity;
import ca.zenvazo.mobile.tvecore.activities.SplashActivity;
import ca.zenvazo.spacego.R;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;

/**
 * Handles incoming push messages.
 *
 */
public class PushReceiver extends AirshipReceiver
{
    private static final String TAG = LogUtils.makeLogTag(PushReceiver.class);


    /**
     * Called when a channel is created.
     *
     * @param context An application context.
     * @param channelId The channel ID.
     */
    @Override
    protected final void onChannelCreated(Context context, String channelId)
    {
        LOGD(TAG, "onChannelCreated: " + channelId);

        LOGD(TAG, "No action taken for onChannelCreated");
    }

    /**
     * Called when a channel is updated.
     *
     * @param context An application context.
     * @param channelId The channel ID.
     */
    @Override
    protected final void onChannelUpdated(Context context, String channelId)
    {
        LOGD(TAG, "onChannelUpdated: " + channelId);

        LOGD(TAG, "No action taken for onChannelUpdated");
    }

    /**
     * Called when a channel fails to register.
     *
     * @param context An application context.
     */
    @Override
    protected final void onChannelRegistrationFailed(Context context)
    {
        LOGD(TAG, "onChannelRegistrationFailed");
        LOGD(TAG, "No action taken for onChannelRegistrationFailed");
    }

    /**
     * Called when a push message is received.
     *
     * @param context An application context.
     * @param message The incoming push message.
     */
    @Override
    protected final void onPushReceived(Context context, PushMessage message, boolean notificationPosted)
    {
        // This only logs. The notificationPosted flag is not used.
        LOGD(TAG, "onPushReceived: " + message.getAlert());
        logExtras(message.getPushBundle());

        LOGD(TAG, "No action taken for onPushReceived");
    }

    /**
     * Called when a push message is received and a notification was posted, or was attempted to be posted but suppressed.
     *
     * @param context An application context.
     * @param notificationInfo An NotificationInfo containing info about the notification.
     */
    @Override
    protected final void onNotificationPosted(Context context, NotificationInfo notificationInfo)
    {
        // The log labels say "background push", but this is the notification-posted callback.
        LOGD(TAG, "onBackgroundPushReceived: " + notificationInfo.getMessage().getAlert());
        logExtras(notificationInfo.getMessage().getPushBundle());

        LOGD(TAG, "No action taken for onBackgroundPushReceived");
    }

    /**
     * Called when a notification is opened.
     *
     * @param context An application context.
     * @param info An NotificationInfo containing info about the notification.
     * @return <code>true</code> if the result is being handled, otherwise <code>false</code>.
     */
    @Override
    protected final boolean onNotificationOpened(Context context, NotificationInfo info)
    {
        LOGD(TAG, "onNotificationOpened: " + info.getMessage().getAlert());
        Bundle extras = info.getMessage().getPushBundle();
        logExtras(extras);

        // This reads the type with getString, which returns null when the key is absent or is not
        // a string.
        String type = extras.getString("type");

        // A notification counts as a deeplink if it has a "uri" extra or its type equals the JSON
        // delivery type resource. Everything else just opens the app. The extras bundle is assumed
        // to be non-null.
        if(extras.containsKey("uri") || (extras.containsKey("type") && type != null && type.equals(context.getString(R.string.intent_type_push_as_json_delivery))))
        {
            LOGD(TAG, "Push appears to be a deeplink. Forwarding to Intent Activity.");
            IntentActivity.fromPushNotification(context, extras);
        }
        else
        {
            LOGD(TAG, "Push appears to be a regular notification. Launching app.");
            launchApp(context);
        }

        // Always returns true, so Airship is told the open was handled here and performs no launch
        // action of its own.
        return true;
    }

    /**
     * Called when a notification action button is pressed.
     *
     * @param context An application context.
     * @param info An NotificationInfo containing info about the notification.
     * @param actionButtonInfo Info about the pressed notification action button.
     * @return <code>true</code> if the result is being handled, otherwise <code>false</code>.
     */
    @Override
    protected final boolean onNotificationOpened(Context context, NotificationInfo info, ActionButtonInfo actionButtonInfo)
    {
        LOGD(TAG, "onNotificationActionOpened: " + info.getMessage().getAlert());
        logExtras(info.getMessage().getPushBundle());

        LOGD(TAG, "Consuming onNotificationActionOpened");
        // Action button taps are consumed without any navigation.
        return true;
    }


    private void launchApp(Context context)
    {
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a receiver
        // context rather than from an Activity.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);

        launchIntent.setClass(context, SplashActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    private void logExtras(Bundle extras)
    {
        if (extras != null)
        {
            for(String key : extras.keySet())
            {
                Object value = extras.get(key);
                // Null values are printed as "null" so a single missing extra does not abort
                // logging.
                LOGD(TAG, "Push Notification Extra: [" + key + " : " + (value != null ? value.toString() : "null") + "]");
            }
        }
    }
}
