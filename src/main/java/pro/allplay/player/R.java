package pro.allplay.player;

public final class R {

    private R() {}

    public static final class color {
        public static int bg_dark = 0x7f050021;
        public static int bg_panel = 0x7f050022;
        public static int neon_pink = 0x7f0502f1;
        public static int neon_cyan = 0x7f0502f0;
        public static int neon_purple = 0x7f0502f2;
        public static int border = 0x7f050023;
        public static int text_primary = 0x7f05030b;
        public static int text_muted = 0x7f05030a;
        public static int text_error = 0x7f050309;
        private color() {}
    }

    public static final class drawable {
        public static int btn_neon = 0x7f07007d;
        public static int dialog_bg = 0x7f070087;
        public static int tv_banner = 0x7f0700e6;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }

    public static final class layout {
        public static int activity_splash = 0x7f0b001d;
        public static int activity_player = 0x7f0b001c;
        private layout() {}
    }

    public static final class id {
        public static int loadingGroup = 0x7f0800d8;
        public static int statusText = 0x7f080188;
        public static int requiredUpdateGroup = 0x7f08014a;
        public static int requiredUpdateMessage = 0x7f08014b;
        public static int requiredUpdateProgress = 0x7f08014c;
        public static int requiredUpdateBtn = 0x7f080149;
        public static int errorGroup = 0x7f08009c;
        public static int errorTitle = 0x7f08009e;
        public static int errorMessage = 0x7f08009d;
        public static int retryBtn = 0x7f08014d;
        public static int webView = 0x7f0801ca;
        private id() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int splash_checking = 0x7f0f00ab;
        public static int splash_loading_player = 0x7f0f00ad;
        public static int splash_checking_update = 0x7f0f00ac;
        public static int update_downloading = 0x7f0f00b0;
        public static int update_install_permission_open_settings = 0x7f0f00b2;
        public static int update_install_permission_message = 0x7f0f00b1;
        public static int update_install_permission_title = 0x7f0f00b3;
        public static int update_download = 0x7f0f00af;
        public static int update_later = 0x7f0f00b4;
        public static int update_required_message = 0x7f0f00b7;
        public static int update_required_title = 0x7f0f00b8;
        public static int update_optional_message = 0x7f0f00b5;
        public static int update_optional_title = 0x7f0f00b6;
        public static int error_no_internet_message = 0x7f0f0033;
        public static int error_no_internet_title = 0x7f0f0034;
        public static int error_load_failed_message = 0x7f0f0031;
        public static int error_load_failed_title = 0x7f0f0032;
        public static int error_retry = 0x7f0f0035;
        private string() {}
    }

    public static final class style {
        public static int Theme_AllPlayPlayer_Splash = 0x7f10020d;
        public static int Theme_AllPlayPlayer = 0x7f10020c;
        public static int AllPlayDialog = 0x7f100002;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f120000;
        private xml() {}
    }
}
