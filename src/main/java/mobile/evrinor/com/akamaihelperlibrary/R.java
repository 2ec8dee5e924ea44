package mobile.evrinor.com.akamaihelperlibrary;

public final class R {
    public static final class id {
        public final static int webview = 0x7f090317;
        public final static int progress = 0x7f09023d;
    }
    public static final class layout {
        public final static int dialog_webauth = 0x7f0c005c;
    }
    public static final class style {
        public final static int DialogAnimation = 0x7f1100df;
        public final static int AuthenticationDialog = 0x7f110009;
    }
}
