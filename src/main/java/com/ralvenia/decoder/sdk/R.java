package com.ralvenia.decoder.sdk;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int footer = 2130837504;
        public static final int header = 2130837505;
        public static final int help_tags = 2130837506;
        public static final int icon = 2130837507;
        public static final int scan = 2130837508;
        public static final int selector_btn_screenshot = 2130837509;
    }

    public static final class id {
        public static final int cameraview = 2131165185;
        public static final int stream_camera_frame_layout = 2131165184;
        public static final int stream_footer_relativelayout = 2131165189;
        public static final int stream_footer_search_button = 2131165195;
        public static final int stream_footer_search_edittext = 2131165196;
        public static final int stream_header = 2131165193;
        public static final int stream_header_relativelayout = 2131165192;
        public static final int stream_icon_barcodes = 2131165186;
        public static final int stream_icon_flash = 2131165187;
        public static final int stream_information_button = 2131165194;
        public static final int stream_scanning_progressbar = 2131165190;
        public static final int stream_scanning_relativelayout = 2131165188;
        public static final int stream_scanning_textview = 2131165191;
        public static final int stream_take_screenshot = 2131165197;
        public static final int stream_zoom_less = 2131165199;
        public static final int stream_zoom_more = 2131165198;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int stream = 2130903041;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131099649;
        public static final int flavor = 2131099650;
        public static final int hello = 2131099648;
    }

    public static final class xml {
        public static final int nfc_tech_filter = 2130968576;
    }
}
