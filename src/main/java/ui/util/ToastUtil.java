/*
 * Posts a short toast to the main looper, so the call returns before the toast is made.
 */
package ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程显示Toast，可在任意线程调用
 */
public class ToastUtil {

    public static void showToast(final Context context, final String text) {
        // A new Handler is made per call, and the Runnable keeps the context until it runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
