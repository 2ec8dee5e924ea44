/*
 * Reads device identity data: the secure Android ID, whether the SIM is ready, and the line-1
 * phone number reduced to digits. getPhoneNumber checks the READ_PHONE_STATE grant against both
 * the device API level and the app's target SDK before asking TelephonyManager, and turns each
 * failure it catches into a null return rather than an exception.
 */
package ca.zenvazo.optinlibrary.common.utils;

import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGD;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGW;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceUtils {

  private static final String TAG = "ContentValues";

  /**
   * Each call queries the content resolver for Settings.Secure.ANDROID_ID; nothing is cached.
   */
  public static String getUniqueDeviceId(final Context context) {
    return Settings.Secure
        .getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
  }

  public static String getPhoneNumber(Application application) {
    LOGD(TAG,
        "getPhoneNumberFromDevice() called with: application = [" + application +
            "]");

    try {
      PackageManager pm = application.getPackageManager();
      String packageName = application.getPackageName();
      // The target SDK is read from this app's own package info; a NameNotFoundException is caught
      // below.
      int targetSdkVersion = pm.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion;
      int deviceOSVersion = Build.VERSION.SDK_INT;

      boolean havePermission =
          ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) ==
              PackageManager.PERMISSION_GRANTED;

      LOGW(TAG,
          "getPhoneNumberFromDevice:" +
              "\n\thavePermission = [" + havePermission + "]" +
              "\n\ttargetSdkVersion = [" + targetSdkVersion + "]" +
              "\n\tdeviceOSVersion = [" + deviceOSVersion + "]");

      // Runtime permissions apply only when both the device and the target SDK are 23 or newer
      if (!havePermission) {
        // For example, on an API 22 device an app targeting 26 skips this throw and still calls
        // getLine1Number, where a refusal shows up as a SecurityException caught below.
        if (deviceOSVersion >= 23 && targetSdkVersion >= 23) {
          throw new IllegalStateException("Cannot retrieve phone number from device.");
        }
      }

      TelephonyManager phoneMgr = (TelephonyManager) application
          .getSystemService(Context.TELEPHONY_SERVICE);
      // getLine1Number can return null when no number is available, which is treated as a failure.
      String phoneMgrPhone = phoneMgr.getLine1Number();

      if (phoneMgrPhone == null) {
        throw new NullPointerException("Phone number retrieved is null");
      }

      LOGW(TAG,
          "getPhoneNumberFromDevice: getLine1Number from TELEPHONY_SERVICE = [" + phoneMgrPhone +
              "]");

      // Strips every non-digit, so "+1 (555) 010-2000" becomes "15550102000"; input made only of
      // symbols becomes empty and is rejected next.
      String phoneNumber = phoneMgrPhone.replaceAll("[^\\d]", "");
      LOGW(TAG, "getPhoneNumberFromDevice: phoneNumber = [" + phoneNumber + "]");

      if (TextUtils.isEmpty(phoneNumber)) {
        throw new NullPointerException("Phone number is blank");
      }

      return phoneNumber;
    } catch (IllegalStateException | NullPointerException | SecurityException
        | PackageManager.NameNotFoundException e) {
      // Every exception thrown above ends here, and the method falls through to return null.
      LOGE(TAG, "getPhoneNumberFromDevice: " + e.getMessage(), e);
    }

    return null;
  }

  public static boolean isSimCardReady(Context context) {
    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // True only for SIM_STATE_READY; absent, locked or unknown states all give false.
    return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
  }
}
