/*
 * Holds shared constants: a log tag, broadcast action names, servlet endpoint names, request and
 * response field keys, server result codes, storage folder names, log messages and HTML element
 * types. All are compile-time constants except REGIST_SERVER_URL_FRONT, which is computed by
 * GetUrlsConfigUtils.getApkPorts when the class is first initialized.
 */
package ui.util;

/**
 * 在此定义String常量
 */

public class StringNamesUtil {

    /*定义 TAG 以及标识符*/
    public final static String TAG = "cq";
    /**
     * Action, extra key and extra value used together for the wake-up broadcast; AWAKEN_ACTION_MSG
     * is an int 1, while the value sent as text is "2".
     */
    public final static String AWAKEN_ACTION = "ui.activity.SENDBROADCAST";
    public final static String AWAKEN_ACTION_KEY_MSG = "action_key_msg";
    public final static int AWAKEN_ACTION_MSG = 1;
    public final static String AWAKEN_ACTION_VALUE_MSG = "2";

    /**记录app下载到本机的存储位置*/
    public final static String DOWNLOAD_APP_SAVE_LOC_NAME = "AisAppDownloadLoc";
    /*服务器地址及接口名称*/
    public static final String COMMON_URL_SERVER = "common_url_servlet";
    /**
     * Evaluated once, at class initialization, from the config entry keyed by COMMON_URL_SERVER; a
     * later config change is not picked up, and because it is not a compile-time constant it is
     * read at run time rather than copied into callers.
     */
    public final static String REGIST_SERVER_URL_FRONT = GetUrlsConfigUtils.getApkPorts(COMMON_URL_SERVER);
    /**
     * Servlet names used as the second part of a request address after REGIST_SERVER_URL_FRONT;
     * UserNumStatisUtils passes both parts, along with APK_AMOUNT_SERVLET, to
     * sendAppUseAmountServlet.
     */
    public final static String REGIST_SERVER_URL_END = "RegistServlet";
    public final static String ROTATE_IMAGE_URL_END = "RotationImgServlet";
    public final static String SCRIPT_LIST_URL_END = "ScriptServlet";
    public final static String DOWN_SCRIPT_SERVLET_END = "DownScriptServlet";
    public final static String LOGIN_SERVER_URL_END = "LoginServlet";
    public final static String MODIFY_PWD_CODE_SERVLET_URL_END = "ModifyPwdCodeServlet";
    public final static String MODIFY_PWD_SERVLET_URL_END = "ModifyPwdServlet";
    public final static String REGIST_INFO_SERVER_URL_END = "RegistInfoServlet";
    public final static String PURCHASE_APK_PORT_SERVLET = "CdkeyActivationServlet"; //购买apk的端口
    public final static String NEW_VERSION_SERVLET = "AisApkServlet";
    public final static String NEW_SCRIPT_VERSION_SERVLET = "UpgradeScriptServlet";
    public final static String FEED_BACK_SERVLET = "OpinionServlet";
    public final static String APK_AMOUNT_SERVLET = "ApkAmountServlet";
    public final static String DOWNLOAD_DETAIL_URL_END = "ScriptDetailServlet";

    public final static String LOGS_SERVLET_END = "LogsServlet";

    /*和Valued传递的包的名称*/
    public final static String CONTENT = "content";
    /**
     * "000" is the success code shared by several interfaces below, including login, password
     * change and verification code.
     */
    public final static String COMPLETE_MSG_SUCCESS = "000";
    public final static String DEV_USER_ID = "devUserId";
    public final static String MARK_INFO = "markInfo";
    public final static String MARK = "mark";
    public final static String MAC = "mac";
    public final static String DEVICE_NO = "deviceNo";
    public final static String PAGE_CODE = "page";
    public final static String FRAGMENT_CODE = "fragment_code";


    public final static String USER_ID = "userId";
    public final static String USER_NAME = "name";
    public final static String USER_NAME_REGIS = "userName";
    /**
     * PHONE_NUM and PHONE both hold "phone", and PWD and PASS_WORD both hold "pwd", so either name
     * produces the same request key.
     */
    public final static String PHONE_NUM = "phone";
    public final static String QQ = "qq";
    public final static String REGISTER_FLAG = "registFlag";
    public final static String REGISTER_FLAG_VALUE = "1"; //注册意向码标记（2：不是；1：是）
    public final static String PWD = "pwd";
    public final static String SCRIPT_FILE_URL = "scriptFileUrl";
    public final static String SCRIPT_FILE_NAME = "scriptFileName";

    /**
     * Result codes repeat across interfaces: "002" serves USER_PWD_NULL, USER_NOT_EXIST and both
     * REGISTER_PARAM constants, and "003" serves four others. Two constants with the same value
     * cannot both be case labels in one switch, because Java rejects duplicate case labels.
     */
    public final static String USER_PWD_ERR = "003";
    public final static String USER_PWD_NULL = "002";
    public final static String USER_NOT_EXIST = "002";
    public final static String LOGIN_METHOD = "loginMethod";
    public final static String PHONE = "phone";
    public final static String PASS_WORD = "pwd";
    public final static String OLD_PWD = "oldPwd";
    public final static String NEW_PWD = "newPwd";
    public final static String PHONE_REGISTED = "005";
    public final static String PHONE_NUM_FORMAT_WRONG = "004";
    public final static String DATA_ERR_CALL_THE_MANAGER = "003";
    public final static String REGISTER_USER_DATE_ERR = "007";
    public final static String PWD_CANNOT_NULL = "001";
    public final static String PHONE_NUM_NOT_NULL = "003";
    public final static String NOT_EXIST_THE_PHONE_MSG = "006";
    public final static String OLD_PWD_VERIFY_FAILURE = "003";
    public final static String LOGIN_VERIFY_SUCCEED = "000";
    public final static String ALT_PWD_SUCCEED = "000";
    public final static String ALT_PWD_PARAM_ERR = "001";
    public final static String REGISTER_GAIN_VERIFY_CODE_SUCCEED = "000";
    public final static String REGISTER_PARAM_NOT_NULL = "002";
    public final static String REGISTER_PARAM_CANNOT_NULL = "002";
    public final static String REGISTER_ROLE_PARAM_ERR = "001";

    public final static String VERIFY_CODE_SUCCESS = "000";

    /*定义交互返回值相关信息*/
    /*下载接口定义返回值*/
    public final static String DOWNLOAD_SEND_SUCC = "000";
    public final static String DOWNLOAD_SEND_FAIL = "001";
    /*文件上传接口定义返回值*/
    public final static String FILE_UPLOAD_SUCCESS = "002";
    /*版本更新接口*/
    public final static String VERSION_CODE = "verNo";
    /*declare that the app s name and version name*/
    public final static String SCRIPT_APP_PACK_NAME = "pageName";
    /**
     * Keys for the app name, version, type and package fields sent with script requests.
     */
    public final static String SCRIPT_APP_VERSION_NAME = "version";
    public final static String SCRIPT_APP_TYPE = "type";
    public final static String SCRIPT_APP_PACK = "packageName";
    /*代金券相关配置信息*/
    public final static String PURCHASE_APK_PORT = "purchase_apk_port";
    /**
     * Name of the properties file that holds port settings.
     */
    public final static String PORT_CONFIG_PROPERTIES = "PortConfig.properties";

    public final static String VERIFY_CODE_WRONG = "008";
    /**
     * Folder for downloaded files, separate from DOWNLOAD_APP_SAVE_LOC_NAME, where
     * CheckNewVersionUtils stores APKs.
     */
    public final static String DOWNLOAD_FILE_SAVE_LOC_NAME = "AisDownloaded";

    /*自动加载标记位*/
    public static final String AUTO_LOAD = "auto_load";
    /**
     * Log and toast texts for null or failed HTTP results, one for each result path.
     */
    public static final String ON_HTTP_RESULT_LISTENER_NULL = "OnHttpResultListener为空!";
    public static final String RESPONSE_NULL = "response返回为空!";
    public static final String SCRIPT_RESULT_NULL = "脚本列表返回Base64的String为空!";
    public static final String ROTATE_RESULT_NULL = "轮播图返回Base64的String为空!";
    public static final String LOGIN_SERVICE_NULL = "Login services为空!";
    public static final String CALL_LOGIN_NULL = "callLogin为空!";
    public static final String LOGIN_FAIL = "登录失败!";
    public static final String RESULT_LOGIN_NULL = "登录result为空!";
    public static final String RESULT_REGIST_NULL = "注册result为空!";
    public static final String RESULT_NULL = "注册完善资料result为空!";

    /*整字符串起名规则要一致*/
    public final static String LAUNCH_SERVICE = "service";
    public final static String LAUNCH_ACTIVITY = "activity";

    public final static String CLOSE_HTML5_CONFIG_PG = "close_html5_page";
    public final static String OPEN_HTML5_CONFIG_PG = "open_html5_page";

    /*H5 shell传递过来的字段信息*/
    public final static String FILE_ID = "scriptid";
    public final static String LOGIN_PARAM_ERR = "001";
    /**
     * Role values: "2" marks developer mode and "1" a normal user.
     */
    public static final String DEVELOPER_MODE = "2";
    public static final String BASE_64_STR = "base64Str";
    public static final String NORMAL_USER_MODE = "1";
    public static final String ROLE_PARAM_ERR = "001";

    public static final String PURCHASE_APK_PORT_CD_KEY = "cdKey ";
    /*记录AisScript的包名*/
    public static final String AIS_APP_PACKNAME = "com.ais.script.app";
    public static final String AIS_SCRIPT = "ais_script";

    public static final String AIS_DEBUG_MSG = "ais_debug_msg";

    public static final String AIS_DEBUG_MSG_VALUE = "ais_debug_msg_value";

    public static final String SCRIPT_DATE = "scriptDate";
    public static final String SCRIPT_ID = "scriptId";
    public static final String SCRIPT_ICON_URL = "scriptIconUrl";
    public static final String SCRIPT_NAME = "scriptName";
    public static final String SCRIPT_CONFIG_DATES = "scriptConfigDates";

    /*HTML需要显示的数据*/
    public static final String HTML_STATIC_TEXT = "static_text";
    public static final String HTML_EDIT_TEXT = "text";
    public static final String HTML_CHECKBOX = "check_box";
    public static final String HTML_CHECKBOX_TXT = "check_box_txt";
    public static final String HTML_BUTTON = "button";
    public static final String HTML_RADIO = "radio";
    public static final String HTML_RADIO_CHECK = "radio_check";
    public static final String HTML_ALT_PROPERTIES = "alt_properties";
    public static final String HTML_SELECT = "select";
    public static final String HTML_HIDE_RADIO_CHECK = "hide_radio_check";
    public static final String SERVER_URL = "server_url";
    public static final String GET_HTML_BUTTON_TXT = "get_button_txt";
}
