/*
 * Application subclass that stores its own instance in a static field when created and hands out
 * the shared folder where edited videos are saved.
 */
package com.calrotro.yins.lpin;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class App extends Application {
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line runs, so static callers must not use it before
        // the application is created.
        context = this;
    }

    /**
     * 视频保存目录，在共享存储的 Movies 下，不存在时创建
     */
    public String getVideoDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "lpin");
        // mkdirs does nothing when the folder already exists, so every call returns the same
        // Movies/lpin path.
        dir.mkdirs();
        return dir.getPath();
    }
}
