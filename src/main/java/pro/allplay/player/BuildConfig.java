package pro.allplay.player;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pro.allplay.player";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    public static final String PLAYER_URL = "https://www.tv-portal.example/player.php";
    public static final String VERSION_CHECK_URL = "https://www.tv-portal.example/tv_app_version.php";
}
