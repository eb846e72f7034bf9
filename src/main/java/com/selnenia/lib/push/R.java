package com.selnenia.lib.push;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020173;
        public static final int ic_launcher=0x7f020176;
    }
    public static final class layout {
        public static final int main=0x7f030043;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int selnenia_eyetracking_log_bulk=0x7f070002;
        public static final int selnenia_eyetracking_register=0x7f070001;
        public static final int selnenia_eyetracking_shared_prefs=0x7f070003;
        public static final int selnenia_push_get_registration_settings=0x7f070006;
        public static final int selnenia_push_register=0x7f070004;
        public static final int selnenia_push_unregister=0x7f070005;
        public static final int selnenia_push_update_registration_settings=0x7f070007;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
