// Stand-in for Urban Airship's DefaultNotificationFactory (com.urbanairship.push.notifications): keeps its look.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

    private int color;
    private int smallIconId;
    private int largeIcon;

    /**
     * The context is ignored in this stub, while Urban Airship's factory keeps it to build its
     * notifications.
     */
    public DefaultNotificationFactory(Context context) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }
}
