package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968628;
        public static final int font = 2130969204;
        public static final int fontProviderAuthority = 2130969206;
        public static final int fontProviderCerts = 2130969207;
        public static final int fontProviderFetchStrategy = 2130969209;
        public static final int fontProviderFetchTimeout = 2130969210;
        public static final int fontProviderPackage = 2130969211;
        public static final int fontProviderQuery = 2130969212;
        public static final int fontStyle = 2130969214;
        public static final int fontVariationSettings = 2130969215;
        public static final int fontWeight = 2130969216;
        public static final int ttcIndex = 2130970091;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100640;
        public static final int notification_icon_bg_color = 2131100641;
        public static final int ripple_material_light = 2131100657;
        public static final int secondary_text_default_material_light = 2131100659;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165309;
        public static final int compat_button_inset_vertical_material = 2131165310;
        public static final int compat_button_padding_horizontal_material = 2131165311;
        public static final int compat_button_padding_vertical_material = 2131165312;
        public static final int compat_control_corner_material = 2131165313;
        public static final int compat_notification_large_icon_max_height = 2131165314;
        public static final int compat_notification_large_icon_max_width = 2131165315;
        public static final int notification_action_icon_size = 2131166264;
        public static final int notification_action_text_size = 2131166265;
        public static final int notification_big_circle_margin = 2131166266;
        public static final int notification_content_margin_start = 2131166267;
        public static final int notification_large_icon_height = 2131166268;
        public static final int notification_large_icon_width = 2131166269;
        public static final int notification_main_column_padding_top = 2131166270;
        public static final int notification_media_narrow_margin = 2131166271;
        public static final int notification_right_icon_size = 2131166272;
        public static final int notification_right_side_padding_top = 2131166273;
        public static final int notification_small_icon_background_padding = 2131166274;
        public static final int notification_small_icon_size_as_large = 2131166275;
        public static final int notification_subtext_size = 2131166276;
        public static final int notification_top_pad = 2131166277;
        public static final int notification_top_pad_large_text = 2131166278;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232053;
        public static final int notification_bg = 2131232054;
        public static final int notification_bg_low = 2131232055;
        public static final int notification_bg_low_normal = 2131232056;
        public static final int notification_bg_low_pressed = 2131232057;
        public static final int notification_bg_normal = 2131232058;
        public static final int notification_bg_normal_pressed = 2131232059;
        public static final int notification_icon_background = 2131232060;
        public static final int notification_template_icon_bg = 2131232062;
        public static final int notification_template_icon_low_bg = 2131232063;
        public static final int notification_tile_bg = 2131232064;
        public static final int notify_panel_notification_icon_bg = 2131232065;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361852;
        public static final int action_divider = 2131361854;
        public static final int action_image = 2131361855;
        public static final int action_text = 2131361861;
        public static final int actions = 2131361862;
        public static final int async = 2131361880;
        public static final int blocking = 2131361894;
        public static final int chronometer = 2131361922;
        public static final int forever = 2131362025;
        public static final int icon = 2131362046;
        public static final int icon_group = 2131362048;
        public static final int info = 2131362057;
        public static final int italic = 2131362061;
        public static final int line1 = 2131362072;
        public static final int line3 = 2131362073;
        public static final int normal = 2131362157;
        public static final int notification_background = 2131362159;
        public static final int notification_main_column = 2131362160;
        public static final int notification_main_column_container = 2131362161;
        public static final int right_icon = 2131362213;
        public static final int right_side = 2131362214;
        public static final int tag_transition_group = 2131362302;
        public static final int tag_unhandled_key_event_manager = 2131362303;
        public static final int tag_unhandled_key_listeners = 2131362304;
        public static final int text = 2131362306;
        public static final int text2 = 2131362307;
        public static final int time = 2131362322;
        public static final int title = 2131362323;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427406;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558527;
        public static final int notification_action_tombstone = 2131558528;
        public static final int notification_template_custom_big = 2131558535;
        public static final int notification_template_icon_group = 2131558536;
        public static final int notification_template_part_chronometer = 2131558540;
        public static final int notification_template_part_time = 2131558541;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131820807;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886628;
        public static final int TextAppearance_Compat_Notification_Info = 2131886629;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886631;
        public static final int TextAppearance_Compat_Notification_Time = 2131886634;
        public static final int TextAppearance_Compat_Notification_Title = 2131886636;
        public static final int Widget_Compat_NotificationActionContainer = 2131887053;
        public static final int Widget_Compat_NotificationActionText = 2131887054;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, R.attr.alpha, 2130969334};
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 2130969208, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969213};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
