/*
 * Sends one click log to the logs servlet, using the configured base URL and this app's package
 * name. The reply is only written to the debug log, so callers get no result.
 */
package ui.util;

import android.util.Log;

import api.tcapi;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

/**
 * 发送用户点击日志到服务端
 */
public class SendUserClickLogsUtil {

    /**
     * 发送一次点击
     *
     * @param scriptId 脚本id
     * @param mark     点击标识
     * @param markInfo 点击描述
     */
    public static void sendUserClickLogs(String scriptId, String mark, String markInfo) {
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
        simpleRetrofitLogin.sendUserClickLogsServlet(new OnHttpResultListener() {
            @Override
            public void onHttpResult(Object result) {
                // On failure the result is null and is logged as "null".
                Log.d(StringNamesUtil.TAG, "sendUserClickLogs result: " + result);
            }
        }, StringNamesUtil.REGIST_SERVER_URL_FRONT, StringNamesUtil.LOGS_SERVLET_END, tcapi.getMyPackName(), scriptId, mark, markInfo);
    }
}
