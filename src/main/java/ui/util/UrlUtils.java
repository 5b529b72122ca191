package ui.util;

/**
 * 网址校验
 */
public class UrlUtils {

    public static boolean isURL(String text) {
        return text != null && text.matches("https?://\\S+");
    }
}
