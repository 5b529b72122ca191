/*
 * Static lookups on the app and the device: this app's package name, the package of the top
 * running task, and the default input method setting. All of them go through ContextUtil's
 * Application, so ContextUtil.onCreate must have run first.
 */
package api;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

/**
 * 应用及系统信息接口
 */
public class tcapi {

    /**
     * 本应用的包名
     */
    public static String getMyPackName() {
        return ContextUtil.getInstance().getPackageName();
    }

    /**
     * 前台任务的包名，未知时返回null
     */
    public static String getTopAppPackageName() {
        ActivityManager am = (ActivityManager) ContextUtil.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is asked for; its entry is taken as the foreground one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // A null list, an empty list or a missing top activity each give null.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    /**
     * 系统默认输入法
     */
    public static String getDefaultImeId() {
        return Settings.Secure.getString(ContextUtil.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }
}
