package com.telririx.doclib.activity;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;

/**
 * Stores the screen size and the files directory in static fields for app-wide use, and creates
 * the default folder and root file at startup.
 */
public class BaseApplication extends Application {
    public static int height;
    public static int width;
    public static String AppPath;
    private static final int MAXTRIES = 3;
    private int folderTries, rootFileTries;

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // FileDownloader must be set up in Application.onCreate, before any download is started.
        FileDownloader.setupOnApplicationOnCreate(this);
        width = manager.getDefaultDisplay().getWidth();
        height = manager.getDefaultDisplay().getHeight();
        AppPath = getFilesDir().getPath();
        createDefalutFolder();
        createDefalutRootFile();
        initFormats();
    }

    private void initFormats() {
        Config.formats.add(".xlsx");
    }

    /**
     * The call retries through recursion until the DAO reports success, at most MAXTRIES times in
     * all; a DAO that keeps failing (full or unwritable storage) no longer holds up the start.
     * createDefalutRootFile works the same way.
     */
    private void createDefalutFolder() {
        if (!DaoManager.getInstance(this).createDefalutFolder() && ++folderTries < MAXTRIES) {
            createDefalutFolder();
        }
    }

    private void createDefalutRootFile() {
        if (!DaoManager.getInstance(this).createDefalutRootFile(this) && ++rootFileTries < MAXTRIES) {
            createDefalutRootFile();
        }
    }

    /**
     * 此函数在APP运行情况下，不会运行，运行时由JVM管理回收资源；
     * 因此，也不可用于保存程序数据；
     * 在模拟环境中运行，此函数正常工作。
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
