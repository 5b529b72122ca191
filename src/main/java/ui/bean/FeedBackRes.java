/*
 * A plain holder for a server reply's code and its description.
 */
package ui.bean;

/**
 * 服务器返回结果：返回码及描述
 */
public class FeedBackRes {
    public String code;
    public String des;
}
