/*
 * Holds the text, display time, position, alpha and font size for one message box. It has no
 * setters, and being Serializable lets the whole set travel as one value.
 */
package app.ais.dev;

import java.io.Serializable;

/**
 * 大段文字显示窗口的参数
 */
public class MsgBoxParams implements Serializable {
    private String content;
    /** 显示时长，毫秒 */
    private long time;
    private int posX;
    private int posY;
    private int alpha;
    private int fontSize;

    /**
     * Values are stored exactly as given, with no range check on alpha, position or font size.
     */
    public MsgBoxParams(String content, long time, int posX, int posY, int alpha, int fontSize) {
        this.content = content;
        this.time = time;
        this.posX = posX;
        this.posY = posY;
        this.alpha = alpha;
        this.fontSize = fontSize;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getFontSize() {
        return fontSize;
    }
}
