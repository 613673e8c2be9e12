package com.telririx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -B -q test -Dtest=Launch [-Dlaunch.qualifiers=w360dp-h640dp-xhdpi]. Starts the
 * server replacement on a free loopback port and points the app at it (the redis base URL; the
 * main base URL comes from the app-info reply), grants the permissions a user would, launches the
 * manifest's launcher activity and writes a PNG of each screen it reaches under target/launch/:
 * the first start with the agreement dialog, then, once accepted, Home with each of its tabs.
 * Not matched by surefire's default includes, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Qualifiers are set before the application is fetched, so resources resolve at this size
        // and density. The property overrides the default.
        RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers", "w360dp-h640dp-xhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = AppServer.start();
        try {
            // Done before any activity starts, so the first request already goes to the local
            // server.
            server.pointApp(app);
            System.out.println("Server replacement: " + server.baseUrl());
            // FileDownloader's service (the app runs it in its own process) runs in this one
            FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            // Binding to this component hands back the binder of the service set up above, so the
            // app's bindService reaches it in this process.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                    service.onBind(new Intent(app, service.getClass())));
            // The service's message snapshots go to the gate in this process.
            MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
            // Granted up front so no permission prompt stands between the start and its screens.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

            // The launcher activity comes from the manifest, so the test follows whatever the
            // manifest declares.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity start = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // Runs the posted work so the agreement dialog is on screen before the shot.
            shadowOf(Looper.getMainLooper()).idle();
            shoot(start, "1-start-agreement");

            // the user accepts the agreement; the start asks for app info, then opens Home after 1 s
            start.getWindow().getDecorView().findViewById(R.id.tvAgreeYes).performClick();
            // App info arrives off the main thread. Moving the clock before the bean is set could
            // pass the 1 s delay before it was queued.
            AppRule.waitFor(() -> UserContants.appBean != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Robolectric does not start the next activity itself. Home is built from the intent
            // the start fired.
            Intent next = shadowOf(start).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            // Gives Home a second of posted work before the shot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shoot(home, "2-home-documents");
            home.findViewById(R.id.btnFolder).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shoot(home, "3-home-folders");
            home.findViewById(R.id.btnMy).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shoot(home, "4-home-my");
        } finally {
            // In finally, so a failing step still stops the server and frees its port.
            server.stop();
        }
    }

    /** Prints the visible view tree and writes target/launch/<name>.png of the window. */
    private static void shoot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launch/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        dump(decor, "");
        System.out.println("Screenshot: " + out);
    }

    private static void dump(View v, String indent) {
        // Views that are not visible, and everything under them, are left out of the dump.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
