package com.android.volley;

public final class R {

        public static final class color {
                public static final int photo_crop_dim_color = 2131755122;
                public static final int photo_crop_highlight_color = 2131755123;
                public static final int solid_black = 2131755140;
        }

        public static final class dimen {
                public static final int photo_crop_stroke_width = 2131493078;
                public static final int photo_crop_width = 2131493079;
                public static final int photo_preview_size = 2131493080;
        }

        public static final class string {
                public static final int auth_failed = 2131362200;
                public static final int generic_error = 2131362233;
                public static final int generic_server_down = 2131362234;
                public static final int generic_server_timeout = 2131362235;
                public static final int no_internet = 2131362247;
                public static final int no_network_connection = 2131362248;
                public static final int parsing_failed = 2131362249;
        }
}
