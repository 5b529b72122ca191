/*
 * One log list entry holding an icon, a date, a title and an app name; only the title can be read
 * back.
 */
package ui.bean;

/**
 * 日志列表的一项
 */
public class RecordItem {
    private String icon;
    private String date;
    private String title;
    private String appName;

    public RecordItem(String icon, String date, String title, String appName) {
        this.icon = icon;
        this.date = date;
        this.title = title;
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }
}
