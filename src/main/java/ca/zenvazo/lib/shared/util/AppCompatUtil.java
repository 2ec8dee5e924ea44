/*
 * Hides API-level differences: one method picks a set implementation by SDK version, the other
 * checks runtime permissions and treats every permission as granted below API 23.
 */
package ca.zenvazo.lib.shared.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.ArraySet;

import java.util.HashSet;
import java.util.Set;

/**
 * Common Utility class used for accessing new, or deprecated, SDK APIs.
 */
public class AppCompatUtil {

    @SuppressLint("NewApi")
    public static <T> Set<T> createSet() {
        // API 23 (M) and later get android.util.ArraySet, older versions HashSet; callers see only
        // the Set interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ArraySet<>();
        } else {
            return new HashSet<>();
        }
    }

    @SuppressLint("NewApi")
    public static boolean checkPermission(Context context, String... permissions) {
        // Below M, or with a null or empty list, this returns true without checking; otherwise
        // each permission must be granted to this process's pid and uid, and the first one that is
        // not returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length != 0) {
            for(String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
