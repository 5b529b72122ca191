/*
 * Asks a server whether a newer app or script package exists and reacts to the plain-text reply.
 * Both check methods store the activity in a static field and send the request through
 * SimpleRetrofitLogin. Each passes a listener that later parses the reply and records the outcome
 * in the public static fields mExistLattestVersionOrNot and mLattestVersionUrl. Empty or error
 * replies show a "latest version" toast. A reply whose address ends in ".apk" opens a floating
 * window that offers the update. The script listener also restarts the float window service when
 * launched from an activity and no update is found.
 */
package ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import api.ContextUtil;
import api.tcapi;

import app.ais.dev.TFloatWinService;

import com.ais.script.app.R;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.activity.MainActivity;

/**
 * Class description:
 * <P>
 * app调用此接口检测是否存在最新版本
 */

public class AisVersionUtil {
    private static final int PERMISSIONS_CODE = 1;
    private static Dialog dialog;
    /**
     * Set by each check call and read only when a reply arrives. If a second check starts before
     * the first reply, both prompts use the newer activity.
     */
    private static Activity mActivity;
    /**
     * 表示是否是存在最新版本
     * true 表示存在最新版本
     * false 表示已经是最新版本了
     */
    public static boolean mExistLattestVersionOrNot;
    /**
     * 最新版本地址信息
     */
    public static String mLattestVersionUrl;

    /**
     * 此接口用于检测是否存在最新的版本
     *
     * @param activity 用于产生对应的弹框提示
     */
    public static void checkTheLattestVersion(Activity activity) {
        // Stored before the request because the listener runs later and reaches the activity only
        // through this field.
        mActivity = activity;
        // The installed version name is sent to the server; it is an empty string if the package
        // lookup failed.
        String versionName = getVerName(activity);
        SimpleRetrofitLogin retrofitGetNetVersionCode = new SimpleRetrofitLogin();
        OnHttpResultListenerVersionCode onHttpResultListenerDowloadLog = new OnHttpResultListenerVersionCode();
        retrofitGetNetVersionCode.getNetVersionCodeServlet(onHttpResultListenerDowloadLog, StringNamesUtil.REGIST_SERVER_URL_FRONT,
                StringNamesUtil.NEW_VERSION_SERVLET, versionName);
    }

    /**
     * 此接口用于检测是否存在最新的脚本版本
     *
     * @param activity      用于产生对应的弹框提示
     * @param localPackName 本地脚本包名
     * @param versionCode   本地版本号
     * @param launchType    调用类型，"activity" 或 "service"
     */
    public static void checkTheLattestScriptVersion(Activity activity, String localPackName, String versionCode, String launchType) {
        mActivity = activity;
        SimpleRetrofitLogin retrofitGetNetVersionCode = new SimpleRetrofitLogin();
        // The listener keeps launchType to decide, on the reply, whether to restart the float
        // window and whether to prompt.
        OnHttpScriptsResultListenerVersionCode onHttpResultListenerDowloadLog = new OnHttpScriptsResultListenerVersionCode(launchType);
        retrofitGetNetVersionCode.sendNewScriptVersionServlet(onHttpResultListenerDowloadLog, StringNamesUtil.REGIST_SERVER_URL_FRONT,
                StringNamesUtil.NEW_SCRIPT_VERSION_SERVLET, localPackName, versionCode, "0");
    }

    /**
     * 检测版本信息
     *
     * @param context 上下文对象
     * @return 返回版本号
     */
    public static int getVerCode(Context context) {
        // Returns -1 when the package is not installed. This method looks up
        // StringNamesUtil.AIS_APP_PACKNAME, while getVerName uses tcapi.getMyPackName().
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    StringNamesUtil.AIS_APP_PACKNAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(StringNamesUtil.TAG, e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取版本的名称
     *
     * @param context 上下文对象
     * @return 返回版本名称
     */
    public static String getVerName(Context context) {
        // Returns an empty string when the package lookup fails.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    tcapi.getMyPackName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(StringNamesUtil.TAG, e.getMessage());
        }
        return verName;
    }

    /**
     * 此服务用于校验用户是否确认更新
     *
     * @param activity Activity对象，弹框需要
     * @param urlDir   更新对应的最新版本地址
     */
    public static void certainUpdateOrNot(Activity activity, String urlDir) {
        AlertFloatWindow.createMoreScriptsFloatWindow(activity, urlDir);
    }

    /**
     * 检测用户是否确认更新脚本新版本
     *
     * @param activity   对象
     * @param urlDir     下载地址
     * @param updateLog  更新日志信息
     * @param forceType  是否强制更新标识
     * @param launchType 调用类型
     */
    public static void certainUpdateNewVersionOrNot(Activity activity, String urlDir, String updateLog, String forceType, String launchType) {

        AlertFloatWindow.createExistTheScriptAppFloatWindow(activity, urlDir, updateLog, forceType, launchType);
    }

    /**
     * 重新启动悬浮窗服务
     */
    private static void startFloatWindow() {
        // The same intent stops the running service first, so the start that follows begins fresh
        // with the prepare-run state. The extras are added only after the stop.
        Intent intentFloatWindow = new Intent(ContextUtil.getInstance(), TFloatWinService.class);
        MainActivity.mActivityThis.stopService(intentFloatWindow);

        intentFloatWindow.putExtra(TFloatWinService.FLOAT_WIN_TYPE, TFloatWinService.STATUS_PREPARE_RUN);
        intentFloatWindow.putExtra(StringNamesUtil.AIS_DEBUG_MSG, StringNamesUtil.AIS_DEBUG_MSG_VALUE);
        MainActivity.mActivityThis.startService(intentFloatWindow);
        return;
    }


    /**
     * 请求更新app最新版本信息
     */
    private static class OnHttpResultListenerVersionCode implements OnHttpResultListener {

        public void onHttpResult(Object result) {
            String downLoadRes = (String) result;
            // The literal text "null" is treated the same as a missing reply.
            if (null == downLoadRes || downLoadRes.equals("null")) {
                //没有返回结果，按已是最新版本处理
                mExistLattestVersionOrNot = false;
                mLattestVersionUrl = null;
                ToastUtil.showToast(ContextUtil.getInstance(), ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                return;
            }
            String urlDir;
            /**
             * 返回数据以分号分隔时，第一段为下载地址；
             * 否则整个返回值作为地址或错误码处理
             */
            if (downLoadRes.contains(";")) {
                // Only the first field is checked here. Example: "<url>;notes" gives urlDir
                // "<url>" and the rest is ignored.
                urlDir = downLoadRes.split(";")[0];
            } else {
                urlDir = downLoadRes;
            }

            // The three error codes all count as "already latest". Any other text that is not an
            // ".apk" address falls to default, leaves both fields unchanged and shows nothing.
            switch (urlDir) {
                case VERSION_NO_IS_NULL:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    break;
                case CLIENT_IS_NULL:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    break;
                case LATTEST_VERSION:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    break;

                default:
                    if (UrlUtils.isURL(urlDir)) {
                        // The file name is the last "/" segment. Example: ".../dl/app-2.apk" gives
                        // "app-2.apk", whose text from the last dot is ".apk". A name without a
                        // dot gives null and no prompt.
                        String[] fileDirStrs = urlDir.split("/");
                        String netPackName = fileDirStrs[fileDirStrs.length - 1];
                        int dotIndex = netPackName.lastIndexOf(".");
                        String netPackEndName = dotIndex < 0 ? null : netPackName.substring(dotIndex);
                        // The comparison is case-sensitive, so ".APK" is not accepted.
                        if (null != netPackEndName && netPackEndName.equals(".apk")) {
                            /**
                             * 有版本信息，并且是正常的地址信息
                             */
                            mExistLattestVersionOrNot = true;
                            mLattestVersionUrl = urlDir;
                            certainUpdateOrNot(mActivity, urlDir);
                        }
                    }
                    break;
            }
            return;
        }

    }

    /**
     * 请求更新脚本的版本信息
     */
    private static class OnHttpScriptsResultListenerVersionCode implements OnHttpResultListener {

        /**
         * It must be non-null, because each reply path calls equals or trim on it.
         */
        private String launchType;

        public OnHttpScriptsResultListenerVersionCode(String launchType) {
            this.launchType = launchType;
        }

        public void onHttpResult(Object result) {
            String downLoadRes = (String) result;
            if (null == downLoadRes || downLoadRes.equals("null")) {
                //没有返回结果，按已是最新版本处理
                mExistLattestVersionOrNot = false;
                mLattestVersionUrl = null;
                ToastUtil.showToast(ContextUtil.getInstance(), ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                // Only activity launches restart the float window; service launches just get the
                // toast.
                if (launchType.equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                    startFloatWindow();
                }
                return;
            }
            String urlDir = null;
            String force_type = null;
            String update_log = null;
            String type_launth_type = null;
            /**
             * 存在新版本时的返回格式
             * 网址;更新日志;是否是强制更新标识
             *
             * 不存在新版本的错误码
             * script is new!  ----  服务端已经是最新版本
             * scriptid object is not!  ---- 提交对象为空
             * client is null ---- 获取对象失败
             * verNo is null ---- 版本检测失败
             */
            switch (downLoadRes) {
                case CLIENT_IS_NULL:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    if (launchType.equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                        startFloatWindow();
                    }
                    break;

                case OBJECT_IS_NOT:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    if (launchType.equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                        startFloatWindow();
                    }
                    break;

                case VERSION_NO_IS_NULL:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    if (launchType.equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                        startFloatWindow();
                    }
                    break;
                case LATTEST_VERSION:
                    mExistLattestVersionOrNot = false;
                    mLattestVersionUrl = null;
                    ToastUtil.showToast(ContextUtil.getInstance(),ContextUtil.getInstance().getString(R.string.person_center_lattest_version));
                    if (launchType.equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                        startFloatWindow();
                    }
                    break;
                default:
                    //存在更新的情况下，解析返回的数据
                    String[] str = downLoadRes.split(";");
                    urlDir = str[0];
                    force_type = NOT_FORCE_UPDATE;
                    update_log = null;
                    type_launth_type = null;

                    // Splits off everything after the first ";". Example: "<url>;fixes;1" gives
                    // urlDir "<url>", update_log "fixes" and force_type "1"; "<url>;fixes" gives
                    // only the log, and force_type stays "0".
                    if (downLoadRes.length() > urlDir.length() + 1) {
                        type_launth_type = downLoadRes.substring(urlDir.length() + 1);

                        if (type_launth_type.contains(";")) {
                            String[] update_type_arr = type_launth_type.split(";");
                            update_log = update_type_arr[0];
                            // The force flag is read only when exactly two fields follow the
                            // address. "<url>;log;1;x" gives log "log" and the flag stays "0".
                            if (update_type_arr.length == 2) {
                                force_type = update_type_arr[1];
                            }
                        } else {
                            // A single field after the address is taken whole as the log, and the
                            // flag stays "0".
                            update_log = downLoadRes.substring(urlDir.length() + 1);
                        }
                    } else {
                        //没有返回更新日志，使用默认提示
                        update_log = ContextUtil.getInstance().getString(R.string.float_window_no_update_log);
                    }

                    if (UrlUtils.isURL(urlDir)) {
                        String[] fileDirStrs = urlDir.split("/");
                        String netPackName = fileDirStrs[fileDirStrs.length - 1];
                        int dotIndex = netPackName.lastIndexOf(".");
                        String netPackEndName = dotIndex < 0 ? null : netPackName.substring(dotIndex);
                        if (null != netPackEndName && netPackEndName.equals(".apk")) {
                            //找到有最新版本信息，并且能够下载得到合适的版本信息
                            mExistLattestVersionOrNot = true;
                            mLattestVersionUrl = urlDir;
                            // The flag is trimmed, so "1" with trailing whitespace still counts as
                            // forced.
                            boolean isForceUpdate = force_type != null && force_type.trim().equals(FORCE_UPDATE);
                            // All three branches make the same call. Net effect: an activity
                            // launch (forced or not) or a service launch opens the prompt. Any
                            // other launchType sets the fields above but shows nothing, and no
                            // branch restarts the float window.
                            if (isForceUpdate && launchType.trim().equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                                certainUpdateNewVersionOrNot(mActivity, urlDir, update_log, force_type, launchType);
                            } else if (launchType.trim().equals(StringNamesUtil.LAUNCH_SERVICE)) {
                                certainUpdateNewVersionOrNot(mActivity, urlDir, update_log, force_type, launchType);
                            } else if (!isForceUpdate && launchType.trim().equals(StringNamesUtil.LAUNCH_ACTIVITY)) {
                                certainUpdateNewVersionOrNot(mActivity, urlDir, update_log, force_type, launchType);
                            }
                        }
                    }
                    break;
            }
            return;
        }
    }

    /**
     * The server's force flag and its no-update replies, compared exactly and case-sensitively
     * against the reply text.
     */
    private static final String FORCE_UPDATE = "1";
    private static final String NOT_FORCE_UPDATE = "0";
    private static final String VERSION_NO_IS_NULL = "verNo is null";
    private static final String CLIENT_IS_NULL = "client is null";
    private static final String OBJECT_IS_NOT = "scriptid object is not!";
    private static final String LATTEST_VERSION = "script is new!";
}
