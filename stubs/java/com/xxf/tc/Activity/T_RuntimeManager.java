package com.xxf.tc.Activity;

import android.os.Environment;

import api.tcapi;

import java.io.File;

/**
 * Stand-in for the script engine's runtime manager, which can't be had here.
 * It keeps the running script's folder in {@link #localcache}, ending in the separator, and
 * creates it.
 */
public class T_RuntimeManager {
    public static String localcache;

    /** The debug project: ais_script/&lt;this app's package&gt;/ in external storage. */
    public static void commoninitial() {
        setLocalcache(new File(Environment.getExternalStorageDirectory(), "ais_script" + File.separator + tcapi.getMyPackName()));
    }

    /** A downloaded script: AisDownloaded/&lt;scriptName&gt;/ in external storage. */
    public static void commoninitial(String scriptName, String scriptFileName) {
        setLocalcache(new File(Environment.getExternalStorageDirectory(), "AisDownloaded" + File.separator + scriptName));
    }

    private static void setLocalcache(File dir) {
        dir.mkdirs();
        localcache = dir.getAbsolutePath() + File.separator;
    }
}
