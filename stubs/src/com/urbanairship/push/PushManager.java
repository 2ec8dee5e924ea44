// Stand-in for Urban Airship's PushManager (com.urbanairship.push): keeps the push settings it is given.
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {

    private boolean pushEnabled;
    private boolean userNotificationsEnabled;
    private DefaultNotificationFactory notificationFactory;

    public void setPushEnabled(boolean enabled) {
        // The flag is only stored here, whereas the real manager also updates the channel
        // registration.
        pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    public DefaultNotificationFactory getNotificationFactory() {
        return notificationFactory;
    }
}
