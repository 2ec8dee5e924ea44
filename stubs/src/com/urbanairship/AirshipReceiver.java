// Stand-in for Urban Airship's AirshipReceiver (com.urbanairship): turns the push broadcasts into callbacks.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";

    /** Channel id (String); a CHANNEL_UPDATED broadcast without it means the registration failed. */
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    /** boolean: the channel was created rather than updated. */
    public static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.push.EXTRA_CHANNEL_CREATED";
    /** The push payload (Bundle). */
    public static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_BUNDLE";
    /** boolean: a notification was posted for the received push. */
    public static final String EXTRA_NOTIFICATION_POSTED = "com.urbanairship.push.EXTRA_NOTIFICATION_POSTED";
    /** Id (String) of the pressed action button, when the notification was opened through one. */
    public static final String EXTRA_ACTION_BUTTON_ID = "com.urbanairship.push.EXTRA_ACTION_BUTTON_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_BUNDLE);
        PushMessage message = new PushMessage(pushBundle != null ? pushBundle : new Bundle());

        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATED, false)) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
        } else if (ACTION_PUSH_RECEIVED.equals(action)) {
            boolean notificationPosted = intent.getBooleanExtra(EXTRA_NOTIFICATION_POSTED, false);
            onPushReceived(context, message, notificationPosted);
            if (notificationPosted) {
                onNotificationPosted(context, new NotificationInfo(message));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String buttonId = intent.getStringExtra(EXTRA_ACTION_BUTTON_ID);
            if (buttonId == null) {
                // The returned value is ignored here; the real receiver starts the app's launch
                // activity when this returns false.
                onNotificationOpened(context, new NotificationInfo(message));
            } else {
                onNotificationOpened(context, new NotificationInfo(message), new ActionButtonInfo(buttonId));
            }
        }
    }

    protected abstract void onChannelCreated(Context context, String channelId);

    protected abstract void onChannelUpdated(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, boolean notificationPosted);

    protected abstract void onNotificationPosted(Context context, NotificationInfo notificationInfo);

    protected abstract boolean onNotificationOpened(Context context, NotificationInfo notificationInfo);

    protected abstract boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                                    ActionButtonInfo actionButtonInfo);

    public static class NotificationInfo {

        private final PushMessage message;

        NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    public static class ActionButtonInfo {

        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
