package pcservice.login;

/**
 * 服务端请求结果的回调接口
 */
public interface OnHttpResultListener {

    /**
     * 请求完成后在主线程回调
     *
     * @param result 服务端返回的内容（String），请求失败时为 null
     */
    void onHttpResult(Object result);
}
