/*
 * Creates the shared main-looper Handler when the application starts. handler stays null until
 * onCreate has run, so nothing can post to it before then.
 */
package net.ixlalor.widget;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The widget providers and TimeReceiver post their redraws to handler, which runs on the main
 * looper.
 */
public class BaseApplication extends Application {
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }
}
