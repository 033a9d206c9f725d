package io.adev.stabun_facebook;

public final class R {
    public static final class attr {
        public static final int com_facebook_auxiliary_view_position = 2130772309;
        public static final int com_facebook_confirm_logout = 2130772311;
        public static final int com_facebook_foreground_color = 2130772305;
        public static final int com_facebook_horizontal_alignment = 2130772310;
        public static final int com_facebook_is_cropped = 2130772316;
        public static final int com_facebook_login_text = 2130772312;
        public static final int com_facebook_logout_text = 2130772313;
        public static final int com_facebook_object_id = 2130772306;
        public static final int com_facebook_object_type = 2130772307;
        public static final int com_facebook_preset_size = 2130772315;
        public static final int com_facebook_style = 2130772308;
        public static final int com_facebook_tooltip_mode = 2130772314;
    }
    public static final class color {
        public static final int com_facebook_blue = 2131558434;
        public static final int com_facebook_button_background_color = 2131558435;
        public static final int com_facebook_button_background_color_disabled = 2131558436;
        public static final int com_facebook_button_background_color_pressed = 2131558437;
        public static final int com_facebook_button_like_background_color_selected = 2131558438;
        public static final int com_facebook_button_login_silver_background_color = 2131558439;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131558440;
        public static final int com_facebook_button_send_background_color = 2131558441;
        public static final int com_facebook_button_send_background_color_pressed = 2131558442;
        public static final int com_facebook_likeboxcountview_border_color = 2131558443;
        public static final int com_facebook_likeboxcountview_text_color = 2131558444;
        public static final int com_facebook_likeview_text_color = 2131558445;
        public static final int com_facebook_share_button_text_color = 2131558446;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131296358;
        public static final int com_facebook_likeboxcountview_border_width = 2131296359;
        public static final int com_facebook_likeboxcountview_caret_height = 2131296360;
        public static final int com_facebook_likeboxcountview_caret_width = 2131296361;
        public static final int com_facebook_likeboxcountview_text_padding = 2131296362;
        public static final int com_facebook_likeboxcountview_text_size = 2131296363;
        public static final int com_facebook_likeview_edge_padding = 2131296364;
        public static final int com_facebook_likeview_internal_padding = 2131296365;
        public static final int com_facebook_likeview_text_size = 2131296366;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131296367;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131296368;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131296369;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131296370;
        public static final int com_facebook_share_button_padding_bottom = 2131296371;
        public static final int com_facebook_share_button_padding_left = 2131296372;
        public static final int com_facebook_share_button_padding_right = 2131296373;
        public static final int com_facebook_share_button_padding_top = 2131296374;
        public static final int com_facebook_share_button_text_size = 2131296375;
        public static final int com_facebook_tooltip_horizontal_padding = 2131296376;
    }
    public static final class drawable {
        public static final int com_facebook_button_background = 2130837582;
        public static final int com_facebook_button_icon = 2130837583;
        public static final int com_facebook_button_like_background = 2130837584;
        public static final int com_facebook_button_like_icon_selected = 2130837585;
        public static final int com_facebook_button_login_silver_background = 2130837586;
        public static final int com_facebook_button_send_background = 2130837587;
        public static final int com_facebook_button_send_icon = 2130837588;
        public static final int com_facebook_close = 2130837589;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837590;
        public static final int com_facebook_profile_picture_blank_square = 2130837591;
        public static final int com_facebook_tooltip_black_background = 2130837592;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837593;
        public static final int com_facebook_tooltip_black_topnub = 2130837594;
        public static final int com_facebook_tooltip_black_xout = 2130837595;
        public static final int com_facebook_tooltip_blue_background = 2130837596;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837597;
        public static final int com_facebook_tooltip_blue_topnub = 2130837598;
        public static final int com_facebook_tooltip_blue_xout = 2130837599;
        public static final int messenger_bubble_large_blue = 2130837665;
        public static final int messenger_bubble_large_white = 2130837666;
        public static final int messenger_bubble_small_blue = 2130837667;
        public static final int messenger_bubble_small_white = 2130837668;
        public static final int messenger_button_blue_bg_round = 2130837669;
        public static final int messenger_button_blue_bg_selector = 2130837670;
        public static final int messenger_button_send_round_shadow = 2130837671;
        public static final int messenger_button_white_bg_round = 2130837672;
        public static final int messenger_button_white_bg_selector = 2130837673;
    }
    public static final class id {
        public static final int automatic = 2131624015;
        public static final int bottom = 2131623972;
        public static final int box_count = 2131624012;
        public static final int button = 2131624013;
        public static final int center = 2131623973;
        public static final int com_facebook_body_frame = 2131624081;
        public static final int com_facebook_button_xout = 2131624083;
        public static final int com_facebook_fragment_container = 2131624079;
        public static final int com_facebook_login_activity_progress_bar = 2131624080;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131624085;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131624084;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131624082;
        public static final int display_always = 2131624016;
        public static final int inline = 2131624014;
        public static final int large = 2131624018;
        public static final int left = 2131623978;
        public static final int messenger_send_button = 2131624121;
        public static final int never_display = 2131624017;
        public static final int normal = 2131623954;
        public static final int open_graph = 2131624009;
        public static final int page = 2131624010;
        public static final int right = 2131623979;
        public static final int small = 2131624019;
        public static final int standard = 2131624002;
        public static final int top = 2131623981;
        public static final int unknown = 2131624011;
    }
    public static final class layout {
        public static final int com_facebook_activity_layout = 2130968609;
        public static final int com_facebook_login_fragment = 2130968610;
        public static final int com_facebook_tooltip_bubble = 2130968611;
        public static final int messenger_button_send_blue_large = 2130968638;
        public static final int messenger_button_send_blue_round = 2130968639;
        public static final int messenger_button_send_blue_small = 2130968640;
        public static final int messenger_button_send_white_large = 2130968641;
        public static final int messenger_button_send_white_round = 2130968642;
        public static final int messenger_button_send_white_small = 2130968643;
    }
    public static final class string {
        public static final int com_facebook_image_download_unknown_error = 2131165203;
        public static final int com_facebook_internet_permission_error_message = 2131165204;
        public static final int com_facebook_internet_permission_error_title = 2131165205;
        public static final int com_facebook_like_button_liked = 2131165206;
        public static final int com_facebook_like_button_not_liked = 2131165207;
        public static final int com_facebook_loading = 2131165208;
        public static final int com_facebook_loginview_cancel_action = 2131165209;
        public static final int com_facebook_loginview_log_in_button = 2131165210;
        public static final int com_facebook_loginview_log_in_button_long = 2131165211;
        public static final int com_facebook_loginview_log_out_action = 2131165212;
        public static final int com_facebook_loginview_log_out_button = 2131165213;
        public static final int com_facebook_loginview_logged_in_as = 2131165214;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131165215;
        public static final int com_facebook_send_button_text = 2131165216;
        public static final int com_facebook_share_button_text = 2131165217;
        public static final int com_facebook_tooltip_default = 2131165218;
        public static final int messenger_send_button_text = 2131165250;
    }
    public static final class style {
        public static final int MessengerButton = 2131361987;
        public static final int MessengerButtonText = 2131361994;
        public static final int MessengerButtonText_Blue = 2131361995;
        public static final int MessengerButtonText_Blue_Large = 2131361996;
        public static final int MessengerButtonText_Blue_Small = 2131361997;
        public static final int MessengerButtonText_White = 2131361998;
        public static final int MessengerButtonText_White_Large = 2131361999;
        public static final int MessengerButtonText_White_Small = 2131362000;
        public static final int MessengerButton_Blue = 2131361988;
        public static final int MessengerButton_Blue_Large = 2131361989;
        public static final int MessengerButton_Blue_Small = 2131361990;
        public static final int MessengerButton_White = 2131361991;
        public static final int MessengerButton_White_Large = 2131361992;
        public static final int MessengerButton_White_Small = 2131361993;
        public static final int com_facebook_button = 2131362159;
        public static final int com_facebook_button_like = 2131362160;
        public static final int com_facebook_button_send = 2131362161;
        public static final int com_facebook_button_share = 2131362162;
        public static final int com_facebook_loginview_default_style = 2131362163;
        public static final int com_facebook_loginview_silver_style = 2131362164;
        public static final int tooltip_bubble_text = 2131362165;
    }
    public static final class styleable {
        public static final int[] com_facebook_like_view = new int[]{2130772305, 2130772306, 2130772307, 2130772308, 2130772309, 2130772310};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = new int[]{2130772311, 2130772312, 2130772313, 2130772314};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = new int[]{2130772315, 2130772316};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
