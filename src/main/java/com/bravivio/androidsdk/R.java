package com.bravivio.androidsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131099742;
        public static final int widget_float_action_button_bg = 2131099758;
        public static final int widget_float_button_account = 2131099759;
        public static final int widget_float_button_apk = 2131099760;
        public static final int widget_float_button_back = 2131099761;
        public static final int widget_float_button_chat_redot = 2131099762;
        public static final int widget_float_button_credit = 2131099763;
        public static final int widget_float_button_logo = 2131099764;
        public static final int widget_float_button_msg = 2131099765;
        public static final int widget_float_button_notice = 2131099766;
        public static final int widget_float_button_reddot = 2131099767;
        public static final int widget_float_button_support = 2131099768;

        private drawable() {
        }
    }

    public static final class id {
        public static final int account_item = 2131165223;
        public static final int apk_item = 2131165246;
        public static final int chat_item = 2131165253;
        public static final int chat_red_dot = 2131165254;
        public static final int content_left = 2131165261;
        public static final int content_right = 2131165262;
        public static final int credit_item = 2131165263;
        public static final int notice_item = 2131165294;
        public static final int notice_red_dot = 2131165295;
        public static final int support_item = 2131165333;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_float_left = 2131361831;
        public static final int view_float_right = 2131361832;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427356;

        private string() {
        }
    }

}
