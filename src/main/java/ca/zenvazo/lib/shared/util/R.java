package ca.zenvazo.lib.shared.util;

public final class R {

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int is_tablet = 0x7f050003;
    }

    public static final class anim {
        public static final int    bmlib_common_fade_in                         = 0x7f01000c;
        public static final int    bmlib_common_fade_in_right                   = 0x7f01000d;
        public static final int    bmlib_common_fade_out                        = 0x7f01000e;
        public static final int    bmlib_common_fade_out_right                  = 0x7f01000f;
    }
}
