package app.ais.dev;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.activity.MainActivity;

/**
 * The start: launches the app as Android would, with Robolectric as its host, and prints each
 * window that it shows. It asserts nothing and is no test; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> {
            try {
                return !AppHost.startRequestedServices().isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(500);
        AppHost.idleUntil(() -> true);
        for (View window : AppHost.windows()) {
            System.out.println("window " + window.getClass().getSimpleName() + ": " + AppHost.texts(window));
        }
    }
}
