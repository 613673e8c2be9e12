/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, that store a generated PNG
 * in a document through the rule's dao as Base64 DocData and then open PicturePreviewActivity on
 * it. The activity is opened either by docId, which shows the current picture, or by a history
 * version's hId and title. The restore test registers on the default EventBus, confirms the
 * restore popup and then checks the event, the exported file, the stored Base64, the history count
 * and a server record. The last test shows that a version is not restored without a login, nor
 * after the second login it makes.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A picture document and its history versions shown, and a version restored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePreviewActivityTest {

    /**
     * Because JUnit builds a new test instance for each test method, each test gets its own rule,
     * which supplies the app, dao, login and server.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * A copy-on-write list lets the test thread read events safely whichever thread posted them.
     */
    private final List<DocEventMsg> events = new CopyOnWriteArrayList<>();

    /**
     * This only receives events after the test has called register; tests that never register
     * collect nothing.
     */
    @Subscribe
    public void onEvent(DocEventMsg msg) {
        events.add(msg);
    }

    /**
     * Builds a solid image 30 pixels tall and compresses it to lossless PNG, so decoding gives
     * back the same pixels: png(40, RED) decodes to a bitmap 40 wide with RED at (5,5).
     */
    private static byte[] png(int width, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Saves a picture into the document as the handwriting editor's 8001 does. */
    private void save(long docId, byte[] png) {
        // NO_WRAP keeps the Base64 on one line, so the exact string comparison in the wait below
        // can match.
        String base64 = Base64.encodeToString(png, Base64.NO_WRAP);
        DocData data = new DocData();
        data.setBase64(base64);
        rule.dao.updateDoc(docId, data, true);
        // Polls until the document's stored file reads back as this Base64, so the save is
        // complete before the caller goes on.
        AppRule.waitFor(() -> base64.equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
    }

    /**
     * Searches depth-first for a TextView whose text equals the given text exactly; contentEquals
     * also compares styled CharSequence text, and any other leaf view returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void showsThePictureOfTheDocument() {
        long docId = rule.dao.createDoc("风景", DaoManager.DEFALUTFOLDER, 9);
        save(docId, png(40, Color.RED));
        // setup() runs the activity through create, start and resume, so the picture is already
        // loaded when get() returns.
        PicturePreviewActivity activity = Robolectric.buildActivity(PicturePreviewActivity.class,
                new Intent(rule.app, PicturePreviewActivity.class).putExtra("docId", docId)).setup().get();
        // A width of 40 and red at (5,5) show that the saved PNG was shown unscaled; the cast
        // requires the ImageView to hold a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivPic)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    /**
     * The cast puts the hId extra as a long.
     */
    private PicturePreviewActivity openVersion(HistoryDocs version) {
        return Robolectric.buildActivity(PicturePreviewActivity.class, new Intent(rule.app, PicturePreviewActivity.class)
                .putExtra("hId", (long) version.getID()).putExtra("title", version.getTitle())).setup().get();
    }

    @Test
    public void restoringAVersionWritesItBackAndKeepsTheCurrentOne() throws Exception {
        rule.login("QQ_SEED_VIP", "会员用户");
        EventBus.getDefault().register(this);
        long docId = rule.dao.createDoc("风景", DaoManager.DEFALUTFOLDER, 9);
        byte[] old = png(40, Color.RED);
        save(docId, old);
        // The snapshot holds the red picture 40 wide, and get(0) takes that only version; the next
        // save makes a blue picture 50 wide current, so the version and the document differ.
        rule.dao.saveHistoryDoc(rule.dao.getDoc(docId));
        HistoryDocs version = rule.dao.getHistoryDocLists(docId).get(0);
        save(docId, png(50, Color.BLUE));

        PicturePreviewActivity activity = openVersion(version);
        // Width 40 rather than 50 shows that the preview draws the version, not the current
        // picture.
        assertEquals(40, ((ImageView) activity.findViewById(R.id.ivPic)).getDrawable().getIntrinsicWidth());
        shadowOf(activity).clickMenuItem(R.id.action_recy);
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        // Runs the main-looper tasks queued by the confirm click, including any delayed by up to
        // 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(activity.isFinishing());
        assertEquals(8005, events.get(0).getType());
        // The version's PNG must land byte for byte under docPath/user_<userId>/ with the document
        // title as the file name.
        assertArrayEquals(old, Files.readAllBytes(Paths.get(DaoManager.docPath, "user_" + DaoManager.userId, "风景.png")));
        String restored = Base64.encodeToString(old, Base64.NO_WRAP);
        AppRule.waitFor(() -> restored.equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
        // The two versions are the original snapshot and the blue picture that the restore
        // replaced.
        assertEquals(2, rule.dao.getHistoryDocLists(docId).size()); // the replaced version is kept
        // Waits until the server has recorded a request whose type is pic_history.
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pic_history".equals(r.get("type"))));
    }

    @Test
    public void restoringNeedsALoginAndVip() throws Exception {
        // No login is made here, so the first restore attempt must show the first reminder.
        long docId = rule.dao.createDoc("风景", DaoManager.DEFALUTFOLDER, 9);
        save(docId, png(40, Color.RED));
        rule.dao.saveHistoryDoc(rule.dao.getDoc(docId));
        HistoryDocs version = rule.dao.getHistoryDocLists(docId).get(0);

        PicturePreviewActivity activity = openVersion(version);
        shadowOf(activity).clickMenuItem(R.id.action_recy);
        assertTrue(shows(AppRule.popup(activity), "登录提醒"));

        // After this login the first popup is dismissed and the menu clicked again, which must
        // show a different reminder.
        rule.login("QQ_SEED_OLD", "老用户");
        AppRule.popup(activity).dismiss();
        shadowOf(activity).clickMenuItem(R.id.action_recy);
        assertTrue(shows(AppRule.popup(activity), "会员提醒"));
        // A refused restore leaves the activity open and the history at its single version.
        assertFalse(activity.isFinishing());
        assertEquals(1, rule.dao.getHistoryDocLists(docId).size());
    }
}
