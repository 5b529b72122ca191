/*
 * An Activity with no behaviour of its own that exposes public static fields for other code to
 * read and write.
 */
package app.ais.dev;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 主界面，保存悬浮窗服务与脚本共用的状态
 */
public class UserActivity extends Activity {
    public static String g_CurrentRcPath;
    public static int rotatescreen;
    public static int mScrrenOrientation;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static int mDpi;
    /**
     * Created when the class loads; whatever is posted to it runs on the main thread, whichever
     * thread posts.
     */
    public static Handler msgHandler = new Handler(Looper.getMainLooper());
}
