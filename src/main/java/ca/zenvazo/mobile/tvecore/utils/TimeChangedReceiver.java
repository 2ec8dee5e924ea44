package ca.zenvazo.mobile.tvecore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;

/**
 *  BroadcastReceiver that listens for device time changes and updates time/schedule data
 */

public class TimeChangedReceiver extends BroadcastReceiver
{
    /**
     * The server time request goes through NetworkRequestManager, so init must have run before a
     * time change broadcast arrives.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Update server time
        NetworkRequestManager.addRequests(NetworkRequestBuilder.getServerTimeRequest(null, null));

        // Clear cached channel schedule data
        ScheduleManager.getInstance().clearCache();
    }
}
