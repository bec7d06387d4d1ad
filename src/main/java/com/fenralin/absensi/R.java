package com.fenralin.absensi;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {
        }

        public static int bg_avatar = 0x7f070079;
        public static int bg_badge_amber = 0x7f07007a;
        public static int bg_badge_green = 0x7f07007b;
        public static int bg_badge_red = 0x7f07007c;
        public static int bg_badge_soft = 0x7f07007d;
        public static int bg_badge_white = 0x7f07007e;
        public static int bg_blob_purple = 0x7f07007f;
        public static int bg_blob_violet = 0x7f070080;
        public static int bg_bottom_nav = 0x7f070081;
        public static int bg_btn_checkin = 0x7f070082;
        public static int bg_btn_primary = 0x7f070083;
        public static int bg_dashboard_bg = 0x7f070084;
        public static int bg_glow = 0x7f070085;
        public static int bg_header_gradient = 0x7f070086;
        public static int bg_icon_circle = 0x7f070087;
        public static int bg_premium = 0x7f070088;
        public static int bg_splash_white = 0x7f070089;
        public static int bg_stat_tile = 0x7f07008a;
        public static int bg_underline_gradient = 0x7f07008b;
        public static int ic_building = 0x7f0700b1;
        public static int ic_calendar = 0x7f0700b2;
        public static int ic_clock = 0x7f0700ba;
        public static int ic_dashboard = 0x7f0700bc;
        public static int ic_email = 0x7f0700bd;
        public static int ic_face = 0x7f0700be;
        public static int ic_history = 0x7f0700bf;
        public static int ic_leaves = 0x7f0700c2;
        public static int ic_launcher_bg = 0x7f0700c1;
        public static int ic_lock = 0x7f0700c3;
        public static int ic_logo_landscape = 0x7f0700c4;
        public static int ic_logout = 0x7f0700c5;
        public static int ic_pin = 0x7f0700cd;
        public static int ic_profile = 0x7f0700ce;
        public static int ic_settings = 0x7f0700d0;
        public static int ic_splash_blank = 0x7f0700d1;
    }

    public static final class id {
        private id() {
        }

        public static int appTitle = 0x7f080053;
        public static int avatar = 0x7f08005b;
        public static int badge = 0x7f08005c;
        public static int bottomNav = 0x7f080064;
        public static int brandLogo = 0x7f080069;
        public static int btnCancel = 0x7f08006a;
        public static int btnCheckIn = 0x7f08006b;
        public static int btnCheckOut = 0x7f08006c;
        public static int btnConfirm = 0x7f08006d;
        public static int btnFace = 0x7f08006e;
        public static int btnLogin = 0x7f08006f;
        public static int btnLogout = 0x7f080070;
        public static int btnNewLeave = 0x7f080071;
        public static int btnNext = 0x7f080072;
        public static int btnPrev = 0x7f080073;
        public static int clock = 0x7f080088;
        public static int company = 0x7f08008c;
        public static int companyInfo = 0x7f08008d;
        public static int companyName = 0x7f08008e;
        public static int controls = 0x7f080098;
        public static int dashboardFragment = 0x7f0800a2;
        public static int date = 0x7f0800a3;
        public static int dateText = 0x7f0800a4;
        public static int dates = 0x7f0800a6;
        public static int details = 0x7f0800b2;
        public static int email = 0x7f0800cc;
        public static int emptyState = 0x7f0800ce;
        public static int endDate = 0x7f0800d0;
        public static int extra = 0x7f0800d8;
        public static int faceStatus = 0x7f0800d9;
        public static int faceStatusSub = 0x7f0800da;
        public static int faceStatusText = 0x7f0800db;
        public static int headerCard = 0x7f0800f8;
        public static int historyFragment = 0x7f0800fc;
        public static int inputError = 0x7f08010c;
        public static int leavesFragment = 0x7f080116;
        public static int logo = 0x7f080121;
        public static int monthBar = 0x7f080140;
        public static int monthLabel = 0x7f080141;
        public static int name = 0x7f080161;
        public static int nav_graph = 0x7f080163;
        public static int nav_host = 0x7f080164;
        public static int password = 0x7f080192;
        public static int position = 0x7f08019b;
        public static int previewView = 0x7f08019e;
        public static int profileFragment = 0x7f08019f;
        public static int progress = 0x7f0801a0;
        public static int reason = 0x7f0801a5;
        public static int recycler = 0x7f0801a7;
        public static int role = 0x7f0801ae;
        public static int startDate = 0x7f0801e8;
        public static int statCheckIn = 0x7f0801ec;
        public static int statCheckOut = 0x7f0801ed;
        public static int statFace = 0x7f0801ee;
        public static int statRow = 0x7f0801ef;
        public static int submitProgress = 0x7f0801f5;
        public static int subtitle = 0x7f0801f7;
        public static int tagline = 0x7f080207;
        public static int time = 0x7f080218;
        public static int title = 0x7f080219;
        public static int type = 0x7f08022b;
        public static int underline = 0x7f08022d;
        public static int versionText = 0x7f080232;
        public static int workHours = 0x7f080241;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_face_capture = 0x7f0b001c;
        public static int activity_login = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_splash = 0x7f0b001f;
        public static int dialog_new_leave = 0x7f0b0030;
        public static int fragment_dashboard = 0x7f0b0031;
        public static int fragment_history = 0x7f0b0032;
        public static int fragment_leaves = 0x7f0b0033;
        public static int fragment_profile = 0x7f0b0034;
        public static int item_attendance = 0x7f0b0037;
        public static int item_leave = 0x7f0b0038;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class color {
        private color() {
        }

        public static int background = 0x7f05001d;
        public static int danger = 0x7f05003b;
        public static int divider = 0x7f050066;
        public static int ic_launcher_bg = 0x7f05006d;
        public static int on_primary = 0x7f0502fe;
        public static int on_primary_container = 0x7f0502ff;
        public static int primary = 0x7f050300;
        public static int primary_container = 0x7f050301;
        public static int primary_dark = 0x7f050302;
        public static int primary_light = 0x7f050305;
        public static int selector_bottom_nav = 0x7f050312;
        public static int splash_bg_end = 0x7f050313;
        public static int splash_bg_mid = 0x7f050314;
        public static int splash_bg_start = 0x7f050315;
        public static int success = 0x7f050316;
        public static int text_primary = 0x7f05031d;
        public static int text_secondary = 0x7f05031e;
        public static int violet = 0x7f050321;
        public static int warning = 0x7f050322;
        public static int white = 0x7f050323;
    }

    public static final class string {
        private string() {
        }

        public static int api_base_url = 0x7f11001b;
        public static int app_name = 0x7f11001c;
        public static int tab_dashboard = 0x7f1100bc;
        public static int tab_history = 0x7f1100bd;
        public static int tab_leaves = 0x7f1100be;
        public static int tab_profile = 0x7f1100bf;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int nav_graph = 0x7f0f0000;
    }

    public static final class style {
        private style() {
        }

        public static int ShapeAppearance_App_Pill = 0x7f12015c;
        public static int Theme_Absensi = 0x7f120213;
        public static int Theme_Absensi_Splash = 0x7f120214;
        public static int Widget_App_BottomNav_ActiveIndicator = 0x7f1202f3;
    }
}
