/*
 * A launch screen that stores itself in a static field so other code can finish it through
 * closeApp. On creation it starts a version check for this app's own package, passing itself, its
 * version name and the launch marker. A static helper starts another installed app by package name
 * from the Application context.
 */
package ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import api.ContextUtil;
import api.tcapi;

import app.ais.dev.TFloatWinService;

import ui.util.AisVersionUtil;
import ui.util.StringNamesUtil;

/**
 * 启动界面：检测脚本版本，之后由版本检测启动悬浮窗
 */
public class MainActivity extends Activity {
    public static Activity mActivityThis;
    public static TFloatWinService.OnAwakeMainActiviyInterface mOnAwakeMainActiviyInterfacelmpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityThis = this;
        AisVersionUtil.checkTheLattestScriptVersion(this, tcapi.getMyPackName(), AisVersionUtil.getVerName(this), StringNamesUtil.LAUNCH_ACTIVITY);
    }

    public static void closeApp() {
        if (mActivityThis != null) {
            mActivityThis.finish();
        }
    }

    /**
     * 启动已安装的对应包名的应用
     */
    public static void doStartApplicationWithPackageName(String packageName) {
        Intent intent = ContextUtil.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher entry, in which case nothing is started.
        if (intent != null) {
            // NEW_TASK is required because the start comes from the Application context, not from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtil.getInstance().startActivity(intent);
        }
    }
}
