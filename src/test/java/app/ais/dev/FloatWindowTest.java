/*
 * Robolectric tests for the floating-window service. Each test starts TFloatWinService with an
 * intent, drives its windows with synthetic touches and handler messages, and checks the shown
 * windows through AppHost. They also check the engine calls recorded in tlib.calls, and the
 * toasts, logs and files. setUp clears recorded calls and the service's private static type flag,
 * and tearDown waits for a running script before destroying the service. Static fields on the
 * service, UserActivity and MainActivity carry state between the service and the tests, so every
 * test relies on those resets.
 */
package app.ais.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.script.app.R;
import com.xxf.tc.Activity.T_RuntimeManager;
import com.xxf.tc.Activity.tlib;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import ui.activity.MainActivity;

/**
 * The Robolectric runner gives each test a simulated Android environment with the app's manifest,
 * resources and assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * The four menu entries that assertMenu checks together, expected to share one visibility.
     */
    private static final int[] MENU = {R.id.ly_float_run, R.id.ly_float_stop, R.id.ly_float_MainInterface, R.id.ly_float_exit};
    /**
     * The prepared Application, used to build intents and read resources, assets and shadows.
     */
    private Application app;
    /**
     * Kept across start calls, so a second start redelivers an intent to the same service
     * instance.
     */
    private ServiceController<TFloatWinService> sc;
    /**
     * The URL the page's web view last loaded, read right after each start; it is null when no
     * page window exists.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        // tlib.calls is shared by all tests, so clearing it lets each test compare an exact call
        // list.
        tlib.calls.clear();
        // The static type field is private, so reflection resets it to false before every test;
        // otherwise a value left by an earlier test would carry over.
        Field type = TFloatWinService.class.getDeclaredField("type");
        type.setAccessible(true);
        type.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when sc is null or its service is no longer the current wInstance.
        if (sc != null && TFloatWinService.wInstance == sc.get()) {
            // Waits for the run thread to finish so destroy does not race a script still running.
            AppHost.idleUntil(() -> sc.get().mThread == null);
            sc.destroy();
        }
        // Restores the "ok" engine answer that runAndStop changes.
        tlib.answer = "ok";
        // Drops the activity that stopScriptDialog installs, so a later confirm cannot finish it.
        MainActivity.mActivityThis = null;
    }

    /**
     * Extras come in key/value pairs: start("a", "1", "b", "2") puts a=1 and b=2, and an odd count
     * throws ArrayIndexOutOfBoundsException; float_win_type 0 is always added.
     */
    private TFloatWinService start(String... extras) {
        Intent intent = new Intent(app, TFloatWinService.class).putExtra("float_win_type", 0);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // holds back the page's auto_load thread (Message.obtain) until the first URL is read
        synchronized (Message.sPoolSync) {
            // The first call builds and creates the service; later calls reuse it with the new
            // intent, so onStartCommand runs again on the same instance.
            sc = (sc == null ? Robolectric.buildService(TFloatWinService.class, intent).create() : sc.withIntent(intent)).startCommand(0, 1);
            // The page window is absent when no script is given, and url then stays null.
            View page = TFloatWinService.mHtml5FloatFlameLayout;
            url = page == null ? null : shadowOf((WebView) page.findViewById(R.id.html5_webview)).getLastLoadedUrl();
        }
        return sc.get();
    }

    private TFloatWinService debug() {
        // debugModeOpensFloatWindowAndPage shows this mode preparing ais_script/<package> from the
        // tap_rc asset.
        return start("ais_debug_msg", "ais_debug_msg_value");
    }

    private static void drag(View v, int dx, int dy) {
        // Down, one move and up, all starting from (100, 100). dragHideAndAutoHide expects dx -30
        // to raise wmParams.x by 30 and dy 60 to raise y by 60.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private static void tap(View v) {
        // A zero-distance drag, under the 10 px drag limit, so the service treats it as a click.
        drag(v, 0, 0);
    }

    private static void tap(int id) {
        // The id is looked up in the float window only.
        tap(TFloatWinService.mFloatLayout.findViewById(id));
    }

    /** The window, other than the float window, that holds the view id. */
    private static View window(int id) {
        // The first match in the window manager's order wins; null when no window holds the id.
        for (View w : AppHost.windows()) {
            if (w != TFloatWinService.mFloatLayout && w.findViewById(id) != null) {
                return w;
            }
        }
        return null;
    }

    private static boolean shown(View v) {
        // A view counts as shown while the window manager holds it.
        return AppHost.windows().contains(v);
    }

    private static void idle() {
        // Runs the main-looper tasks due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMenu(int visibility) {
        for (int id : MENU) {
            // Every menu entry must have the same visibility.
            assertEquals(visibility, TFloatWinService.mFloatLayout.findViewById(id).getVisibility());
        }
    }

    private static int edgeImage() {
        // The drawable resource the edge tab's image came from, which shows its side and run
        // state.
        return shadowOf(((ImageView) window(R.id.iv_small_win).findViewById(R.id.iv_small_win)).getDrawable()).getCreatedFromResId();
    }

    private static WindowManager.LayoutParams edgeParams() {
        return (WindowManager.LayoutParams) window(R.id.iv_small_win).getLayoutParams();
    }

    /** The run thread ends once its toast has had its time. */
    private static void assertEnds(Thread run) throws InterruptedException {
        // Advances the clock five seconds so the toast's time passes and the run thread can
        // return; join then waits at most two more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run.join(2000);
        assertFalse(run.isAlive());
    }

    private static void send(int what, Object obj) {
        // Posts to the service's handler and runs it, the same path the engine's messages take.
        TFloatWinService.msgHandler.obtainMessage(what, obj).sendToTarget();
        idle();
    }

    /** Job 2: debug mode prepares the project, shows the float window and the page, sends usage statistics. */
    @Test
    public void debugModeOpensFloatWindowAndPage() throws Exception {
        // Stale content is written into tap.rc first, so the test proves the asset replaces it.
        File dir = new File(Environment.getExternalStorageDirectory(), "ais_script/app.ais.dev");
        File rc = new File(dir, "tap.rc");
        dir.mkdirs();
        Files.write(rc.toPath(), "old".getBytes());
        debug();
        // localcache is the project folder ending in a separator.
        assertEquals(dir + File.separator, T_RuntimeManager.localcache);
        // tap.rc now equals the tap_rc asset byte for byte.
        assertArrayEquals(app.getAssets().open("tap_rc").readAllBytes(), Files.readAllBytes(rc.toPath()));
        // containsAll checks presence only, not order.
        assertTrue(tlib.calls.containsAll(List.of("unExtractTapProj " + rc, "dofun init")));
        assertTrue(AppHost.texts(TFloatWinService.mFloatLayout).containsAll(List.of("运行", "配置", "停止脚本", "隐藏")));
        assertTrue(shown(TFloatWinService.mFloatLayout) && shown(TFloatWinService.mHtml5FloatFlameLayout));
        // substring(5) strips "file:" so the rest can be compared as a File.
        assertTrue(url.startsWith("file:"));
        assertEquals(new File(dir, "main.html"), new File(url.substring(5)));
        // The usage statistics request runs asynchronously against the stub server, so the test
        // waits up to ten seconds for its reply to be logged under tag cq.
        AppHost.idleUntil(() -> ShadowLog.getLogsForTag("cq").stream().anyMatch(l -> l.msg.startsWith("feedBackRes.des: ")));
    }

    /** Job 3: a downloaded script is prepared from its own file and folder. */
    @Test
    public void downloadedScriptUsesItsFolder() {
        // A downloaded script lives under AisDownloaded/<scriptName>.
        File dir = new File(Environment.getExternalStorageDirectory(), "AisDownloaded/demo");
        start("scriptName", "demo", "scriptFileName", "demo.tap");
        assertEquals(dir + File.separator, T_RuntimeManager.localcache);
        String call = tlib.calls.stream().filter(c -> c.startsWith("unExtractTapProj ")).findFirst().get();
        // 17 is the length of "unExtractTapProj ", so what remains is the file path.
        assertEquals(new File(dir, "demo.tap"), new File(call.substring(17)));
        assertTrue(new File(dir, "demo.tap").exists());
        assertEquals("file:" + new File(dir, "main.html"), url);
    }

    /** Job 3 rule: a start while the window is hidden at the edge and the page shows replaces those windows. */
    @Test
    public void aNewStartReplacesTheWindows() {
        debug();
        // Hiding leaves the edge tab and the page as windows before the second start.
        tap(R.id.tv_hide);
        start("scriptName", "demo", "scriptFileName", "demo.tap");
        // The exact list shows the edge tab is gone and no duplicate float or page window was
        // added.
        assertEquals(List.of(TFloatWinService.mFloatLayout, TFloatWinService.mHtml5FloatFlameLayout), AppHost.windows());
    }

    /** Job 4: run hides the window and runs the engine off the main thread, toasting a failure; stop undoes it. */
    @Test
    public void runAndStop() throws Exception {
        // Any answer other than "ok" from the engine is expected as a toast.
        tlib.answer = "脚本出错";
        TFloatWinService s = debug();
        TextView name = TFloatWinService.mFloatLayout.findViewById(R.id.tv_top_name);
        tap(R.id.ll_record);
        // Captured now because mThread is cleared when the run ends.
        Thread run = s.mThread;
        // The engine is not called on the main thread during the tap, so the call is absent right
        // after it.
        assertFalse(tlib.calls.contains("dofun floatwinrun"));
        // The top label reads 停止 while a run is active.
        assertEquals("停止", name.getText().toString());
        assertFalse(shown(TFloatWinService.mFloatLayout));
        AppHost.idleUntil(() -> "脚本出错".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tlib.calls.contains("dofun floatwinrun"));
        assertEnds(run);
        // Tapping the edge tab brings the float window back before the second tap.
        tap(window(R.id.iv_small_win).findViewById(R.id.iv_small_win));
        tlib.calls.clear();
        tap(R.id.ll_record);
        // The second tap stops: it queues 0x40102 on UserActivity's handler and makes exactly the
        // floatwinstop and stop calls.
        assertTrue(UserActivity.msgHandler.hasMessages(0x40102));
        assertEquals(List.of("dofun floatwinstop", "stop"), tlib.calls);
        assertEquals("运行", name.getText().toString());
    }

    /** Job 4 rule: without a script, as on a sticky restart that hands no intent, no page opens and run only toasts. */
    @Test
    public void runWithoutScriptToasts() {
        // Created but not started, so onStartCommand can be called directly with a null intent.
        sc = Robolectric.buildService(TFloatWinService.class).create();
        sc.get().onStartCommand(null, 0, 1);
        assertTrue(shown(TFloatWinService.mFloatLayout));
        assertNull(TFloatWinService.mHtml5FloatFlameLayout);
        tap(R.id.ll_record);
        // The toast is posted, so idling is needed before it can be read.
        idle();
        assertEquals("没有可运行的脚本", ShadowToast.getTextOfLatestToast());
        assertFalse(tlib.calls.contains("dofun floatwinrun"));
    }

    /** Job 5: dragging moves the window; hide, the edge tab and the automatic hide after 5 s. */
    @Test
    public void dragHideAndAutoHide() throws Exception {
        debug();
        View f = TFloatWinService.mFloatLayout;
        // The start position, kept to measure the drag.
        int x = TFloatWinService.wmParams.x, y = TFloatWinService.wmParams.y;
        drag(f.findViewById(R.id.rl_layout), -30, 60);
        assertEquals(x + 30, TFloatWinService.wmParams.x);
        assertEquals(y + 60, TFloatWinService.wmParams.y);
        tap(R.id.tv_hide);
        View edge = window(R.id.iv_small_win);
        assertFalse(shown(f));
        tap(edge.findViewById(R.id.iv_small_win));
        assertTrue(shown(f));
        assertFalse(shown(edge));
        // 4.5 s of real time is still before the 5-second auto hide, so the window must stay
        // shown.
        Thread.sleep(4500);
        idle();
        assertTrue(shown(f));
        // Then waits for the auto hide to replace the window with the edge tab.
        AppHost.idleUntil(() -> !shown(f) && window(R.id.iv_small_win) != null);
    }

    /** Job 5 rule: a touch that moves 10 px or more drags and is no click. */
    @Test
    public void aDragIsNoClick() {
        debug();
        int y = TFloatWinService.wmParams.y;
        // 30 px exceeds the 10 px limit, so neither touch hides or opens the menu; both move the
        // window, 60 px in total.
        drag(TFloatWinService.mFloatLayout.findViewById(R.id.tv_hide), 0, 30);
        drag(TFloatWinService.mFloatLayout.findViewById(R.id.ly_float_head), 0, 30);
        assertTrue(shown(TFloatWinService.mFloatLayout));
        assertMenu(View.GONE);
        assertEquals(y + 60, TFloatWinService.wmParams.y);
    }

    /** Job 5 rule: the edge tab takes the side and the run state of the window, and follows rotation. */
    @Test
    public void edgeTabFollowsTheSide() throws Exception {
        TFloatWinService s = debug();
        // The portrait width, used to place the window on the right edge.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        tap(R.id.tv_hide);
        // From the start position the tab goes to the left, at x 0.
        assertEquals(R.drawable.hide_left, edgeImage());
        assertEquals(0, edgeParams().x);
        tap(window(R.id.iv_small_win).findViewById(R.id.iv_small_win));
        // Moving the window to the right edge makes the next hide pick the right side.
        TFloatWinService.wmParams.x = width;
        tap(R.id.tv_hide);
        assertEquals(R.drawable.hide_right, edgeImage());
        assertEquals(width, edgeParams().x);
        // The tab keeps the window's vertical position.
        assertEquals(TFloatWinService.wmParams.y, edgeParams().y);
        tap(window(R.id.iv_small_win).findViewById(R.id.iv_small_win));
        tap(R.id.ll_record);
        // During a run the tab shows the running variant of the right image.
        assertEquals(R.drawable.hide_run_right, edgeImage());
        // Rotating to landscape must move the tab to the new right edge.
        RuntimeEnvironment.setQualifiers("+land");
        int landWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Also waits for the run to end so the destroy below does not race it.
        AppHost.idleUntil(() -> edgeParams().x == landWidth && s.mThread == null);
        sc.destroy();
        // Destroy removes every window, including the edge tab.
        assertTrue(AppHost.windows().isEmpty());
    }

    /** Job 6: the stop-script dialog; close and cancel dismiss it, confirm stops the service and the app. */
    @Test
    public void stopScriptDialog() {
        // Built but not started; storing it in mActivityThis lets the confirm button finish it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity.mActivityThis = activity;
        debug();
        // The dialog is opened three times; close and cancel only dismiss, so the activity must
        // not be finishing before the final confirm.
        for (int id : new int[] {R.id.iv_close, R.id.btn_close, R.id.btn_certain}) {
            assertFalse(activity.isFinishing());
            tap(R.id.tv_script);
            View dialog = window(R.id.btn_certain);
            assertTrue(AppHost.texts(dialog).contains("确定停止脚本并退出吗？"));
            dialog.findViewById(id).performClick();
            assertFalse(shown(dialog));
        }
        // With the activity present, confirm stops the service through stopService, which the
        // Application records.
        assertEquals(TFloatWinService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Job 6 rule: confirming without the launch activity stops the service itself. */
    @Test
    public void confirmWithoutActivityStopsItself() {
        TFloatWinService s = debug();
        tap(R.id.tv_script);
        window(R.id.btn_certain).findViewById(R.id.btn_certain).performClick();
        // mActivityThis is null here, so confirm ends the service with stopSelf.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    /** Job 14: the engine's messages place the window, lock moving, open and fold the menu, stop the service. */
    @Test
    public void engineMessages() {
        TFloatWinService s = debug();
        // floatwinpos carries the height fraction h and the isMove and isHide flags that the
        // handler reads.
        TFloatWinService.floatwinpos pos = new TFloatWinService.floatwinpos();
        pos.h = 0.5f;
        pos.isMove = 0;
        pos.isHide = 0;
        // With isHide 0, the menu is open after two of these messages.
        send(0x60003, pos);
        send(0x60003, pos);
        assertMenu(View.VISIBLE);
        tap(R.id.ly_float_head);
        assertMenu(View.GONE);
        send(0x60002, pos);
        // Expected y is h times the screen height minus the window height: 0.5 of 1000 with a 200
        // px window gives 300.
        int y = (int) (app.getResources().getDisplayMetrics().heightPixels * 0.5f - TFloatWinService.mFloatLayout.getHeight());
        assertEquals(y, TFloatWinService.wmParams.y);
        drag(TFloatWinService.mFloatLayout.findViewById(R.id.rl_layout), 30, 30);
        // With isMove 0, a drag must not move the window.
        assertEquals(y, TFloatWinService.wmParams.y);
        send(0x60003, pos);
        assertMenu(View.VISIBLE);
        pos.isHide = 1;
        send(0x60003, pos);
        assertMenu(View.GONE);
        // This message must make the engine stop and the service stop itself.
        send(0x30006, null);
        assertTrue(tlib.calls.contains("stop"));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    /** Job 15: the menu folds and spreads, stops, opens UserActivity, runs and exits. */
    @Test
    public void menu() throws Exception {
        TFloatWinService s = debug();
        tap(R.id.tv_cinfig);
        tap(R.id.ly_float_head);
        assertMenu(View.VISIBLE);
        tap(R.id.ly_float_head);
        assertMenu(View.GONE);
        tap(R.id.ly_float_head);
        // Cleared so the calls made by the stop entry alone can be compared.
        tlib.calls.clear();
        tap(R.id.ly_float_stop);
        assertEquals(List.of("dofun floatwinstop", "stop"), tlib.calls);
        tap(R.id.ly_float_MainInterface);
        assertEquals(UserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Thread run;
        // Blocking the run thread here lets s.mThread be read before the run ends and clears it.
        synchronized (tlib.calls) { // holds the run thread at its first engine call
            tap(R.id.ly_float_run);
            run = s.mThread;
        }
        assertMenu(View.GONE);
        AppHost.idleUntil(() -> tlib.calls.contains("dofun floatwinrun") && s.mThread == null);
        assertEnds(run);
        // Exactly one floatwinrun shows the menu started the engine once.
        assertEquals(1, tlib.calls.stream().filter("dofun floatwinrun"::equals).count());
        tap(R.id.ly_float_head);
        // Exit must call the engine's exit and stop the service itself.
        tap(R.id.ly_float_exit);
        assertTrue(tlib.calls.contains("exit"));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    /** Job 15 rule: a run while the script runs is refused; an "ok" result gives no toast. */
    @Test
    public void secondRunIsRefused() throws Exception {
        TFloatWinService s = debug();
        // The first run starts here, and the edge tab is tapped back so the menu run is tried
        // while it is still going.
        tap(R.id.ll_record);
        tap(window(R.id.iv_small_win).findViewById(R.id.iv_small_win));
        tap(R.id.ly_float_head);
        tap(R.id.ly_float_run);
        assertEquals("正在执行中...", ShadowToast.getTextOfLatestToast());
        AppHost.idleUntil(() -> s.mThread == null);
        // The first run ends with "ok", so no newer toast replaces the refusal.
        assertEquals("正在执行中...", ShadowToast.getTextOfLatestToast());
    }

    /** Job 16: after a tap, an orientation change swaps the window's coordinates; the accelerometer sets rotatescreen. */
    @Test
    public void rotation() throws Exception {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // Registers an accelerometer so the service has one to listen to.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        TFloatWinService s = debug();
        tap(R.id.tv_cinfig);
        // The window is at (100, 300) in portrait.
        TFloatWinService.wmParams.x = 100;
        TFloatWinService.wmParams.y = 300;
        RuntimeEnvironment.setQualifiers("+land");
        AppHost.idleUntil(() -> TFloatWinService.wmParams.x != 100);
        // After rotation x is the old y minus 17 (283) and y is the old x minus the status bar
        // height.
        assertEquals(300 - 17, TFloatWinService.wmParams.x);
        assertEquals(100 - s.getStatusBarHeight(), TFloatWinService.wmParams.y);
        // Gravity 9.5 on x sets rotatescreen to 1.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {9.5f, 0, 0}).build());
        assertEquals(1, UserActivity.rotatescreen);
        // Gravity -9.5 on y sets rotatescreen to 3.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, -9.5f, 0}).build());
        assertEquals(3, UserActivity.rotatescreen);
    }

    /** Job 22: destroying the service releases windows, listeners and timers and ends the engine. */
    @Test
    public void destroyReleasesEverything() throws Exception {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // The broadcast the service registers a receiver for; the test checks it is registered and
        // then removed.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        debug();
        // The menu is opened before destroy; the restart below checks that it toggles open again
        // on a fresh instance.
        tap(R.id.ly_float_head);
        assertFalse(shadowOf(app).getReceiversForIntent(home).isEmpty());
        // Set to nonzero so the test can see destroy reset it.
        UserActivity.rotatescreen = 2;
        tlib.calls.clear();
        sc.destroy();
        sc = null;
        assertTrue(AppHost.windows().isEmpty());
        // The exact order on destroy: setIME with an empty argument, then destory, then exit.
        assertEquals(List.of("setIME ", "dofun destory", "exit"), tlib.calls);
        assertTrue(shadowOf(app).getReceiversForIntent(home).isEmpty());
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        assertNull(TFloatWinService.mFloatLayout);
        assertNull(T_RuntimeManager.localcache);
        assertFalse(TFloatWinService.mTFloatWinServiceOpened);
        assertEquals(0, UserActivity.rotatescreen);
        // A rotation after destroy must not reach the destroyed service; the sleep and idle let
        // any delayed work run first.
        RuntimeEnvironment.setQualifiers("+land");
        Thread.sleep(700);
        idle();
        // sc is null, so this builds a new instance that must work normally after the destroy.
        debug();
        tap(R.id.ly_float_head);
        assertMenu(View.VISIBLE);
    }
}
