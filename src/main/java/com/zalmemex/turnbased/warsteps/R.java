package com.zalmemex.turnbased.warsteps;

public final class R {

    private R() {}

    public static final class color {
        public static int bg_light_green = 2130968609;
        public static int black = 2130968610;
        public static int ic_background_color = 2130968656;
        public static int push_bg = 2130968708;
        public static int reg_block_bg = 2130968709;
        public static int reg_block_bg_light = 2130968710;
        public static int white = 2130968726;
        private color() {}
    }

    public static final class drawable {
        public static int ak47ic = 2131099734;
        public static int bg_button_color_border = 2131099735;
        public static int bg_button_color_solid = 2131099736;
        public static int bullet_ic = 2131099745;
        public static int button_zebra = 2131099747;
        public static int zalmemex_logo = 2131099771;
        public static int gradient_brown_bottom = 2131099775;
        public static int gradient_brown_top = 2131099776;
        public static int gradient_green_content = 2131099777;
        public static int grenade_ic = 2131099778;
        public static int ic_close_dialog = 2131099785;
        public static int ic_launcher = 2131099786;
        public static int ic_push = 2131099788;
        public static int ic_ws = 2131099789;
        public static int input_bg_shape = 2131099790;
        public static int knife_ic = 2131099791;
        public static int notif_image = 2131099878;
        public static int rounded_dialog = 2131099893;
        private drawable() {}
    }

    public static final class font {
        public static int roboto = 2131165193;
        public static int xc0 = 2131165194;
        private font() {}
    }

    public static final class id {
        public static int agreement_checkbox = 2131230794;
        public static int agreement_textview = 2131230795;
        public static int back_button = 2131230808;
        public static int bottom_ak_ic = 2131230819;
        public static int bottom_knife_ic2 = 2131230820;
        public static int bottom_layout = 2131230821;
        public static int bullet_bottom_ic1 = 2131230828;
        public static int bullet_top_ic1 = 2131230829;
        public static int bullet_top_ic2 = 2131230830;
        public static int bullet_top_ic3 = 2131230831;
        public static int cancel = 2131230835;
        public static int close = 2131230848;
        public static int email_edit_text = 2131230897;
        public static int email_or_login_edit_text = 2131230898;
        public static int email_or_login_text_view = 2131230899;
        public static int email_text_view = 2131230900;
        public static int grenade_bottom_ic = 2131230921;
        public static int grenade_top_ic = 2131230922;
        public static int header_layout = 2131230926;
        public static int image_push = 2131230942;
        public static int knife_bottom_ic3 = 2131230954;
        public static int knife_top_ic = 2131230955;
        public static int layot_rooot = 2131230956;
        public static int loading_wheel = 2131230967;
        public static int login_edit_text = 2131230968;
        public static int login_layout = 2131230969;
        public static int login_password_text_view = 2131230970;
        public static int login_switch_button = 2131230971;
        public static int login_text_view = 2131230972;
        public static int name_edit_text = 2131230980;
        public static int nickname_text_view = 2131230982;
        public static int ok = 2131230990;
        public static int password_edit_text = 2131230998;
        public static int password_signin_edit_text = 2131230999;
        public static int promocode_edit_text = 2131231008;
        public static int promocode_text_view = 2131231009;
        public static int reg_layout = 2131231016;
        public static int reg_password_text_view = 2131231017;
        public static int reg_switch_button = 2131231018;
        public static int register_button = 2131231019;
        public static int register_button_layout = 2131231020;
        public static int screen_title_text_view = 2131231032;
        public static int scroll_view = 2131231036;
        public static int title = 2131231101;
        public static int top_ak_ic = 2131231107;
        public static int top_knife_ic2 = 2131231108;
        public static int top_layout = 2131231109;
        public static int zebra1 = 2131231140;
        private id() {}
    }

    public static final class layout {
        public static int activity_registration = 2131427356;
        public static int dialog_question = 2131427360;
        private layout() {}
    }

    public static final class raw {
        public static int root = 2131492866;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int cancel = 2131558436;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131558437;
        public static int com_google_firebase_crashlytics_version_control_info = 2131558438;
        public static int copy_clipboard = 2131558457;
        public static int default_notification_channel_id = 2131558459;
        public static int default_web_client_id = 2131558460;
        public static int gcm_defaultSenderId = 2131558465;
        public static int google_api_key = 2131558466;
        public static int google_app_id = 2131558467;
        public static int google_crash_reporting_api_key = 2131558468;
        public static int google_storage_bucket = 2131558469;
        public static int no_available_apps = 2131558498;
        public static int ok = 2131558499;
        public static int project_id = 2131558500;
        public static int push_request = 2131558506;
        public static int select_app = 2131558502;
        public static int share_descr_1 = 2131558503;
        public static int share_descr_2 = 2131558504;
        public static int share_promo = 2131558505;
        private string() {}
    }

    public static final class style {
        public static int ButtonPrimary = 2131624097;
        public static int ButtonSecondary = 2131624098;
        public static int GdxTheme = 2131624106;
        public static int RegistrationEditText = 2131624132;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131624233;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131755008;
        public static int network_security_config = 2131755010;
        private xml() {}
    }
}
