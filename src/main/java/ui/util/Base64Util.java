/*
 * Decodes Base64 text into a string in the named charset.
 */
package ui.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64解码
 */
public class Base64Util {

    /**
     * 解码为文本，输入为空或无法解码时返回null
     */
    public static String base64DecodeString(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed Base64 (IllegalArgumentException) or an unknown charset name gives null
            // instead of throwing.
            return new String(Base64.decode(text, Base64.DEFAULT), charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
