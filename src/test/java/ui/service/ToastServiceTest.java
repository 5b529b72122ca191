package ui.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ais.dev.AppHost;
import app.ais.dev.MsgBoxParams;

import com.ais.script.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ToastServiceTest {
    private ServiceController<?> ctrl;
    private final DisplayMetrics dm = new DisplayMetrics();

    @After
    public void tearDown() {
        if (ctrl != null) ctrl.destroy();
    }

    private Application start(String text, long ms, int x, int y, int alpha, int size) throws Exception {
        Application app = AppHost.prepare();
        ToastService.startToastServier(app, new MsgBoxParams(text, ms, x, y, alpha, size));
        if (ctrl == null) {
            ctrl = AppHost.startRequestedServices().get(0);
        } else {
            // not sticky: the system never restarts it with a null intent
            assertEquals(Service.START_NOT_STICKY, ((Service) ctrl.get()).onStartCommand(shadowOf(app).getNextStartedService(), 0, 2));
        }
        return app;
    }

    /** The one toast window: its text, text size in sp, background alpha, and window x, y. */
    private String window() {
        View w = AppHost.windows().stream().filter(v -> v.findViewById(R.id.tv_content) != null).reduce((a, b) -> null).orElseThrow();
        TextView tv = w.findViewById(R.id.tv_content);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
        return tv.getText() + " " + tv.getTextSize() / dm.scaledDensity + " " + w.getBackground().getAlpha() + " " + p.x + "," + p.y;
    }

    private boolean stopped() {
        return shadowOf((ToastService) ctrl.get()).isStoppedBySelf();
    }

    /** Job 17: the long-text window shows its text with clamped size, alpha and position, and stops itself after its time plus the grace. */
    @Test
    public void showsClampedTextAndStopsAfterItsTime() throws Exception {
        long t0 = System.currentTimeMillis();
        Application app = start("hello", 100, 3, 5000, -5, 99);
        ((WindowManager) app.getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        assertEquals("hello 40.0 0 20," + (dm.heightPixels - 20), window());
        AppHost.idleUntil(this::stopped);
        assertTrue(System.currentTimeMillis() - t0 >= 1100);
        ctrl.destroy();
        ctrl = null;
        assertTrue(AppHost.windows().isEmpty());
    }

    /** Job 17 rules: a new start within the time renews the same window for its own time; stopToastService stops it. */
    @Test
    public void renewKeepsWindowAndStopToastServiceStopsIt() throws Exception {
        Application app = start("a", 1000, 5000, 3, 300, 5);
        ((WindowManager) app.getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        assertEquals("a 10.0 255 " + (dm.widthPixels - 20) + ",20", window());
        Thread.sleep(300);
        start("b", 2000, 50, 60, 128, 20);
        assertEquals("b 20.0 128 50,60", window());
        Thread.sleep(2200);
        assertFalse(stopped());
        ToastService.stopToastService(app);
        assertEquals(ToastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
