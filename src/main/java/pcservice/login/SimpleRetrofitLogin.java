/*
 * Sends form-encoded POST requests and hands the reply text to a listener on the main thread. Each
 * public method fills an insertion-ordered map of fields for one servlet and passes it to post.
 * post replaces null values, builds a fresh Retrofit client with a scalars converter and a
 * main-thread callback executor, and enqueues a single call. A 2xx reply gives its body, while a
 * non-2xx status or a transport failure gives null, so every listener must handle null.
 */
package pcservice.login;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import ui.util.StringNamesUtil;

/**
 * 与服务端交互的接口：以表单方式 POST 到 urlFront + servlet，
 * 在主线程把返回内容（String）交给 OnHttpResultListener，失败时交给 null
 */
public class SimpleRetrofitLogin {

    /**
     * 所有 servlet 共用的表单请求
     */
    private interface FormService {
        @FormUrlEncoded
        @POST
        Call<String> post(@Url String url, @FieldMap Map<String, String> fields);
    }

    /**
     * 检测 AisScript app 是否存在最新版本
     */
    public void getNetVersionCodeServlet(OnHttpResultListener listener, String urlFront, String servlet, String versionName) {
        // LinkedHashMap keeps insertion order, so fields are sent in the order they are put.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(StringNamesUtil.VERSION_CODE, versionName);
        post(listener, urlFront, servlet, fields);
    }

    /**
     * 检测脚本是否存在最新版本
     */
    public void sendNewScriptVersionServlet(OnHttpResultListener listener, String urlFront, String servlet,
                                            String packageName, String versionCode, String type) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(StringNamesUtil.SCRIPT_APP_PACK, packageName);
        fields.put(StringNamesUtil.VERSION_CODE, versionCode);
        fields.put(StringNamesUtil.SCRIPT_APP_TYPE, type);
        post(listener, urlFront, servlet, fields);
    }

    /**
     * 发送app使用量统计
     */
    public void sendAppUseAmountServlet(OnHttpResultListener listener, String urlFront, String servlet,
                                        String packageName, String version, String deviceNo, String mac) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(StringNamesUtil.SCRIPT_APP_PACK, packageName);
        fields.put(StringNamesUtil.SCRIPT_APP_VERSION_NAME, version);
        fields.put(StringNamesUtil.DEVICE_NO, deviceNo);
        fields.put(StringNamesUtil.MAC, mac);
        post(listener, urlFront, servlet, fields);
    }

    /**
     * 发送用户点击日志
     */
    public void sendUserClickLogsServlet(OnHttpResultListener listener, String urlFront, String servlet,
                                         String packageName, String scriptId, String mark, String markInfo) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(StringNamesUtil.SCRIPT_APP_PACK, packageName);
        fields.put(StringNamesUtil.FILE_ID, scriptId);
        fields.put(StringNamesUtil.MARK, mark);
        fields.put(StringNamesUtil.MARK_INFO, markInfo);
        post(listener, urlFront, servlet, fields);
    }

    /**
     * 发送表单请求，结果在主线程回调
     */
    private void post(final OnHttpResultListener listener, String urlFront, String servlet, Map<String, String> fields) {
        // FieldMap 不接受 null 值，以空字符串代替
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // setValue on the entry changes the map in place, and since no key is added or removed
            // during the loop, iteration stays valid.
            if (field.getValue() == null) {
                field.setValue("");
            }
        }
        // A new main-looper Handler is made for each request; the callback executor below posts
        // through it.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new Retrofit instance is built for each call, so nothing is shared between requests.
        // baseUrl throws IllegalArgumentException for an invalid URL or a path not ending in '/',
        // before any request is sent, and that exception reaches the caller, not the listener.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlFront)
                .addConverterFactory(ScalarsConverterFactory.create())
                // 非 Dalvik 上 Retrofit 会在 OkHttp 的线程回调，这里转到主线程
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Every Retrofit callback is funnelled through this handler, so onResponse
                        // and onFailure both run on the main thread.
                        mainHandler.post(command);
                    }
                })
                .build();
        // enqueue returns at once, and the request runs off the calling thread.
        retrofit.create(FormService.class).post(urlFront + servlet, fields).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful covers only status codes 200 to 299; any other status gives null
                // even when the server sent a body.
                listener.onHttpResult(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors, timeouts and conversion errors all arrive here as null, so the
                // listener cannot tell them apart from a non-2xx reply.
                listener.onHttpResult(null);
            }
        });
    }
}
