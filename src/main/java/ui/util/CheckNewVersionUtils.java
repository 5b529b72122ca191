/*
 * Shows an update prompt, downloads a new APK over HTTP on a background thread into a folder on
 * external storage, reports progress to a caller-supplied Handler, and then opens the package
 * installer. The internal handler takes SHOW_UPDATE_DIALOG or SHOW_ERROR messages on the thread it
 * belongs to, and either opens the confirmation dialog or shows a toast. Accepting the dialog
 * calls downloadApk, whose Runnable sends MAX_PROGRESSBAR with the content length, then
 * UPDATE_PROGRESSBAR with the running byte total after each chunk, then FINISH_PROGRESSBAR at the
 * end. The static mIsStillDownload flag is set once the response succeeds and is checked for each
 * chunk, so clearing it from other code stops writing and skips installation.
 */
package ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckNewVersionUtils {
    private static final String TAG = StringNamesUtil.TAG;
    /**
     * Passed to startActivityForResult for the installer, so its result reaches mActivity's
     * onActivityResult under this code.
     */
    private final int REQUEST_INSTALL_CODE = 1;
    private String mUrl;
    private Activity mActivity;
    private Thread mDownloadThread;
    private Handler mDownloadProgressHandler;
    /**
     * 表示是否正在下载中
     */
    public static volatile boolean mIsStillDownload = false;
    /**
     * Both values are read once, when the object is constructed; getSerialNumber can return null,
     * and only VersionDatas uses them.
     */
    private String deviceName = Build.MODEL;
    private String serialNumber = getSerialNumber();

    /**
     * The last path segment of url becomes the saved file name, and downloadProgressHandler
     * receives every progress message.
     */
    public CheckNewVersionUtils(Activity context, String url, Handler downloadProgressHandler) {
        this.mActivity = context;
        this.mUrl = url;
        this.mDownloadProgressHandler = downloadProgressHandler;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so this
     * object must be built on a thread that has one, such as the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case SHOW_ERROR:
                    // String concatenation turns a null obj into the text "null" instead of
                    // throwing.
                    ToastUtil.showToast(mActivity, msg.obj + "");
                    //发生错误，跳转到登录
                    load2Login();
                    break;
            }
        }

    };

    private void load2MainActivity() {
    }

    private void load2Login() {
    }

    /**
     * Values of msg.what that the internal handler switches on.
     */
    public static final int SHOW_UPDATE_DIALOG = 0;
    public static final int SHOW_ERROR = 1;

    /**
     * 显示版本更新对话框
     */
    private void showUpdateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        // With cancel disabled, the back key cannot dismiss the dialog, so one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.setTitle("版本更新提示");
        dialog.setMessage("檢查到有最新版本,是否更新?");
        dialog.setNegativeButton("暫不更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //不更新、进行下一步
                load2Login();
            }
        });
        dialog.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk();
            }
        });
        dialog.show();
    }

    /**
     * 下载文件
     */
    public void downloadApk() {
        // Each call starts a new thread; the field keeps only the most recent one.
        mDownloadThread = new Thread(new DownloadApk());
        mDownloadThread.start();
    }

    private class DownloadApk implements Runnable {

        FileOutputStream fos;
        InputStream is;

        public DownloadApk() {
        }

        @Override
        public void run() {
            // Stays 0 unless the response succeeds, so the final FINISH_PROGRESSBAR message
            // carries 0 after a failed request.
            long contentLength = 0;
            //开始下载apk,接受服务器的相应,获取输入流
            OkHttpClient client = new OkHttpClient();
            String url = mUrl;
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            // Try-with-resources closes the Response on every path; a non-successful status writes
            // nothing, sends no error and goes straight to finally.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    Log.d(StringNamesUtil.TAG, "开始下载apk");
                    mIsStillDownload = true;
                    AlertFloatWindow.mIsLoadNewApp = true;
                    //获取文件长度
                    contentLength = response.body().contentLength();
                    mDownloadProgressHandler.obtainMessage(AlertFloatWindow.MAX_PROGRESSBAR, new Long(contentLength)).sendToTarget();

                    // The target is the folder named by DOWNLOAD_APP_SAVE_LOC_NAME directly under
                    // the external storage root.
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + StringNamesUtil.DOWNLOAD_APP_SAVE_LOC_NAME;
                    File outDownFile = new File(filePath);
                    if (!outDownFile.exists()) {
                        outDownFile.mkdirs();
                    }

                    //获取网络文件名称
                    String[] fileDirStrs = url.split("/");
                    String netPackName = fileDirStrs[fileDirStrs.length - 1];
                    File apkFile = new File(filePath, netPackName);
                    //写入到文件中(输出流)
                    fos = new FileOutputStream(apkFile);

                    is = response.body().byteStream();
                    // A 10240-byte buffer, so each progress step is at most 10240 bytes.
                    byte[] bys = new byte[1024 * 10];
                    int len = -1;
                    int progress = 0;
                    // The read runs before the flag test, so when the flag is cleared one more
                    // chunk is read and then dropped.
                    while ((len = is.read(bys)) != -1 && mIsStillDownload) {
                        if (mIsStillDownload) {
                            //是否下载中
                            try {
                                Thread.sleep(1);
                                //读取到多少写入多少
                                fos.write(bys, 0, len);
                                fos.flush();
                                // Cumulative count: a 25000-byte file reports 10240, 20480 and
                                // then 25000, assuming full reads.
                                progress += len;
                                //通知文件下载进度
                                mDownloadProgressHandler.obtainMessage(AlertFloatWindow.UPDATE_PROGRESSBAR, new Integer(progress)).sendToTarget();
                            } catch (InterruptedException e) {
                                Message msg = Message.obtain();
                                msg.what = SHOW_ERROR;
                                // 10002 线程异常中断错误
                                msg.obj = "ERROR:10002";
                                handler.sendMessage(msg);
                                //发生错误，跳转到登录页面
                                load2Login();
                            }
                        } else {
                            mDownloadThread = null;
                        }
                    }

                    //判断是否下载完成
                    if (mIsStillDownload) {
                        //下载结束,通知安装
                        installApk(apkFile);
                        AlertFloatWindow.mIsLoadNewApp = false;
                    }
                }
            } catch (IOException e) {
                // Covers network failures as well as failures to create or write the local file.
                Message msg = Message.obtain();
                msg.what = SHOW_ERROR;
                // 10003 IO异常
                msg.obj = "ERROR:" + 10003;
                handler.sendMessage(msg);
                AlertFloatWindow.mIsLoadNewApp = false;
                //出现错误，跳转到登录页面
                load2Login();
            } finally {
                // The streams are fields, so they are closed here and reset to null whether the
                // loop finished, stopped or failed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
            // Sent after success and after an IOException alike, so the receiver can always close
            // its progress display.
            mDownloadProgressHandler.obtainMessage(AlertFloatWindow.FINISH_PROGRESSBAR, new Long(contentLength)).sendToTarget();
        }
    }

    /**
     * 弹出安装提示框
     *
     * @param file 文件
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mActivity.startActivityForResult(intent, REQUEST_INSTALL_CODE);
    }

    /**
     * Captures the device model, the serial number and a fixed command string whenever an instance
     * is created.
     */
    private class VersionDatas {
        String DEVICE_NAME = deviceName;
        String DEVICE_SN = serialNumber;
        String COMMAND = "GET_APP_VERSION";
    }

    /**
     * 用于接口通知执行下载的任务进度
     */
    public interface OnNotifyProgressChanged {
        public void changeProgress(int id, int max, boolean cancel);
        public void initNotification();
    }

    /**
     * <p>Get serial number.</p>
     *
     * @return serial number
     */
    private String getSerialNumber() {
        String serialNumber = null;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // failure is printed and leaves the result null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

}
