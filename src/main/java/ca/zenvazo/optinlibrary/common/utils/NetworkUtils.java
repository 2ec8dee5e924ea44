/*
 * Tells callers whether the device currently has a connected network, judged from the connectivity
 * service's active network.
 */
package ca.zenvazo.optinlibrary.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

  /**
   * True when the active network is connected; needs ACCESS_NETWORK_STATE.
   */
  public static boolean haveNetworkConnection(final Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    // With no active network the info is null, which reads as not connected instead of throwing.
    return networkInfo != null && networkInfo.isConnected();
  }
}
