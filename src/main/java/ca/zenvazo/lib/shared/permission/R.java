package ca.zenvazo.lib.shared.permission;

import android.support.annotation.StringRes;

/**
 * Resource references for the bmlib android module
 *
 * @see <a href="http://developer.android.com/guide/topics/resources/string-resources.html">String
 * Resources</a>
 */
public final class R {

    /**
     * String resources list.
     */
    public static final class string {
        @StringRes
        public static final int bmlib_common_cancel = 2131755115;

        @StringRes
        public static final int bmlib_common_error = 2131755116;

        @StringRes
        public static final int bmlib_common_ok = 2131755117;

        @StringRes
        public static final int bmlib_common_settings = 2131755119;

        @StringRes
        public static final int bmlib_common_permission_warning =
                2131755118;

        @StringRes
        public static final int status_bar_notification_info_overflow =
                2131755423;
    }

}
