package online.solvolio.app;

public final class R {

    private R() {
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 0x7f10001c;
        public static int app_version = 0x7f10001d;
        public static int auth_login_subtitle = 0x7f10001f;
        public static int auth_register_subtitle = 0x7f100020;
        public static int auth_tagline = 0x7f100021;
        public static int balance_label = 0x7f100022;
        public static int banner_connected = 0x7f100023;
        public static int banner_connecting = 0x7f100024;
        public static int banner_disconnecting = 0x7f100025;
        public static int cabinet_balance = 0x7f10002c;
        public static int cabinet_topup = 0x7f10002d;
        public static int configs_load_error = 0x7f100039;
        public static int configs_network_error = 0x7f10003a;
        public static int configs_title = 0x7f10003b;
        public static int connect = 0x7f10003c;
        public static int disconnect = 0x7f10003e;
        public static int email = 0x7f10003f;
        public static int email_not_verified = 0x7f100040;
        public static int email_verification_unknown = 0x7f100041;
        public static int email_verified = 0x7f100042;
        public static int empty_configs = 0x7f100043;
        public static int error_empty_fields = 0x7f100045;
        public static int error_invalid_email = 0x7f100047;
        public static int error_password_mismatch = 0x7f100048;
        public static int error_short_password = 0x7f100049;
        public static int expires = 0x7f10004a;
        public static int expires_overdue = 0x7f10004b;
        public static int expires_until = 0x7f10004c;
        public static int extend = 0x7f10004e;
        public static int extend_choose_plan = 0x7f10004f;
        public static int extend_confirm = 0x7f100050;
        public static int extend_no_plans = 0x7f100051;
        public static int extend_success = 0x7f100052;
        public static int extend_title = 0x7f100053;
        public static int forgot_password = 0x7f100059;
        public static int forgot_password_error = 0x7f10005a;
        public static int forgot_password_hint = 0x7f10005b;
        public static int forgot_password_submit = 0x7f10005c;
        public static int forgot_password_success = 0x7f10005d;
        public static int forgot_password_title = 0x7f10005e;
        public static int item_status_connected = 0x7f100061;
        public static int item_status_connecting = 0x7f100062;
        public static int item_status_expired = 0x7f100063;
        public static int loading_auth = 0x7f100065;
        public static int loading_configs = 0x7f100066;
        public static int loading_countries = 0x7f100067;
        public static int loading_default = 0x7f100068;
        public static int loading_extend = 0x7f100069;
        public static int loading_extend_action = 0x7f10006a;
        public static int loading_migrate_action = 0x7f10006b;
        public static int loading_migrate_disconnect = 0x7f10006c;
        public static int loading_migrate_targets = 0x7f10006d;
        public static int loading_referral = 0x7f10006e;
        public static int loading_subscribe = 0x7f10006f;
        public static int loading_support = 0x7f100070;
        public static int loading_support_send = 0x7f100071;
        public static int loading_support_ticket = 0x7f100072;
        public static int loading_topup = 0x7f100073;
        public static int loading_topup_page = 0x7f100074;
        public static int login_failed = 0x7f100075;
        public static int login_title = 0x7f100076;
        public static int logout = 0x7f100077;
        public static int migrate = 0x7f10009e;
        public static int migrate_choose_node = 0x7f10009f;
        public static int migrate_confirm = 0x7f1000a0;
        public static int migrate_confirm_message = 0x7f1000a1;
        public static int migrate_confirm_title = 0x7f1000a2;
        public static int migrate_current_node = 0x7f1000a3;
        public static int migrate_current_node_unknown = 0x7f1000a4;
        public static int migrate_error_generic = 0x7f1000a5;
        public static int migrate_hint = 0x7f1000a6;
        public static int migrate_no_nodes = 0x7f1000a7;
        public static int migrate_slots_free = 0x7f1000a8;
        public static int migrate_success = 0x7f1000a9;
        public static int migrate_title = 0x7f1000aa;
        public static int nav_close = 0x7f1000e9;
        public static int nav_open = 0x7f1000ea;
        public static int nav_section_actions = 0x7f1000eb;
        public static int new_password = 0x7f1000ec;
        public static int notification_channel_subscription = 0x7f1000ed;
        public static int notification_channel_subscription_description = 0x7f1000ee;
        public static int notification_subscription_1h_text = 0x7f1000ef;
        public static int notification_subscription_1h_title = 0x7f1000f0;
        public static int notification_subscription_24h_text = 0x7f1000f1;
        public static int notification_subscription_24h_title = 0x7f1000f2;
        public static int notification_subscription_expired_text = 0x7f1000f3;
        public static int notification_subscription_expired_title = 0x7f1000f4;
        public static int onboarding_connect_description = 0x7f1000f5;
        public static int onboarding_connect_title = 0x7f1000f6;
        public static int onboarding_email_description = 0x7f1000f7;
        public static int onboarding_email_title = 0x7f1000f8;
        public static int onboarding_next = 0x7f1000f9;
        public static int onboarding_payment_description = 0x7f1000fa;
        public static int onboarding_payment_title = 0x7f1000fb;
        public static int onboarding_skip = 0x7f1000fc;
        public static int onboarding_start = 0x7f1000fd;
        public static int onboarding_step_one = 0x7f1000fe;
        public static int onboarding_step_three = 0x7f1000ff;
        public static int onboarding_step_two = 0x7f100100;
        public static int password = 0x7f100101;
        public static int password_confirm = 0x7f100102;
        public static int password_reset_captcha_error = 0x7f100103;
        public static int password_reset_error = 0x7f100104;
        public static int password_reset_network_error = 0x7f100105;
        public static int password_reset_success = 0x7f100106;
        public static int password_reset_token_expired = 0x7f100107;
        public static int password_reset_token_missing = 0x7f100108;
        public static int plan_option = 0x7f10010e;
        public static int plans_base_price = 0x7f10010f;
        public static int plans_discount = 0x7f100110;
        public static int referral_already_applied = 0x7f100111;
        public static int referral_applied = 0x7f100112;
        public static int referral_apply = 0x7f100113;
        public static int referral_apply_error = 0x7f100114;
        public static int referral_apply_hint = 0x7f100115;
        public static int referral_code_format_error = 0x7f100116;
        public static int referral_copied = 0x7f100117;
        public static int referral_copy = 0x7f100118;
        public static int referral_invited_banner = 0x7f100119;
        public static int referral_link_copied = 0x7f10011a;
        public static int referral_link_label = 0x7f10011b;
        public static int referral_max_tier = 0x7f10011c;
        public static int referral_menu = 0x7f10011d;
        public static int referral_my_code = 0x7f10011e;
        public static int referral_next_tier = 0x7f10011f;
        public static int referral_optional = 0x7f100120;
        public static int referral_page_title = 0x7f100121;
        public static int referral_program_hint = 0x7f100122;
        public static int referral_qualification_hint = 0x7f100123;
        public static int referral_share = 0x7f100124;
        public static int referral_share_text = 0x7f100125;
        public static int referral_stats_discount = 0x7f100126;
        public static int referral_stats_invited = 0x7f100127;
        public static int referral_stats_qualified = 0x7f100128;
        public static int referral_title = 0x7f100129;
        public static int refresh = 0x7f10012a;
        public static int register_failed = 0x7f10012b;
        public static int register_title = 0x7f10012c;
        public static int reset_password_hint = 0x7f10012d;
        public static int reset_password_title = 0x7f10012e;
        public static int retry = 0x7f10012f;
        public static int save_password = 0x7f100130;
        public static int sign_in = 0x7f100137;
        public static int sign_up = 0x7f100138;
        public static int status_connected = 0x7f10013a;
        public static int status_connecting = 0x7f10013b;
        public static int status_disconnected = 0x7f10013c;
        public static int status_disconnecting = 0x7f10013d;
        public static int status_switching = 0x7f10013e;
        public static int subscribe_buy = 0x7f10013f;
        public static int subscribe_buy_default = 0x7f100140;
        public static int subscribe_country = 0x7f100141;
        public static int subscribe_extend = 0x7f100142;
        public static int subscribe_go_topup = 0x7f100143;
        public static int subscribe_hint_balance = 0x7f100144;
        public static int subscribe_insufficient = 0x7f100145;
        public static int subscribe_loading = 0x7f100146;
        public static int subscribe_no_countries = 0x7f100147;
        public static int subscribe_owned_hint = 0x7f100148;
        public static int subscribe_plan = 0x7f100149;
        public static int subscribe_plan_days = 0x7f10014a;
        public static int subscribe_plan_discount = 0x7f10014b;
        public static int subscribe_success = 0x7f10014c;
        public static int subscribe_summary = 0x7f10014d;
        public static int subscribe_title = 0x7f10014e;
        public static int subscribe_waiting_config = 0x7f10014f;
        public static int subscription_expired_toast = 0x7f100150;
        public static int support_author_admin = 0x7f100151;
        public static int support_author_user = 0x7f100152;
        public static int support_category_account = 0x7f100153;
        public static int support_category_connection = 0x7f100154;
        public static int support_category_hint = 0x7f100155;
        public static int support_category_other = 0x7f100156;
        public static int support_category_payment = 0x7f100157;
        public static int support_category_referral = 0x7f100158;
        public static int support_category_refund = 0x7f100159;
        public static int support_category_subscription = 0x7f10015a;
        public static int support_close = 0x7f10015b;
        public static int support_create_button = 0x7f10015c;
        public static int support_create_error = 0x7f10015d;
        public static int support_create_title = 0x7f10015e;
        public static int support_created = 0x7f10015f;
        public static int support_empty = 0x7f100160;
        public static int support_error_network = 0x7f100161;
        public static int support_error_not_found = 0x7f100162;
        public static int support_last_message = 0x7f100163;
        public static int support_load_error = 0x7f100164;
        public static int support_menu = 0x7f100165;
        public static int support_menu_unread = 0x7f100166;
        public static int support_message_error = 0x7f100167;
        public static int support_message_hint = 0x7f100168;
        public static int support_new_ticket = 0x7f100169;
        public static int support_no_unread = 0x7f10016a;
        public static int support_priority_high = 0x7f10016b;
        public static int support_priority_hint = 0x7f10016c;
        public static int support_priority_low = 0x7f10016d;
        public static int support_priority_normal = 0x7f10016e;
        public static int support_reopen = 0x7f10016f;
        public static int support_reply_hint = 0x7f100170;
        public static int support_retry_hint = 0x7f100171;
        public static int support_send = 0x7f100172;
        public static int support_status_closed = 0x7f100173;
        public static int support_status_in_progress = 0x7f100174;
        public static int support_status_open = 0x7f100175;
        public static int support_status_resolved = 0x7f100176;
        public static int support_status_waiting_user = 0x7f100177;
        public static int support_subject_error = 0x7f100178;
        public static int support_subject_hint = 0x7f100179;
        public static int support_ticket_number = 0x7f10017a;
        public static int support_ticket_title = 0x7f10017b;
        public static int support_title = 0x7f10017c;
        public static int support_unread_count = 0x7f10017d;
        public static int switch_to_login = 0x7f10017e;
        public static int switch_to_register = 0x7f10017f;
        public static int topup_action = 0x7f100180;
        public static int topup_amount = 0x7f100181;
        public static int topup_amount_custom = 0x7f100182;
        public static int topup_amount_invalid = 0x7f100183;
        public static int topup_balance_updated = 0x7f100184;
        public static int topup_card = 0x7f100185;
        public static int topup_choose_coin = 0x7f100186;
        public static int topup_choose_symbol = 0x7f100187;
        public static int topup_copied = 0x7f100188;
        public static int topup_copy_wallet = 0x7f100189;
        public static int topup_crypto = 0x7f10018a;
        public static int topup_crypto_completed = 0x7f10018b;
        public static int topup_crypto_failed = 0x7f10018c;
        public static int topup_crypto_unavailable = 0x7f10018d;
        public static int topup_crypto_waiting = 0x7f10018e;
        public static int topup_i_paid = 0x7f10018f;
        public static int topup_menu = 0x7f100190;
        public static int topup_open_pay = 0x7f100191;
        public static int topup_opening = 0x7f100192;
        public static int topup_page_title = 0x7f100193;
        public static int vpn_network_failure_disconnect = 0x7f100194;
        public static int vpn_permission_denied = 0x7f100195;
    }

    public static final class color {

        private color() {
        }

        public static int brand_primary = 0x7f050026;
        public static int brand_primary_dark = 0x7f050027;
        public static int brand_primary_disabled = 0x7f050028;
        public static int brand_bg = 0x7f050022;
        public static int brand_card = 0x7f050024;
        public static int brand_text = 0x7f05002a;
        public static int brand_text_secondary = 0x7f05002d;
        public static int brand_text_hint = 0x7f05002c;
        public static int brand_text_disabled = 0x7f05002b;
        public static int brand_border = 0x7f050023;
        public static int brand_accent = 0x7f050021;
        public static int brand_success = 0x7f050029;
        public static int brand_warning = 0x7f05002e;
        public static int brand_error = 0x7f050025;

        public static int btn_primary_bg = 0x7f050039;
        public static int btn_primary_text = 0x7f05003a;

        public static int kvant_bg = 0x7f050077;
        public static int kvant_surface = 0x7f05007e;
        public static int kvant_text = 0x7f050081;
        public static int kvant_muted = 0x7f050079;
        public static int kvant_stroke = 0x7f05007c;
        public static int kvant_primary = 0x7f05007a;
        public static int kvant_primary_dark = 0x7f05007b;
        public static int kvant_success = 0x7f05007d;
        public static int kvant_warning = 0x7f050082;
        public static int kvant_danger = 0x7f050078;
        public static int kvant_accent = 0x7f050076;

        public static int chip_amount_bg = 0x7f050043;
        public static int chip_amount_text = 0x7f050045;
        public static int chip_amount_stroke = 0x7f050044;

        public static int kvant_tab_text_off = 0x7f05007f;
        public static int kvant_tab_text_on = 0x7f050080;

        public static int text_input_box_stroke = 0x7f05032a;

        public static int nav_item_shape_fill = 0x7f050312;
        public static int nav_item_icon = 0x7f050311;
        public static int nav_item_text = 0x7f050313;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_SolvoLio = 0x7f110229;

        public static int Widget_SolvoLio_Button = 0x7f11033f;
        public static int Widget_SolvoLio_Button_Outlined = 0x7f110340;
        public static int Widget_SolvoLio_Button_Text = 0x7f110341;
        public static int Widget_SolvoLio_TextInputLayout = 0x7f110343;
        public static int Widget_SolvoLio_Chip_Amount = 0x7f110342;

        public static int TextAppearance_SolvoLio_NavItem = 0x7f1101d4;
        public static int ShapeAppearance_SolvoLio_NavItem = 0x7f110155;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher_foreground = 0x7f07009e;
        public static int ic_launcher = 0x7f07009c;
        public static int ic_launcher_background = 0x7f07009d;

        public static int bg_auth_gradient = 0x7f07007a;
        public static int bg_error_box = 0x7f07007d;
        public static int bg_support_badge = 0x7f070082;
        public static int bg_support_status = 0x7f070083;

        public static int bg_onboarding_indicator = 0x7f070080;
        public static int bg_onboarding_indicator_active = 0x7f070081;

        public static int bg_nav_header = 0x7f07007f;
        public static int bg_nav_balance_pill = 0x7f07007e;
        public static int bg_auth_segment = 0x7f07007b;
        public static int bg_auth_tab = 0x7f07007c;

        public static int bg_auth_card = 0x7f070079;

        public static int ic_auth_logo = 0x7f070092;
        public static int ic_menu_burger = 0x7f0700a2;

        public static int ic_nav_configs = 0x7f0700a7;
        public static int ic_nav_logout = 0x7f0700a8;
        public static int ic_nav_refresh = 0x7f0700aa;
        public static int ic_nav_support = 0x7f0700ac;
        public static int ic_nav_referral = 0x7f0700a9;
        public static int ic_nav_subscribe = 0x7f0700ab;
        public static int ic_nav_wallet = 0x7f0700ad;
    }

    public static final class id {

        private id() {
        }

        public static int contentRoot = 0x7f08009c;
        public static int fullscreenLoader = 0x7f0800fd;
        public static int connectionBanner = 0x7f080096;
        public static int contentScroll = 0x7f08009d;

        public static int connectButton = 0x7f080095;

        public static int errorBox = 0x7f0800e5;
        public static int errorText = 0x7f0800e6;
        public static int logoImage = 0x7f080132;
        public static int authorText = 0x7f08005a;

        public static int contentCard = 0x7f08009a;
        public static int drawerLayout = 0x7f0800cf;
        public static int navigationDrawer = 0x7f080181;
        public static int navigationView = 0x7f080182;
        public static int nav_group_main = 0x7f08017b;
        public static int nav_topup = 0x7f080180;
        public static int nav_subscribe = 0x7f08017e;
        public static int nav_configs = 0x7f08017a;
        public static int nav_referral = 0x7f08017d;
        public static int nav_support = 0x7f08017f;
        public static int nav_logout = 0x7f08017c;
        public static int navEmail = 0x7f080177;
        public static int navEmailVerification = 0x7f080178;
        public static int navBalance = 0x7f080176;
        public static int navVersion = 0x7f080179;

        public static int statusText = 0x7f080225;
        public static int subtitleText = 0x7f08022f;
        public static int currentNodeText = 0x7f0800ac;
        public static int serverText = 0x7f080200;
        public static int migrateButton = 0x7f080155;

        public static int categoryInput = 0x7f080077;
        public static int categoryLayout = 0x7f080078;
        public static int subjectInput = 0x7f080228;
        public static int subjectLayout = 0x7f080229;
        public static int subjectText = 0x7f08022a;
        public static int messageInput = 0x7f08014f;
        public static int messageLayout = 0x7f080150;
        public static int createButton = 0x7f0800a8;
        public static int sendButton = 0x7f0801fe;
        public static int ticketsList = 0x7f08025c;
        public static int ticketCard = 0x7f080258;
        public static int ticketNumberText = 0x7f080259;
        public static int ticketStatusText = 0x7f08025a;
        public static int ticketSubjectText = 0x7f08025b;
        public static int unreadBadge = 0x7f080275;
        public static int unreadText = 0x7f080276;
        public static int messagesList = 0x7f080152;

        public static int emptyState = 0x7f0800df;
        public static int emptyText = 0x7f0800e0;
        public static int emptyNodes = 0x7f0800dd;
        public static int emptyCountries = 0x7f0800dc;
        public static int emptyPlans = 0x7f0800de;
        public static int configsList = 0x7f080090;

        public static int textText = 0x7f08024d;
        public static int dateText = 0x7f0800b1;

        public static int countriesGroup = 0x7f0800a5;
        public static int plansGroup = 0x7f0801c4;
        public static int symbolsGroup = 0x7f080234;
        public static int priorityGroup = 0x7f0801ca;
        public static int priorityHigh = 0x7f0801cb;
        public static int priorityLow = 0x7f0801cc;
        public static int priorityNormal = 0x7f0801cd;
        public static int nodesGroup = 0x7f080192;
        public static int daysLeftText = 0x7f0800b3;

        public static int summaryText = 0x7f080230;
        public static int countryText = 0x7f0800a6;

        public static int amountChips = 0x7f08004e;
        public static int chip100 = 0x7f080083;
        public static int chip300 = 0x7f080085;
        public static int chip500 = 0x7f080086;
        public static int chip1000 = 0x7f080084;
        public static int amountLayout = 0x7f080050;
        public static int amountInput = 0x7f08004f;

        public static int balanceText = 0x7f080060;
        public static int subscribeButton = 0x7f08022e;
        public static int topupButton = 0x7f080265;
        public static int extendButton = 0x7f0800eb;
        public static int confirmButton = 0x7f080091;
        public static int statusBadge = 0x7f080224;

        public static int tabCard = 0x7f080235;
        public static int tabCrypto = 0x7f080236;
        public static int cryptoSection = 0x7f0800ab;
        public static int openPayUrlButton = 0x7f08019c;
        public static int walletAddressText = 0x7f080283;
        public static int copyWalletButton = 0x7f0800a2;
        public static int cryptoOrderTitle = 0x7f0800aa;
        public static int cryptoOrderBox = 0x7f0800a9;

        public static int referralCodeText = 0x7f0801d4;
        public static int copyReferralButton = 0x7f0800a1;
        public static int shareReferralButton = 0x7f080201;
        public static int referralLinkText = 0x7f0801d9;
        public static int referralStatsText = 0x7f0801db;
        public static int referralNextTierText = 0x7f0801da;
        public static int applyReferralSection = 0x7f080056;
        public static int referralCodeInput = 0x7f0801d3;
        public static int referralInputLayout = 0x7f0801d6;
        public static int applyReferralButton = 0x7f080055;
        public static int referralInviteBanner = 0x7f0801d7;
        public static int ownedHint = 0x7f0801ae;

        public static int tabLogin = 0x7f080237;
        public static int tabRegister = 0x7f080239;
        public static int emailLayout = 0x7f0800da;
        public static int emailInput = 0x7f0800d9;
        public static int passwordLayout = 0x7f0801bd;
        public static int passwordInput = 0x7f0801bc;
        public static int passwordConfirmLayout = 0x7f0801bb;
        public static int passwordConfirmInput = 0x7f0801ba;
        public static int confirmPasswordLayout = 0x7f080093;
        public static int confirmPasswordInput = 0x7f080092;
        public static int newPasswordLayout = 0x7f08018e;
        public static int newPasswordInput = 0x7f08018d;
        public static int saveButton = 0x7f0801e6;
        public static int referralLayout = 0x7f0801d8;
        public static int referralInput = 0x7f0801d5;
        public static int submitButton = 0x7f08022c;
        public static int switchModeText = 0x7f080233;
        public static int forgotPasswordText = 0x7f0800fa;

        public static int skipButton = 0x7f080209;
        public static int pageIndicators = 0x7f0801b1;
        public static int indicatorOne = 0x7f080119;
        public static int indicatorTwo = 0x7f08011b;
        public static int indicatorThree = 0x7f08011a;
        public static int pageKicker = 0x7f0801b2;
        public static int pageTitle = 0x7f0801b3;
        public static int pageDescription = 0x7f0801b0;
        public static int nextButton = 0x7f08018f;

        public static int swipeRefresh = 0x7f080232;
        public static int refreshButton = 0x7f0801dc;

        public static int toolbar = 0x7f080262;
        public static int primaryButton = 0x7f0801c9;

        public static int loadingOverlay = 0x7f08012f;
        public static int loadingProgress = 0x7f080130;

        public static int hintText = 0x7f08010a;
        public static int retryButton = 0x7f0801de;
        public static int loadingText = 0x7f080131;

        public static int paidButton = 0x7f0801b4;
        public static int actionButton = 0x7f080031;

        public static int messageCard = 0x7f08014e;
        public static int lastMessageText = 0x7f080125;
        public static int messageText = 0x7f080151;
        public static int metaText = 0x7f080153;
        public static int sendMessageButton = 0x7f0801ff;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_login = 0x7f0b001f;
        public static int activity_support = 0x7f0b0025;
        public static int activity_subscribe = 0x7f0b0024;
        public static int activity_extend = 0x7f0b001d;
        public static int activity_configs = 0x7f0b001c;
        public static int activity_topup = 0x7f0b0028;
        public static int activity_reset_password = 0x7f0b0023;
        public static int activity_referral = 0x7f0b0022;
        public static int activity_onboarding = 0x7f0b0021;
        public static int activity_migrate = 0x7f0b0020;
        public static int activity_forgot_password = 0x7f0b001e;
        public static int activity_support_ticket = 0x7f0b0027;
        public static int activity_support_create = 0x7f0b0026;

        public static int item_support_message = 0x7f0b003f;
        public static int item_support_ticket = 0x7f0b0040;
        public static int item_config = 0x7f0b003e;

        public static int nav_header_main = 0x7f0b0074;

        public static int include_fullscreen_loader = 0x7f0b003d;
    }

    public static final class menu {

        private menu() {
        }

        public static int menu_drawer = 0x7f0d0000;
    }

    public static final class xml {

        private xml() {
        }

        public static int network_security_config = 0x7f130001;
    }

    public static final class plurals {

        private plurals() {
        }

        public static int days_left = 0x7f0f0000;
    }

}
