/*
 * Urban Airship notification factory that applies the app's default brand color, the notification
 * small icon and the launcher large icon to the notifications it builds.
 */
package ca.zenvazo.mobile.tvecore.data;

import android.content.Context;

import ca.zenvazo.spacego.R;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class ZenvaZoPushNotificationFactory extends DefaultNotificationFactory {

    public ZenvaZoPushNotificationFactory(Context context) {
        super(context);
        setColor(context.getResources().getColor(R.color.default_brand_color));
        setSmallIconId(R.drawable.ic_notification);
        setLargeIcon(R.drawable.ic_launcher);
    }
}
