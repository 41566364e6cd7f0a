package com.belbelix.sdk.banner;

public final class R {

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131820809;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886352;
        public static final int TextAppearance_Compat_Notification_Info = 2131886353;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886355;
        public static final int TextAppearance_Compat_Notification_Time = 2131886358;
        public static final int TextAppearance_Compat_Notification_Title = 2131886360;
        public static final int Widget_Compat_NotificationActionContainer = 2131886492;
        public static final int Widget_Compat_NotificationActionText = 2131886493;
    }

    public static final class attr {
        public static final int font = 2130968824;
        public static final int fontProviderAuthority = 2130968826;
        public static final int fontProviderCerts = 2130968827;
        public static final int fontProviderFetchStrategy = 2130968828;
        public static final int fontProviderFetchTimeout = 2130968829;
        public static final int fontProviderPackage = 2130968830;
        public static final int fontProviderQuery = 2130968831;
        public static final int fontStyle = 2130968832;
        public static final int fontWeight = 2130968833;
    }

    public static final class layout {
        public static final int avo_mraid_closable = 2131492918;
        public static final int notification_action = 2131492993;
        public static final int notification_action_tombstone = 2131492994;
        public static final int notification_template_custom_big = 2131493001;
        public static final int notification_template_icon_group = 2131493002;
        public static final int notification_template_part_chronometer = 2131493006;
        public static final int notification_template_part_time = 2131493007;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class id {
        public static final int action_container = 2131296281;
        public static final int action_divider = 2131296283;
        public static final int action_image = 2131296284;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int async = 2131296308;
        public static final int blocking = 2131296339;
        public static final int chronometer = 2131296400;
        public static final int close = 2131296407;
        public static final int content = 2131296414;
        public static final int forever = 2131296484;
        public static final int icon = 2131296496;
        public static final int icon_group = 2131296497;
        public static final int info = 2131296502;
        public static final int italic = 2131296506;
        public static final int line1 = 2131296520;
        public static final int line3 = 2131296521;
        public static final int normal = 2131296677;
        public static final int notification_background = 2131296678;
        public static final int notification_main_column = 2131296679;
        public static final int notification_main_column_container = 2131296680;
        public static final int right_icon = 2131296714;
        public static final int right_side = 2131296715;
        public static final int tag_transition_group = 2131296786;
        public static final int text = 2131296787;
        public static final int text2 = 2131296789;
        public static final int time = 2131296799;
        public static final int title = 2131296801;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231346;
        public static final int notification_bg = 2131231347;
        public static final int notification_bg_low = 2131231348;
        public static final int notification_bg_low_normal = 2131231349;
        public static final int notification_bg_low_pressed = 2131231350;
        public static final int notification_bg_normal = 2131231351;
        public static final int notification_bg_normal_pressed = 2131231352;
        public static final int notification_icon_background = 2131231353;
        public static final int notification_template_icon_bg = 2131231354;
        public static final int notification_template_icon_low_bg = 2131231355;
        public static final int notification_tile_bg = 2131231356;
        public static final int notify_panel_notification_icon_bg = 2131231357;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165304;
        public static final int compat_button_inset_vertical_material = 2131165305;
        public static final int compat_button_padding_horizontal_material = 2131165306;
        public static final int compat_button_padding_vertical_material = 2131165307;
        public static final int compat_control_corner_material = 2131165308;
        public static final int notification_action_icon_size = 2131165373;
        public static final int notification_action_text_size = 2131165374;
        public static final int notification_big_circle_margin = 2131165375;
        public static final int notification_content_margin_start = 2131165376;
        public static final int notification_large_icon_height = 2131165377;
        public static final int notification_large_icon_width = 2131165378;
        public static final int notification_main_column_padding_top = 2131165379;
        public static final int notification_media_narrow_margin = 2131165380;
        public static final int notification_right_icon_size = 2131165381;
        public static final int notification_right_side_padding_top = 2131165382;
        public static final int notification_small_icon_background_padding = 2131165383;
        public static final int notification_small_icon_size_as_large = 2131165384;
        public static final int notification_subtext_size = 2131165385;
        public static final int notification_top_pad = 2131165386;
        public static final int notification_top_pad_large_text = 2131165387;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099785;
        public static final int notification_icon_bg_color = 2131099786;
        public static final int ripple_material_light = 2131099797;
        public static final int secondary_text_default_material_light = 2131099799;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int avo_core_isTablet = 2131034116;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968824, 2130968832, 2130968833};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
