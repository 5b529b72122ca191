/*
 * Gives static access to the app's own Application object, which is set in onCreate.
 */
package api;

import android.app.Application;

/**
 * 应用的Application，提供全局的Context
 */
public class ContextUtil extends Application {
    private static ContextUtil instance;

    /**
     * Returns null until onCreate has run.
     */
    public static ContextUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
