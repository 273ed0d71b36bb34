package com.calvemex.widget;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f010040;
        public static final int slide_in_from_top = 0x7f010041;
        public static final int slide_in_right = 0x7f010042;
        public static final int slide_left_in = 0x7f010043;
        public static final int slide_left_out = 0x7f010044;
        public static final int slide_out_right = 0x7f010045;
        public static final int slide_out_to_bottom = 0x7f010046;
        public static final int slide_out_to_top = 0x7f010047;
        public static final int slide_right_in = 0x7f010048;
        public static final int slide_right_out = 0x7f010049;

        private anim() {
        }
    }

    public static final class attr {
        public static final int behindOffset = 0x7f030073;
        public static final int behindScrollScale = 0x7f030074;
        public static final int behindWidth = 0x7f030075;
        public static final int bottomLineColor = 0x7f03007f;
        public static final int bottomShadowHeight = 0x7f030082;
        public static final int bottom_labels = 0x7f030086;
        public static final int centerCustomView = 0x7f0300b6;
        public static final int centerSearchBg = 0x7f0300ba;
        public static final int centerSearchEditable = 0x7f0300bb;
        public static final int centerSearchRightType = 0x7f0300bc;
        public static final int centerSubText = 0x7f0300bd;
        public static final int centerSubTextColor = 0x7f0300be;
        public static final int centerSubTextSize = 0x7f0300bf;
        public static final int centerText = 0x7f0300c0;
        public static final int centerTextColor = 0x7f0300c1;
        public static final int centerTextMarquee = 0x7f0300c2;
        public static final int centerTextSize = 0x7f0300c3;
        public static final int centerType = 0x7f0300c4;
        public static final int fadeDegree = 0x7f0301ef;
        public static final int fadeEnabled = 0x7f0301f0;
        public static final int fillStatusBar = 0x7f0301f6;
        public static final int leftCustomView = 0x7f0302d6;
        public static final int leftDrawable = 0x7f0302d7;
        public static final int leftDrawablePadding = 0x7f0302d8;
        public static final int leftImageResource = 0x7f0302d9;
        public static final int leftText = 0x7f0302dc;
        public static final int leftTextColor = 0x7f0302dd;
        public static final int leftTextSize = 0x7f0302de;
        public static final int leftType = 0x7f0302e0;
        public static final int mode = 0x7f030349;
        public static final int normal_bottom_bar_icons = 0x7f030389;
        public static final int normal_text_color = 0x7f03038a;
        public static final int patternType = 0x7f0303d7;
        public static final int rightCustomView = 0x7f030405;
        public static final int rightImageResource = 0x7f030406;
        public static final int rightText = 0x7f030407;
        public static final int rightTextColor = 0x7f030408;
        public static final int rightTextSize = 0x7f030409;
        public static final int rightType = 0x7f03040a;
        public static final int searchHint = 0x7f030420;
        public static final int selected_bottom_bar_icons = 0x7f030428;
        public static final int selected_text_color = 0x7f030429;
        public static final int selectorDrawable = 0x7f03042b;
        public static final int selectorEnabled = 0x7f03042c;
        public static final int shadowDrawable = 0x7f03042f;
        public static final int shadowWidth = 0x7f030430;
        public static final int showBottomLine = 0x7f030440;
        public static final int statusBarColor = 0x7f030474;
        public static final int statusBarMode = 0x7f030476;
        public static final int titleBarBackgroundResource = 0x7f03050b;
        public static final int titleBarColor = 0x7f03050c;
        public static final int titleBarHeight = 0x7f03050d;
        public static final int touchModeAbove = 0x7f03052a;
        public static final int touchModeBehind = 0x7f03052b;
        public static final int viewAbove = 0x7f03054a;
        public static final int viewBehind = 0x7f03054b;

        private attr() {
        }
    }

    public static final class color {
        public static final int bg_common_pressed = 0x7f050023;
        public static final int bg_modify_color = 0x7f050028;
        public static final int bg_remind = 0x7f050029;
        public static final int bg_remind_color = 0x7f05002a;
        public static final int black = 0x7f05002b;
        public static final int colorAccent = 0x7f05003d;
        public static final int colorPrimary = 0x7f05003e;
        public static final int colorPrimaryDark = 0x7f05003f;
        public static final int colorTitleBar = 0x7f050040;
        public static final int comm_titlebar_text_selector = 0x7f050043;
        public static final int divider_color = 0x7f050076;
        public static final int edit_back = 0x7f050077;
        public static final int gray = 0x7f050080;
        public static final int mm_menu_selected = 0x7f0502c8;
        public static final int remind_color = 0x7f050318;
        public static final int text_666 = 0x7f050335;
        public static final int text_black = 0x7f050338;
        public static final int text_blue = 0x7f05033b;
        public static final int text_dark_blue = 0x7f05033e;
        public static final int text_gold = 0x7f050341;
        public static final int text_gray = 0x7f050342;
        public static final int text_red = 0x7f050345;
        public static final int title_bar_pressed_bg = 0x7f050346;
        public static final int transparent = 0x7f05034a;
        public static final int white = 0x7f05035d;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin = 0x7f060052;
        public static final int common_bottomMargin = 0x7f060058;
        public static final int common_leftMargin = 0x7f060059;
        public static final int common_rightMargin = 0x7f06005a;
        public static final int dimen_0_2dp = 0x7f060093;
        public static final int dimen_0_5dp = 0x7f060094;
        public static final int dimen_0dp = 0x7f060095;
        public static final int dimen_100dp = 0x7f060096;
        public static final int dimen_105dp = 0x7f060097;
        public static final int dimen_10dp = 0x7f060098;
        public static final int dimen_120dp = 0x7f060099;
        public static final int dimen_125dp = 0x7f06009a;
        public static final int dimen_12dp = 0x7f06009b;
        public static final int dimen_130dp = 0x7f06009c;
        public static final int dimen_136dp = 0x7f06009d;
        public static final int dimen_140dp = 0x7f06009e;
        public static final int dimen_14dp = 0x7f06009f;
        public static final int dimen_150dp = 0x7f0600a0;
        public static final int dimen_15dp = 0x7f0600a1;
        public static final int dimen_16dp = 0x7f0600a2;
        public static final int dimen_170dp = 0x7f0600a3;
        public static final int dimen_180dp = 0x7f0600a4;
        public static final int dimen_18dp = 0x7f0600a5;
        public static final int dimen_1dp = 0x7f0600a6;
        public static final int dimen_200dp = 0x7f0600a7;
        public static final int dimen_20dp = 0x7f0600a8;
        public static final int dimen_210dp = 0x7f0600a9;
        public static final int dimen_22dp = 0x7f0600aa;
        public static final int dimen_230dp = 0x7f0600ab;
        public static final int dimen_23dp = 0x7f0600ac;
        public static final int dimen_240dp = 0x7f0600ad;
        public static final int dimen_24dp = 0x7f0600ae;
        public static final int dimen_250dp = 0x7f0600af;
        public static final int dimen_255dp = 0x7f0600b0;
        public static final int dimen_25dp = 0x7f0600b1;
        public static final int dimen_260dp = 0x7f0600b2;
        public static final int dimen_280dp = 0x7f0600b3;
        public static final int dimen_28dp = 0x7f0600b4;
        public static final int dimen_2dp = 0x7f0600b5;
        public static final int dimen_300dp = 0x7f0600b6;
        public static final int dimen_30dp = 0x7f0600b7;
        public static final int dimen_32dp = 0x7f0600b8;
        public static final int dimen_350dp = 0x7f0600b9;
        public static final int dimen_35dp = 0x7f0600ba;
        public static final int dimen_36dp = 0x7f0600bb;
        public static final int dimen_38dp = 0x7f0600bc;
        public static final int dimen_3dp = 0x7f0600bd;
        public static final int dimen_40dp = 0x7f0600be;
        public static final int dimen_45dp = 0x7f0600bf;
        public static final int dimen_46dp = 0x7f0600c0;
        public static final int dimen_4dp = 0x7f0600c1;
        public static final int dimen_50dp = 0x7f0600c2;
        public static final int dimen_55dp = 0x7f0600c3;
        public static final int dimen_5dp = 0x7f0600c4;
        public static final int dimen_60dp = 0x7f0600c5;
        public static final int dimen_65dp = 0x7f0600c6;
        public static final int dimen_68dp = 0x7f0600c7;
        public static final int dimen_6dp = 0x7f0600c8;
        public static final int dimen_70dp = 0x7f0600c9;
        public static final int dimen_75dp = 0x7f0600ca;
        public static final int dimen_7dp = 0x7f0600cb;
        public static final int dimen_80dp = 0x7f0600cc;
        public static final int dimen_85dp = 0x7f0600cd;
        public static final int dimen_8dp = 0x7f0600ce;
        public static final int dimen_90dp = 0x7f0600cf;
        public static final int divider_height = 0x7f0600d2;
        public static final int list_padding = 0x7f0600e0;
        public static final int login_hint_margin_left = 0x7f0600e1;
        public static final int login_title_width = 0x7f0600e2;
        public static final int register_title_width = 0x7f060359;
        public static final int shadow_width = 0x7f06035a;
        public static final int slidingmenu_offset = 0x7f06035b;
        public static final int star_tile_divider_padding = 0x7f06035c;
        public static final int text_size_1 = 0x7f060361;
        public static final int text_size_10 = 0x7f060362;
        public static final int text_size_11 = 0x7f060363;
        public static final int text_size_12 = 0x7f060364;
        public static final int text_size_120 = 0x7f060365;
        public static final int text_size_14 = 0x7f060366;
        public static final int text_size_15 = 0x7f060367;
        public static final int text_size_16 = 0x7f060368;
        public static final int text_size_18 = 0x7f060369;
        public static final int text_size_20 = 0x7f06036a;
        public static final int text_size_22 = 0x7f06036b;
        public static final int text_size_24 = 0x7f06036c;
        public static final int text_size_26 = 0x7f06036d;
        public static final int text_size_28 = 0x7f06036e;
        public static final int text_size_30 = 0x7f06036f;
        public static final int text_size_32 = 0x7f060370;
        public static final int text_size_50 = 0x7f060371;
        public static final int text_size_60 = 0x7f060372;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int comm_titlebar_back_normal = 0x7f0700d2;
        public static final int comm_titlebar_bottom_shadow = 0x7f0700d3;
        public static final int comm_titlebar_delete_normal = 0x7f0700d4;
        public static final int comm_titlebar_layout_selector = 0x7f0700d5;
        public static final int comm_titlebar_progress_circular = 0x7f0700d6;
        public static final int comm_titlebar_progress_draw = 0x7f0700d7;
        public static final int comm_titlebar_reback_selector = 0x7f0700d8;
        public static final int comm_titlebar_search_gray_shape = 0x7f0700d9;
        public static final int comm_titlebar_search_normal = 0x7f0700da;
        public static final int comm_titlebar_search_white_shape = 0x7f0700db;
        public static final int comm_titlebar_voice = 0x7f0700dc;
        public static final int comm_titlebar_white_back_normal = 0x7f0700dd;
        public static final int default_title_bar_background = 0x7f0700e0;
        public static final int index_bottom_bar = 0x7f0700f7;
        public static final int mm_menu_item_bg = 0x7f07010f;
        public static final int pressable_item_bg = 0x7f070148;
        public static final int round_dialog_bg = 0x7f07014b;
        public static final int shadow = 0x7f070152;
        public static final int title_bar_selector = 0x7f070163;
        public static final int tt_loading_circle = 0x7f070167;
        public static final int tt_progressbar = 0x7f070168;
        public static final int update_hint = 0x7f070169;

        private drawable() {
        }
    }

    public static final class id {
        public static final int customView = 0x7f0800ac;
        public static final int dark = 0x7f0800ae;
        public static final int date = 0x7f0800b0;
        public static final int dateAndTime = 0x7f0800b1;
        public static final int delete = 0x7f0800b7;
        public static final int fullscreen = 0x7f080100;
        public static final int imageButton = 0x7f080118;
        public static final int indicate_img = 0x7f08011c;
        public static final int item_name = 0x7f080121;
        public static final int left = 0x7f08014c;
        public static final int light = 0x7f080150;
        public static final int loading_text = 0x7f080178;
        public static final int margin = 0x7f08017a;
        public static final int none = 0x7f0801c4;
        public static final int progress_bar = 0x7f0801f4;
        public static final int right = 0x7f080204;
        public static final int root = 0x7f080214;
        public static final int searchView = 0x7f08022c;
        public static final int selected_view = 0x7f080239;
        public static final int slidingmenumain = 0x7f080245;
        public static final int textView = 0x7f08027e;
        public static final int voice = 0x7f080348;

        private id() {
        }
    }

    public static final class layout {
        public static final int common_loading_dialog = 0x7f0b002c;
        public static final int slidingmenumain = 0x7f0b00a3;
        public static final int tab_item = 0x7f0b00a5;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_bg_welcome = 0x7f0d000c;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0023;
        public static final int loading = 0x7f0f0058;
        public static final int titlebar_search_hint = 0x7f0f0285;

        private string() {
        }
    }

    public static final class style {
        public static final int CustomDialog = 0x7f100128;
        public static final int CustomProgressDialog = 0x7f100129;
        public static final int SlideRightAnimation = 0x7f10019f;
        public static final int black_text_12_style = 0x7f100472;
        public static final int black_text_14_style = 0x7f100473;
        public static final int black_text_16_style = 0x7f100474;
        public static final int black_text_18_style = 0x7f100475;
        public static final int black_text_20_style = 0x7f100476;
        public static final int gray_text_14_style = 0x7f100479;
        public static final int white_text_10_style = 0x7f10047d;
        public static final int white_text_12_style = 0x7f10047e;
        public static final int white_text_14_style = 0x7f10047f;
        public static final int white_text_16_style = 0x7f100480;
        public static final int white_text_18_style = 0x7f100481;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] BottomTab = {R.attr.bottom_labels, R.attr.normal_bottom_bar_icons, R.attr.normal_text_color, R.attr.selected_bottom_bar_icons, R.attr.selected_text_color};
        public static final int BottomTab_bottom_labels = 0x00000000;
        public static final int BottomTab_normal_bottom_bar_icons = 0x00000001;
        public static final int BottomTab_normal_text_color = 0x00000002;
        public static final int BottomTab_selected_bottom_bar_icons = 0x00000003;
        public static final int BottomTab_selected_text_color = 0x00000004;
        public static final int[] CommonTitleBar = {R.attr.bottomLineColor, R.attr.bottomShadowHeight, R.attr.centerCustomView, R.attr.centerSearchBg, R.attr.centerSearchEditable, R.attr.centerSearchRightType, R.attr.centerSubText, R.attr.centerSubTextColor, R.attr.centerSubTextSize, R.attr.centerText, R.attr.centerTextColor, R.attr.centerTextMarquee, R.attr.centerTextSize, R.attr.centerType, R.attr.fillStatusBar, R.attr.leftCustomView, R.attr.leftDrawable, R.attr.leftDrawablePadding, R.attr.leftImageResource, R.attr.leftText, R.attr.leftTextColor, R.attr.leftTextSize, R.attr.leftType, R.attr.rightCustomView, R.attr.rightImageResource, R.attr.rightText, R.attr.rightTextColor, R.attr.rightTextSize, R.attr.rightType, R.attr.searchHint, R.attr.showBottomLine, R.attr.statusBarColor, R.attr.statusBarMode, R.attr.titleBarBackgroundResource, R.attr.titleBarColor, R.attr.titleBarHeight};
        public static final int CommonTitleBar_bottomLineColor = 0x00000000;
        public static final int CommonTitleBar_bottomShadowHeight = 0x00000001;
        public static final int CommonTitleBar_centerCustomView = 0x00000002;
        public static final int CommonTitleBar_centerSearchBg = 0x00000003;
        public static final int CommonTitleBar_centerSearchEditable = 0x00000004;
        public static final int CommonTitleBar_centerSearchRightType = 0x00000005;
        public static final int CommonTitleBar_centerSubText = 0x00000006;
        public static final int CommonTitleBar_centerSubTextColor = 0x00000007;
        public static final int CommonTitleBar_centerSubTextSize = 0x00000008;
        public static final int CommonTitleBar_centerText = 0x00000009;
        public static final int CommonTitleBar_centerTextColor = 0x0000000a;
        public static final int CommonTitleBar_centerTextMarquee = 0x0000000b;
        public static final int CommonTitleBar_centerTextSize = 0x0000000c;
        public static final int CommonTitleBar_centerType = 0x0000000d;
        public static final int CommonTitleBar_fillStatusBar = 0x0000000e;
        public static final int CommonTitleBar_leftCustomView = 0x0000000f;
        public static final int CommonTitleBar_leftDrawable = 0x00000010;
        public static final int CommonTitleBar_leftDrawablePadding = 0x00000011;
        public static final int CommonTitleBar_leftImageResource = 0x00000012;
        public static final int CommonTitleBar_leftText = 0x00000013;
        public static final int CommonTitleBar_leftTextColor = 0x00000014;
        public static final int CommonTitleBar_leftTextSize = 0x00000015;
        public static final int CommonTitleBar_leftType = 0x00000016;
        public static final int CommonTitleBar_rightCustomView = 0x00000017;
        public static final int CommonTitleBar_rightImageResource = 0x00000018;
        public static final int CommonTitleBar_rightText = 0x00000019;
        public static final int CommonTitleBar_rightTextColor = 0x0000001a;
        public static final int CommonTitleBar_rightTextSize = 0x0000001b;
        public static final int CommonTitleBar_rightType = 0x0000001c;
        public static final int CommonTitleBar_searchHint = 0x0000001d;
        public static final int CommonTitleBar_showBottomLine = 0x0000001e;
        public static final int CommonTitleBar_statusBarColor = 0x0000001f;
        public static final int CommonTitleBar_statusBarMode = 0x00000020;
        public static final int CommonTitleBar_titleBarBackgroundResource = 0x00000021;
        public static final int CommonTitleBar_titleBarColor = 0x00000022;
        public static final int CommonTitleBar_titleBarHeight = 0x00000023;
        public static final int[] DateShow = {R.attr.patternType};
        public static final int DateShow_patternType = 0x00000000;
        public static final int[] SlidingMenu = {R.attr.behindOffset, R.attr.behindScrollScale, R.attr.behindWidth, R.attr.fadeDegree, R.attr.fadeEnabled, R.attr.mode, R.attr.selectorDrawable, R.attr.selectorEnabled, R.attr.shadowDrawable, R.attr.shadowWidth, R.attr.touchModeAbove, R.attr.touchModeBehind, R.attr.viewAbove, R.attr.viewBehind};
        public static final int SlidingMenu_behindOffset = 0x00000000;
        public static final int SlidingMenu_behindScrollScale = 0x00000001;
        public static final int SlidingMenu_behindWidth = 0x00000002;
        public static final int SlidingMenu_fadeDegree = 0x00000003;
        public static final int SlidingMenu_fadeEnabled = 0x00000004;
        public static final int SlidingMenu_mode = 0x00000005;
        public static final int SlidingMenu_selectorDrawable = 0x00000006;
        public static final int SlidingMenu_selectorEnabled = 0x00000007;
        public static final int SlidingMenu_shadowDrawable = 0x00000008;
        public static final int SlidingMenu_shadowWidth = 0x00000009;
        public static final int SlidingMenu_touchModeAbove = 0x0000000a;
        public static final int SlidingMenu_touchModeBehind = 0x0000000b;
        public static final int SlidingMenu_viewAbove = 0x0000000c;
        public static final int SlidingMenu_viewBehind = 0x0000000d;

        private styleable() {
        }
    }
}
