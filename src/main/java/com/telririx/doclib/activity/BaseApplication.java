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
     * The call retries through recursion until the DAO reports success. If the DAO keeps failing,
     * startup never finishes and the stack eventually overflows. createDefalutRootFile works the
     * same way.
     */
    private void createDefalutFolder() {
        if (!DaoManager.getInstance(this).createDefalutFolder()) {
            createDefalutFolder();
        }
    }

    private void createDefalutRootFile() {
        if (!DaoManager.getInstance(this).createDefalutRootFile(this)) {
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
