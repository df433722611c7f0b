package com.drasavo.customunityactivity;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 2131886168;

        private string() {
        }
    }

    public static final class xml {
        public static int filepaths = 2132082689;
        public static int network_security_config = 2132082693;

        private xml() {
        }
    }

    public static final class drawable {
        public static int ic_notif_large = 2131231002;
        public static int ic_notif_small = 2131231003;

        private drawable() {
        }
    }

    public static final class layout {
        public static int collapsed_notif_layout = 2131558444;
        public static int expanded_notif_layout = 2131558452;

        private layout() {
        }
    }

    public static final class id {
        public static int collapsedNotifImage = 2131361957;
        public static int collapsedNotifLogo = 2131361958;
        public static int expandedNotifImage = 2131361993;
        public static int expandedNotifLogo = 2131361994;

        private id() {
        }
    }

    public static final class color {
        public static int black = 2131099711;
        public static int purple_200 = 2131099849;
        public static int purple_500 = 2131099850;
        public static int purple_700 = 2131099851;
        public static int teal_200 = 2131099865;
        public static int teal_700 = 2131099866;
        public static int white = 2131099869;

        private color() {
        }
    }
}
