/*
 * Reports whether the device shows signs of root access, unless the app's manifest metadata turns
 * the check off. isRooted reads that flag, then runs three probes in order (system properties read
 * through getprop, known su binary paths, known busybox paths) and stops at the first one that
 * finds something. Each probe logs what it matched as a warning through one shared logger,
 * prefixed with the class name. The class has only static members and a private constructor, so it
 * is never instantiated.
 */
package ca.zenvazo.lib.shared.security;

import android.content.Context;
import android.os.Bundle;

import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.StringUtil;
import ca.zenvazo.lib.shared.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class RootDetection {

    public static final String LOG_MESSAGE_PREFIX = "[" + RootDetection.class.getSimpleName() + "]";
    private static final Logger LOGGER = Logger.getInstance("Security");

    private RootDetection() {}

    public static boolean isRooted(Context context) {
        Bundle metadata = ApplicationUtil.getMetadata(context);
        // A null metadata bundle also returns false, so a device counts as not rooted when
        // metadata cannot be read; when the bundle exists but lacks the key, the flag defaults to
        // true and the probes run.
        if (metadata == null || !metadata.getBoolean("ca.zenvazo.lib.shared.security.ROOT_DETECTION_ENABLED", true)) {
            return false;
        }
        // The || chain short-circuits, so the getprop process always runs first and the file
        // checks run only if it matched nothing.
        return hasDangerousProperties() || hasSuperUser() || hasBusyBox();
    }

    private static void logError(String error) {
        LOGGER.w(LOG_MESSAGE_PREFIX + error);
    }

    private static boolean hasSuperUser() {
        // One existing path is enough to report root, and the path that matched is logged.
        List<File> superUser = new ArrayList<>(Arrays.asList(
                new File("/system/app/Superuser.apk"),
                new File("/su"),
                new File("/data/local/su"),
                new File("/data/local/bin/su"),
                new File("/data/local/xbin/su"),
                new File("/sbin/su"),
                new File("/system/bin/su"),
                new File("/system/bin/.ext/su"),
                new File("/system/bin/failsafe/su"),
                new File("/system/sd/xbin/su"),
                new File("/system/usr/we-need-root/su"),
                new File("/system/xbin/su")));

        for (File file : superUser) {
            if (file.exists()) {
                logError(file.toString());
                return true;
            }
        }
        return false;
    }

    private static boolean hasBusyBox() {
        List<File> superUser = new ArrayList<>(Arrays.asList(
                new File("/system/xbin/busybox"),
                new File("/system/bin/busybox"),
                new File("/su/xbin/busybox"),
                new File("/su/bin/busybox")
        ));
        for (File file : superUser) {

            if (file.exists()) {
                logError(file.toString());
                return true;
            }
        }
        return false;
    }

    private static boolean hasDangerousProperties() {
        List<String> criticalProperties = new ArrayList<>(Arrays.asList(
                "[ro.build.type]: [userdebug]",
                "[ro.debuggable]: [1]",
                "[ro.secure]: [0]",
                "[ro.adb.secure]: [0]",
                "[persist.sys.root_access]: [2]",
                "[persist.sys.root_access]: [3]"
        ));
        InputStream inputStream = null;
        try {
            // The getprop output is split into lines and each pattern is matched as a substring,
            // brackets included, so a line such as "[ro.secure]: [0]" matches only when name and
            // value both appear exactly as written.
            Process process = Runtime.getRuntime().exec("getprop");
            inputStream = process.getInputStream();
            String rawOutput = StringUtil.inputStreamToString(inputStream);
            inputStream.close();
            String[] lines = rawOutput.split("\n");
            for (String line : lines) {
                for (String prop : criticalProperties) {
                    if (line.contains(prop)) {
                        logError(line);
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // A failed exec or read is logged and treated as no dangerous property, so the
            // decision falls to the file checks.
            logError("Error opening InputStream " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
