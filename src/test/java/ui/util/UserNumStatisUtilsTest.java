/*
 * Checks UserNumStatisUtils' statistics timer and launch day by reading its private static fields
 * through reflection. The timer's first send must show up in the "cq" log, stopTimer must cancel
 * it, and initLaunchDayOfYear must store today's day of the year.
 */
package ui.util;

import static org.junit.Assert.*;

import app.ais.dev.AppHost;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserNumStatisUtilsTest {

    /**
     * setAccessible opens the private field; get(null) and set(null, ...) work because these
     * fields are static.
     */
    private static Field field(String name) throws Exception {
        Field f = UserNumStatisUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Job 19: the timer sends the statistics at once, the stub counts them, stopTimer ends it; the launch day comes from the server's Date. */
    @Test
    public void usageStatisticsAndLaunchDay() throws Exception {
        AppHost.prepare();
        ShadowLog.clear();
        UserNumStatisUtils.sentTheUseNumStaticAfter24();
        // Taken before stopTimer so the same Timer can be probed after it.
        Timer timer = (Timer) field("mCalcUserNumTimer").get(null);
        AppHost.idleUntil(() -> ShadowLog.getLogsForTag("cq").stream().anyMatch(l -> l.msg.matches("feedBackRes.des: \\d+")));
        UserNumStatisUtils.stopTimer();
        // Timer.schedule throws IllegalStateException once a timer is cancelled, which shows
        // stopTimer ended it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        Field day = field("mLaunchDayofYear");
        // Zero first, so the wait below sees only a value written by this call.
        day.set(null, 0);
        UserNumStatisUtils.initLaunchDayOfYear();
        AppHost.idleUntil(() -> {
            try {
                return day.getInt(null) != 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Compared with the local calendar's day, so this holds only while the server's date falls
        // on the same day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.getInt(null));
    }
}
