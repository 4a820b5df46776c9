package family.mcd.agent;

public final class R {
    private R() {
    }
    public static final class color {
        private color() {
        }
        public static int family_available_bg = 2131034203;
        public static int family_available_text = 2131034204;
        public static int family_avatar = 2131034205;
        public static int family_avatar_text = 2131034206;
        public static int family_card = 2131034207;
        public static int family_footer = 2131034208;
        public static int family_line = 2131034209;
        public static int family_muted = 2131034210;
        public static int family_page = 2131034211;
        public static int family_paused_bg = 2131034212;
        public static int family_paused_text = 2131034213;
        public static int family_quiet_footer = 2131034214;
        public static int family_text = 2131034215;
        public static int navigation_selected = 2131035045;
        public static int on_primary = 2131035048;
        public static int primary = 2131035049;
    }
    public static final class string {
        private string() {
        }
        public static int accept = 2131755035;
        public static int accessibility_description = 2131755036;
        public static int accessibility_disclosure = 2131755037;
        public static int accessibility_setup = 2131755038;
        public static int active = 2131755039;
        public static int admin_disable = 2131755040;
        public static int admin_removal_warning = 2131755041;
        public static int admin_setup = 2131755042;
        public static int all_day = 2131755043;
        public static int app_name = 2131755045;
        public static int auto_update_help = 2131755048;
        public static int auto_update_notifications = 2131755049;
        public static int auto_update_now = 2131755050;
        public static int auto_update_source = 2131755051;
        public static int auto_update_toggle = 2131755052;
        public static int blocked_help = 2131755053;
        public static int blocked_home = 2131755054;
        public static int blocked_requests = 2131755055;
        public static int blocked_title = 2131755056;
        public static int browser_disclosure = 2131755062;
        public static int browser_setup = 2131755063;
        public static int cancel = 2131755071;
        public static int cancel_queue = 2131755072;
        public static int check_update = 2131755076;
        public static int connect = 2131755078;
        public static int connection = 2131755079;
        public static int daily_defaults = 2131755080;
        public static int decline = 2131755081;
        public static int disconnect = 2131755083;
        public static int disconnect_help = 2131755084;
        public static int download_install = 2131755085;
        public static int fingerprint = 2131755091;
        public static int fresh = 2131755092;
        public static int granted = 2131755093;
        public static int home = 2131755095;
        public static int hours = 2131755096;
        public static int limit = 2131755108;
        public static int limited = 2131755109;
        public static int maintenance = 2131755127;
        public static int maintenance_open = 2131755128;
        public static int missing = 2131755151;
        public static int monitored_mode = 2131755152;
        public static int monitoring = 2131755153;
        public static int monitoring_channel = 2131755154;
        public static int monitoring_disclosure = 2131755155;
        public static int monitoring_notice = 2131755156;
        public static int monitoring_notice_help = 2131755157;
        public static int monitoring_setup = 2131755158;
        public static int monitoring_status = 2131755159;
        public static int never = 2131755228;
        public static int next_day = 2131755229;
        public static int no_hours = 2131755230;
        public static int no_requests = 2131755231;
        public static int no_setup = 2131755232;
        public static int parent_pin = 2131755233;
        public static int paste = 2131755235;
        public static int paused = 2131755240;
        public static int pending = 2131755241;
        public static int permission = 2131755242;
        public static int permission_denied = 2131755243;
        public static int pin_error = 2131755244;
        public static int pin_help = 2131755245;
        public static int privacy = 2131755246;
        public static int privacy_text = 2131755247;
        public static int queue = 2131755248;
        public static int queued = 2131755249;
        public static int reason = 2131755250;
        public static int recovery = 2131755251;
        public static int recovery_pending = 2131755252;
        public static int refresh = 2131755253;
        public static int request_accepted = 2131755254;
        public static int request_cancelled = 2131755255;
        public static int request_denied = 2131755256;
        public static int request_error = 2131755257;
        public static int request_expired = 2131755258;
        public static int request_help = 2131755259;
        public static int request_pending = 2131755260;
        public static int requests = 2131755261;
        public static int reserved = 2131755262;
        public static int retry = 2131755263;
        public static int review = 2131755264;
        public static int revoked = 2131755265;
        public static int scan = 2131755266;
        public static int scan_description = 2131755267;
        public static int schedule = 2131755268;
        public static int send = 2131755273;
        public static int settings = 2131755274;
        public static int setup_code = 2131755275;
        public static int setup_error = 2131755276;
        public static int setup_help = 2131755277;
        public static int setup_title = 2131755278;
        public static int shared_left = 2131755279;
        public static int shared_used = 2131755280;
        public static int stale = 2131755283;
        public static int timezone = 2131755285;
        public static int unassigned = 2131755286;
        public static int uninstalled = 2131755287;
        public static int unlimited = 2131755288;
        public static int update_channel = 2131755289;
        public static int update_checked = 2131755290;
        public static int update_checking = 2131755291;
        public static int update_confirm = 2131755292;
        public static int update_current = 2131755293;
        public static int update_downloading = 2131755294;
        public static int update_error = 2131755295;
        public static int update_notice = 2131755296;
        public static int update_notification = 2131755297;
        public static int update_permission = 2131755298;
        public static int update_unchecked = 2131755299;
        public static int update_version = 2131755300;
        public static int updates = 2131755301;
        public static int upload_any_network = 2131755302;
        public static int upload_state = 2131755303;
        public static int upload_unmetered_wifi = 2131755304;
        public static int upload_waiting_wifi = 2131755305;
        public static int upload_wifi_help = 2131755306;
        public static int upload_wifi_only = 2131755307;
        public static int version = 2131755308;
        public static int waiting = 2131755309;
        public static int weekday_rules = 2131755310;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int ic_clock = 2131165326;
        public static int ic_nav_family = 2131165339;
        public static int ic_nav_requests = 2131165340;
        public static int ic_nav_settings = 2131165341;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_blocked = 2131427356;
        public static int activity_main = 2131427357;
        public static int card_updates = 2131427358;
        public static int dialog_accessibility_consent = 2131427375;
        public static int dialog_browser_consent = 2131427376;
        public static int dialog_monitoring_consent = 2131427377;
        public static int dialog_parent_pin = 2131427378;
        public static int dialog_setup = 2131427379;
        public static int dialog_transfer_statistics = 2131427380;
        public static int row_request = 2131427442;
        public static int screen_home = 2131427443;
        public static int screen_requests = 2131427444;
        public static int screen_scan = 2131427445;
        public static int screen_settings = 2131427446;
    }
    public static final class id {
        private id() {
        }
        public static int accessibilitySetup = 2131230735;
        public static int adminSetup = 2131230792;
        public static int advancedTools = 2131230794;
        public static int automaticUpdates = 2131230813;
        public static int browserSetup = 2131230826;
        public static int cancelQueue = 2131230829;
        public static int checkUpdate = 2131230839;
        public static int code = 2131230849;
        public static int content = 2131230855;
        public static int coverage = 2131230862;
        public static int date = 2131230868;
        public static int dayWarning = 2131230870;
        public static int details = 2131230882;
        public static int disconnect = 2131230890;
        public static int error = 2131230915;
        public static int history = 2131230949;
        public static int home = 2131230950;
        public static int hours = 2131230954;
        public static int installSource = 2131230965;
        public static int installUpdate = 2131230966;
        public static int installedVersion = 2131230967;
        public static int last24Received = 2131230975;
        public static int last24Sent = 2131230976;
        public static int last30Received = 2131230977;
        public static int last30Sent = 2131230978;
        public static int last7Received = 2131230979;
        public static int last7Sent = 2131230980;
        public static int limit = 2131230985;
        public static int maintenance = 2131230992;
        public static int member = 2131231018;
        public static int modeSummary = 2131231022;
        public static int monitorHealth = 2131231023;
        public static int moveDevice = 2131231031;
        public static int navigation = 2131231055;
        public static int paste = 2131231106;
        public static int paused = 2131231109;
        public static int permission = 2131231112;
        public static int pin = 2131231113;
        public static int pullRefresh = 2131231119;
        public static int queueStatus = 2131231120;
        public static int reason = 2131231123;
        public static int recovery = 2131231124;
        public static int remaining = 2131231126;
        public static int requests = 2131231128;
        public static int result = 2131231129;
        public static int retry = 2131231131;
        public static int rules = 2131231139;
        public static int scan = 2131231144;
        public static int scanner = 2131231145;
        public static int scroll = 2131231147;
        public static int send = 2131231165;
        public static int settings = 2131231166;
        public static int status = 2131231201;
        public static int updateAvailable = 2131231263;
        public static int updateCard = 2131231264;
        public static int updateChecked = 2131231265;
        public static int updateStatus = 2131231266;
        public static int usageSetup = 2131231267;
        public static int used = 2131231269;
        public static int zone = 2131231290;
    }
    public static final class bool {
        private bool() {
        }
        public static int light_system_bars = 2130968581;
    }
    public static final class plurals {
        private plurals() {
        }
        public static int minutes = 2131623936;
    }
    public static final class xml {
        private xml() {
        }
        public static int data_extraction_rules = 2131951616;
        public static int phone_accessibility = 2131951621;
        public static int phone_admin = 2131951622;
        public static int update_paths = 2131951623;
    }
    public static final class style {
        private style() {
        }
        public static int Body = 2131820834;
        public static int Button = 2131820835;
        public static int CardBody = 2131820836;
        public static int CardTitle = 2131820837;
        public static int FilledButton = 2131820841;
        public static int Input = 2131820842;
        public static int NavigationIndicator = 2131820869;
        public static int OutlineButton = 2131820870;
        public static int Page = 2131820871;
        public static int ParentCard = 2131820872;
        public static int Theme_MCD = 2131821173;
        public static int Theme_MCDBase = 2131821174;
        public static int Title = 2131821372;
    }
    public static final class menu {
        private menu() {
        }
        public static int navigation = 2131558400;
    }
}
