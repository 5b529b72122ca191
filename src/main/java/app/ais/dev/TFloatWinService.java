/*
 * Runs an overlay control panel as an Android service: a draggable toolbar window that collapses
 * into a small edge tab after five idle seconds, buttons that start and stop a script through tlib
 * on a worker thread, and an HTML5 settings page hosted in a WebView overlay. onStartCommand reads
 * the script name, file name and debug extras, reinitialises the runtime, unpacks the project in
 * init, then builds the toolbar and, for script or debug starts, the settings page. Much state
 * sits in static fields so static handlers and setControlsValue can reach the live instance;
 * clearStaicCache resets them when the service is destroyed. Native code changes page controls by
 * posting "id,value" strings that handWebView turns into javascript: calls, and the page answers
 * through the methods exposed under the name "android".
 */
package app.ais.dev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import api.ContextUtil;
import api.tcapi;

import com.ais.script.app.R;
import com.xxf.tc.Activity.T_RuntimeManager;
import com.xxf.tc.Activity.tlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ui.activity.MainActivity;
import ui.adapter.AdapterLogsItem;
import ui.bean.RecordItem;
import ui.util.AisVersionUtil;
import ui.util.AlertFloatWindow;
import ui.util.DeviceUtil;
import ui.util.FileUtils;
import ui.util.ScrollViewUtils.ObservableScrollView;
import ui.util.SendUserClickLogsUtil;
import ui.util.SharedPreferenceUtils;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;
import ui.util.UserNumStatisUtils;
import ui.view.BackKeyFrameLayout;
import ui.webview.WebViewDataProvider;

/**
 * The OnClickListener implementation is the empty onClick near the end; the toolbar controls are
 * wired through their own touch listeners, which turn short taps into clicks themselves.
 */
public class TFloatWinService extends Service implements OnClickListener {
    //第一次点击的系统时间
    private long mFirstGetSystemTimeMills;
    //点击的间隔时长
    private static int CLICK_PERIOD = 1 * 60;
    // 声明控制悬浮窗显示的布局
    static FrameLayout mFloatLayout;
    /**
     * Layout of the main toolbar window. Gravity is RIGHT|TOP, so x is the distance from the right
     * edge and y from the top; this is why drag code subtracts the horizontal finger movement from
     * x instead of adding it.
     */
    static WindowManager.LayoutParams wmParams;// 设置悬浮窗口的参数
    /**
     * Re-fetched in createFloatView and createHideFloatWnd and shared by the toolbar, the edge tab
     * and the run window; the settings page goes through its own mHtml5WindowManager instead.
     */
    static WindowManager mWindowManager;// 创建悬浮窗口管理类布局
    /**
     * Static so the static setControlsValue can post to it. It is created in init and set to null
     * in clearStaicCache, so setControlsValue relies on init having run in the current service
     * instance.
     */
    private static Handler mWebViewHandler;

    /*悬浮窗类型，浮窗隐藏状态*/
    public final static int STATUS_PREPARE_RUN = 0;
    /**
     * mCurrentStatus takes these values. onStartCommand seeds it from the FLOAT_WIN_TYPE extra, so
     * the caller picks the run toolbar (STATUS_PREPARE_RUN, also the default 0) or the record
     * toolbar; STATUS_HIDE marks the edge tab and STATUS_OPEN a toolbar reopened or touched by the
     * user.
     */
    public final static int STATUS_RUN = 1;
    public final static int STATUS_PREPARE_RECORD = 2;
    public final static int STATUS_RECORD = 3;
    public final static int STATUS_HIDE = 4;
    public static final int STATUS_OPEN = 5;
    /**
     * Decides which window mHandler repositions after a rotation and which windows onDestroy
     * removes; MyOnTouchListener also reads it to keep the edge tab's x fixed while dragging in
     * STATUS_HIDE.
     */
    private int mCurrentStatus;
    /*浮窗可移动*/
    static int m_isMove = 1;

    /*浮窗隐藏功能需要用的对象*/
    private WindowManager.LayoutParams mHideFloatWndParams;//设置悬浮窗口的参数
    private WindowManager.LayoutParams mRunFloatWndParams;
    private FrameLayout mLlHideLayout;
    // 标记浮窗位置：是否在左边
    private boolean mIsLeft;

    /**
     * Intent extra key read in onStartCommand; its int value becomes both mInitStatus and the
     * starting mCurrentStatus.
     */
    public static final String FLOAT_WIN_TYPE = "float_win_type";

    /**
     * Callback type taking a Message; init copies MainActivity's implementation into
     * mOnAwakeMainActiviyInterface.
     */
    public interface OnAwakeMainActiviyInterface{
        boolean awakeTheMainActivity(Message msg);
    }

    /**
     * Payload for msgHandler messages: h is a fraction of the screen height used to place the
     * toolbar, isMove is copied into m_isMove to allow or block dragging, and isHide of 0 expands
     * the toolbar buttons while any other value collapses them.
     */
    public static class floatwinpos{
        public float h = 0;
        public int isMove = 1;
        public int isHide = 1;//0 展开，非0 隐藏
    }

    /**
     * Static handler other components post to. It reaches the service through wInstance and the
     * static toolbar views, so its messages need a running service whose createFloatView has
     * already built the toolbar.
     */
    public static final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x30006: {
                    // Stops the engine, drops the worker thread reference and stops the service,
                    // which leads into the window and timer cleanup in onDestroy.
                    tlib.stop();
                    Log.e("T_Lib_JNI", "DEBUGSTOP 1");
                    wInstance.mThread = null;
                    Log.e("T_Lib_JNI", "DEBUGSTOP 2");
                    wInstance.stopSelf();
                    break;
                }
                case 0x60002: {
                    // 按屏幕高度比例设置浮窗位置
                    DisplayMetrics dm = ContextUtil.getInstance().getResources().getDisplayMetrics();
                    // msg.obj must be a floatwinpos; the same payload type is shared by 0x60002
                    // and 0x60003.
                    floatwinpos pos = (floatwinpos) msg.obj;
                    m_isMove = pos.isMove;
                    // Places the toolbar so its bottom edge lands at the requested fraction of the
                    // screen. Example: heightPixels 1920, h 0.5 and a toolbar 200 px high give y =
                    // 1920 * 0.5 - 200 = 760.
                    wmParams.y = (int) (dm.heightPixels * pos.h - mFloatLayout.getHeight());
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    break;
                }
                case 0x60003: {
                    floatwinpos pos = (floatwinpos) msg.obj;
                    // Keeps the static tap toggle in step with the requested state, so the next
                    // tap on the head button flips from the state shown rather than from a stale
                    // one.
                    type = pos.isHide == 0;
                    // Same visibility changes as spreadFloatView and drawFloatView, repeated
                    // inline because this handler is static and those are instance methods.
                    if (pos.isHide == 0) {
                        mFloatExit.setVisibility(View.VISIBLE);
                        mFloatRun.setVisibility(View.VISIBLE);
                        mFloatStop.setVisibility(View.VISIBLE);
                        mFloatMainInterface.setVisibility(View.VISIBLE);

                        ly_mFloatExit.setVisibility(View.VISIBLE);
                        ly_mFloatRun.setVisibility(View.VISIBLE);
                        ly_mFloatStop.setVisibility(View.VISIBLE);
                        ly_mFloatMainInterface.setVisibility(View.VISIBLE);

                        mFloatView_image.setImageResource(R.drawable.course_ico_triangle);
                        break;
                    }
                    mFloatExit.setVisibility(View.GONE);
                    mFloatRun.setVisibility(View.GONE);
                    mFloatStop.setVisibility(View.GONE);
                    mFloatMainInterface.setVisibility(View.GONE);

                    ly_mFloatExit.setVisibility(View.GONE);
                    ly_mFloatRun.setVisibility(View.GONE);
                    ly_mFloatStop.setVisibility(View.GONE);
                    ly_mFloatMainInterface.setVisibility(View.GONE);

                    mFloatView_image.setImageResource(R.drawable.bt_floatview_arrow_left);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered first thing in onDestroy; it closes the settings
     * page when the home key is pressed.
     */
    private HomeWatcherReceiver mHomeKeyReceiver;
    /*开关图标，播放icon，文本*/
    private ImageView mIvSamllWnd,  mIvTopIcon;
    private TextView mTvTopName, mTvScript, mTvHide;

    private LinearLayout mLlRecord;
    private FrameLayout mLlRunLayout;
    private RelativeLayout mRlRoot;
    /*
    *声明开关图标按钮
     */
    static ImageView mFloatView_image,  mFloatExit, mFloatRun, mFloatStop, mFloatMainInterface;
    /*
    * 声明布局
    **/
    static LinearLayout ly_mFloatView, ly_mFloatExit, ly_mFloatRun, ly_mFloatStop, ly_mFloatMainInterface;
    static LinearLayout mFloatView;// 声明控制悬浮窗图标的布局
    /**
     * True while the toolbar buttons are expanded. A short tap on the head or run button flips it,
     * msgHandler 0x60003 sets it directly, and clearStaicCache resets it to false.
     */
    private static boolean type = false;// 点击在小悬浮窗位置时,判断显示哪个布局
    public final static String SYSTEM_DIALOG_REASON_KEY = "reason";
    public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Set in onCreate and cleared in onDestroy. Static handlers, setControlsValue's targets and
     * the JavaScript bridge registration all go through this reference, so it must be the live
     * service while the windows exist.
     */
    public static TFloatWinService wInstance = null;

    private MyOrientationEventListener mScreenOrientationEventListener;
    /* 当前屏幕方向 */
    private int mScreenOrientation;
    /**
     * The Configuration orientation last seen by the 500 ms poll in onStartCommand; a differing
     * reading means the screen rotated and triggers mHandler.
     */
    private int mCurrScreenOrientation;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDpi;
    /**
     * Message codes for mWebViewHandler, switched on in handWebView. Codes 1 to 9 carry control
     * updates as "id,value"; 16 to 22 drive auto-loading, style changes, page sizing, button text
     * requests and opening or closing the page.
     */
    private static final int AUTO_LOAD_CACHE = 16;
    private static final int ALT_CONTROLS_PROPERTIES  = 17;
    private static final int ALT_CONTROLS_HEIGHT =  18;
    private static final int BUTTON_TXT_MSG  = 19;
    private static final int EDIT_TEXT_MSG = 1;//文本框
    private static final int RADIO_MSG = 2;//单选按钮
    private static final int CHECKBOX_MSG = 3;//复选框
    private static final int SELECT_MSG = 4;//下拉菜单
    private static final int BUTTON_MSG = 5;//按钮
    private static final int STATIC_TXT_MSG =  6;//静态文本
    private static final int CHECKBOX_CHANGSELECT_MSG = 7;//点击改变复选框勾选
    private static final int RADIO_CHANGSELECT_MSG = 8;//点击单选按钮改变选中状态
    private static final int HIDE_RADIO_CHECK = 9;//点击隐藏单选框或者单选框
    /**
     * Opening and closing the page by message lets code off the main thread show or remove the
     * overlay, since the handler performs the window changes on the main thread.
     */
    private static final int OPEN_HTML5_PG = 20;
    private static final int CLOSE_HTML5_PG = 22;

    /**
     * Written into mScreenOrientation and UserActivity.mScrrenOrientation by
     * MyOrientationEventListener.
     */
    private final int VERTICAL_SCREEN = 1;
    private final int HORIZONTAL_SCREEN  = 0;

    /**
     * Size the settings page is fitted to; createHtml5ConfigFloatWindow fills both and sends them
     * as "height,width" to ALT_CONTROLS_HEIGHT.
     */
    private int mRealWidth;
    private int mRealHeight;

    private LinearLayout mLogLinearLayout;
    private LinearLayout mSettingLinearLayout;
    private ListView mLogListView;
    private TextView mLogContentTv;

    /**
     * Root of the settings overlay. It is set to null whenever the page is removed, so the next
     * createHtml5ConfigFloatWindow inflates a fresh layout with a fresh WebView.
     */
    static BackKeyFrameLayout mHtml5FloatFlameLayout;
    static WindowManager.LayoutParams wmHtml5WndParams;
    static WindowManager mHtml5WindowManager;
    private WebView mWebview;
    static Context mContext;
    private RelativeLayout mRootRelativeLayout;
    /**
     * True only while the settings overlay is attached. It guards each removeView of that overlay
     * and lets the background threads in setControlsValue skip posting when no page is shown.
     */
    private static boolean mIsHtml5FloatViewExist = false;
    /**
     * Worker thread running the script's "floatwinrun" function. Non-null means a run is in
     * progress, so further run requests only show a toast; the worker clears it itself when the
     * function returns.
     */
    Thread mThread = null;
    /**
     * Default input method id captured before a run; tlib.setIME restores it after the run and
     * again in onDestroy.
     */
    String T_IMEName = "";
    public static boolean mTFloatWinServiceOpened = false;
    //记得在onDestroy时注销掉
    private SensorManager sensorMgr = null;
    private Sensor sensor = null;
    private MyLsn lsn = null;

    /**
     * Filled from the start intent. mScriptName chooses the HTML page and config file,
     * mScriptFileName the project file, and mAisDebugMsgValue marks a debug start and keys its
     * saved config.
     */
    private String mScriptName;
    private String mScriptFileName;
    private String mAisDebugMsgValue;
    /**
     * Set from the first field of an OPEN_HTML5_PG message and compared with main_onresume_str in
     * the device-specific sizing check of createHtml5ConfigFloatWindow.
     */
    private String mOnResumeStr;

    /**
     * Static copy of the id for GET_HTML_BUTTON_TXT, read by the posting thread; a later request
     * overwrites it.
     */
    private static String mControlId;
    /**
     * True after the config button opens the page and cleared whenever the page is removed; while
     * true the device-specific width and height swap is not applied.
     */
    private boolean mIsConfigBtnClicked;

    private BackKeyFrameLayout.DispatchKeyEventListener mDispatchKeyEventListener = null;
    private OnAwakeMainActiviyInterface mOnAwakeMainActiviyInterface;

    /**
     * Receives TIMER_HIDE_FLOAT_WINDOW from the hide timer's background thread and runs
     * handFloatWndMsg on the main thread.
     */
    FloatWinHandler mFloatWinHandler;
    /**
     * The status the service was started with, kept so onDestroy can recognise that the toolbar is
     * still the window on screen.
     */
    private int mInitStatus;
    /**
     * Orientation poll started in onStartCommand; the previous one is cancelled before a new one
     * is scheduled.
     */
    private Timer mTimer;
    Timer mHideTimer;
    TimerTask mHideTimerTask;
    /**
     * True while mFloatLayout is attached to the window manager. It is checked before each addView
     * and removeView of the toolbar so the view is not added twice or removed while detached.
     */
    private volatile boolean mfloatIsInContainer;//浮窗是否在容器内
    private TextView mconfig;
    public static boolean mFloatWinCreated = false;

    private AdapterLogsItem mAdapterLogsItem;
    /**
     * Recorded by existCacheOrNot from the page's answer; "null" or a null string count as no
     * cache.
     */
    private boolean mIsCacheExist;//是否有缓存
    private SeekBar mSeekBar;
    /**
     * Set by closeHideTimer and cleared by the timer task just before it posts. If closeHideTimer
     * runs after the post but before the message is handled, handFloatWndMsg sees true and does
     * not collapse the toolbar.
     */
    private volatile boolean mIsHideTimerClosed;
    private ObservableScrollView mObservableScrollView;

    /**
     * Runs on the main thread when the 500 ms poll notices a rotation. It shifts the visible
     * window's coordinates by the status bar height and a fixed 17 px, then swaps x and y so the
     * window keeps a similar spot on the rotated screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int x;
            // 屏幕方向改变后交换浮窗坐标
            switch (mCurrentStatus) {
                case STATUS_PREPARE_RUN:
                case STATUS_OPEN:
                case STATUS_PREPARE_RECORD:
                    // mCurrScreenOrientation already holds the new orientation here. Example for
                    // turning to portrait with a 60 px status bar: x 100, y 400 become x 117, y
                    // 460, and the swap below yields x 460, y 117.
                    if (mCurrScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        wmParams.y = wmParams.y + getStatusBarHeight();
                        wmParams.x = wmParams.x + 17;
                    } else {
                        wmParams.x = wmParams.x - getStatusBarHeight();
                        wmParams.y = wmParams.y - 17;
                    }
                    // The swap uses x as a temporary, since both coordinates are overwritten.
                    x = wmParams.x;
                    wmParams.x = wmParams.y;
                    wmParams.y = x;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    break;
                case STATUS_RUN:
                case STATUS_RECORD:
                    if (mCurrScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        mRunFloatWndParams.y = mRunFloatWndParams.y + getStatusBarHeight();
                        mRunFloatWndParams.x = mRunFloatWndParams.x + 17;
                    } else {
                        mRunFloatWndParams.x = mRunFloatWndParams.x - getStatusBarHeight();
                        mRunFloatWndParams.y = mRunFloatWndParams.y - 17;
                    }
                    x = mRunFloatWndParams.x;
                    mRunFloatWndParams.x = mRunFloatWndParams.y;
                    mRunFloatWndParams.y = x;
                    mWindowManager.updateViewLayout(mLlRunLayout, mRunFloatWndParams);
                    break;
                // With RIGHT gravity, an x equal to the screen width pushes the tab to the left
                // edge. After rotation the width changes, so that x is reset to the new width; a
                // tab at x 0 sits on the right edge already and needs nothing.
                case STATUS_HIDE:
                    if (mIsLeft) {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        mHideFloatWndParams.x = metrics.widthPixels;
                        mWindowManager.updateViewLayout(mLlHideLayout, mHideFloatWndParams);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Start-only service: binding returns no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        // The home-key receiver is registered before anything else, and wInstance is set here
        // because createFloatView and createHtml5ConfigFloatWindow obtain their inflater and
        // window manager through it.
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
        super.onCreate();
        wInstance = this;
        // Dragging is allowed again for each new service instance until a msgHandler 0x60002
        // message changes it.
        m_isMove = 1;
    }
    /**
     * Static run/stop toggle of the toolbar's main button; createHideFloatWnd also reads it to
     * pick the running or idle tab icon.
     */
    public static boolean mIsRunClicked;
    /**
     * Called from each onStartCommand before any window is built: resets the run toggle, creates
     * the hide-timer handler, sets the working path, unpacks the chosen project, registers the
     * accelerometer, runs the script's "init" function and creates the page message handler.
     */
    private void init() {
        mIsRunClicked = false;
        mFloatWinHandler = new FloatWinHandler(this);
        this.registerScreenOrientationListener();
        UserActivity.g_CurrentRcPath = T_RuntimeManager.localcache;
        tlib.InitDeviceInfo(ContextUtil.getInstance());
        // A project file name wins; otherwise the bundled debug project is unpacked only when the
        // debug extra equals AIS_DEBUG_MSG_VALUE. With neither, no project is unpacked.
        if(mScriptFileName != null){
            initialProj(mScriptFileName);
        } else {
            if(mAisDebugMsgValue != null && mAisDebugMsgValue.equals(StringNamesUtil.AIS_DEBUG_MSG_VALUE)){
                initialAisDebugProj("");
            }
        }
        // Starts from code 0, the upright value MyLsn writes, until the accelerometer reports.
        UserActivity.rotatescreen = 0;
        register();
        tlib.dofun("init");
        mOnAwakeMainActiviyInterface = MainActivity.mOnAwakeMainActiviyInterfacelmpl;
        // Holds the service weakly, so messages still queued after the service is gone are dropped
        // instead of reaching it.
        mWebViewHandler = new HandleWebViewMsg(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // 粘性服务重启时没有intent，按无脚本启动
            intent = new Intent();
        }
        // 再次启动时先移除上次的html5页面
        if (mIsHtml5FloatViewExist && mHtml5FloatFlameLayout != null) {
            mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
            mHtml5FloatFlameLayout = null;
        }
        mIsHtml5FloatViewExist = false;
        // A missing extra gives 0, which is STATUS_PREPARE_RUN.
        mInitStatus = intent.getIntExtra(FLOAT_WIN_TYPE, 0);
        mScriptName = intent.getStringExtra(StringNamesUtil.SCRIPT_NAME);
        mScriptFileName = intent.getStringExtra(StringNamesUtil.SCRIPT_FILE_NAME);
        mAisDebugMsgValue = intent.getStringExtra(StringNamesUtil.AIS_DEBUG_MSG);

        // With a script name and file, the previous script is torn down ("destory", then exit)
        // before the runtime is initialised for the new one; a debug start only initialises. With
        // neither, the existing runtime is left as it was.
        if (mScriptName != null && mScriptFileName != null ) {
            tlib.dofun("destory");
            tlib.exit();
            T_RuntimeManager.commoninitial(mScriptName, mScriptFileName);
            UserActivity.g_CurrentRcPath = T_RuntimeManager.localcache;
        } else {
            if (mAisDebugMsgValue != null) {
                T_RuntimeManager.commoninitial();
                UserActivity.g_CurrentRcPath = T_RuntimeManager.localcache;
            }
        }

        // Order matters: init needs the path set by commoninitial, and createFloatView reads
        // mCurrentStatus to choose the run or record icon, so the status is assigned before the
        // toolbar is built.
        init();
        mCurrentStatus = mInitStatus;
        mCurrScreenOrientation = getResources().getConfiguration().orientation;
        initData();
        createFloatView();

        // Cancelling the previous poll keeps a single timer running across repeated starts.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The timer thread only compares and posts; the window changes happen in mHandler on the
        // main thread, where WindowManager updates belong.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int orientation = getResources().getConfiguration().orientation;
                if (mCurrScreenOrientation != orientation) {
                    mCurrScreenOrientation = orientation;
                    mHandler.sendEmptyMessage(1);
                }
            }
        }, 0, 500);

        // && binds tighter than ||, so the page opens when both name and file are given, or for a
        // debug start.
        if (mScriptName != null && mScriptFileName != null || mAisDebugMsgValue != null) {
            createHtml5ConfigFloatWindow();
        }
        mTFloatWinServiceOpened = true;
        UserNumStatisUtils.sentTheUseNumStaticAfter24();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Caches the screen metrics at start; createHideFloatWnd refreshes mScreenWidth again before
     * choosing a side.
     */
    private void initData() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mDpi = metrics.densityDpi;
    }

    /**
     * Shows the four action buttons and their rows and switches the head icon to the expanded
     * image.
     */
    private void spreadFloatView() {
        mFloatExit.setVisibility(View.VISIBLE);
        mFloatRun.setVisibility(View.VISIBLE);
        mFloatStop.setVisibility(View.VISIBLE);
        mFloatMainInterface.setVisibility(View.VISIBLE);

        ly_mFloatExit.setVisibility(View.VISIBLE);
        ly_mFloatRun.setVisibility(View.VISIBLE);
        ly_mFloatStop.setVisibility(View.VISIBLE);
        ly_mFloatMainInterface.setVisibility(View.VISIBLE);

        mFloatView_image.setImageResource(R.drawable.course_ico_triangle);
    }

    private void drawFloatView() {
        mFloatExit.setVisibility(View.GONE);
        mFloatRun.setVisibility(View.GONE);
        mFloatStop.setVisibility(View.GONE);
        mFloatMainInterface.setVisibility(View.GONE);

        ly_mFloatExit.setVisibility(View.GONE);
        ly_mFloatRun.setVisibility(View.GONE);
        ly_mFloatStop.setVisibility(View.GONE);
        ly_mFloatMainInterface.setVisibility(View.GONE);


        mFloatView_image.setImageResource(R.drawable.bt_floatview_arrow_left);
    }

    /*创建隐藏悬浮窗*/
    private void createHideFloatWnd() {
        // Replaces the toolbar with a small edge tab. Callers set mLlHideLayout to null first, so
        // a fresh tab layout is inflated and its icon matches the current run state.
        closeHideTimer();
        if (mfloatIsInContainer) {
            mWindowManager.removeView(mFloatLayout);
            mfloatIsInContainer = false;
        }

        mCurrentStatus = STATUS_HIDE;
        mHideFloatWndParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);


        mHideFloatWndParams.type = LayoutParams.TYPE_TOAST;  //悬浮窗类型,重要
        mHideFloatWndParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the app underneath and NOT_TOUCH_MODAL lets touches
        // outside the tab pass through.
        mHideFloatWndParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        mHideFloatWndParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mHideFloatWndParams.alpha = 1.0f;

        mHideFloatWndParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        mHideFloatWndParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        if (mLlHideLayout == null) {
            mLlHideLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.run_float_win_layout, null);
        }
        ImageView imageView = (ImageView) mLlHideLayout.findViewById(R.id.iv_small_win);


        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;

        int wndWidth = mRlRoot.getWidth();
        int wndHeight = mRlRoot.getHeight();
        int wndHideHeight = mLlHideLayout.getHeight();

        // The tab goes to the edge the toolbar is nearer to. Example: width 1080 and a 300 px wide
        // toolbar give a threshold (1080 - 300) / 2 = 390; toolbar x 200 is near the right edge,
        // so the tab gets x 0, while x 500 puts the tab at x 1080, which is the left edge.
        if (wmParams.x <= (mScreenWidth - wndWidth) / 2) {
            mHideFloatWndParams.x = 0 ;
            if(mIsRunClicked==true) {
                imageView.setImageResource(R.drawable.hide_run_left);
            }else{
                imageView.setImageResource(R.drawable.hide_left);
            }
            mIsLeft = false;
        } else {
            mHideFloatWndParams.x = mScreenWidth;
            if(mIsRunClicked==true) {
                imageView.setImageResource(R.drawable.hide_run_right);
            }else{
                imageView.setImageResource(R.drawable.hide_right);
            }
            mIsLeft = true;
        }
        // The tab keeps the toolbar's vertical position, and tapping the tab hands its own y back
        // to the toolbar.
        mHideFloatWndParams.y = wmParams.y;
        mWindowManager.addView(mLlHideLayout, mHideFloatWndParams);
        mHideFloatIsInContainer = true;
        // Wrapped in MyOnTouchListener so the tab can also be dragged vertically. A tap removes
        // the tab, re-adds the toolbar at the tab's y, marks STATUS_OPEN and restarts the
        // five-second countdown.
        imageView.setOnTouchListener(new MyOnTouchListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHideFloatIsInContainer) {
                    mWindowManager.removeView(mLlHideLayout);
                    mHideFloatIsInContainer = false;
                }
                if (!mfloatIsInContainer) {
                    wmParams.y = mHideFloatWndParams.y;
                    mWindowManager.addView(mFloatLayout, wmParams);
                    mfloatIsInContainer = true;
                }
                mfloatIsInContainer = true;
                mCurrentStatus = STATUS_OPEN;
                closeHideTimer();
                startHideTimer();
            }
        }, mHideFloatWndParams, mLlHideLayout));
    }

    /**
     * The flag is raised before cancelling, so a tick already posted to mFloatWinHandler is
     * discarded by handFloatWndMsg.
     */
    private void closeHideTimer() {
        mIsHideTimerClosed = true;
        if(mHideTimer != null || mHideTimerTask != null){
            mHideTimer.cancel();
            mHideTimer = null;
            mHideTimerTask = null;
        }
    }

    /**
     * One-shot countdown: after 1000 * 5 ms the task clears mIsHideTimerClosed and posts
     * TIMER_HIDE_FLOAT_WINDOW. Callers pair it with closeHideTimer so the previous countdown is
     * cancelled first.
     */
    private void startHideTimer() {
        mHideTimer = new Timer();
        mHideTimerTask = new TimerTask() {
            @Override
            public void run() {
                mIsHideTimerClosed = false;
                mFloatWinHandler.sendEmptyMessage(TIMER_HIDE_FLOAT_WINDOW);
            }
        };
        mHideTimer.schedule(mHideTimerTask, 1000 * 5);
    }

    /**
     * 创建html5页面悬浮窗
     */
    private void createHtml5ConfigFloatWindow() {
        // Builds and attaches the settings overlay only when none is attached, so a repeated
        // config tap or OPEN_HTML5_PG while the page is open does nothing.
        if (!mIsHtml5FloatViewExist) {
            wmHtml5WndParams = new WindowManager.LayoutParams();
            mHtml5WindowManager = (WindowManager) wInstance.getSystemService(WINDOW_SERVICE);

            wmHtml5WndParams.type = LayoutParams.TYPE_TOAST;  //悬浮窗类型,重要
            wmHtml5WndParams.format = PixelFormat.RGBA_8888;
            // Unlike the toolbar, this window is focusable, so the WebView receives keyboard input
            // and BackKeyFrameLayout sees the back key.
            wmHtml5WndParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmHtml5WndParams.gravity = Gravity.CENTER;
            wmHtml5WndParams.alpha = 1.0f;

            wmHtml5WndParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            wmHtml5WndParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            if (mHtml5FloatFlameLayout == null) {
                final LayoutInflater inflater = LayoutInflater.from(wInstance);
                mHtml5FloatFlameLayout = (BackKeyFrameLayout) inflater.inflate(R.layout.run_html5_float_layout, null);
            }

            // Back removes the page and clears its flags; the event counts as consumed only when a
            // page was actually removed.
            mDispatchKeyEventListener = new BackKeyFrameLayout.DispatchKeyEventListener() {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    boolean consumed = false;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (mHtml5FloatFlameLayout != null) {
                            if (mIsHtml5FloatViewExist) {
                                mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
                                mHtml5FloatFlameLayout = null;
                                mIsHtml5FloatViewExist = false;
                                mIsConfigBtnClicked = false;
                                consumed = true;
                            }
                        }
                    }
                    return consumed;
                }
            };
            mHtml5FloatFlameLayout.setDispatchKeyEventListener(mDispatchKeyEventListener);

            mRootRelativeLayout = (RelativeLayout) mHtml5FloatFlameLayout.findViewById(R.id.html5_pg_root_layout);

            mWebview = (WebView) mHtml5FloatFlameLayout.findViewById(R.id.html5_webview);

            mSettingLinearLayout = (LinearLayout) mHtml5FloatFlameLayout.findViewById(R.id.setting_ll);
            mLogLinearLayout = (LinearLayout) mHtml5FloatFlameLayout.findViewById(R.id.logs_ll);
            mLogListView = (ListView) mHtml5FloatFlameLayout.findViewById(R.id.logs_lv);
            mSeekBar = (SeekBar) mHtml5FloatFlameLayout.findViewById(R.id.seek_bar);

            mObservableScrollView = (ObservableScrollView) mHtml5FloatFlameLayout.findViewById(R.id.observable_sv);
            ObservableScrollView.setScrollViewListener(mSeekBar);
            mLogContentTv = (TextView) mHtml5FloatFlameLayout.findViewById(R.id.show_lv_item_content_tv);

            final ImageView mCloseIv = (ImageView) mHtml5FloatFlameLayout.findViewById(R.id.page_close_iv);
            mCloseIv.setVisibility(View.VISIBLE);

            // removeViewImmediate detaches the page synchronously before the flags are cleared.
            mCloseIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHtml5FloatFlameLayout != null) {
                        if (mIsHtml5FloatViewExist) {
                            mHtml5WindowManager.removeViewImmediate(mHtml5FloatFlameLayout);
                            mIsHtml5FloatViewExist = false;
                            mHtml5FloatFlameLayout = null;
                            mIsConfigBtnClicked = false;
                        }
                    }
                }
            });

            // JavaScript is needed because control updates arrive as javascript: URLs; file access
            // is needed because the page is loaded from a file path on external storage.
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebview.getSettings().setAllowFileAccess(true);
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebview.getSettings().setDomStorageEnabled(true);
            // 开启 Application Caches 功能
            mWebview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            mWebview.getSettings().setAppCachePath(appCachePath);
            mWebview.getSettings().setAllowFileAccess(true);
            mWebview.getSettings().setAppCacheEnabled(true);

            // Exposes the service's @JavascriptInterface methods to the page as window.android,
            // for example android.JstoAndSaveConfig(text).
            mWebview.addJavascriptInterface(TFloatWinService.wInstance, "android");

            mWebview.requestFocus();

            String distinedHtmlPageDir = null;
            File distinedHtmlPageFile = null;

            // Named scripts load main.html from their download folder; debug starts load it from
            // the package's folder under AIS_SCRIPT. Without either, no URL is loaded.
            if(mScriptName != null) {
                distinedHtmlPageDir = Environment.getExternalStorageDirectory() + File.separator + StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME + File.separator + mScriptName + File.separator + "main.html";
                distinedHtmlPageFile = new File(distinedHtmlPageDir);
            } else {
                if(mAisDebugMsgValue != null){
                    distinedHtmlPageDir = Environment.getExternalStorageDirectory() + File.separator + StringNamesUtil.AIS_SCRIPT + File.separator + File.separator + tcapi.getMyPackName() + File.separator + "main.html";
                    distinedHtmlPageFile = new File(distinedHtmlPageDir);
                }
            }
            // The File object only marks that a path was chosen; the page is requested through a
            // file: URL built from that path.
            if (distinedHtmlPageFile != null) {
                mWebview.loadUrl("file:" + distinedHtmlPageDir);
            }

            final TextView mTitleTv = (TextView) mHtml5FloatFlameLayout.findViewById(R.id.tv_title);
            mTitleTv.setText(ContextUtil.getInstance().getString(R.string.app_name));
            final ImageView ivBack = (ImageView) mHtml5FloatFlameLayout.findViewById(R.id.iv_back);
            ivBack.setVisibility(View.GONE);
            final ImageView mSettingIv = (ImageView)mHtml5FloatFlameLayout.findViewById(R.id.page_settting_iv);

            mSettingIv.setVisibility(View.VISIBLE);
            // Acts only while the back arrow is hidden, that is from the web page view. It logs
            // the click, swaps the web page for the settings list, and wires the back, log and
            // version-check controls.
            mSettingIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ivBack.getVisibility() != View.VISIBLE){

                        String scriptId = "";
                        String mark = getResources().getString(R.string.html5_page_setting);
                        String markInfo = getResources().getString(R.string.html5_page_setting_mark);
                        SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                        ImageView mScriptCheckIv = (ImageView) mHtml5FloatFlameLayout.findViewById(R.id.script_log_iv);
                        LinearLayout mLlScriptLog = (LinearLayout) mHtml5FloatFlameLayout.findViewById(R.id.script_log_ll);
                        ImageView mVersionUpdateIv = (ImageView) mHtml5FloatFlameLayout.findViewById(R.id.version_update);
                        RelativeLayout mVersionUpdateRl = (RelativeLayout) mHtml5FloatFlameLayout.findViewById(R.id.version_update_ll);
                        TextView curVersionTv = (TextView) mHtml5FloatFlameLayout.findViewById(R.id.current_version_tv);
                        curVersionTv.setText(ContextUtil.getInstance().getString(R.string.float_window_cur_version) + AisVersionUtil.getVerName(MainActivity.mActivityThis));

                        mSettingIv.setVisibility(View.GONE);
                        ivBack.setVisibility(View.VISIBLE);
                        mWebview.setVisibility(View.GONE);
                        mSettingLinearLayout.setVisibility(View.VISIBLE);

                        // Back walks one level up: log text to log list, log list to settings,
                        // settings to web page. Each branch is identified by the visibility
                        // pattern it expects.
                        ivBack.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Log text showing: return to the list.
                                if (mSettingLinearLayout.getVisibility() == View.GONE && mLogLinearLayout.getVisibility() == View.VISIBLE && mLogListView.getVisibility() == View.GONE && mLogContentTv.getVisibility() == View.VISIBLE){
                                    mSeekBar.setVisibility(View.INVISIBLE);
                                    mLogContentTv.setVisibility(View.GONE);
                                    mLogLinearLayout.setVisibility(View.VISIBLE);
                                    mLogListView.setVisibility(View.VISIBLE);
                                }else if (mSettingLinearLayout.getVisibility() == View.GONE && mLogLinearLayout.getVisibility() == View.VISIBLE && mLogListView.getVisibility() == View.VISIBLE && mLogContentTv.getVisibility() == View.GONE){
                                    mLogLinearLayout.setVisibility(View.GONE);
                                    mSettingLinearLayout.setVisibility(View.VISIBLE);
                                }else if (mSettingLinearLayout.getVisibility() == View.VISIBLE && mWebview.getVisibility() == View.GONE && mLogListView.getVisibility() == View.VISIBLE && mLogContentTv.getVisibility() == View.GONE) {
                                    mSettingLinearLayout.setVisibility(View.GONE);
                                    ivBack.setVisibility(View.GONE);
                                    mWebview.setVisibility(View.VISIBLE);
                                    mSettingIv.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // Lists the .log files in the package's AIS_SCRIPT folder, sorts them with
                        // FileUtils.logsNameSort and adds them in reverse of that order; tapping
                        // an item shows its text.
                        mLlScriptLog.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String scriptId = "";
                                String mark = getResources().getString(R.string.html_log_btn);
                                String markInfo = getResources().getString(R.string.html5_log_check_click);
                                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                                mSettingLinearLayout.setVisibility(View.GONE);
                                mLogLinearLayout.setVisibility(View.VISIBLE);
                                final ArrayList<RecordItem> fileNameRecordList = new ArrayList<>();

                                final String logFileLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + StringNamesUtil.AIS_SCRIPT + File.separator + tcapi.getMyPackName();
                                File logFile = new File(logFileLoc);
                                if (logFile.exists()) {

                                    String[] fileNames = logFile.list();
                                    List<String> tempLogFileNameList = new ArrayList<>();

                                    // Directories are skipped; the name check below decides for
                                    // plain files.
                                    for (String name : fileNames) {
                                        File file = new File(logFile, name);

                                        String postFixName = null;
                                        if (file.isDirectory()) {
                                            continue;
                                        }
                                        try {
                                            // A name without a dot makes lastIndexOf return -1 and
                                            // substring throw, leaving postFixName null. Example:
                                            // "run.log" is kept, "readme" and "a.LOG" are skipped,
                                            // since the comparison is case-sensitive.
                                            postFixName = name.substring(name.lastIndexOf("."));
                                        } catch (IndexOutOfBoundsException e) {
                                            e.getMessage();
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                        if (postFixName != null && ".log".equals(postFixName)) {
                                            tempLogFileNameList.add(name);
                                        }
                                    }

                                    // Copies the names into an array because
                                    // FileUtils.logsNameSort takes one.
                                    String[] logNameStrArr = new String[tempLogFileNameList.size()];
                                    int i = 0;
                                    for (String strLog : tempLogFileNameList) {
                                        logNameStrArr[i] = strLog;
                                        i++;
                                    }

                                    FileUtils.logsNameSort(logNameStrArr);

                                    String appName = ContextUtil.getInstance().getString(R.string.app_name);

                                    if (logNameStrArr.length > 0) {
                                        for (int j = logNameStrArr.length - 1; j >= 0; j--) {
                                            RecordItem item = new RecordItem(null, null, logNameStrArr[j], appName);
                                            fileNameRecordList.add(item);
                                        }
                                    }

                                    // With no log files a toast is shown and the method returns
                                    // before the item listener is set; the log panel stays open
                                    // but empty.
                                    if (fileNameRecordList.size() > 0) {
                                        mAdapterLogsItem = new AdapterLogsItem(MainActivity.mActivityThis, fileNameRecordList);
                                        mLogListView.setAdapter(mAdapterLogsItem);
                                    } else {
                                        ToastUtil.showToast(ContextUtil.getInstance(), getString(R.string.float_window_no_log));
                                        return;
                                    }

                                    mLogListView.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            // Guards the position against the captured list before
                                            // reading the file.
                                            if (position >= 0 && position < fileNameRecordList.size()) {
                                                RecordItem recordItem = fileNameRecordList.get(position);
                                                String itemName = recordItem.getTitle();
                                                String itemDir = logFileLoc + File.separator + itemName;
                                                String logStr = FileUtils.readLog(itemDir);
                                                mLogListView.setVisibility(View.GONE);
                                                mLogContentTv.setVisibility(View.VISIBLE);

                                                mSeekBar.setVisibility(View.INVISIBLE);
                                                if (logStr != null && !logStr.equals("")) {
                                                    mLogContentTv.setText(logStr);
                                                } else {
                                                    mLogContentTv.setText("no log");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // A missing folder is created, and nothing is listed on this
                                    // tap.
                                    logFile.mkdirs();
                                }
                            }
                        });

                        mVersionUpdateRl.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String scriptId = "";
                                String mark = getResources().getString(R.string.float_window_check_new);
                                String markInfo = getResources().getString(R.string.float_window_check_new_mark);
                                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                                // Allows one version check per 60 s, measured in whole seconds.
                                // Example: the first click sees mFirstGetSystemTimeMills 0, so the
                                // period is huge and the check runs; a click 30 s later gives 30,
                                // not above 60, so it only shows a caution toast.
                                long curTimeMills = System.currentTimeMillis();
                                long period = (curTimeMills - mFirstGetSystemTimeMills) / 1000;
                                if (period > CLICK_PERIOD) {
                                    mFirstGetSystemTimeMills = System.currentTimeMillis();
                                    String localPackName = tcapi.getMyPackName();
                                    String versionCode = AisVersionUtil.getVerName(MainActivity.mActivityThis);
                                    AisVersionUtil.checkTheLattestScriptVersion(MainActivity.mActivityThis, localPackName, versionCode, StringNamesUtil.LAUNCH_SERVICE);
                                } else {
                                    Toast.makeText(ContextUtil.getInstance(), ContextUtil.getInstance().
                                            getString(R.string.html5_update_frequency_caution), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });


            // Asks the page to run javacalljs, waits 200 ms, then removes the overlay and destroys
            // the WebView; the wait gives the queued script time to run before the WebView is torn
            // down.
            final Button certainBtn = (Button) mHtml5FloatFlameLayout.findViewById(R.id.certain_html5_config_btn);
            certainBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String scriptId = "";
                    final String mark = getResources().getString(R.string.html5_certain_btn_txt);
                    String markInfo = getResources().getString(R.string.html5_certain_btn_txt_mark);
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                    ToastUtil.showToast(mContext, getString(R.string.html5_certain_btn_toast));

                    // loadUrl queues the call; exceptions are only logged.
                    try {
                        mWebview.loadUrl("javascript:javacalljs()");
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }

                    // Blocks the main thread for 200 ms.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mHtml5FloatFlameLayout != null) {
                        if (mIsHtml5FloatViewExist) {
                            mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
                            mHtml5FloatFlameLayout.setVisibility(View.GONE);
                            mHtml5FloatFlameLayout = null;
                            mIsHtml5FloatViewExist = false;
                            mIsConfigBtnClicked = false;
                        }
                    }

                    // Clears, detaches and destroys the WebView; with mWebview null, handWebView
                    // skips its loadUrl calls until a new page is built.
                    if (mWebview != null) {
                        mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        mWebview.clearHistory();

                        ((ViewGroup) mWebview.getParent()).removeView(mWebview);
                        mWebview.destroy();
                        mWebview = null;
                    }
                }
            });

            final Button mMoreScriptsBtn = (Button) mHtml5FloatFlameLayout.findViewById(R.id.html5_more_scritps_btn);
            mMoreScriptsBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String scriptId = "";
                    String mark = getResources().getString(R.string.html5_more_btn_txt);
                    String markInfo = getResources().getString(R.string.html5_more_btn_txt_mark);
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                    AisVersionUtil.checkTheLattestVersion(MainActivity.mActivityThis);
                }
            });

            // If addView throws, the flag stays false and the next open attempt retries.
            if (!mIsHtml5FloatViewExist) {
                try {
                    mHtml5WindowManager.addView(mHtml5FloatFlameLayout, wmHtml5WndParams);
                    mIsHtml5FloatViewExist = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Triggers the page's javacalljs three times, at 0, 1.5 and 8.5 seconds, as long as
            // the page stays attached.
            setControlsValue(StringNamesUtil.AUTO_LOAD, "", "");
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int currentScreenWidth = metrics.widthPixels;
            int currentScreenHight = metrics.heightPixels;

            mRealHeight = currentScreenHight;
            mRealWidth = currentScreenWidth;

            // On one specific brand and model, when the page was not opened by the config button
            // and mOnResumeStr matches main_onresume_str, width and height are swapped unless the
            // update window is open; the empty branch keeps the values as read.
            final String phoneBrand = DeviceUtil.getPhoneBrand();
            final String phoneModel = DeviceUtil.getPhoneModel();
            if (phoneBrand.equals("rockchip") && phoneModel.equals("rk3288") && !mIsConfigBtnClicked) {
                if ((mOnResumeStr == null) || (mOnResumeStr != null && !mOnResumeStr.trim().equals(ContextUtil.getInstance().getString(R.string.main_onresume_str)))){
                } else {
                    if (AlertFloatWindow.mIsUpdateWindowOpend){
                        mRealHeight = currentScreenHight;
                        mRealWidth = currentScreenWidth;
                    } else {
                        mRealHeight = currentScreenWidth;
                        mRealWidth = currentScreenHight;
                    }
                }
            }

            // Sends "height,width". Example: "1920,1080" becomes a page root of 1920 * 0.75 = 1440
            // by 1080 * 0.85 = 918 pixels in handWebView.
            if (mRealHeight > 0) {
                mWebViewHandler.obtainMessage(ALT_CONTROLS_HEIGHT, mRealHeight + "," + mRealWidth).sendToTarget();
            }
        }
    }

    /**
     * Entry point for changing page controls from outside the service: maps a type string to a
     * handler code and posts "id,value". handWebView splits on commas, so ids and values must not
     * contain commas of their own.
     */
    public static void setControlsValue(String type, String id, String value) {
        switch (type) {
            case StringNamesUtil.HTML_EDIT_TEXT:
                mWebViewHandler.obtainMessage(EDIT_TEXT_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_RADIO:
                mWebViewHandler.obtainMessage(RADIO_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_RADIO_CHECK:
                mWebViewHandler.obtainMessage(RADIO_CHANGSELECT_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_CHECKBOX:
                mWebViewHandler.obtainMessage(CHECKBOX_CHANGSELECT_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_CHECKBOX_TXT:
                mWebViewHandler.obtainMessage(CHECKBOX_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_SELECT:
                mWebViewHandler.obtainMessage(SELECT_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_BUTTON:
                mWebViewHandler.obtainMessage(BUTTON_MSG, id + "," + value).sendToTarget();
                break;
            // Asks the page for a button's text; the answer arrives asynchronously through
            // JstoAndroidReturnBtnTxt into mJsReturnedString. The post comes from a new thread,
            // but the handler runs it on the main thread.
            case StringNamesUtil.GET_HTML_BUTTON_TXT:
                mControlId = id;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsHtml5FloatViewExist) {
                            mWebViewHandler.obtainMessage(BUTTON_TXT_MSG, mControlId + ", ").sendToTarget();
                        }
                    }
                }).start();
                break;
            case StringNamesUtil.HTML_STATIC_TEXT:
                mWebViewHandler.obtainMessage(STATIC_TXT_MSG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.HTML_HIDE_RADIO_CHECK:
                mWebViewHandler.obtainMessage(HIDE_RADIO_CHECK, id + "," + value).sendToTarget();
                break;
            // The three pushes are spaced 1.5 s and then 7 s apart; each one is skipped if the
            // page was closed meanwhile.
            case StringNamesUtil.AUTO_LOAD:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsHtml5FloatViewExist) {
                            mWebViewHandler.obtainMessage(AUTO_LOAD_CACHE, ",").sendToTarget();
                        }
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mIsHtml5FloatViewExist) {
                            mWebViewHandler.obtainMessage(AUTO_LOAD_CACHE,",").sendToTarget();
                        }

                        try {
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (mIsHtml5FloatViewExist) {
                            mWebViewHandler.obtainMessage(AUTO_LOAD_CACHE, ",").sendToTarget();
                        }
                    }
                }).start();
                break;
            case StringNamesUtil.HTML_ALT_PROPERTIES:
                mWebViewHandler.obtainMessage(ALT_CONTROLS_PROPERTIES, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.OPEN_HTML5_CONFIG_PG:
                mWebViewHandler.obtainMessage(OPEN_HTML5_PG, id + "," + value).sendToTarget();
                break;
            case StringNamesUtil.CLOSE_HTML5_CONFIG_PG:
                mWebViewHandler.obtainMessage(CLOSE_HTML5_PG, id + "," + value).sendToTarget();
                break;
        }
    }

    /**
     * 处理html5页面控件消息，消息内容为"id,value"
     */
    private void handWebView(Message msg) {
        // Runs on the main thread through HandleWebViewMsg. Splitting with limit -1 keeps trailing
        // empty fields, so "id," yields ["id", ""] and strArr[1] exists.
        String msgStr = (String) msg.obj;
        String[] strArr = null;
        if (msgStr != null) {
            strArr = msgStr.split(",", -1);
        }
        switch (msg.what) {
            case EDIT_TEXT_MSG:
                if (strArr != null && strArr.length > 0) {
                    // Example: id "name" and value "Tom" become
                    // javacalljswithargs('{"text":[{"id":"name","value":"Tom"}]}').
                    String jsonStr = "{\"text\":[{\"id\":\"" + strArr[0] + "\",\"value\":\"" + strArr[1] + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:javacalljswithargs('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RADIO_MSG:
                if (strArr != null && strArr.length > 0) {
                    // Radio and checkbox values go to setHtmlValues; text, select, static text and
                    // check-state changes go to javacalljswithargs.
                    String jsonStr = "{\"radio\":[{\"id\":\"" + strArr[0] + "\",\"value\":\"" + strArr[1] + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:setHtmlValues('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CHECKBOX_MSG:
                if (strArr != null && strArr.length > 0) {
                    String jsonStr = "{\"checkbox\":[{\"id\":\"" + strArr[0] + "\",\"value\":\"" + strArr[1] + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:setHtmlValues('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_MSG:
                if (strArr != null && strArr.length > 0) {
                    String jsonStr = "{\"select\":[{\"id\":\"" + strArr[0] + "\",\"value\":\"" + strArr[1] + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:javacalljswithargs('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BUTTON_MSG:
                if (strArr != null && strArr.length > 0) {
                    try {
                        if (mWebview != null) {
                            // setBtnValue receives id and value as one "id,value" string rather
                            // than JSON.
                            mWebview.loadUrl("javascript:setBtnValue('" + strArr[0] + "," + strArr[1] + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STATIC_TXT_MSG:
                if (strArr != null && strArr.length > 0) {
                    String jsonStr = "{\"static_txt\":[{\"id\":\"" + strArr[0] + "\",\"value\":\"" + strArr[1] + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:javacalljswithargs('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CHECKBOX_CHANGSELECT_MSG:
                if (strArr != null && strArr.length > 0) {
                    // The check value is inserted without quotes, so it must be a JSON literal
                    // such as true or false; "true" yields {"checkbox":[{"id":"c1","check":true}]}
                    // for id "c1".
                    String jsonStr = "{\"checkbox\":[{\"id\":\"" + strArr[0] + "\",\"check\":" + strArr[1] + "}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:javacalljswithargs('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RADIO_CHANGSELECT_MSG:
                if (strArr != null && strArr.length > 0) {
                    String jsonStr = "{\"radio\":[{\"id\":\"" + strArr[0] + "\",\"check\":" + strArr[1] + "}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:javacalljswithargs('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case HIDE_RADIO_CHECK:
                if (strArr != null && strArr.length > 0) {
                    try {
                        if (mWebview != null) {
                            // "true" sends hideOrShow('id,1') and any other value
                            // hideOrShow('id,0'); the break inside the try leaves the switch.
                            if (strArr[1].equals("true")) {
                                mWebview.loadUrl("javascript:hideOrShow('" + strArr[0] + ",1')");
                                break;
                            }
                            mWebview.loadUrl("javascript:hideOrShow('" + strArr[0] + ",0')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AUTO_LOAD_CACHE:
                if (mWebview != null) {
                    try {
                        mWebview.loadUrl("javascript:javacalljs()");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Needs five fields: id, control type, font size, color and background color. Example:
            // setControlsValue(HTML_ALT_PROPERTIES, "b1", "button,14,red,white") produces
            // {"button":[{"id":"b1","fontsize":"14","color":"red","backgroundcolor":"white"}]}.
            case ALT_CONTROLS_PROPERTIES:
                if (strArr != null && strArr.length > 0) {
                    String controlId = strArr[0];
                    String controlType = strArr[1];
                    String controlSize = strArr[2];
                    String controlColor = strArr[3];
                    String controlBgColor = strArr[4];
                    String jsonStr = "{\"" + controlType + "\":[{\"id\":\"" + controlId + "\",\"fontsize\":\"" + controlSize
                            + "\",\"color\":\"" + controlColor + "\",\"backgroundcolor\":\"" + controlBgColor + "\"}]}";
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:setHtmlStyle('" + jsonStr + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Fits the page root to 75 % of the given height and 85 % of the given width.
            case ALT_CONTROLS_HEIGHT:
                if (strArr != null && strArr.length > 0) {
                    String controlHight = strArr[0];
                    String controlWidth = strArr[1];
                    int controlHightInt = Integer.parseInt(controlHight);
                    int controlWidthInt = Integer.parseInt(controlWidth);
                    if (mRootRelativeLayout != null) {
                        float ratio = 0.75f;
                        float ratioWidth = 0.85f;
                        FrameLayout.LayoutParams framelayoutParam = (FrameLayout.LayoutParams) mRootRelativeLayout.getLayoutParams();
                        framelayoutParam.height = (int) (controlHightInt * ratio);
                        framelayoutParam.width = (int) (controlWidthInt * ratioWidth);
                        mRootRelativeLayout.setLayoutParams(framelayoutParam);
                    }
                }
                break;
            case BUTTON_TXT_MSG:
                if (strArr != null && strArr.length > 0) {
                    try {
                        if (mWebview != null) {
                            mWebview.loadUrl("javascript:getBtnValue('" + strArr[0] + "')");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The first field is stored before building the page so the device-specific size check
            // sees it.
            case OPEN_HTML5_PG:
                if (strArr != null && strArr.length > 0) {
                    mOnResumeStr = strArr[0];
                }
                createHtml5ConfigFloatWindow();
                break;
            case CLOSE_HTML5_PG:
                // Same removal as the close and back controls, but only when the window manager
                // has been set up.
                if (mHtml5FloatFlameLayout != null && mIsHtml5FloatViewExist && mHtml5WindowManager != null) {
                    mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
                    mHtml5FloatFlameLayout.setVisibility(View.GONE);
                    mHtml5FloatFlameLayout = null;
                    mIsHtml5FloatViewExist = false;
                    mIsConfigBtnClicked = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the service weakly; messages arriving after it is collected are dropped.
     */
    private class HandleWebViewMsg extends Handler {
        WeakReference<TFloatWinService> weakReference = null;

        public HandleWebViewMsg(TFloatWinService tFloatWinService) {
            weakReference = new WeakReference<TFloatWinService>(tFloatWinService);
        }

        @Override
        public void handleMessage(Message msg) {
            TFloatWinService tFloatWinService = weakReference.get();
            if (tFloatWinService != null) {
                tFloatWinService.handWebView(msg);
            }
        }
    }
    // 创建悬浮窗
    private void createFloatView() {
        // Builds the main toolbar and wires its controls. The countdown is cancelled before it is
        // started again, so a repeated start leaves a single pending timer.
        mFloatWinCreated = true;
        closeHideTimer();//必须要
        startHideTimer();
        // 获取WindowManager窗口
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        mContext = getApplicationContext();
        //设置悬浮窗的Type类型
        wmParams.type = LayoutParams.TYPE_TOAST;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL  | LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.RIGHT | Gravity.TOP;// 调整悬浮窗口至右上角
        wmParams.alpha = 1.0f;
        // 设置悬浮窗口长宽数据
        wmParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        wmParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(wInstance);
        // 获取浮动窗口视图所在布局

        // 再次启动时先移除上次的浮窗
        if (mfloatIsInContainer) {
            // The flag is not reset here because the new layout is added and the flag set again a
            // few lines below.
            mWindowManager.removeView(mFloatLayout);
        }
        if (mHideFloatIsInContainer) {
            mWindowManager.removeView(mLlHideLayout);
            mHideFloatIsInContainer = false;
        }
        // A new layout is inflated on each start, so the static view fields below point at the
        // current window.
        mFloatLayout = (FrameLayout)inflater.inflate(R.layout.float_win_layout, null);
        mWindowManager.addView(mFloatLayout, wmParams);
        mfloatIsInContainer = true;

        ly_mFloatView = (LinearLayout) mFloatLayout.findViewById(R.id.ly_float_head);
        ly_mFloatRun = (LinearLayout) mFloatLayout.findViewById(R.id.ly_float_run);
        ly_mFloatStop = (LinearLayout) mFloatLayout.findViewById(R.id.ly_float_stop);
        ly_mFloatExit = (LinearLayout) mFloatLayout.findViewById(R.id.ly_float_exit);
        ly_mFloatMainInterface = (LinearLayout) mFloatLayout.findViewById(R.id.ly_float_MainInterface);

        mRlRoot = (RelativeLayout) mFloatLayout.findViewById(R.id.rl_layout);

        // 204 of 255 gives the toolbar background about 80 % opacity.
        mRlRoot.getBackground().setAlpha(204);//0~255透明度值
        mconfig = (TextView)mFloatLayout.findViewById(R.id.tv_cinfig);
        mLlRecord = (LinearLayout) mFloatLayout.findViewById(R.id.ll_record);
        mTvScript = (TextView) mFloatLayout.findViewById(R.id.tv_script);
        mTvHide = (TextView) mFloatLayout.findViewById(R.id.tv_hide);

        mIvSamllWnd = (ImageView) mFloatLayout.findViewById(R.id.iv_small_win);
        mIvTopIcon = (ImageView) mFloatLayout.findViewById(R.id.iv_top_icon);
        mIvTopIcon.setImageResource(R.drawable.run_icon);
        mTvTopName = (TextView) mFloatLayout.findViewById(R.id.tv_top_name);

        mFloatView = (LinearLayout) mFloatLayout.findViewById(R.id.float_head);
        mFloatView_image =  (ImageView) mFloatLayout.findViewById(R.id.float_head_iv);
        mFloatRun = (ImageView) mFloatLayout.findViewById(R.id.float_run);
        mFloatStop = (ImageView) mFloatLayout.findViewById(R.id.float_stop);
        mFloatExit = (ImageView) mFloatLayout.findViewById(R.id.float_exit);
        mFloatMainInterface = (ImageView)mFloatLayout.findViewById(R.id.float_MainInterface);

        // Measuring with UNSPECIFIED gives the layout a size before its first layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Only the record start changes the icon and label; STATUS_OPEN and other values keep the
        // run icon set above.
        if (mCurrentStatus == STATUS_PREPARE_RUN) {
            mIvTopIcon.setImageResource(R.drawable.run_icon);
            mTvTopName.setText(getResources().getText(R.string.run));
        } else if (mCurrentStatus == STATUS_PREPARE_RECORD) {
            mIvTopIcon.setImageResource(R.drawable.record_icon);
            mTvTopName.setText(getResources().getText(R.string.record));
        }

        mFloatExit.setVisibility(View.GONE);
        mFloatRun.setVisibility(View.GONE);
        mFloatStop.setVisibility(View.GONE);
        mFloatMainInterface.setVisibility(View.GONE);

        ly_mFloatExit.setVisibility(View.GONE);
        ly_mFloatRun.setVisibility(View.GONE);
        ly_mFloatStop.setVisibility(View.GONE);
        ly_mFloatMainInterface.setVisibility(View.GONE);

        // MyOnTouchListener turns a short touch into this click and a longer move into a drag. The
        // click opens the settings page and restarts the hide countdown.
        mconfig.setOnTouchListener(new MyOnTouchListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsConfigBtnClicked = true;
                closeHideTimer();
                startHideTimer();
                mCurrentStatus = STATUS_OPEN;
                createHtml5ConfigFloatWindow();

                String scriptId = "";
                String mark = getResources().getString(R.string.float_window_config);
                String markInfo = getResources().getString(R.string.float_window_config_info);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
            }
        }, wmParams, mFloatLayout));
        // Toggles between run and stop. Running switches the label to stop, collapses the toolbar
        // to the edge tab and starts the script; stopping restores the run label, reopens
        // STATUS_OPEN, restarts the countdown and stops the script.
        mLlRecord.setOnTouchListener(new MyOnTouchListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsRunClicked) {
                    //如果当前是在本应用界面，先回到桌面
                    final String topPackName = tcapi.getTopAppPackageName();
                    final String myPackName = tcapi.getMyPackName();
                    if (topPackName != null && myPackName != null) {
                        if (topPackName.equals(myPackName)) {
                            final Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(mHomeIntent);
                        }
                    }

                    closeHideTimer();

                    mIvTopIcon.setImageResource(R.drawable.stop_run_icon);
                    mTvTopName.setText(getString(R.string.float_window_stop));
                    mIsRunClicked = true;

                    // Forces a new tab layout so its icon reflects mIsRunClicked, which was just
                    // set to true.
                    mLlHideLayout = null;
                    createHideFloatWnd();

                    runScript();
                    String scriptId = "";
                    String mark = getResources().getString(R.string.float_window_run);
                    String markInfo = getResources().getString(R.string.float_window_run_info);
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
                } else {
                    // The toolbar stays visible after stopping; the restarted countdown collapses
                    // it five seconds later.
                    closeHideTimer();
                    mCurrentStatus = STATUS_OPEN;
                    mIvTopIcon.setImageResource(R.drawable.run_icon);
                    mTvTopName.setText(getString(R.string.float_window_run));
                    mIsRunClicked = false;
                    startHideTimer();

                    stopScript();
                    String scriptId = "";
                    String mark = getResources().getString(R.string.float_window_stop);
                    String markInfo = getResources().getString(R.string.float_window_stop_info);
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
                }

            }
        }, wmParams, mFloatLayout));
        // Opens the confirmation window from AlertFloatWindow and restarts the countdown.
        mTvScript.setOnTouchListener(new MyOnTouchListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHideTimer();
                startHideTimer();
                mCurrentStatus = STATUS_OPEN;
                AlertFloatWindow.createCertainCloseFloatWindow();

                String scriptId = "";
                String mark = getResources().getString(R.string.float_window_stop_script);
                String markInfo = getResources().getString(R.string.float_window_script_stop_info);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
            }
        }, wmParams, mFloatLayout));
        mTvHide.setOnTouchListener(new MyOnTouchListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHideTimer();
                mLlHideLayout = null;
                createHideFloatWnd();

                String scriptId = "";
                String mark = getResources().getString(R.string.float_window_hide);
                String markInfo = getResources().getString(R.string.float_window_hide_info);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
            }
        }, wmParams,mFloatLayout));
     // No click listener: touching the background only drags the toolbar.
     mRlRoot.setOnTouchListener(new MyOnTouchListener(null, wmParams,mFloatLayout));
    // The head button drags vertically only. A release within 9 px of the press counts as a tap
    // and toggles expansion. Example: press at y 500, release at 506 is a tap; at 515 it is a
    // drag. With dragging disabled lastY stays at the press position, so any release is a tap.
    ly_mFloatView.setOnTouchListener(new OnTouchListener() {

        int lastX;
        int lastY;
        int paramX;
        int paramY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getRawY();
                    paramY = lastY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (m_isMove == 1)
                    {
                        // dy is measured from the previous move event, so each move shifts the
                        // toolbar by the finger's latest step.
                        int dy = (int) event.getRawY() - lastY;
                        lastY = (int) event.getRawY();
                        wmParams.y = wmParams.y + dy;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (lastY - paramY < 10 && lastY - paramY > -10)
                    {
                        type = !type;
                        Log.i("Ly_mFloatView", "点击");
                        if (type) {
                            spreadFloatView();
                        } else {
                            drawFloatView();
                        }
                    }
                    break;
            }
            return true;
        }
    });

    // Highlights while pressed and drops the highlight when the finger leaves the parent's bounds.
    // A tap toggles expansion and starts "floatwinrun" on a worker unless one is already running.
    ly_mFloatRun.setOnTouchListener(new OnTouchListener() {

        int lastX;
        int lastY;
        int paramX;
        int paramY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = 0;
            int y = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getRawY();
                    paramY = lastY;
                    mFloatRun.setBackgroundColor(getResources().getColor(R.color.color_blue_title));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_isMove == 1)
                    {
                        int dy = (int) event.getRawY() - lastY;
                        lastY = (int) event.getRawY();
                        wmParams.y = wmParams.y + dy;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }
                    x = (int) event.getX();
                    y = (int) event.getY();
                    LinearLayout parentLayout = (LinearLayout) mFloatView.getParent();
                    // getX and getY are relative to the touched view, so negative or too large
                    // values mean the finger left it.
                    if (x < 0 || y < 0 || x > parentLayout.getWidth() || y > parentLayout.getHeight()) {
                        mFloatRun.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mFloatRun.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    if (lastY - paramY < 10 && lastY - paramY > -10) {
                        Log.i("Ly_mFloatRun", "点击运行按钮");
                        type = !type;
                        Log.i("Ly_mFloatView", "点击");
                        if (type) {
                            spreadFloatView();
                        } else {
                            drawFloatView();
                        }

                        if (mThread != null) {
                            Toast.makeText(TFloatWinService.this, "正在执行中...", Toast.LENGTH_LONG).show();
                        } else {
                            // The worker runs the script function, restores the input method,
                            // shows a toast with any result other than "ok", and clears mThread.
                            mThread = new Thread(new Runnable() {
                                public void run() {
                                    // A Looper is required before Toast.makeText can be called on
                                    // this worker thread.
                                    Looper.prepare();
                                    T_IMEName = tcapi.getDefaultImeId();
                                    String ret = null;
                                    try {
                                        ret = new String(tlib.dofun("floatwinrun"),"UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    tlib.setIME(T_IMEName);
                                    // 弹出脚本执行结果
                                    if (!ret.equals("ok")) {
                                        Toast.makeText(mContext, ret, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    mThread = null;

                                    Log.i("线程句柄", "" + mThread);
                                    // 提示显示完后结束本线程的消息循环
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Looper.myLooper().quit();
                                        }
                                    }, 5000);
                                    // Keeps the worker's queue running until the delayed quit five
                                    // seconds later.
                                    Looper.loop();
                                }
                            });
                            mThread.start();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mFloatRun.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    break;
            }
            return true;
        }
    });

   // A tap calls the script's "floatwinstop", stops the engine and interrupts the worker; unlike
   // stopScript it does not notify UserActivity.
   ly_mFloatStop.setOnTouchListener(new OnTouchListener() {

            int lastX;
            int lastY;
            int paramX;
            int paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = 0;
                int y = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        paramY = lastY;
                        mFloatStop.setBackgroundColor(getResources().getColor(R.color.color_blue_title));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (m_isMove == 1)
                        {
                            int dy = (int) event.getRawY() - lastY;
                            lastY = (int) event.getRawY();
                            wmParams.y = wmParams.y + dy;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        }
                        x = (int) event.getX();
                        y = (int) event.getY();
                        LinearLayout parentLayout = (LinearLayout) mFloatView.getParent();
                        if (x < 0 || y < 0 || x > parentLayout.getWidth() || y > parentLayout.getHeight()) {
                            mFloatStop.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        mFloatStop.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        if (lastY - paramY < 10 && lastY - paramY > -10) {
                            Log.i("Ly_mFloatStop", "停止");
                            tlib.dofun("floatwinstop");
                            tlib.stop();
                            if (mThread != null) {
                                mThread.interrupt();
                            }
                            mThread = null;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mFloatStop.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        break;
                }
                return true;
            }
       });
    // A tap opens UserActivity; NEW_TASK is needed when starting an activity from a service
    // context, and SINGLE_TOP reuses an instance already on top.
    ly_mFloatMainInterface.setOnTouchListener(new OnTouchListener(){
            int lastX;
            int lastY;
            int paramX;
            int paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = 0;
                int y = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        paramY = lastY;
                        mFloatMainInterface.setBackgroundColor(getResources().getColor(R.color.color_blue_title));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (m_isMove == 1)
                        {
                            int dy = (int) event.getRawY() - lastY;
                            lastY = (int) event.getRawY();
                            wmParams.y = wmParams.y + dy;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        }
                        x = (int) event.getX();
                        y = (int) event.getY();
                        LinearLayout parentLayout = (LinearLayout) mFloatView.getParent();
                        if (x < 0 || y < 0 || x > parentLayout.getWidth() || y > parentLayout.getHeight()) {
                            mFloatMainInterface.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mFloatMainInterface.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        if (lastY - paramY < 10 && lastY - paramY > -10) {
                            Log.i("Ly_mFloatStop", "显示主界面");
                            Intent intent = new Intent();
                            intent.setClass(mContext,UserActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent);
                        }
                                break;
                    case MotionEvent.ACTION_CANCEL:
                        mFloatMainInterface.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                        break;
                }
                return true;
            }
        });

    // A tap exits the engine and stops the service, which runs onDestroy; releases outside the tap
    // range are only logged.
    ly_mFloatExit.setOnTouchListener(new OnTouchListener() {

        int lastX;
        int lastY;
        int paramX;
        int paramY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = 0;
            int y = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getRawY();
                    paramY = lastY;
                    mFloatExit.setBackgroundColor(getResources().getColor(R.color.color_blue_title));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_isMove == 1)
                    {
                        int dy = (int) event.getRawY() - lastY;
                        lastY = (int) event.getRawY();
                        wmParams.y = wmParams.y + dy;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }
                    x = (int) event.getX();
                    y = (int) event.getY();
                    LinearLayout parentLayout = (LinearLayout) mFloatView.getParent();
                    if (x < 0 || y < 0 || x > parentLayout.getWidth() || y > parentLayout.getHeight()) {
                        mFloatExit.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    }
                            break;
                case MotionEvent.ACTION_UP:
                    mFloatExit.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    if (lastY - paramY < 10 && lastY - paramY > -10) {
                        Log.i("Ly_mFloatExit", "Width/2--->点击关闭按钮" );
                        tlib.exit();
                        mThread = null;
                        stopSelf();
                    }
                    Log.i("Ly_mFloatExit", "Width/2--->" + "点击关闭按钮外侧");

                    break;
                case MotionEvent.ACTION_CANCEL:
                    mFloatExit.setBackgroundColor(getResources().getColor(R.color.float_win_layout_bg));
                    break;
            }
            return true;
        }
    });
}

    /**
     * Called at the end of onDestroy: exits the engine, interrupts and drops the worker, and
     * requests the service to stop.
     */
    private void exit() {
        tlib.exit();
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        stopSelf();
    }

    /**
     * 停止脚本*/
    private void stopScript() {
        // Notifies UserActivity with message 0x40102 before stopping the script function, the
        // engine and the worker.
        Message msg = UserActivity.msgHandler.obtainMessage();
        msg.what = 0x40102;
        UserActivity.msgHandler.sendMessage(msg);

        Log.i("Ly_mFloatStop", "停止");
        tlib.dofun("floatwinstop");
        tlib.stop();
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * 运行脚本*/
    private void runScript() {
        // Needs a script file or a debug start; while a worker is running it only shows a toast.
        if(mScriptFileName == null && mAisDebugMsgValue == null){
            ToastUtil.showToast(wInstance, getString(R.string.float_window_run_no_script));
        } else {
            if (mThread != null) {
                ToastUtil.showToast(wInstance, getString(R.string.float_window_runing_script));
            } else {
                mThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The 800 ms pause comes before the script function is called, so the
                            // home switch requested by the run click has time to take effect.
                            Thread.sleep(800);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Looper.prepare();
                        T_IMEName = tcapi.getDefaultImeId();
                        String ret = null;
                        try {
                            ret = new String(tlib.dofun("floatwinrun"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        tlib.setIME(T_IMEName);
                        // 弹出脚本执行结果
                        if (!ret.equals("ok")) {
                            Toast.makeText(mContext, ret, Toast.LENGTH_LONG)
                                    .show();
                        }
                        mThread = null;

                        Log.i("线程句柄", "" + mThread);
                        // 提示显示完后结束本线程的消息循环
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Looper.myLooper().quit();
                            }
                        }, 5000);
                        Looper.loop();
                    }
                });
                mThread.start();
            }
        }
    }


    private void sendAwakenBroadcastMsg(String msg) {
        final Intent intent = new Intent(StringNamesUtil.AWAKEN_ACTION);
        intent.putExtra(StringNamesUtil.AWAKEN_ACTION_KEY_MSG, msg);
        //发送广播
        sendBroadcast(intent);
    }

    /**
     * Resets the shared static state, including WebViewDataProvider's parameter bean and the
     * runtime cache path, so the next service instance starts from defaults.
     */
    private void clearStaicCache() {
        mWebViewHandler = null;
        WebViewDataProvider.mHtmlParamBean = null;
        T_RuntimeManager.localcache = null;
        mFloatLayout = null;
        wmParams = null;
        mFloatView = null;
        ly_mFloatView = null;
        ly_mFloatRun= null;
        ly_mFloatStop= null;
        ly_mFloatExit= null;
        ly_mFloatMainInterface= null;
        mFloatView_image= null;
        mFloatExit = null;
        mFloatRun= null;
        mFloatStop= null;
        mFloatMainInterface= null;
        mContext = null;
        mHtml5FloatFlameLayout = null;
        wmHtml5WndParams = null;
        mTFloatWinServiceOpened = false;
        mJsReturnedString = null;
        mIsRunClicked = false;
        mFloatWinCreated = false;
        mFirstGetSystemTimeMills = 0;
        type = false;

    }

    /**
     * Order: restore the input method, stop the orientation poll, remove the windows that match
     * the current status, cancel the countdown, unregister listeners, reset statics, then run
     * "destory" and exit the engine.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mHomeKeyReceiver);

        Log.i("onDestroy", "T_IMEName开始");
        // Restores the input method captured at the last run, since a run may have switched it.
        tlib.setIME(T_IMEName);
        Log.i("onDestroy", "T_IMEName介绍");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mThread = null;
        wInstance = null;
        if (mFloatLayout != null) {
            // The edge tab is attached only in STATUS_HIDE.
            if (STATUS_HIDE == mCurrentStatus && mHideFloatIsInContainer) {
                mWindowManager.removeView(mLlHideLayout);
                mHideFloatIsInContainer = false;
            }
            // The toolbar is removed when the status is still the starting one or STATUS_OPEN and
            // the view is attached.
            if ((mInitStatus == mCurrentStatus || STATUS_OPEN == mCurrentStatus) && mfloatIsInContainer) {
                mWindowManager.removeView(mFloatLayout);
                mfloatIsInContainer = false;
            }
            // The run window is removed only in STATUS_RUN.
            if (STATUS_RUN == mCurrentStatus) {
                mWindowManager.removeView(mLlRunLayout);
            }

            if (mIsHtml5FloatViewExist && mHtml5FloatFlameLayout != null) {
                mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
                mIsHtml5FloatViewExist = false;
            }
        }

        if (mHideTimer != null || mHideTimerTask != null) {
            mHideTimer.cancel();
            mHideTimer = null;
            mHideTimerTask = null;
        }

        //记得在onDestroy时注销掉
        sensorMgr.unregisterListener(lsn, sensor);

        if (mScreenOrientationEventListener != null)
            mScreenOrientationEventListener.disable();

        // Static state is cleared only after the windows are removed, because the removals above
        // read those statics.
        clearStaicCache();
        UserNumStatisUtils.stopTimer();
        UserActivity.rotatescreen = 0;
        tlib.dofun("destory");
        exit();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    // 监听手机返回桌面
    class HomeWatcherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; only "homekey" closes the
            // settings page, and other reasons leave it open.
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        if (mHtml5FloatFlameLayout != null) {
                            if (mIsHtml5FloatViewExist) {
                                if (mHtml5WindowManager != null) {
                                    mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
                                    mHtml5FloatFlameLayout.setVisibility(View.GONE);
                                    mHtml5FloatFlameLayout = null;
                                    mIsHtml5FloatViewExist = false;
                                    mIsConfigBtnClicked = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drag-and-tap listener shared by the toolbar controls and the edge tab. It moves the given
     * window by finger steps and calls the wrapped click listener when the release stays within 9
     * px of the press on both axes.
     */
    class MyOnTouchListener implements OnTouchListener {
        private int lastX;
        private int lastY;
        private int paramX;
        private int paramY;
        private OnClickListener mClickListener;
        private WindowManager.LayoutParams mParam;
        private FrameLayout mView;

        public MyOnTouchListener(OnClickListener listener, WindowManager.LayoutParams params,FrameLayout view){
            mClickListener = listener;
            mParam = params;
            mView = view;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastY = (int) motionEvent.getRawY();
                    lastX = (int) motionEvent.getRawX();
                    paramY = lastY;
                    paramX = lastX;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Either branch moves the window only when m_isMove is 1; otherwise move
                    // events are ignored whatever the status.
                    if (STATUS_OPEN != mCurrentStatus && m_isMove != 1) {
                        break;
                    } else if (m_isMove == 1)
                    {
                        int dy = (int) motionEvent.getRawY() - lastY;
                        int dx = (int) motionEvent.getRawX() - lastX;
                        lastY = (int) motionEvent.getRawY();
                        lastX = (int) motionEvent.getRawX();

                        if(mCurrentStatus != STATUS_HIDE) {
                            // x is subtracted because of RIGHT gravity: a finger moving 30 px
                            // right gives dx 30 and lowers x by 30, moving the window right. In
                            // STATUS_HIDE only y changes, so the tab stays on its edge.
                            mParam.x = mParam.x - dx;
                        }
                        mParam.y = mParam.y + dy;
                        mWindowManager.updateViewLayout(mView, mParam);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // lastX and lastY advance only during moves, so with dragging disabled every
                    // release counts as a tap.
                    if (lastY - paramY < 10 && lastY - paramY > -10 && lastX - paramX < 10 && lastX - paramX > -10)
                    {
                        Log.i("Ly_mFloatView", "点击");
                        if (mClickListener != null) {
                            if (mView != null) {
                                mClickListener.onClick(mView);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * 获取状态栏height
     */
    public int getStatusBarHeight() {
        // Reads the platform dimension "status_bar_height"; devices without it give 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }
    /**********以下均为web界面时使用**************/

    @JavascriptInterface
    public void JstoAndSaveConfig(final String pageConfigText) throws IOException {

        // The work is moved to a new thread. Named scripts save the config file, debug starts save
        // it in shared preferences under mAisDebugMsgValue, and every branch parses it into
        // WebViewDataProvider's parameter bean.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pageConfigText != null) {
                    if (mScriptName != null) {
                        FileUtils.saveConfig(pageConfigText, mScriptName);
                        try {
                            WebViewDataProvider.parseTheJsonToHtmlParamBean(pageConfigText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mAisDebugMsgValue != null) {
                        // The debug value doubles as the preference key, so each debug start value
                        // keeps its own saved config.
                        SharedPreferenceUtils.savaString(ContextUtil.getInstance(), mAisDebugMsgValue, StringNamesUtil.SCRIPT_CONFIG_DATES, pageConfigText);
                        try {
                            WebViewDataProvider.parseTheJsonToHtmlParamBean(pageConfigText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //无论哪种方式生成的浮窗都需要得到参数对象
                        try {
                            WebViewDataProvider.parseTheJsonToHtmlParamBean(pageConfigText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.showToast(wInstance, getString(R.string.html5_return_null_value));
                }
            }
        }).start();
    }

    /**
     * Static answer to the last getBtnValue request, written on a new thread by
     * JstoAndroidReturnBtnTxt; readers see it only after the page has answered.
     */
    public static String mJsReturnedString;

    @JavascriptInterface
    public void JstoAndroidReturnBtnTxt(final String text) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mJsReturnedString = text;
            }
        }).start();
    }

    @JavascriptInterface
    public void JstoAndInitConfig(final String text) throws IOException {
    }


    /**
     * Lets the page call a script function by name on a new thread, so a long-running function
     * does not block the WebView.
     */
    @JavascriptInterface
    public void startFunction(final String text) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tlib.dofun(text);
            }
        }).start();
    }

    /**
     * Records whether the page reported cached settings and, either way, runs the script's
     * "defaultconfig" function.
     */
    @JavascriptInterface
    public void existCacheOrNot(final String text) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text == null || "null".equals(text)) {
                    mIsCacheExist = false;
                    tlib.dofun("defaultconfig");
                } else {
                    mIsCacheExist = true;
                    tlib.dofun("defaultconfig");
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void AndtoJS(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = jsonObject.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(StringNamesUtil.TAG, e.getMessage());
        }
    }

    /**
     * Code 5 for mFloatWinHandler; it does not clash with the page codes because the two use
     * separate handlers.
     */
    private static final int TIMER_HIDE_FLOAT_WINDOW = 5;
    private volatile boolean mHideFloatIsInContainer;//隐藏浮窗是否在容器内
    /**
     * Collapses the toolbar into the tab only if no closeHideTimer ran since the timer fired and
     * the toolbar is still attached. Example: a config tap 4.9 s after start restarts the
     * countdown, so the collapse happens five seconds after that tap.
     */
    private void handFloatWndMsg(Message msg) {
        switch (msg.what) {
            case TIMER_HIDE_FLOAT_WINDOW:
                if (!mIsHideTimerClosed) {
                    if(mfloatIsInContainer) {
                        closeHideTimer();
                        mLlHideLayout = null;
                        createHideFloatWnd();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化合成器项目，并将项目文件和合成索引搜索路径传递给引擎
     */
    public boolean initialProj(final String tapfile) {
        // Creates an empty project file with its parent folders if missing, then unpacks the
        // project into the cache and serializes intermediate.tis. It returns false only when the
        // file cannot be created and true whatever the two tlib calls return.
        int ret = 0;
        String filePath = null;
        if(tapfile != null)
            filePath = T_RuntimeManager.localcache + File.separator + tapfile;
        else filePath = T_RuntimeManager.localcache +"tap.rc";
        File jhPath = null;
        try {
            jhPath = new File(filePath);
            if(jhPath.exists() == false){
                jhPath.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(jhPath);
                fos.flush();
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The app's native library folder is passed to the engine along with the project file and
        // cache path.
        String libPath = getApplicationInfo().dataDir + "/lib";
        String localPath = T_RuntimeManager.localcache ;
        ret = tlib.unExtractTapProj(libPath, filePath, localPath);
        Log.e("unExtractTapProj", "ret:" + ret);

        ret = tlib.serializeTs(localPath + "intermediate.tis", localPath, 1);

        return true;
    }

    public boolean initialAisDebugProj(String tapfile) {
        int ret = 0;
        // Replaces tap.rc with the bundled asset "tap_rc", preferring MainActivity's assets when
        // that activity exists, then unpacks it the same way as initialProj.
        String filePath = T_RuntimeManager.localcache +"tap.rc";
        try {
            File jhPath = new File(filePath);
            if(jhPath.exists() == true){
                jhPath.delete();
            }

            AssetManager am = null;
            if (MainActivity.mActivityThis != null) {
                am = MainActivity.mActivityThis.getAssets();
            } else {
                am = ContextUtil.getInstance().getAssets();
            }

            // try-with-resources closes both streams even if copying fails.
            try (InputStream is = am.open("tap_rc");
                 FileOutputStream fos = new FileOutputStream(jhPath)) {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int count = 0;
                //写数据
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

        String libPath = getApplicationInfo().dataDir + "/lib";
        String localPath = T_RuntimeManager.localcache ;
        ret = tlib.unExtractTapProj(libPath, filePath, localPath);
        Log.e("unExtractTapProj", "ret:" + ret);
        ret = tlib.serializeTs(localPath + "intermediate.tis", localPath, 1);
        return true;
    }

    //记得在onDestroy时注销掉,或者最后退出的时候
    public void register(){
        // Unregisters an earlier listener first, so repeated starts keep a single accelerometer
        // listener.
        if (lsn != null) {
            sensorMgr.unregisterListener(lsn, sensor);
        }
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        lsn = new MyLsn();
        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // 根据重力方向记录屏幕旋转状态
    class MyLsn implements SensorEventListener {
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                float[] values = event.values;
                float ax = values[0];
                float ay = values[1];

                // A reading of 9 m/s² or more along an axis means it points up: ay ≥ 9 gives 0, ax
                // ≥ 9 gives 1, ay ≤ -9 gives 3, ax ≤ -9 gives 2. The int cast truncates, so 8.9
                // counts as 8 and tilted readings leave the last code.
                if ((int) ay >= 9) {
                    UserActivity.rotatescreen = 0;
                }
                if ((int) ax >= 9) {
                    UserActivity.rotatescreen = 1;
                }
                if ((int) ay <= -9) {
                    UserActivity.rotatescreen = 3;
                }
                if ((int) ax <= -9) {
                    UserActivity.rotatescreen = 2;
                }
            }
        }
    }

    class MyOrientationEventListener extends OrientationEventListener {//注册手机朝向变化的监听

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        /**
         * Angles 58–124 and 237–305 count as landscape; 0–57, 125–236, 306–360 and unknown count
         * as portrait. Example: 90 is landscape and 200 portrait. It then refreshes the real
         * screen size and sends the page height.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            //只检测是否有四个角度的改变，检测不到有效角度时按竖屏处理
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || (orientation >= 0 && orientation <= 57 )|| (orientation >= 125 && orientation <= 236 )|| (orientation >= 306 && orientation <= 360)) {
                mScreenOrientation = VERTICAL_SCREEN;
                UserActivity.mScrrenOrientation = VERTICAL_SCREEN;
            } else if ((orientation >= 58 && orientation <= 124 )||(orientation >= 237 && orientation <= 305)) {
                mScreenOrientation = HORIZONTAL_SCREEN;
                UserActivity.mScrrenOrientation = HORIZONTAL_SCREEN;
            }
            getScreenInfo();
            // Landscape uses the smaller side and portrait the larger. Example: a 1080 x 1920
            // screen gives 1080 in landscape and 1920 in portrait.
            if (HORIZONTAL_SCREEN == mScreenOrientation) {
                //横屏,取宽高中较小的值
                if (UserActivity.mScreenWidth < UserActivity.mScreenHeight) {
                    mRealHeight = UserActivity.mScreenWidth;
                } else {
                    mRealHeight = UserActivity.mScreenHeight;
                }
            } else {
                //竖屏,取宽高中较大的值
                if (UserActivity.mScreenHeight > UserActivity.mScreenWidth) {
                    mRealHeight = UserActivity.mScreenHeight;
                } else {
                    mRealHeight = UserActivity.mScreenWidth;
                }
            }

            if (mRealHeight > 0) {
                mWebViewHandler.obtainMessage(ALT_CONTROLS_HEIGHT, mRealHeight + ", ").sendToTarget();
            }
        }
    }

    /**
     * 注册屏幕方向变化的监听
     *
     */
    private void registerScreenOrientationListener() {
        mScreenOrientationEventListener = new MyOrientationEventListener(ContextUtil.getInstance());
        //设备能够监测手机是否横竖屏
        if (mScreenOrientationEventListener.canDetectOrientation() == true) {
            mScreenOrientationEventListener.disable();
        } else {
            mScreenOrientationEventListener.disable();
        }
    }

    /**
     * Stores the density and the full display size, system bars included, in UserActivity's static
     * fields, starting from getMetrics and overwriting them when reflection succeeds.
     */
    private void getScreenInfo(){
        WindowManager w = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        UserActivity.mDpi = metrics.densityDpi;
        UserActivity.mScreenWidth  = metrics.widthPixels;
        UserActivity.mScreenHeight = metrics.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                // API 14 to 16 expose the raw size only through the hidden getRawWidth and
                // getRawHeight; on failure the metrics values stay.
                UserActivity.mScreenWidth  = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                UserActivity.mScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                // API 17 and later report the full size through getRealSize, called here by
                // reflection.
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                UserActivity.mScreenWidth  = realSize.x;
                UserActivity.mScreenHeight = realSize.y;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
    }

    /**
     * Created in init on the main thread, so the default Handler constructor binds it to the main
     * looper and hide-timer messages are handled there.
     */
    private class FloatWinHandler extends Handler {
        private WeakReference<TFloatWinService> mWeakRef;

        public FloatWinHandler(TFloatWinService tFloatWinService) {
            mWeakRef = new WeakReference<TFloatWinService>(tFloatWinService);
        }

        @Override
        public void handleMessage(Message msg) {
            TFloatWinService tFloatWinService = mWeakRef.get();
            if (tFloatWinService != null) {
                tFloatWinService.handFloatWndMsg(msg);
            }
        }
    }

}
