package com.belbelix.sdk.interstitial;

public final class R {

    public static final class attr {
        public static final int font = 0x7f0400f8;
        public static final int fontProviderAuthority = 0x7f0400fa;
        public static final int fontProviderCerts = 0x7f0400fb;
        public static final int fontProviderFetchStrategy = 0x7f0400fc;
        public static final int fontProviderFetchTimeout = 0x7f0400fd;
        public static final int fontProviderPackage = 0x7f0400fe;
        public static final int fontProviderQuery = 0x7f0400ff;
        public static final int fontStyle = 0x7f040100;
        public static final int fontWeight = 0x7f040101;

    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int avo_core_isTablet = 0x7f050004;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060089;
        public static final int notification_icon_bg_color = 0x7f06008a;
        public static final int ripple_material_light = 0x7f060095;
        public static final int secondary_text_default_material_light = 0x7f060097;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070078;
        public static final int compat_button_inset_vertical_material = 0x7f070079;
        public static final int compat_button_padding_horizontal_material = 0x7f07007a;
        public static final int compat_button_padding_vertical_material = 0x7f07007b;
        public static final int compat_control_corner_material = 0x7f07007c;
        public static final int notification_action_icon_size = 0x7f0700bd;
        public static final int notification_action_text_size = 0x7f0700be;
        public static final int notification_big_circle_margin = 0x7f0700bf;
        public static final int notification_content_margin_start = 0x7f0700c0;
        public static final int notification_large_icon_height = 0x7f0700c1;
        public static final int notification_large_icon_width = 0x7f0700c2;
        public static final int notification_main_column_padding_top = 0x7f0700c3;
        public static final int notification_media_narrow_margin = 0x7f0700c4;
        public static final int notification_right_icon_size = 0x7f0700c5;
        public static final int notification_right_side_padding_top = 0x7f0700c6;
        public static final int notification_small_icon_background_padding = 0x7f0700c7;
        public static final int notification_small_icon_size_as_large = 0x7f0700c8;
        public static final int notification_subtext_size = 0x7f0700c9;
        public static final int notification_top_pad = 0x7f0700ca;
        public static final int notification_top_pad_large_text = 0x7f0700cb;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f080272;
        public static final int notification_bg = 0x7f080273;
        public static final int notification_bg_low = 0x7f080274;
        public static final int notification_bg_low_normal = 0x7f080275;
        public static final int notification_bg_low_pressed = 0x7f080276;
        public static final int notification_bg_normal = 0x7f080277;
        public static final int notification_bg_normal_pressed = 0x7f080278;
        public static final int notification_icon_background = 0x7f080279;
        public static final int notification_template_icon_bg = 0x7f08027a;
        public static final int notification_template_icon_low_bg = 0x7f08027b;
        public static final int notification_tile_bg = 0x7f08027c;
        public static final int notify_panel_notification_icon_bg = 0x7f08027d;
    }

    public static final class id {
        public static final int action_container = 0x7f090019;
        public static final int action_divider = 0x7f09001b;
        public static final int action_image = 0x7f09001c;
        public static final int action_text = 0x7f090024;
        public static final int actions = 0x7f090025;
        public static final int async = 0x7f090034;
        public static final int blocking = 0x7f090053;
        public static final int chronometer = 0x7f090090;
        public static final int close = 0x7f090097;
        public static final int content = 0x7f09009e;
        public static final int forever = 0x7f0900e4;
        public static final int icon = 0x7f0900f0;
        public static final int icon_group = 0x7f0900f1;
        public static final int info = 0x7f0900f6;
        public static final int italic = 0x7f0900fa;
        public static final int line1 = 0x7f090108;
        public static final int line3 = 0x7f090109;
        public static final int normal = 0x7f0901a5;
        public static final int notification_background = 0x7f0901a6;
        public static final int notification_main_column = 0x7f0901a7;
        public static final int notification_main_column_container = 0x7f0901a8;
        public static final int right_icon = 0x7f0901ca;
        public static final int right_side = 0x7f0901cb;
        public static final int tag_transition_group = 0x7f090212;
        public static final int text = 0x7f090213;
        public static final int text2 = 0x7f090215;
        public static final int time = 0x7f09021f;
        public static final int title = 0x7f090221;

    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;
    }


    public static final class layout {
        public static final int avo_mraid_closable = 0x7f0c0036;
        public static final int notification_action = 0x7f0c0081;
        public static final int notification_action_tombstone = 0x7f0c0082;
        public static final int notification_template_custom_big = 0x7f0c0089;
        public static final int notification_template_icon_group = 0x7f0c008a;
        public static final int notification_template_part_chronometer = 0x7f0c008e;
        public static final int notification_template_part_time = 0x7f0c008f;

    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f110109;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f120110;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f120111;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f120113;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f120116;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f120118;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f12019c;
        public static final int Widget_Compat_NotificationActionText = 0x7f12019d;
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7f0400fa, 0x7f0400fb, 0x7f0400fc, 0x7f0400fd, 0x7f0400fe, 0x7f0400ff};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x7f0400f8, 0x7f040100, 0x7f040101};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
