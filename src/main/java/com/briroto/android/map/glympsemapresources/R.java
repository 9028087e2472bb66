package com.briroto.android.map.glympsemapresources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bike = 2131230804;
        public static final int bubble_default = 2131230815;
        public static final int bus = 2131230816;
        public static final int car = 2131230821;
        public static final int empty = 2131230847;
        public static final int briroto_logo_blue = 2131230854;
        public static final int ic_baseline_person_72 = 2131230863;
        public static final int ic_user_marker_active = 2131230882;
        public static final int ic_user_marker_foreground = 2131230883;
        public static final int ic_user_marker_inactive = 2131230884;
        public static final int marker_arrow_plain = 2131230892;
        public static final int marker_destination_plain = 2131230893;
        public static final int marker_dot_plain = 2131230894;
        public static final int marker_inflight_plain = 2131230895;
        public static final int plane = 2131230925;
        public static final int user_bubble = 2131230949;
        public static final int walk = 2131230950;
    }

    public static final class id {
        private id() {
        }

        public static final int imageViewDestinationImage = 2131296391;
        public static final int imageViewTransportMode = 2131296392;
        public static final int imageViewUserIcon = 2131296393;
        public static final int layoutDestinationBubble = 2131296397;
        public static final int layoutHereDestinationBubble = 2131296398;
        public static final int layoutHereUserBubble = 2131296399;
        public static final int layoutUserBubble = 2131296400;
        public static final int layoutUserBubbleText = 2131296401;
        public static final int textViewAnnotationUserTitle = 2131296502;
        public static final int textViewDestinationTitle = 2131296503;
        public static final int textViewHereDestinationTitle = 2131296504;
        public static final int textViewHereUserSubtitle = 2131296505;
        public static final int textViewHereUserTitle = 2131296506;
        public static final int textViewUserSubtitle = 2131296507;
        public static final int textViewUserTitle = 2131296508;
    }

    public static final class layout {
        private layout() {
        }

        public static final int annotation_user = 2131492894;
        public static final int google_bubble_destination = 2131492910;
        public static final int google_bubble_user = 2131492911;
        public static final int google_marker_destination = 2131492912;
        public static final int here_bubble_destination = 2131492913;
        public static final int here_bubble_user = 2131492914;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755163;
        public static final int google_map_key_not_provided = 2131755519;
        public static final int google_maps_not_initialized = 2131755520;
        public static final int google_maps_not_installed = 2131755521;
        public static final int google_maps_ok = 2131755522;
        public static final int google_play_services_out_of_date = 2131755523;
        public static final int google_play_services_unavailable = 2131755524;
        public static final int opengl_out_of_date = 2131755744;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131820549;
        public static final int AppTheme = 2131820550;
    }
}
