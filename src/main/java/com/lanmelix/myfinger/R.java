package com.lanmelix.myfinger;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int array_dot_active = 2130903040;
        public static int array_dot_inactive = 2130903041;
        public static int com_google_android_gms_fonts_certs = 2130903042;
        public static int com_google_android_gms_fonts_certs_dev = 2130903043;
        public static int com_google_android_gms_fonts_certs_prod = 2130903044;
    }

    public static final class color {
        private color() {
        }

        public static int bg = 2131099681;
        public static int bg_screen1 = 2131099682;
        public static int bg_screen2 = 2131099683;
        public static int bgback = 2131099684;
        public static int black = 2131099685;
        public static int blue = 2131099686;
        public static int border_button_white = 2131099687;
        public static int c1 = 2131099696;
        public static int c2 = 2131099697;
        public static int c3 = 2131099698;
        public static int c4 = 2131099699;
        public static int c5 = 2131099700;
        public static int c6 = 2131099701;
        public static int c7 = 2131099702;
        public static int c8 = 2131099703;
        public static int cancelled = 2131099706;
        public static int colorPrimaryDark = 2131099711;
        public static int completed = 2131099723;
        public static int custom333 = 2131099724;
        public static int dialogColor = 2131099763;
        public static int div = 2131099768;
        public static int divider = 2131099769;
        public static int dot_dark_screen1 = 2131099770;
        public static int dot_dark_screen2 = 2131099771;
        public static int dot_dark_screen3 = 2131099772;
        public static int dot_light_screen1 = 2131099773;
        public static int dot_light_screen2 = 2131099774;
        public static int dot_light_screen3 = 2131099775;
        public static int gold = 2131099780;
        public static int gold_light = 2131099781;
        public static int gray = 2131099782;
        public static int gray_gray = 2131099783;
        public static int green = 2131099784;
        public static int green_light = 2131099785;
        public static int grey = 2131099786;
        public static int grey2 = 2131099787;
        public static int grey3 = 2131099788;
        public static int hold = 2131099791;
        public static int hr = 2131099792;
        public static int ic_launcher_background = 2131099793;
        public static int indigo = 2131099794;
        public static int mute = 2131100449;
        public static int pending = 2131100452;
        public static int primary_dark = 2131100453;
        public static int purple_10 = 2131100462;
        public static int purple_100 = 2131100463;
        public static int purple_200 = 2131100464;
        public static int purple_500 = 2131100465;
        public static int purple_700 = 2131100466;
        public static int purple_800 = 2131100467;
        public static int red = 2131100468;
        public static int red_light = 2131100469;
        public static int successful = 2131100476;
        public static int teal_200 = 2131100483;
        public static int teal_700 = 2131100484;
        public static int textColorHighlight = 2131100485;
        public static int texttheme = 2131100486;
        public static int transparent = 2131100489;
        public static int white = 2131100490;
        public static int white_f5 = 2131100491;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int button_margin = 2131165268;
        public static int cardradius = 2131165269;
        public static int desc_padding = 2131165282;
        public static int destext = 2131165331;
        public static int dimen_100dp = 2131165332;
        public static int dimen_10dp = 2131165333;
        public static int dimen_11dp = 2131165334;
        public static int dimen_120dp = 2131165335;
        public static int dimen_12dp = 2131165336;
        public static int dimen_130dp = 2131165337;
        public static int dimen_14dp = 2131165338;
        public static int dimen_150dp = 2131165339;
        public static int dimen_15dp = 2131165340;
        public static int dimen_16dp = 2131165341;
        public static int dimen_18sp = 2131165342;
        public static int dimen_200dp = 2131165343;
        public static int dimen_20dp = 2131165344;
        public static int dimen_25dp = 2131165345;
        public static int dimen_2dp = 2131165346;
        public static int dimen_30dp = 2131165347;
        public static int dimen_35dp = 2131165348;
        public static int dimen_3dp = 2131165349;
        public static int dimen_40dp = 2131165350;
        public static int dimen_45dp = 2131165351;
        public static int dimen_50dp = 2131165352;
        public static int dimen_5dp = 2131165353;
        public static int dimen_60dp = 2131165354;
        public static int dimen_6dp = 2131165355;
        public static int dimen_70dp = 2131165356;
        public static int dimen_7dp = 2131165357;
        public static int dimen_80dp = 2131165358;
        public static int dimen_8dp = 2131165359;
        public static int dimen_90dp = 2131165360;
        public static int dots_height = 2131165363;
        public static int dots_margin_bottom = 2131165364;
        public static int fab_margin = 2131165365;
        public static int headingtext = 2131165369;
        public static int height_200 = 2131165370;
        public static int height_500 = 2131165371;
        public static int height_full = 2131165372;
        public static int heightsize_30dp = 2131165373;
        public static int img_width_height = 2131165381;
        public static int nav_header_height = 2131166008;
        public static int nav_header_vertical_spacing = 2131166009;
        public static int play_icon_dimensions = 2131166025;
        public static int progress_bar_dimensions = 2131166026;
        public static int sidepad = 2131166027;
        public static int sidepad1 = 2131166028;
        public static int slide_desc = 2131166029;
        public static int slide_title = 2131166030;
        public static int title = 2131166031;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int add_user = 2131230840;
        public static int add_user1 = 2131230841;
        public static int add_user2 = 2131230842;
        public static int aeps_edit_radius = 2131230843;
        public static int arrow_back = 2131230844;
        public static int att = 2131230845;
        public static int att1 = 2131230846;
        public static int att2 = 2131230847;
        public static int baseline_download_24 = 2131230850;
        public static int corner_button = 2131230878;
        public static int delete_outline_24 = 2131230879;
        public static int exit = 2131230885;
        public static int exit1 = 2131230886;
        public static int exit2 = 2131230887;
        public static int finger = 2131230888;
        public static int gk_download = 2131230889;
        public static int gk_download1 = 2131230890;
        public static int ic_launcher_background = 2131230903;
        public static int ic_launcher_foreground = 2131230904;
        public static int ic_upload = 2131230913;
        public static int imagefinger = 2131230914;
        public static int loader = 2131230916;
        public static int menu = 2131230938;
        public static int playstore = 2131230990;
        public static int refresh = 2131230991;
        public static int search_24 = 2131230992;
        public static int success = 2131230993;
        public static int tab_radius_select = 2131230994;
        public static int upload = 2131230998;
    }

    public static final class font {
        private font() {
        }

        public static int bree_serif = 2131296256;
        public static int lato = 2131296257;
        public static int poppins_extrabold = 2131296258;
        public static int roboto = 2131296259;
        public static int roboto_medium = 2131296260;
    }

    public static final class id {
        private id() {
        }

        public static int aadhar = 2131361806;
        public static int att_time = 2131361879;
        public static int back = 2131361885;
        public static int captureFinger2 = 2131362164;
        public static int drawer = 2131361966;
        public static int drawer_layout = 2131361967;
        public static int emptyTxt = 2131361978;
        public static int idPBLoading = 2131362025;
        public static int imageView = 2131362030;
        public static int imgFace = 2131362031;
        public static int imgFinger = 2131362032;
        public static int img_delete = 2131362033;
        public static int latText = 2131362045;
        public static int login = 2131362056;
        public static int longText = 2131362057;
        public static int mapFragment = 2131362059;
        public static int menu = 2131362085;
        public static int navigation_view = 2131362127;
        public static int okButton = 2131362140;
        public static int refresh = 2131362180;
        public static int rl_toolbar = 2131362187;
        public static int saveData = 2131362191;
        public static int search_location = 2131362208;
        public static int selfieImg = 2131362216;
        public static int successImage = 2131362254;
        public static int successMessage = 2131362255;
        public static int takeSelfie = 2131362271;
        public static int textMessage = 2131362276;
        public static int textMessage1 = 2131362277;
        public static int thumb_recycler = 2131362291;
        public static int title = 2131362293;
        public static int toolbarr = 2131362297;
        public static int txt_added = 2131362312;
        public static int txt_att_list = 2131362313;
        public static int txt_enrol = 2131362314;
        public static int txt_exit = 2131362315;
        public static int txt_number = 2131362316;
        public static int txt_sync = 2131362317;
        public static int txt_version = 2131362318;
        public static int upload = 2131362323;
        public static int userCode = 2131362325;
        public static int userFinger = 2131362326;
        public static int user_aadhar = 2131362327;
        public static int user_aadhar_edit = 2131362328;
        public static int user_att_id = 2131362329;
        public static int user_att_id_edit = 2131362330;
        public static int username = 2131362331;
        public static int username_edit = 2131362332;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_att_report = 2131558428;
        public static int activity_enrol_user_list = 2131558429;
        public static int activity_enrolment = 2131558430;
        public static int activity_main = 2131558431;
        public static int custom_success_dialog = 2131558433;
        public static int drawer_layout = 2131558449;
        public static int thumb_data_item_layout = 2131558513;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820572;
        public static int next = 2131820717;
        public static int skip = 2131820729;
        public static int start = 2131820730;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_MyFinger = 2131886200;
        public static int BoldMonoSerif = 2131886368;
        public static int EditTextThemeOverlay = 2131886372;
        public static int EditTextThemeOverlayd = 2131886373;
        public static int MyTabLayoutTextAppearance = 2131886394;
        public static int RoundedTabLayoutStyle = 2131886409;
        public static int SelectableItemBackground = 2131886427;
        public static int SelectableItemBackgroundBack = 2131886428;
        public static int SelectableItemBackgroundBack1 = 2131886429;
        public static int SelectableItemBackgroundOther = 2131886430;
        public static int SelectableItemTheme = 2131886431;
        public static int SelectableItemThemeOther = 2131886432;
        public static int Theme_MyFinger = 2131886720;
        public static int Theme_MyFinger_NoActionBar = 2131886721;
        public static int Theme_SNeonClasses_AppBarOverlay = 2131886722;
        public static int Theme_SNeonClasses_PopupOverlay = 2131886723;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int device_filter = 2132017154;
    }
}
