package com.fenlavex.cat;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 2130903063;
    }

    public static final class drawable {
        private drawable() {}

        public static int notif_gift = 2131034146;
        public static int notif_hung = 2131034147;
        public static int notif_hyg = 2131034148;
        public static int notif_sleep = 2131034149;
    }

    public static final class id {
        private id() {}

        public static int textView = 2131099746;
    }

    public static final class layout {
        private layout() {}

        public static int prompts = 2131230735;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;
        public static int ic_launcher_foreground = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class string {
        private string() {}

        public static int admob_app_id = 2131361792;
        public static int app_name = 2131361794;
    }

    public static final class style {
        private style() {}

        public static int GdxTheme = 2131427328;
    }

    public static final class xml {
        private xml() {}

        public static int provider_paths = 2131558401;
    }
}
