/*
 * Tests the launch and settings version checks, the update and AisScript download dialogs, and
 * click reporting against StubServer, whose answers come from files under stubs/server.
 * catalogue() writes an edited copy of catalogue.properties to a temporary folder and points the
 * stub.dir property at it. Lowering this app's versionName through the mutable PackageInfo turns
 * the stub's answer into an update. Downloads finish by posting FINISH_PROGRESSBAR, which
 * finished() waits for without running it. tearDown closes any confirm window, destroys services,
 * clears stub.dir, restores versionName "1.0" and resets the static flags of MainActivity,
 * CheckNewVersionUtils and AlertFloatWindow.
 */
package ui.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ais.dev.AppHost;
import com.ais.script.app.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import pcservice.login.OnHttpResultListener;
import stubs.StubServer;
import ui.activity.MainActivity;
import ui.view.BackKeyFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * Toast text of an up-to-date answer.
     */
    private static final String UP = "已是最新版本";
    /**
     * Intent extra the float window service is started with in debug mode.
     */
    private static final String DEBUG = "ais_debug_msg";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Every service controller started by the tests, all destroyed in tearDown.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
    }

    @After
    public void tearDown() {
        // Closes only if one is open.
        if (AlertFloatWindow.mCertainCloseFloatWnd != null) {
            AlertFloatWindow.closeCertainCloseFloatWnd();
        }
        services.forEach(ServiceController::destroy);
        System.clearProperty("stub.dir");
        // Tests set it to "0.9", "" or "3.0" to steer the stub's answer.
        info().versionName = "1.0";
        MainActivity.mActivityThis = null;
        CheckNewVersionUtils.mIsStillDownload = false;
        AlertFloatWindow.mClickUpdate = AlertFloatWindow.mIsUpdateWindowOpend = false;
    }

    /**
     * Robolectric's internal PackageInfo, so a change is seen by the app's own PackageManager
     * reads.
     */
    private PackageInfo info() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** Launches MainActivity and waits for the float window's start or the update dialog. */
    private ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for either outcome: a requested float window service (no update) or the update
        // dialog.
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null || find(R.id.update_content_tv) != null);
        return a;
    }

    private void launchAndStart() throws Exception {
        launch();
        services.addAll(AppHost.startRequestedServices());
    }

    /**
     * First window holding the id, else null; the callers click() and text() then fail on null.
     */
    private static View find(int id) {
        for (View w : AppHost.windows()) {
            if (w.findViewById(id) != null) {
                return w.findViewById(id);
            }
        }
        return null;
    }

    private static void click(int id) {
        find(id).performClick();
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Reset after each match, so the next wait needs a new toast, not the old one.
     */
    private static void upToDate() throws Exception {
        AppHost.idleUntil(() -> UP.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Reads the stub catalogue from the working directory, replaces text and redirects the stub,
     * e.g. "force=0" to "force=1" makes the update forced.
     */
    private void catalogue(String from, String to) throws Exception {
        Files.writeString(tmp.getRoot().toPath().resolve("catalogue.properties"),
                Files.readString(Paths.get("stubs/server/catalogue.properties")).replace(from, to));
        System.setProperty("stub.dir", tmp.getRoot().toString());
    }

    /**
     * The installer Intent must be ACTION_VIEW with the APK MIME type, and the file at its path
     * must be the same size as the stub's APK and named after it.
     */
    private Intent installer(String apk) throws Exception {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(Files.size(Paths.get("stubs/server/apk", apk)), new File(i.getData().getPath()).length());
        assertTrue(i.getData().getPath().endsWith("/" + apk));
        return i;
    }

    /** Waits until the download has sent FINISH_PROGRESSBAR, and returns the handler that holds it. */
    private static Handler finished() throws Exception {
        Field f = AlertFloatWindow.class.getDeclaredField("mDownloadProgressHandler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(null);
        long end = System.currentTimeMillis() + 10000;
        while (!h.hasMessages(AlertFloatWindow.FINISH_PROGRESSBAR)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return h;
    }

    /**
     * Builds AisVersionUtil's nested listener by name and feeds it an answer directly. "Scripts"
     * with "activity" builds OnHttpScriptsResultListenerVersionCode("activity"); "" with null
     * builds the no-argument OnHttpResultListenerVersionCode.
     */
    private static void answer(String listener, String launchType, String answer) throws Exception {
        Class<?> c = Class.forName("ui.util.AisVersionUtil$OnHttp" + listener + "ResultListenerVersionCode");
        Constructor<?> k = launchType == null ? c.getDeclaredConstructor() : c.getDeclaredConstructor(String.class);
        k.setAccessible(true);
        ((OnHttpResultListener) (launchType == null ? k.newInstance() : k.newInstance(launchType))).onHttpResult(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: the launch, up to date, toasts and starts the float window in debug mode. */
    @Test
    public void launchUpToDateStartsFloatWindow() throws Exception {
        launch();
        assertEquals(UP, ShadowToast.getTextOfLatestToast());
        assertEquals("ais_debug_msg_value", shadowOf(app).peekNextStartedService().getStringExtra(DEBUG));
        services.addAll(AppHost.startRequestedServices());
        // The float window's record panel must show its run text.
        assertTrue(AppHost.texts(find(R.id.ll_record)).contains("运行"));
        assertNotNull(find(R.id.html5_webview));
    }

    /** Job 10: the settings' update check: once a minute, the dialog with its log, download with progress, installer. */
    @Test
    public void settingsUpdateCheckDownloadsAndInstalls() throws Exception {
        launchAndStart();
        // Lowered after launch, so only the settings check finds the update.
        info().versionName = "0.9";
        click(R.id.page_settting_iv);
        click(R.id.version_update_ll);
        // A second check right after the first is refused with a toast: at most once a minute.
        click(R.id.version_update_ll);
        assertEquals("检查太频繁，请一分钟后再试", ShadowToast.getTextOfLatestToast());
        AppHost.idleUntil(() -> find(R.id.update_content_tv) != null);
        assertEquals("修复若干问题，优化悬浮窗显示", text(R.id.update_content_tv));
        // Confirm starts the download.
        click(R.id.btn_certain);
        // FINISH_PROGRESSBAR would System.exit after an update download: remove it before idling.
        finished().removeMessages(AlertFloatWindow.FINISH_PROGRESSBAR);
        shadowOf(Looper.getMainLooper()).idle();
        long size = Files.size(Paths.get("stubs/server/apk/app.ais.dev.apk"));
        // The finished download shows its full size as both done and total.
        assertEquals("下载进度 " + size + "/" + size, text(R.id.progress_hint_tv));
        assertEquals(View.VISIBLE, find(R.id.version_update_bar).getVisibility());
        installer("app.ais.dev.apk");
    }

    /** Job 11: more scripts without AisScript installed downloads it with progress and opens the installer. */
    @Test
    public void moreScriptsDownloadsAisScript() throws Exception {
        launchAndStart();
        // No AisScript package is installed here, so the dialog offers the download.
        click(R.id.html5_more_scritps_btn);
        AppHost.idleUntil(() -> find(R.id.more_is_in_ais_tv) != null);
        // Kept before the click because the dialog closes when the download ends.
        TextView progress = (TextView) find(R.id.progress_hint_tv);
        click(R.id.btn_certain);
        AppHost.idleUntil(() -> find(R.id.more_is_in_ais_tv) == null);
        long size = Files.size(Paths.get("stubs/server/apk/AisScript.apk"));
        assertEquals("下载进度 " + size + "/" + size, progress.getText().toString());
        installer("AisScript.apk");
    }

    /** Job 11: with AisScript installed, more scripts opens it and closes the HTML5 page. */
    @Test
    public void moreScriptsOpensInstalledAisScript() throws Exception {
        // AisScript installed with versionCode 3 and a launcher activity, so its launch Intent
        // resolves.
        installAisScript(3);
        ComponentName main = new ComponentName("com.ais.script.app", "com.ais.script.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        launchAndStart();
        click(R.id.html5_more_scritps_btn);
        AppHost.idleUntil(() -> find(R.id.more_is_in_ais_tv) != null);
        assertEquals("已安装脚本平台，可直接打开", text(R.id.more_is_in_ais_tv));
        click(R.id.btn_certain);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(find(R.id.more_is_in_ais_tv));
        // The HTML5 page's window is gone after AisScript opens.
        assertFalse(AppHost.windows().stream().anyMatch(w -> w instanceof BackKeyFrameLayout));
    }

    /** Rule: a download outlives its closed dialog; the next may start, and a dialog opened meanwhile stays. */
    @Test
    public void downloadOutlivesItsDialog() throws Exception {
        launchAndStart();
        // Two rounds: the second download may start after the first, even though each dialog is
        // closed at once with iv_close.
        for (int i = 0; i < 2; i++) {
            click(R.id.html5_more_scritps_btn);
            AppHost.idleUntil(() -> find(R.id.more_is_in_ais_tv) != null);
            click(R.id.btn_certain);
            click(R.id.iv_close);
            if (i == 1) {
                // Opened during the second download; the last assertion shows the download's end
                // leaves it open.
                AlertFloatWindow.createCertainCloseFloatWindow();
            }
            finished();
            shadowOf(Looper.getMainLooper()).idle();
            installer("AisScript.apk");
        }
        assertEquals("确定停止脚本并退出吗？", text(R.id.find_new_version_tv));
    }

    /**
     * Registers com.ais.script.app with the given versionCode in the package manager.
     */
    private void installAisScript(int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.ais.script.app";
        p.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** Job 20: a button's click reaches the server's click log with its mark, markInfo and the package. */
    @Test
    public void clickReachesServerLog() throws Exception {
        launchAndStart();
        click(R.id.page_settting_iv);
        // Each click report arrives at the stub as a map of the package, an empty script id, the
        // mark and its info.
        AppHost.idleUntil(() -> StubServer.clicks().contains(Map.of("packageName", "app.ais.dev", "scriptid", "",
                "mark", "设置", "markInfo", "点击配置页设置按钮")));
    }

    /** Job 21: getVerCode is AisScript's versionCode or -1; getVerName this app's versionName. */
    @Test
    public void versions() {
        // -1 while AisScript is not installed.
        assertEquals(-1, AisVersionUtil.getVerCode(app));
        installAisScript(7);
        assertEquals(7, AisVersionUtil.getVerCode(app));
        assertEquals("1.0", AisVersionUtil.getVerName(app));
    }

    /** Rules: each up-to-date answer of the stub toasts; only the launch then starts the float window. */
    @Test
    public void upToDateAnswersOfTheStub() throws Exception {
        // Renames this package's catalogue entries, so the launch check gets an up-to-date answer.
        catalogue("script.app.ais.dev.", "script.other.");
        launch();
        upToDate();
        assertEquals("ais_debug_msg_value", shadowOf(app).getNextStartedService().getStringExtra(DEBUG));
        System.clearProperty("stub.dir");
        // A blank versionName also yields up to date, from the launch, the settings and more
        // scripts.
        info().versionName = "";
        launchAndStart();
        upToDate();
        click(R.id.page_settting_iv);
        click(R.id.version_update_ll);
        upToDate();
        click(R.id.html5_more_scritps_btn);
        upToDate();
        // A version above the catalogue's is up to date too.
        info().versionName = "3.0";
        click(R.id.html5_more_scritps_btn);
        upToDate();
        // Only the launch's answer starts the float window, and no up-to-date answer opens a
        // dialog.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(find(R.id.btn_certain));
    }

    /** Rules: the update dialog's forced and optional forms from the launch; closing restarts the float window. */
    @Test
    public void updateDialogFormsAndCloseButtons() throws Exception {
        info().versionName = "0.9";
        // Forced form: only force_update_btn shows; iv_close then finishes the activity and
        // restarts the float window.
        catalogue("force=0", "force=1");
        ActivityController<MainActivity> a = launch();
        assertEquals("修复若干问题，优化悬浮窗显示", text(R.id.update_content_tv));
        assertEquals(View.VISIBLE, find(R.id.force_update_btn).getVisibility());
        assertEquals(View.GONE, find(R.id.btn_certain).getVisibility());
        assertEquals(View.GONE, find(R.id.btn_close).getVisibility());
        click(R.id.iv_close);
        assertTrue(a.get().isFinishing());
        assertNull(find(R.id.update_content_tv));
        assertEquals("ais_debug_msg_value", shadowOf(app).getNextStartedService().getStringExtra(DEBUG));
        System.clearProperty("stub.dir");
        // Optional form: btn_close closes the dialog without finishing the activity and restarts
        // the float window.
        a = launch();
        assertEquals(View.GONE, find(R.id.force_update_btn).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.btn_certain).getVisibility());
        click(R.id.btn_close);
        assertFalse(a.get().isFinishing());
        assertNull(find(R.id.update_content_tv));
        assertEquals("ais_debug_msg_value", shadowOf(app).getNextStartedService().getStringExtra(DEBUG));
    }

    /** Rule: a forced update found from the settings shows its dialog too. */
    @Test
    public void forcedUpdateFromSettings() throws Exception {
        catalogue("force=0", "force=1");
        launchAndStart();
        // Lowered only after launch, so the forced answer comes from the settings check.
        info().versionName = "0.9";
        click(R.id.page_settting_iv);
        click(R.id.version_update_ll);
        AppHost.idleUntil(() -> find(R.id.update_content_tv) != null);
        assertEquals(View.VISIBLE, find(R.id.force_update_btn).getVisibility());
        assertEquals(View.GONE, find(R.id.btn_certain).getVisibility());
    }

    /**
     * Rules: answers only a server in error gives: none, "client is null", a first-segment error code, a URL that is no .apk
     * or has no dot; an update with no force flag or another one shows the optional form.
     */
    @Test
    public void answersTheStubNeverGives() throws Exception {
        launch();
        // Cleared so each check below sees only what these answers cause.
        shadowOf(app).clearStartedServices();
        ShadowToast.reset();
        // "service" launch type toasts but starts nothing; "activity" also restarts the float
        // window.
        answer("Scripts", "service", "client is null");
        upToDate();
        assertNull(shadowOf(app).getNextStartedService());
        answer("Scripts", "activity", "client is null");
        upToDate();
        assertEquals("ais_debug_msg_value", shadowOf(app).getNextStartedService().getStringExtra(DEBUG));
        answer("Scripts", "activity", null);
        upToDate();
        assertEquals("ais_debug_msg_value", shadowOf(app).getNextStartedService().getStringExtra(DEBUG));
        // The no-argument listener gives the same toast for "client is null" and for the "script
        // is new!" answer.
        answer("", null, "client is null");
        upToDate();
        answer("", null, "script is new!;x");
        upToDate();
        // URLs with no .apk ending or no dot at all: no toast, no service and no dialog.
        answer("Scripts", "activity", "http://localhost/a.txt;log;0");
        answer("", null, "http://localhost/a.txt");
        answer("Scripts", "activity", "http://localhost/a;log;0");
        answer("", null, "http://localhost/a");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(AlertFloatWindow.mCertainCloseFloatWnd);
        // A missing or unknown force flag shows the optional form with btn_certain.
        for (String flag : new String[] {"", ";x"}) {
            answer("Scripts", "service", "http://localhost/a.apk;log" + flag);
            assertEquals(View.VISIBLE, find(R.id.btn_certain).getVisibility());
            click(R.id.btn_close);
        }
    }
}
