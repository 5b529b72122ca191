/*
 * Reports app usage to the server and keeps a day-of-year value taken from a remote clock.
 * initLaunchDayOfYear reads the Date header of a URL from resources on a new thread and stores its
 * day of year. sentTheUseNumStaticAfter24 starts a Timer that calls sentTheUseNumStatis at once
 * and then every five minutes; that method sends the package name, version name, device number and
 * MAC address to the APK_AMOUNT_SERVLET endpoint through SimpleRetrofitLogin, and stopTimer
 * cancels the Timer. Replies go to OnHttpStatisResult, which Base64-decodes and parses them.
 */
package ui.util;

import android.content.Context;
import android.util.Log;

import api.ContextUtil;
import api.tcapi;

import com.ais.script.app.R;
import com.google.gson.Gson;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.bean.FeedBackRes;

public class UserNumStatisUtils {

    /**
     * Values compared with FeedBackRes.code in the reply handler.
     */
    private static final String PARAM_ERR = "001";
    private static final String APK_NOT_EXIST = "002";
    private static final String SUCCESS_APK = "000";
    private static final String SYSTEM_ERR = "010";
    /**
     * 300000 ms is 300 seconds, or five minutes, between reports.
     */
    private static final long UPDATE_CUR_DAY_OF_YEAR_INTERVAL = 300000L;

    private static int mCurDayofYear;
    private static Timer mCalcUserNumTimer;
    private static TimerTask mCalcUserNumTimeTask;
    /**
     * Stays 0 until the thread started by initLaunchDayOfYear stores a value, and stays 0 if that
     * request fails.
     */
    private static int mLaunchDayofYear;

    /**
     * init the launch day from the web
     */
    public static void initLaunchDayOfYear() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /**Create a URL for the desired page*/
                    URL url = new URL(ContextUtil.getInstance().getString(R.string.main_baidu_url));
                    /**Read the date returned by the server*/
                    URLConnection uc = url.openConnection();
                    uc.connect();
                    // getDate returns 0 when the Date header is missing, giving 1 January 1970,
                    // which is day 1 in UTC or day 365 in a time zone behind UTC.
                    long ld = uc.getDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    mLaunchDayofYear = calendar.get(Calendar.DAY_OF_YEAR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * send the apk use num periodically
     */
    public static void sentTheUseNumStaticAfter24() {
        // Each call creates a new Timer and task and replaces the stored references, so stopTimer
        // reaches only the latest pair.
        mCalcUserNumTimer = new Timer();
        mCalcUserNumTimeTask = new TimerTask() {
            @Override
            public void run() {
                sentTheUseNumStatis(ContextUtil.getInstance());
            }
        };

        //立即开始，每五分钟执行一次
        mCalcUserNumTimer.schedule(mCalcUserNumTimeTask, 0, UPDATE_CUR_DAY_OF_YEAR_INTERVAL);

    }

    /**
     * Must follow sentTheUseNumStaticAfter24; otherwise the fields are null and cancel throws.
     */
    public static void stopTimer() {
        mCalcUserNumTimer.cancel();
        mCalcUserNumTimer = null;
        mCalcUserNumTimeTask.cancel();
        mCalcUserNumTimeTask = null;
    }

    public static void sentTheUseNumStatis(Context context) {
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
        OnHttpStatisResult onHttpStatisResult = new OnHttpStatisResult();
        //提供包名
        String packageName = tcapi.getMyPackName();
        //提供版本号
        String version = AisVersionUtil.getVerName(context);
        //用户随设备唯一标识符
        String deviceNo = DeviceUtil.getIMEICode(context);
        //mac地址
        String macLoc = DeviceUtil.getMacDir(context);

        simpleRetrofitLogin.sendAppUseAmountServlet(onHttpStatisResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, StringNamesUtil.APK_AMOUNT_SERVLET,
                packageName, version, deviceNo, macLoc);
    }

    /**
     * 使用量统计接口的返回结果
     */
    private static class OnHttpStatisResult implements OnHttpResultListener {
        @Override
        public void onHttpResult(Object result) {
            // decode
            String decodedStr = Base64Util.base64DecodeString((String) result, "utf-8");
            // A null or empty decoded string is ignored without parsing.
            if (decodedStr != null && !decodedStr.equals("")) {
                Gson gson = new Gson();
                //把base64解码后的字段解析成FeedBackRes类
                FeedBackRes feedBackRes = gson.fromJson(decodedStr, FeedBackRes.class);
                if (feedBackRes != null) {
                    // Only the success code logs anything; every other listed code, and any
                    // unknown code, is dropped silently.
                    switch (feedBackRes.code) {
                        case SUCCESS_APK:
                            Log.d(StringNamesUtil.TAG, "feedBackRes.des: " + feedBackRes.des);
                            break;
                        case PARAM_ERR:
                            break;
                        case APK_NOT_EXIST:
                            break;
                        case SYSTEM_ERR:
                            break;
                    }
                }
            }
        }
    }
}
