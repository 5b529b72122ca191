package com.xxf.tc.Activity;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the script engine's native library (T_Lib_JNI), which can't be had here.
 * It runs no script: it keeps each call, in order, in {@link #calls}, so that a caller can read
 * what the app asked of the engine. dofun answers {@link #answer} ("ok") as UTF-8 bytes and the
 * int calls answer 0.
 */
public class tlib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String answer = "ok";

    public static void stop() {
        calls.add("stop");
    }

    public static void exit() {
        calls.add("exit");
    }

    public static byte[] dofun(String name) {
        calls.add("dofun " + name);
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    public static void InitDeviceInfo(Context context) {
        calls.add("InitDeviceInfo");
    }

    public static void setIME(String ime) {
        calls.add("setIME " + ime);
    }

    public static int unExtractTapProj(String libPath, String tapFile, String localPath) {
        calls.add("unExtractTapProj " + tapFile);
        return 0;
    }

    public static int serializeTs(String tisPath, String localPath, int mode) {
        calls.add("serializeTs " + tisPath);
        return 0;
    }
}
