/*
 * Shows the app's floating dialogs as TYPE_TOAST windows: a loading overlay, a stop-script
 * confirmation, an offer to open or download another app, a version-update prompt and a
 * log-deletion confirmation. Each creator rebuilds the shared static layout params and window
 * manager. All dialogs except the overlay share the single slot mCertainCloseFloatWnd, so a
 * creator inflates and adds its view only when that slot is empty, and closeCertainCloseFloatWnd
 * must run before another such dialog can appear. Download progress comes back through
 * mDownloadProgressHandler, which writes into whichever progress views a dialog last stored and,
 * on finish, may close that dialog and end the process.
 */
package ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.ContextUtil;

import app.ais.dev.TFloatWinService;

import com.ais.script.app.R;

import java.io.File;
import java.util.List;

import ui.activity.MainActivity;
import ui.adapter.AdapterLogsItem;
import ui.bean.RecordItem;

/**
 * desc   : 弹出更新框
 */

public class AlertFloatWindow {

    //加载动画框
    static WindowManager.LayoutParams wmHtml5WndParams;
    /**
     * Obtained from an application context by each creator and reused by both close methods, so a
     * close must come after at least one create.
     */
    static WindowManager mHtml5WindowManager;
    /**
     * Set when createAlertFloatWindow inflates the overlay and cleared by closeFloatWindow, so
     * repeated creates add only one copy.
     */
    static FrameLayout mHtml5FloatFlameLayout;

    //确认取消框
    static LinearLayout mCertainCloseFloatWnd;

    //点击了升级
    public static boolean mClickUpdate = false;
    //检测到新版本了
    public static boolean mIsUpdateWindowOpend = false;

    /**
     * Progress bar of the dialog that last looked it up; the handler writes here.
     * FINISH_PROGRESSBAR nulls it, so later progress messages for that download end in the
     * NullPointerException catch.
     */
    private static ProgressBar mDownloadBar;
    /**
     * Label paired with mDownloadBar; its root view tells the FINISH branch whether the download's
     * dialog is still the one held in the shared slot.
     */
    private static TextView mProgressTv;
    /**
     * Download size from the latest MAX_PROGRESSBAR message, shown as the denominator of the
     * progress text.
     */
    private static long mTotalPregress;
    /**
     * When true, the update dialog is shown without attaching any download listener to its
     * buttons.
     */
    public static boolean mIsLoadNewApp = false;
    /**
     * Set when the other-app download starts from the more-scripts dialog; it blocks repeat clicks
     * there and tells the FINISH branch not to exit the process, which then resets it.
     */
    private static boolean mIsDownloadAisApp;
    /**
     * Guards createExistTheScriptAppFloatWindow against showing twice; set after its view is added
     * and cleared only by closeCertainCloseFloatWnd.
     */
    public static boolean mUpdateWindowOpen;

    //Handler更新信号
    public static int UPDATE_PROGRESSBAR = 1;
    /**
     * Message codes for the handler: MAX must arrive before UPDATE so that mTotalPregress and the
     * bar maximum are set, and FINISH hides the progress views.
     */
    public static int MAX_PROGRESSBAR = 2;
    public static int FINISH_PROGRESSBAR = 3;

    /**
     * Compared against the trimmed update type; only "1" gives the forced form, and any other
     * value, this one included, gives the optional form.
     */
    private static final String NOT_FORCE_UPDATE = "0";
    private static final String FORCE_UPDATE = "1";

    //更新进度条Handler
    private static Handler mDownloadProgressHandler = new Handler(){
        // Runs on the Looper of the thread that first initializes this class, since the Handler is
        // built without an explicit Looper. UPDATE expects an Integer in obj, while MAX and FINISH
        // expect a Long; a wrong type ends in the generic catch. Example: MAX with 2048L sets the
        // bar maximum to 2048, then UPDATE with 512 sets the bar and shows the download string
        // followed by "512/2048". Sizes above Integer.MAX_VALUE change when narrowed by intValue.
        @Override
        public void handleMessage(Message msg) {
            try{
                if(msg.what == UPDATE_PROGRESSBAR){
                    int curProgress = (int) msg.obj;
                    mDownloadBar.setProgress(curProgress);
                    mProgressTv.setText(ContextUtil.getInstance().getString(R.string.download_real_progress) + " " + curProgress + "/" + mTotalPregress);

                } else if(msg.what == MAX_PROGRESSBAR){
                    Long progress = (Long) msg.obj;
                    mTotalPregress = progress;
                    mDownloadBar.setMax(progress.intValue());
                    // The more-scripts dialog hides these views when it is created, so they first
                    // appear once the download reports its size.
                    mDownloadBar.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);

                } else if(msg.what == FINISH_PROGRESSBAR){
                    Long progress = (Long) msg.obj;
                    mDownloadBar.setProgress(progress.intValue());
                    mProgressTv.setText(ContextUtil.getInstance().getString(R.string.download_real_progress) + " " + progress + "/" + mTotalPregress);
                    mDownloadBar.setVisibility(View.GONE);
                    mProgressTv.setVisibility(View.GONE);
                    mDownloadBar = null;
                    // If the user closed the download's dialog, or another dialog took its place,
                    // that dialog is left alone and the app is not exited.
                    if (mProgressTv.getRootView() != mCertainCloseFloatWnd) {
                        mIsDownloadAisApp = false;
                        return;
                    }
                    // Reached only when the label still belongs to the dialog in the shared slot,
                    // so this close removes the dialog that ran the download.
                    closeCertainCloseFloatWnd();
                    //点击了升级
                    if(!mIsDownloadAisApp){
                        Intent intent = new Intent(ContextUtil.getInstance(), TFloatWinService.class);
                        ContextUtil.getInstance().stopService(intent);
                        MainActivity.closeApp();
                        System.exit(-1);
                        mIsUpdateWindowOpend = false;
                    }
                    // Reset so that the more-scripts dialog can start a fresh download next time.
                    mIsDownloadAisApp = false;
                }
            }catch(NullPointerException error){
                error.printStackTrace();
            }catch(Exception error){
                error.printStackTrace();
            }
        }
    };




    /**
     * 创建一个显示加载项目的toast
     */
    public static void createAlertFloatWindow() {
        // Rebuilt on every call, even when the overlay already exists. It needs
        // TFloatWinService.wInstance to be set.
        wmHtml5WndParams = new WindowManager.LayoutParams();
        mHtml5WindowManager = (WindowManager) TFloatWinService.wInstance.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmHtml5WndParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        wmHtml5WndParams.format= PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: touches outside the window reach whatever lies behind
        // it, and the window never takes key focus.
        wmHtml5WndParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmHtml5WndParams.gravity= Gravity.CENTER;
        wmHtml5WndParams.alpha = 1.0f;

        wmHtml5WndParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
        wmHtml5WndParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // Only one overlay is added; a second create while it is showing changes nothing on
        // screen.
        if (mHtml5FloatFlameLayout == null) {
            mHtml5FloatFlameLayout = (FrameLayout) LayoutInflater.from(TFloatWinService.wInstance).inflate(R.layout.wait_reload_app, null);
            mHtml5WindowManager.addView(mHtml5FloatFlameLayout,wmHtml5WndParams);
        }
    }

    /**
     * toast关闭方法
     */
    public static void closeFloatWindow() {
        // Must follow createAlertFloatWindow. Clearing the field afterwards lets the next create
        // inflate and add a new overlay. The shared params are cleared too, and the dialog slot
        // uses the same params field.
        mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
        mHtml5FloatFlameLayout.setVisibility(View.GONE);
        mHtml5FloatFlameLayout = null;
        wmHtml5WndParams = null;
    }

    /**
     * 创建一个显示确认取消的控件
     * 停止脚本
     */
    public static void createCertainCloseFloatWindow(){
        // Same window setup as the overlay; the params and window manager are replaced even when
        // another dialog already holds the slot and nothing is added.
        wmHtml5WndParams = new WindowManager.LayoutParams();
        mHtml5WindowManager = (WindowManager) TFloatWinService.wInstance.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmHtml5WndParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        wmHtml5WndParams.format= PixelFormat.RGBA_8888;
        wmHtml5WndParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmHtml5WndParams.gravity= Gravity.CENTER;
        wmHtml5WndParams.alpha = 1.0f;
        wmHtml5WndParams.width=  WindowManager.LayoutParams.WRAP_CONTENT;
        wmHtml5WndParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // If another dialog occupies the shared slot, this call shows nothing.
        if (mCertainCloseFloatWnd == null) {
            mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(TFloatWinService.wInstance).inflate(R.layout.dialog_certain_close, null);
            TextView paTitleTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.page_title_tv);
            paTitleTv.setText(ContextUtil.getInstance().getString(R.string.float_window_stop_script));
            TextView findNewVersionTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.find_new_version_tv);
            findNewVersionTv.setText(R.string.float_window_exit_or_not);
            ImageView closeBtn = (ImageView) mCertainCloseFloatWnd.findViewById(R.id.iv_close);
            Button certainBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_certain);
            Button closeWidBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_close);
            // The close icon and the cancel button only dismiss the dialog.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeCertainCloseFloatWnd();
                }
            });
            closeWidBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCertainCloseFloatWnd();
                }
            });

            // Confirm dismisses first. It then stops the floating service through the activity
            // when one is recorded, or otherwise lets the service stop itself, and finally closes
            // the app.
            certainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCertainCloseFloatWnd();
                    if(MainActivity.mActivityThis != null){
                        Intent intent = new Intent(MainActivity.mActivityThis, TFloatWinService.class);
                       MainActivity.mActivityThis.stopService(intent);
                    } else {
                        TFloatWinService.wInstance.stopSelf();
                    }
                    MainActivity.closeApp();
                }
            });
            // Added only in the branch that inflated the view, so the window manager is not handed
            // the same view twice by this method.
            mHtml5WindowManager.addView(mCertainCloseFloatWnd,wmHtml5WndParams);
        }
    }

    /**
     * 创建一个显示更多脚本
     */
    public static void createMoreScriptsFloatWindow(Activity activity, String url){
        // Set when any installed package matches the ais_package_name resource; it decides which
        // behaviour the confirm button gets. Needs MainActivity.mActivityThis for the package
        // manager.
        boolean isExistTheApp = false;

        List<PackageInfo> appPackageInfoList = MainActivity.mActivityThis.getPackageManager().getInstalledPackages(0) ;
        for(PackageInfo packageInfo: appPackageInfoList){
            if(packageInfo.packageName.equals(ContextUtil.getInstance().getString(R.string.ais_package_name))){
                isExistTheApp = true;
            }
        }

        wmHtml5WndParams = new WindowManager.LayoutParams();
        mHtml5WindowManager = (WindowManager) TFloatWinService.wInstance.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmHtml5WndParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        wmHtml5WndParams.format= PixelFormat.RGBA_8888;
        wmHtml5WndParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmHtml5WndParams.gravity= Gravity.CENTER;
        wmHtml5WndParams.alpha = 1.0f;
        wmHtml5WndParams.width=  WindowManager.LayoutParams.WRAP_CONTENT;
        wmHtml5WndParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        if (mCertainCloseFloatWnd == null) {
            mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(TFloatWinService.wInstance).inflate(R.layout.dialog_find_more, null);
            ImageView closeBtn = (ImageView) mCertainCloseFloatWnd.findViewById(R.id.iv_close);
            Button certainBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_certain);

            TextView mMoreIsInAis = (TextView) mCertainCloseFloatWnd.findViewById(R.id.more_is_in_ais_tv);
            // The shared progress views are bound to this dialog and hidden until a
            // MAX_PROGRESSBAR message arrives.
            mDownloadBar = (ProgressBar) mCertainCloseFloatWnd.findViewById(R.id.version_update_bar);
            mProgressTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.progress_hint_tv);
            mProgressTv.setVisibility(View.GONE);
            mDownloadBar.setVisibility(View.GONE);

            //存在脚本精灵App
            if(isExistTheApp){
                certainBtn.setText(ContextUtil.getInstance().getString(R.string.float_wnd_app_openapp));
                mMoreIsInAis.setText(ContextUtil.getInstance().getString(R.string.ais_alread_installed));
                // Opening the installed app logs the click, launches it by package name, closes
                // this dialog and sends the close-config control to the floating service.
                certainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String scriptId = "";
                        String mark = ContextUtil.getInstance().getResources().getString(R.string.html5_more_btn_txt);
                        String markInfo = ContextUtil.getInstance().getResources().getString(R.string.html5_more_btn_txt_mark02);
                        SendUserClickLogsUtil.sendUserClickLogs(scriptId,mark,markInfo);
                        MainActivity.doStartApplicationWithPackageName(ContextUtil.getInstance().getString(R.string.ais_package_name));
                        closeCertainCloseFloatWnd();
                        TFloatWinService.setControlsValue(StringNamesUtil.CLOSE_HTML5_CONFIG_PG, "html5", " ");
                    }
                });
            } else {//去下载脚本精灵

                certainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag makes later clicks do nothing until the download finishes, and
                        // the button is also made unclickable and relabelled. Passing the handler
                        // routes progress and the finish signal back here, and because
                        // mIsDownloadAisApp is true at finish, the process is not exited.
                        if(!mIsDownloadAisApp){
                            String scriptId = "";
                            String mark = ContextUtil.getInstance().getResources().getString(R.string.html5_more_btn_txt);
                            String markInfo = ContextUtil.getInstance().getResources().getString(R.string.html5_more_btn_txt_mark01);
                            SendUserClickLogsUtil.sendUserClickLogs(scriptId,mark,markInfo);

                            //启动自动下载App
                            CheckNewVersionUtils checkNewVersionUtils = new CheckNewVersionUtils(activity, url, mDownloadProgressHandler);
                            checkNewVersionUtils.downloadApk();
                            //标记正在下载脚本精灵
                            mIsDownloadAisApp = true;
                            certainBtn.setClickable(false);
                            certainBtn.setText(ContextUtil.getInstance().getString(R.string.user_fragment_downloading));
                        }
                    }
                });
            }

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeCertainCloseFloatWnd();
                }
            });
            // As in the other creators, the add happens only when this call inflated the dialog.
            mHtml5WindowManager.addView(mCertainCloseFloatWnd,wmHtml5WndParams);
        }
    }

    /**
     * 创建一个显示存在脚本精灵
     */
    public static void createExistTheScriptAppFloatWindow(final Activity activity, final String url, String content, final String upDateType, final String launchType){

        // Skipped entirely while an update dialog is open. Uses MainActivity.mActivityThis rather
        // than the service for the window manager and inflater, so the activity must exist.
        // upDateType and launchType must be non-null, since each is trimmed.
        if(!mUpdateWindowOpen){
            wmHtml5WndParams = new WindowManager.LayoutParams();
            mHtml5WindowManager = (WindowManager) MainActivity.mActivityThis.getApplication().getSystemService(Context.WINDOW_SERVICE);
            wmHtml5WndParams.type= WindowManager.LayoutParams.TYPE_TOAST;
            wmHtml5WndParams.format= PixelFormat.RGBA_8888;
            wmHtml5WndParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmHtml5WndParams.gravity= Gravity.CENTER;
            wmHtml5WndParams.alpha = 1.0f;
            wmHtml5WndParams.width=  WindowManager.LayoutParams.WRAP_CONTENT;
            wmHtml5WndParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
            if (mCertainCloseFloatWnd == null) {
                mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(MainActivity.mActivityThis).inflate(R.layout.dialog_certain_update, null);
                ImageView closeBtn = (ImageView) mCertainCloseFloatWnd.findViewById(R.id.iv_close);
                final Button certainBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_certain);
                final Button closeWidBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_close);
                final Button forceUpdateBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.force_update_btn);
                final TextView isUpdateHintTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.update_ornot_tv);
                TextView mFindNewTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.find_new_version_tv);
                mFindNewTv.setText(ContextUtil.getInstance().getString(R.string.app_name) + ContextUtil.getInstance().getString(R.string.user_fragment_find_new_version));
                TextView mUpdateContentTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.update_content_tv);
                mUpdateContentTv.setText(content);
                // Binds the shared progress views to this dialog, so the handler's FINISH branch
                // sees it is still shown and exits after the update download.
                mDownloadBar = (ProgressBar) mCertainCloseFloatWnd.findViewById(R.id.version_update_bar);
                mProgressTv = (TextView) mCertainCloseFloatWnd.findViewById(R.id.progress_hint_tv);

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clears CheckNewVersionUtils.mIsStillDownload before dismissing.
                        CheckNewVersionUtils.mIsStillDownload = false;

                        closeCertainCloseFloatWnd();
                        //若果是强制更新
                        if(upDateType.trim().equals(FORCE_UPDATE)){
                            // For a forced update, dismissing also closes the app and resets
                            // mClickUpdate.
                            MainActivity.closeApp();
                            mClickUpdate = false;
                        }

                        //判断下是否是在activity上执行的
                        if(launchType.trim().equals(StringNamesUtil.LAUNCH_ACTIVITY)){
                            //重新启动服务
                            Intent intent = new Intent(ContextUtil.getInstance(), TFloatWinService.class);
                            // The same intent is stopped and then started again. The prepare-run
                            // type and debug extras are added after the stop, so only the start
                            // carries them.
                            ContextUtil.getInstance().stopService(intent);
                            intent.putExtra(TFloatWinService.FLOAT_WIN_TYPE,TFloatWinService.STATUS_PREPARE_RUN);
                            intent.putExtra(StringNamesUtil.AIS_DEBUG_MSG,StringNamesUtil.AIS_DEBUG_MSG_VALUE);
                            ContextUtil.getInstance().startService(intent);
                        }
                    }
                });

                closeWidBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel is visible only in the optional form. It dismisses and restarts
                        // the service the same way as the close icon, but never closes the app.
                        closeCertainCloseFloatWnd();
                        //判断下是否是在activity上执行的
                        if(launchType.trim().equals(StringNamesUtil.LAUNCH_ACTIVITY)){
                            //重新启动服务
                            Intent intent = new Intent(ContextUtil.getInstance(), TFloatWinService.class);
                            ContextUtil.getInstance().stopService(intent);
                            intent.putExtra(TFloatWinService.FLOAT_WIN_TYPE,TFloatWinService.STATUS_PREPARE_RUN);
                            intent.putExtra(StringNamesUtil.AIS_DEBUG_MSG,StringNamesUtil.AIS_DEBUG_MSG_VALUE);
                            ContextUtil.getInstance().startService(intent);
                        }
                    }
                });

                //非强制更新
                if(!upDateType.trim().equals(FORCE_UPDATE)){
                    //点击更新
                    mClickUpdate = true;
                }

                // A forced update is shown for either launch type; any other flag shows the optional
                // form.
                if(upDateType.trim().equals(FORCE_UPDATE)){
                    // In the forced form only the force button is visible, so the close icon is
                    // the only way out, and it closes the app. mClickUpdate is not set above for
                    // this form; it becomes true only when the force button is clicked.
                    forceUpdateBtn.setVisibility(View.VISIBLE);
                    certainBtn.setVisibility(View.GONE);
                    closeWidBtn.setVisibility(View.GONE);

                    //启动自动下载
                    if(!mIsLoadNewApp){

                        // Starts the download with the shared handler and locks the button, so one
                        // click starts one download.
                        forceUpdateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mClickUpdate = true;
                                //启动自动下载App
                                CheckNewVersionUtils checkNewVersionUtils = new CheckNewVersionUtils(activity, url, mDownloadProgressHandler);

                                checkNewVersionUtils.downloadApk();
                                forceUpdateBtn.setText(activity.getString(R.string.download_script_apping));
                                isUpdateHintTv.setVisibility(View.GONE);
                                forceUpdateBtn.setClickable(false);
                            }
                        });
                    }
                    // Added even when mIsLoadNewApp left the force button without a listener.
                    mHtml5WindowManager.addView(mCertainCloseFloatWnd,wmHtml5WndParams);
                    mUpdateWindowOpen = true;
                    mIsUpdateWindowOpend = true;
                } else {

                    //启动自动下载
                    if(!mIsLoadNewApp){
                        //更新
                        forceUpdateBtn.setVisibility(View.GONE);
                        // The optional download relabels and locks the confirm button and hides
                        // cancel, so only the close icon can dismiss the dialog while it runs.
                        certainBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //启动自动下载App
                                CheckNewVersionUtils checkNewVersionUtils = new CheckNewVersionUtils(activity, url, mDownloadProgressHandler);
                                checkNewVersionUtils.downloadApk();
                                certainBtn.setText(activity.getString(R.string.download_script_apping));
                                certainBtn.setBackgroundResource(R.drawable.certain_btn_selector);
                                certainBtn.setClickable(false);

                                isUpdateHintTv.setVisibility(View.GONE);
                                closeWidBtn.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Both flags are set after the add; closeCertainCloseFloatWnd later clears
                    // mUpdateWindowOpen but not mIsUpdateWindowOpend.
                    mHtml5WindowManager.addView(mCertainCloseFloatWnd,wmHtml5WndParams);
                    mUpdateWindowOpen = true;
                    mIsUpdateWindowOpend = true;
                }

            }
        }
    }

    /**
     * 创建app记录删除log提示记录
     */
    private static boolean isdeleteLog = false;
    /**
     * Returns isdeleteLog as it stands when this method returns; the listeners set it only later,
     * on click. On confirm, deleteLoc is deleted through FileUtils.deleteAllFilesOfDir, the item
     * at position is removed and the adapter is refreshed. Position must therefore still index
     * that record at click time, or List.remove throws IndexOutOfBoundsException.
     */
    public static boolean createDeleteTheLogFloatWindow(Activity activity,final String deleteLoc, final List<RecordItem> mRecordItemDataList, final int position, final AdapterLogsItem adapterLogsItem){
        wmHtml5WndParams = new WindowManager.LayoutParams();
        mHtml5WindowManager = (WindowManager) TFloatWinService.wInstance.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmHtml5WndParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        wmHtml5WndParams.format= PixelFormat.RGBA_8888;
        wmHtml5WndParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmHtml5WndParams.gravity= Gravity.CENTER;
        wmHtml5WndParams.alpha = 1.0f;
        wmHtml5WndParams.width=  WindowManager.LayoutParams.WRAP_CONTENT;
        wmHtml5WndParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // When another dialog holds the slot, nothing is shown and no deletion can follow from
        // this call.
        if (mCertainCloseFloatWnd == null) {
            mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(TFloatWinService.wInstance).inflate(R.layout.dialog_certain_delete, null);
            ImageView closeBtn = (ImageView) mCertainCloseFloatWnd.findViewById(R.id.iv_close);
            TextView textViewDelete=(TextView)mCertainCloseFloatWnd.findViewById(R.id.certain_delete_log_tv);
            textViewDelete.setText(ContextUtil.getInstance().getString(R.string.float_windpw_delete_the_log));
            Button certainBtn = (Button) mCertainCloseFloatWnd.findViewById(R.id.btn_certain);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isdeleteLog = false;
                    closeCertainCloseFloatWnd();
                }
            });

            certainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isdeleteLog = true;
                    File theScriptFile = new File(deleteLoc);
                    FileUtils.deleteAllFilesOfDir(theScriptFile);
                    mRecordItemDataList.remove(position);
                    adapterLogsItem.notifyDataSetChanged();
                    closeCertainCloseFloatWnd();
                }
            });
            mHtml5WindowManager.addView(mCertainCloseFloatWnd,wmHtml5WndParams);
        }
        return isdeleteLog;
    }

    /**
     * 清理确认取消toast
     */
    public static void closeCertainCloseFloatWnd(){
        // Needs a dialog in the slot and a window manager from an earlier create. Nulling the slot
        // lets any creator inflate again, and clearing mUpdateWindowOpen allows the update dialog
        // to be shown again.
        mHtml5WindowManager.removeView(mCertainCloseFloatWnd);
        mCertainCloseFloatWnd.setVisibility(View.GONE);
        mCertainCloseFloatWnd = null;
        wmHtml5WndParams = null;
        mUpdateWindowOpen = false;
    }
}
