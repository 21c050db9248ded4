/*
 * Holds string keys and URL format templates shared across the app. The templates are filled with
 * String.format, so their placeholders fix the order and types of the arguments.
 */
package ru.melvomex.goodapps1;

public class Constants {
    public static final String ACTION_BUY = "buy";
    public static final String ACTION_SYNC_STARTED = "action_sync_started";
    public static final String ACTION_SYNC_FINISHED = "action_sync_finished";
    public static final String KEY_ACTION = "key_action";
    public static final String SYNC_FINISHED_MESSAGE = "sync_finished_message";
    public static final String ACTION_SEND_SYNC = "action_send_sync";
    public static final String ACTION_SEND_INITIAL_SYNC = "action_send_initial_sync";
    /**
     * Arguments go in the order login, password, order id, device id, version, all formatted with
     * %s.
     */
    public static final String REGISTER_URL = "https://api.stories.example/android/api/v1/sync/register.php?login=%s&password=%s&orderId=%s&deviceId=%s&version=%s";
    public static final String LOGIN_URL = "https://api.stories.example/android/api/v1/sync/login.php?login=%s&password=%s&orderId=%s&deviceId=%s&version=%s";
    /**
     * The %d for lastSyncTime needs an integral value such as a long; passing a string there
     * throws IllegalFormatConversionException.
     */
    public static final String SYNC_URL = "https://api.stories.example/android/api/v1/sync/sync.php?login=%s&password=%s&lastSyncTime=%d&orderId=%s&deviceId=%s&version=%s";
    public static final String FULL_EXPORT_URL = "https://api.stories.example/android/api/v1/sync/setFullExportData.php?login=%s&password=%s&lastSyncTime=%d&orderId=%s&deviceId=%s&version=%s";
    /**
     * Takes a string story id but an integral tag id for the %d.
     */
    public static final String UPDATE_URL = "http://api.stories.example/android/api/v1/updates/getStoriesUpdateBulk.php?storyId=%s&tagId=%d&orderId=%s&deviceId=%s&version=%s";
    public static final String CHECK_NEW_VERSION_URL = "http://api.stories.example/android/api/v1/updates/checkversion.php?version=%s";
}
