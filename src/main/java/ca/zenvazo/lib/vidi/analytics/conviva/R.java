package ca.zenvazo.lib.vidi.analytics.conviva;

public final class R {
    public static final class string {

        public static final int bmlib_common_cancel = 2131755115;

        public static final int bmlib_common_error = 2131755116;

        public static final int bmlib_common_ok = 2131755117;

        public static final int bmlib_common_permission_warning = 2131755118;

        public static final int bmlib_common_settings = 2131755119;

        public static final int status_bar_notification_info_overflow = 2131755423;

        public static final int analytics_authenticated = 2131755063;
        public static final int analytics_unauthenticated = 2131755064;
    }
}
