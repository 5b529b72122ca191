/*
 * Parses page JSON into a shared static JSONObject; invalid JSON throws JSONException and leaves
 * the previous value in place.
 */
package ui.webview;

import org.json.JSONObject;

/**
 * 解析html5页面返回的配置
 */
public class WebViewDataProvider {
    public static JSONObject mHtmlParamBean;

    public static void parseTheJsonToHtmlParamBean(String json) throws Exception {
        mHtmlParamBean = new JSONObject(json);
    }
}
