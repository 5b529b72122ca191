/*
 * Checks AlertFloatWindow's loading window while a debug-mode TFloatWinService runs: asking for it
 * twice adds a single window, and closeFloatWindow leaves exactly the windows there were before.
 * The service is destroyed in finally, so a failed assertion does not leave it running.
 */
package ui.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.ais.dev.AppHost;
import app.ais.dev.TFloatWinService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlertFloatWindowTest {

    /** Job 18: the loading window shows once however often it is asked for, and closeFloatWindow removes it. */
    @Test
    public void loadingWindowShowsOnceAndCloses() throws Exception {
        Application app = AppHost.prepare();
        app.startService(new Intent(app, TFloatWinService.class).putExtra("float_win_type", 0).putExtra("ais_debug_msg", "ais_debug_msg_value"));
        ServiceController<?> svc = AppHost.startRequestedServices().get(0);
        try {
            // Snapshot of the windows open before the loading window.
            List<View> before = AppHost.windows();
            AlertFloatWindow.createAlertFloatWindow();
            View w = AlertFloatWindow.mHtml5FloatFlameLayout;
            AlertFloatWindow.createAlertFloatWindow();
            assertEquals(before.size() + 1, AppHost.windows().size());
            assertTrue(AppHost.windows().contains(w));
            AlertFloatWindow.closeFloatWindow();
            // List equality also requires the same windows in the same order.
            assertEquals(before, AppHost.windows());
        } finally {
            svc.destroy();
        }
    }
}
