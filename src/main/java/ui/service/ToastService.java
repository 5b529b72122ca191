/*
 * Shows message text in a floating overlay window that cannot be focused or touched, keeps it up
 * for a requested time, then stops the service. Callers use startToastServier, which puts a
 * MsgBoxParams into the intent extra "params". onStartCommand reads that extra, clamps alpha and
 * font size, and calls createToast, which adds one overlay view or updates it and schedules a
 * timer task. Repeated starts reuse the same view and timer and replace the pending task. The task
 * clears mActive, waits one second, and calls stopSelf unless a newer request set the flag again;
 * onDestroy cancels the timer and removes the view.
 */
package ui.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ais.dev.MsgBoxParams;

import com.ais.script.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class description ： 大段文字长时间显示服务
 * 此服务类，用于长时间服务时候显示大段文字窗口
 */
public class ToastService extends Service {
    /**
     * Range for the background drawable's alpha: 0 is fully transparent and 255 is opaque. A
     * request of 300 is shown as 255, and -5 as 0.
     */
    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;
    /**
     * Bounds for TextView.setTextSize in its default scaled-pixel unit. A request of 60 is drawn
     * at 40, and 4 at 10.
     */
    private static final int MIN_FONT_SIZE = 10;
    private static final int MAX_FONT_SIZE = 40;
    /**
     * Margin in pixels between the window's top-left anchor and the screen edges, used to clamp
     * both x and y.
     */
    private static final int DEFAULT_MIN_VALUE = 20;

    private String mMsgContent;
    /**
     * Passed to Timer.schedule as milliseconds, so the window stays up for about this delay plus
     * the one-second grace in the task.
     */
    private long mShowTime;
    private int mX;
    private int mY;
    private int mFontSize;
    private int mAlpha;
    /**
     * Volatile because the Timer thread reads it while onStartCommand writes it on the main
     * thread.
     */
    private volatile boolean mActive;

    /**
     * One inflated view for the service's lifetime. Once it is non-null it is already attached, so
     * later requests update its layout instead of adding it again.
     */
    private View mRootView;
    private WindowManager mWindowManager;

    /**
     * Created on the first request and cancelled and cleared in onDestroy.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * True when createToast found mRootView already inflated, which selects updateViewLayout over
     * addView.
     */
    private boolean mIsExist;
    private MsgBoxParams mMsgBoxParams;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The expiring timer task clears this flag and each new start request sets it again. The task
     * stops the service only if the flag is still false one second later.
     */
    public synchronized void changeActive(boolean bActive) {
        mActive = bActive;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marks the service busy, so a timer task already in its grace second does not stop it
        // during this new request.
        changeActive(true);
        // The key must match the one startToastServier writes. A missing extra makes the cast
        // yield null, and the getters below fail.
        mMsgBoxParams = (MsgBoxParams) intent.getSerializableExtra("params");
        mMsgContent = mMsgBoxParams.getContent();
        mShowTime = mMsgBoxParams.getTime();
        mX = mMsgBoxParams.getPosX();
        mY = mMsgBoxParams.getPosY();
        mAlpha = mMsgBoxParams.getAlpha();
        if (mAlpha < MIN_ALPHA) {
            mAlpha = MIN_ALPHA;
        }
        if (mAlpha > MAX_ALPHA) {
            mAlpha = MAX_ALPHA;
        }
        mFontSize = mMsgBoxParams.getFontSize();
        if (mFontSize < MIN_FONT_SIZE) {
            mFontSize = MIN_FONT_SIZE;
        }
        if (mFontSize > MAX_FONT_SIZE) {
            mFontSize = MAX_FONT_SIZE;
        }
        createToast();
        // A message ends with its process: the system is not to restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * stopService runs onDestroy, which cancels the timer and removes the window.
     */
    public static void stopToastService(Context context) {
        Intent intent = new Intent(context, ToastService.class);
        context.stopService(intent);
    }

    /**
     * Each call on a running service reaches the same instance, replacing the text and restarting
     * the display time.
     */
    public static void startToastServier(Context context, MsgBoxParams msgBoxParams) {
        Intent intent = new Intent(context, ToastService.class);
        Bundle b = new Bundle();
        b.putSerializable("params", msgBoxParams);
        intent.putExtras(b);
        context.startService(intent);
    }

    /**
     * 建自定义Toast用于提供长时间的文字显示
     */
    private void createToast() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        Application application = getApplication();
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦、不可触摸（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window itself stays fully opaque. Only the background drawable gets mAlpha, so the
        // text is not faded.
        wmParams.alpha = 1.0f;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        // With a width of 1080, mX 1200 gives x 1060, mX 5 gives 20, and mX 500 stays 500. The
        // same rule applies to y against the height.
        if (mX < DEFAULT_MIN_VALUE) {
            wmParams.x = DEFAULT_MIN_VALUE;
        } else if (mX > dm.widthPixels - DEFAULT_MIN_VALUE) {
            wmParams.x = dm.widthPixels - DEFAULT_MIN_VALUE;
        } else {
            wmParams.x = mX;
        }

        if (mY < DEFAULT_MIN_VALUE) {
            wmParams.y = DEFAULT_MIN_VALUE;
        } else if (mY > dm.heightPixels - DEFAULT_MIN_VALUE) {
            wmParams.y = dm.heightPixels - DEFAULT_MIN_VALUE;
        } else {
            wmParams.y = mY;
        }

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(ToastService.this);
        mIsExist = true;
        // 获取浮动窗口视图所在布局
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.toast_custom, null);
            mIsExist = false;
        }
        // Assumes the layout's root view has a background drawable.
        mRootView.getBackground().setAlpha(mAlpha);
        TextView message = (TextView) mRootView.findViewById(R.id.tv_content);
        message.setText(mMsgContent);
        message.setTextSize(mFontSize);
        // Keeps the text opaque whatever alpha the background received.
        message.setAlpha(1);

        // 添加或更新浮动窗口视图
        if (mIsExist) {
            mWindowManager.updateViewLayout(mRootView, wmParams);
        } else {
            mWindowManager.addView(mRootView, wmParams);
        }

        // One Timer serves every request; a new start cancels the task still pending from the last.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Without this cancel, an older request's timeout could close a window that now shows a
        // newer message.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        // 显示时间到后，若期间没有新的显示请求则关闭服务
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                changeActive(false);
                try {
                    // This is the grace second. If a start request arrives meanwhile,
                    // changeActive(true) sets mActive and stopSelf is skipped.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!mActive) {
                    stopSelf();
                }
            }
        };
        // Runs once after mShowTime milliseconds on the Timer's background thread.
        mTimer.schedule(mTimerTask, mShowTime);
    }

    @Override
    public void onDestroy() {
        // Timer.cancel discards the pending task and ends the timer thread, so no stopSelf runs
        // after destruction.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        mWindowManager.removeView(mRootView);
        super.onDestroy();
    }
}
