/*
 * Robolectric tests of the floating HTML5 configuration page that TFloatWinService shows: saving
 * the page's config, closing and reopening it, the settings and log screens, the JavaScript each
 * setControlsValue type sends, and the calls the page makes through its "android" interface. Each
 * test starts the service either directly from an Intent (start, debug) or through MainActivity
 * (launch), then reads views from the static mHtml5FloatFlameLayout and checks open windows
 * through AppHost. Much state lives in statics: TFloatWinService's layouts,
 * MainActivity.mActivityThis and tlib.calls. tearDown destroys both controllers and clears those
 * last two so a later test starts from nothing.
 */
package app.ais.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.ais.script.app.R;
import com.xxf.tc.Activity.tlib;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import ui.activity.MainActivity;
import ui.webview.WebViewDataProvider;

@RunWith(RobolectricTestRunner.class)
public class Html5PageTest {
    private Application app;
    /**
     * Controller of the started TFloatWinService; set by start and launch, destroyed in tearDown.
     */
    private ServiceController<?> svc;
    /**
     * Only launch sets this, so tearDown must check it for null.
     */
    private ActivityController<MainActivity> act;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
    }

    @After
    public void tearDown() {
        if (svc != null) svc.destroy();
        if (act != null) act.destroy();
        MainActivity.mActivityThis = null;
        tlib.calls.clear();
    }

    /**
     * Points the Intent at TFloatWinService, starts it and takes the first service AppHost
     * creates. It returns the object registered as the WebView's "android" JavaScript interface,
     * so tests call the same instance the page calls. The page's WebView must already exist when
     * this returns.
     */
    private TFloatWinService start(Intent i) throws Exception {
        app.startService(i.setClass(app, TFloatWinService.class));
        svc = AppHost.startRequestedServices().get(0);
        return (TFloatWinService) shadowOf(web()).getJavascriptInterface("android");
    }

    /**
     * Debug mode: the value "ais_debug_msg_value" is also the SharedPreferences name that
     * confirmSavesDebugConfig reads the saved config from.
     */
    private TFloatWinService debug() throws Exception {
        return start(new Intent().putExtra("float_win_type", 0).putExtra("ais_debug_msg", "ais_debug_msg_value"));
    }

    /**
     * setup() takes MainActivity through create, start and resume; the service is started only
     * after the activity has asked for it.
     */
    private void launch() throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        svc = AppHost.startRequestedServices().get(0);
    }

    /**
     * Runs the tasks posted to the main looper, so posted UI work and delivered broadcasts finish
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view type is inferred from the caller's target, so a wrong type fails with
     * ClassCastException at the call site.
     */
    private static <T extends View> T v(int id) {
        return TFloatWinService.mHtml5FloatFlameLayout.findViewById(id);
    }

    private static WebView web() {
        return v(R.id.html5_webview);
    }

    /**
     * True while the page layout is one of the windows AppHost reports as added.
     */
    private static boolean pageShown() {
        return AppHost.windows().contains(TFloatWinService.mHtml5FloatFlameLayout);
    }

    /**
     * Measures and lays out the page at exactly 800 by 800 so list rows and scroll content exist,
     * then drops the first six texts. A page with eight texts yields only the last two, e.g.
     * "[a.log, delete]". subList throws if there are fewer than six.
     */
    private static String shown() {
        View p = TFloatWinService.mHtml5FloatFlameLayout;
        int s = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        p.measure(s, s);
        p.layout(0, 0, 800, 800);
        List<String> t = AppHost.texts(p);
        return t.subList(6, t.size()).toString();
    }

    private static void click(int id) {
        v(id).performClick();
    }

    /**
     * Sends a down and an up event at (1, 1) as touches rather than performClick, so code that
     * reacts to the touch stream receives them.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * AppHost.idleUntil re-runs the block until it returns true. Each run sets control "a" again,
     * idles, and compares the last loaded URL; e.g. type "button" with value "b" must end at
     * "javascript:setBtnValue('a,b')".
     */
    private static void js(String type, String value, String call) throws Exception {
        WebView w = web();
        AppHost.idleUntil(() -> {
            TFloatWinService.setControlsValue(type, "a", value);
            idle();
            return ("javascript:" + call).equals(shadowOf(w).getLastLoadedUrl());
        });
    }

    /** Job 7: confirm calls the page's javacalljs() and closes it; the debug answer goes to the preferences and is parsed. */
    @Test
    public void confirmSavesDebugConfig() throws Exception {
        // Debug mode, so the saved config goes to the preferences named after the debug value.
        TFloatWinService s = debug();
        assertTrue(pageShown());
        WebView w = web();
        // Load a blank page first so the URL checked next can only come from the confirm click.
        w.loadUrl("about:blank");
        click(R.id.certain_html5_config_btn);
        assertEquals("javascript:javacalljs()", shadowOf(w).getLastLoadedUrl());
        assertFalse(pageShown());
        // Calls the interface method directly, as the page's script would after javacalljs().
        s.JstoAndSaveConfig("{\"k\":\"v\"}");
        AppHost.idleUntil(() -> WebViewDataProvider.mHtmlParamBean != null);
        assertEquals("v", WebViewDataProvider.mHtmlParamBean.optString("k"));
        // The preferences keep the raw JSON under "scriptConfigDates".
        assertEquals("{\"k\":\"v\"}", app.getSharedPreferences("ais_debug_msg_value", 0).getString("scriptConfigDates", null));
    }

    /** Job 7 rules: a downloaded script's config is saved in its folder, not the preferences; a null config is toasted. */
    @Test
    public void downloadedConfigSavedInScriptFolderAndNullToasted() throws Exception {
        // Without the debug extra but with a script name, the service treats the page as a
        // downloaded script's.
        TFloatWinService s = start(new Intent().putExtra("scriptName", "s1").putExtra("scriptFileName", "s1.tap"));
        s.JstoAndSaveConfig("{\"k\":1}");
        AppHost.idleUntil(() -> WebViewDataProvider.mHtmlParamBean != null);
        // The config goes to AisDownloaded/<scriptName>/scriptConfigDates under external storage.
        File f = new File(Environment.getExternalStorageDirectory(), "AisDownloaded/s1/scriptConfigDates");
        assertEquals("{\"k\":1}", Files.readString(f.toPath()));
        assertFalse(app.getSharedPreferences("ais_debug_msg_value", 0).contains("scriptConfigDates"));
        // A null config must toast html5_return_null_value instead of saving.
        s.JstoAndSaveConfig(null);
        AppHost.idleUntil(() -> app.getString(R.string.html5_return_null_value).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 7: the close icon, the back key and the home key each close the page; other keys and reasons don't; tv_cinfig opens it. */
    @Test
    public void pageClosesByIconBackAndHomeKey() throws Exception {
        debug();
        click(R.id.page_close_iv);
        assertFalse(pageShown());
        View cfg = TFloatWinService.mFloatLayout.findViewById(R.id.tv_cinfig);
        // tv_cinfig sits in the other floating window, mFloatLayout; tapping it reopens the page.
        tap(cfg);
        assertTrue(pageShown());
        // KEYCODE_MENU must leave the page open; only BACK closes it among keys.
        TFloatWinService.mHtml5FloatFlameLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(pageShown());
        TFloatWinService.mHtml5FloatFlameLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pageShown());
        tap(cfg);
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "recentapps" must not close the page; "homekey"
        // does.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertTrue(pageShown());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(pageShown());
    }

    /** Job 8: settings show the version, no logs is toasted, back walks from log text to list to settings to page. */
    @Test
    public void settingsShowVersionAndBackWalks() throws Exception {
        launch();
        click(R.id.page_settting_iv);
        // Settings texts: the version label joined to "1.0", then two labels. A log row shows its
        // file name and the delete label.
        String ver = "[" + app.getString(R.string.float_window_cur_version) + "1.0, 脚本日志, 检查更新]", row = "[a.log, " + app.getString(R.string.log_delete) + "]";
        assertEquals(ver, shown());
        click(R.id.script_log_ll);
        idle();
        // No log files yet, so opening the logs only toasts; back still shows the settings.
        assertEquals(app.getString(R.string.float_window_no_log), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_back);
        assertEquals(ver, shown());
        // Log files are read from ais_script/app.ais.dev under external storage.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "ais_script/app.ais.dev/a.log").toPath(), "hello");
        click(R.id.script_log_ll);
        assertEquals(row, shown());
        ((ListView) v(R.id.logs_lv)).performItemClick(null, 0, 0);
        // Item 0 opens that log's text, "hello".
        assertEquals("[hello]", shown());
        click(R.id.iv_back);
        assertEquals(row, shown());
        click(R.id.iv_back);
        assertEquals(ver, shown());
        click(R.id.iv_back);
        // Three backs walk from log text to list to settings to the page, whose texts start with
        // "page ".
        assertTrue(shown().startsWith("[page "));
    }

    /** Job 9: .log files listed newest first, an empty one shows "no log", the seek bar follows scrolling, delete removes file and row. */
    @Test
    public void scriptLogsListShowScrollAndDelete() throws Exception {
        launch();
        File dir = new File(Environment.getExternalStorageDirectory(), "ais_script/app.ais.dev");
        // Three dated logs written out of date order plus a .txt file. The January one is empty;
        // the others hold 300 lines, so their text scrolls.
        for (String n : new String[] {"2024-01-01.log", "2024-03-01.log", "2024-02-01.log", "notes.txt"}) {
            Files.writeString(new File(dir, n).toPath(), n.startsWith("2024-01") ? "" : "x\n".repeat(300));
        }
        click(R.id.page_settting_iv);
        click(R.id.script_log_ll);
        String d = ", " + app.getString(R.string.log_delete);
        // Rows follow the dates in the names, newest first, not the write order (01, 03, 02), and
        // notes.txt is left out.
        assertEquals("[2024-03-01.log" + d + ", 2024-02-01.log" + d + ", 2024-01-01.log" + d + "]", shown());
        ListView lv = v(R.id.logs_lv);
        // Position 2 is 2024-01-01.log, the empty file.
        lv.performItemClick(null, 2, 2);
        assertEquals("[no log]", shown());
        click(R.id.iv_back);
        lv.performItemClick(null, 0, 0);
        // Called for its layout pass, so the scroll view and its child have real heights.
        shown();
        ScrollView sv = v(R.id.observable_sv);
        // Scrolls to half the scrollable range, e.g. a 3000-pixel child in an 800-pixel view
        // scrolls to (3000 - 800) / 2 = 1100.
        sv.scrollTo(0, (sv.getChildAt(0).getHeight() - sv.getHeight()) / 2);
        SeekBar sb = v(R.id.seek_bar);
        assertEquals(View.VISIBLE, sb.getVisibility());
        // The seek bar must follow at about 50, within 1 for rounding.
        assertEquals(50, sb.getProgress(), 1);
        click(R.id.iv_back);
        shown();
        // Row 1 is 2024-02-01.log; its delete opens a confirm window identified by
        // certain_delete_log_tv.
        lv.getChildAt(1).findViewById(R.id.log_delete_tv).performClick();
        View w = AppHost.windows().stream().filter(x -> x.findViewById(R.id.certain_delete_log_tv) != null).findFirst().get();
        w.findViewById(R.id.btn_certain).performClick();
        assertFalse(new File(dir, "2024-02-01.log").exists());
        assertFalse(AppHost.windows().contains(w));
        assertEquals("[2024-03-01.log" + d + ", 2024-01-01.log" + d + "]", shown());
    }

    /** Job 12: each setControlsValue type sends its JavaScript call to the page, or closes and opens the page. */
    @Test
    public void setControlsValueSendsEachTypesJavaScript() throws Exception {
        debug();
        // Text sends the JSON form even when the value is empty.
        js("text", "b", "javacalljswithargs('{\"text\":[{\"id\":\"a\",\"value\":\"b\"}]}')");
        js("text", "", "javacalljswithargs('{\"text\":[{\"id\":\"a\",\"value\":\"\"}]}')");
        js("radio", "b", "setHtmlValues('{\"radio\":[{\"id\":\"a\",\"value\":\"b\"}]}')");
        // A "true" value becomes the JSON boolean check:true, not a string.
        js("radio_check", "true", "javacalljswithargs('{\"radio\":[{\"id\":\"a\",\"check\":true}]}')");
        js("check_box", "true", "javacalljswithargs('{\"checkbox\":[{\"id\":\"a\",\"check\":true}]}')");
        js("check_box_txt", "b", "setHtmlValues('{\"checkbox\":[{\"id\":\"a\",\"value\":\"b\"}]}')");
        js("select", "b", "javacalljswithargs('{\"select\":[{\"id\":\"a\",\"value\":\"b\"}]}')");
        // Button and hide types send comma-joined arguments, not JSON.
        js("button", "b", "setBtnValue('a,b')");
        js("static_text", "b", "javacalljswithargs('{\"static_txt\":[{\"id\":\"a\",\"value\":\"b\"}]}')");
        js("hide_radio_check", "true", "hideOrShow('a,1')");
        js("hide_radio_check", "false", "hideOrShow('a,0')");
        // The value splits on commas into control type, font size, colour and background colour;
        // the first part names the JSON key.
        js("alt_properties", "radio,12,red,blue", "setHtmlStyle('{\"radio\":[{\"id\":\"a\",\"fontsize\":\"12\",\"color\":\"red\",\"backgroundcolor\":\"blue\"}]}')");
        js("get_button_txt", "", "getBtnValue('a')");
        // These two types change the page's window rather than sending JavaScript.
        TFloatWinService.setControlsValue("close_html5_page", "html5", " ");
        idle();
        assertFalse(pageShown());
        TFloatWinService.setControlsValue("open_html5_page", "x", " ");
        idle();
        assertTrue(pageShown());
    }

    /** Job 13: the page's calls through the "android" interface reach the app and the engine; bad JSON is harmless. */
    @Test
    public void pageCallsReachTheApp() throws Exception {
        TFloatWinService s = debug();
        // Only calls made from here on may satisfy the wait below.
        tlib.calls.clear();
        s.JstoAndInitConfig("x");
        // Malformed JSON must not throw; any exception here fails the test.
        s.AndtoJS("{bad");
        s.JstoAndroidReturnBtnTxt("txt");
        s.startFunction("go");
        s.existCacheOrNot("null");
        // The returned button text is kept in the static mJsReturnedString; startFunction reaches
        // the engine as "dofun go", and "dofun defaultconfig" must also come from the calls above.
        AppHost.idleUntil(() -> "txt".equals(TFloatWinService.mJsReturnedString) && tlib.calls.contains("dofun go") && tlib.calls.contains("dofun defaultconfig"));
    }
}
