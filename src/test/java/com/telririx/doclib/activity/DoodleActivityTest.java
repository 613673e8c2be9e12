/*
 * Drives DoodleActivity under Robolectric with native graphics, so strokes sent as touch events
 * really render into the PNG that is read back. The test registers itself on EventBus and records
 * every DocEventMsg in events. event(type) returns the earliest match, so tests clear the list
 * between phases. No home screen runs, so keep applies an 8001 to the store by hand before the
 * later results are checked. Each test works through the rule's logged-in user and DAO, and png
 * finds the saved picture from the document's title.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.ppt.activity.NewDoobleActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Handwriting notes: made, drawn, named and saved; given up; reopened; and the image mode that
 * the rich-text editor's "draw" uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleActivityTest {

    /**
     * AppRule.withServer supplies the app, the DAO and a server whose request records the first
     * test polls.
     */
    @Rule
    public AppRule rule = AppRule.withServer();

    /**
     * Copy-on-write, so that the scan in event() is not disturbed when a message is delivered from
     * another posting thread.
     */
    private final List<DocEventMsg> events = new CopyOnWriteArrayList<>();
    private static final int PEN = Color.parseColor("#282828");

    /**
     * Registers this instance before each test, so every DocEventMsg posted during the test lands
     * in events.
     */
    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(DocEventMsg msg) {
        events.add(msg);
    }

    /**
     * Linear scan that returns the earliest message of the type, or null. After a save the list
     * holds 8001 and then 8002, and event(8001) picks the save.
     */
    private DocEventMsg event(int type) {
        for (DocEventMsg msg : events) {
            if (msg.getType() == type) return msg;
        }
        return null;
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs the layout, so the
     * canvas has a real size.
     */
    private static DoodleActivity open(Intent intent) {
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // layout pass: the canvas is ready
        return activity;
    }

    /** A drag across the canvas from (fx0,fy) to (fx1,fy) of its size; a tap when fx0 == fx1. */
    private static void stroke(Activity activity, float fx0, float fx1, float fy) {
        // The drawing view is the first child of rlContainer. Its size is read only after open()
        // has laid it out; with a size of 0, every point would fall on the origin.
        View canvas = ((ViewGroup) activity.findViewById(R.id.rlContainer)).getChildAt(0);
        float w = canvas.getWidth(), y = canvas.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fx0, y, 0));
        // Six moves split the span evenly. For fx0=0.2 and fx1=0.8 they land at 0.3, 0.4 … 0.8 of
        // the width, 10 ms apart, and the up event comes at t+80. When fx0 == fx1 every point is
        // the same, which makes a tap.
        for (int i = 1; i <= 6; i++) {
            float x = w * (fx0 + (fx1 - fx0) * i / 6);
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, w * fx1, y, 0));
    }

    /** What HomeActivity does with an editor's 8001. */
    private void keep(DocEventMsg msg) {
        // Writes the editor's data and save flag into the store. The status and file checks that
        // follow read what this wrote.
        rule.dao.updateDoc(msg.getDocId(), msg.getDocData(), msg.isSave());
    }

    /**
     * Advances the main looper's clock by 600 ms so delayed posts run. The closing 8002 and the
     * finishing state are checked only after this.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Builds the PNG location from the doc root path, the current user id and the title. It needs
     * the stored title, so it is called with a freshly read doc.
     */
    private static String png(Docs doc) {
        return DaoManager.docPath + "/user_" + DaoManager.userId + "/" + doc.getTitle() + ".png";
    }

    @Test
    public void newNoteIsDrawnNamedAndSavedAsPng() throws Exception {
        rule.login("qq_doodle", "手写用户");
        NewDoobleActivity starter = Robolectric.buildActivity(NewDoobleActivity.class,
                new Intent(rule.app, NewDoobleActivity.class)).setup().get();
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(DoodleActivity.class.getName(), next.getComponent().getClassName());
        long docId = next.getLongExtra("docId", 0);
        Docs doc = rule.dao.getDoc(docId);
        assertEquals(9, (int) doc.getType());
        assertEquals(DaoManager.DEFALUTFOLDER, (long) doc.getFolderId());
        assertEquals(8002, event(8002).getType());
        assertTrue(starter.isFinishing());
        // Waits for the server's "pic_create" record. Clearing events afterwards leaves only the
        // editor's messages for event(8001).
        AppRule.waitFor(() -> rule.server.records().stream().anyMatch(r -> "pic_create".equals(r.get("type"))));
        events.clear();

        DoodleActivity activity = open(next);
        stroke(activity, 0.2f, 0.8f, 0.5f);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // untitled: the name comes first
        InputConfirmPopupView name = (InputConfirmPopupView) AppRule.popup(activity);
        name.getEditText().setText("读书笔记");
        name.getConfirmTextView().performClick();

        // Confirming the name posts 8001 with isSave true and the typed title.
        DocEventMsg saved = event(8001);
        assertTrue(saved.isSave());
        assertEquals("读书笔记", saved.getDocData().getTitle());
        // Applies the save as HomeActivity would; the doc is read back from the store only after
        // this.
        keep(saved);
        later();
        // After the delay, the editor's last message is 8002 and the screen is closing.
        assertEquals(8002, events.get(events.size() - 1).getType());
        assertTrue(activity.isFinishing());

        doc = rule.dao.getDoc(docId);
        String path = png(doc);
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The stroke runs across half height from 0.2 to 0.8 of the width, so the centre pixel
        // must be pen-coloured. Pixel (2,2) is off the stroke and keeps the white background.
        assertEquals(PEN, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(Color.WHITE, picture.getPixel(2, 2));
        // The event carries the PNG file as base64. The waitFor then expects the doc's stored file
        // JSON to hold the same base64.
        assertEquals(ImgUtils.toBase64(path), saved.getDocData().getBase64());
        assertEquals(1, (int) doc.getStatus());
        AppRule.waitFor(() -> ImgUtils.toBase64(path).equals(rule.dao.readFileJson(rule.dao.getDoc(docId).getFile())));
    }

    @Test
    public void givingUpAtTheNameRecyclesTheNote() throws Exception {
        rule.login("qq_doodle", "手写用户");
        long docId = rule.dao.createDoc(null, DaoManager.DEFALUTFOLDER, 9);
        DoodleActivity activity = open(new Intent(rule.app, DoodleActivity.class).putExtra("docId", docId));
        stroke(activity, 0.2f, 0.8f, 0.5f);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((InputConfirmPopupView) AppRule.popup(activity)).getCancelTextView().performClick();

        assertEquals(DaoManager.RECYCLEFOLDER, (long) rule.dao.getDoc(docId).getFolderId());
        assertEquals(docId, event(8003).getDocId());
        assertNull(event(8001));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedNoteKeepsItsPictureAndSavesOnlyWhenTouched() throws Exception {
        rule.login("qq_doodle", "手写用户");
        long docId = rule.dao.createDoc("草稿", DaoManager.DEFALUTFOLDER, 9);
        Intent intent = new Intent(rule.app, DoodleActivity.class).putExtra("docId", docId);
        DoodleActivity first = open(intent);
        stroke(first, 0.2f, 0.8f, 0.5f);
        shadowOf(first).clickMenuItem(R.id.action_save);
        // The doc already has a title, so save posts 8001 directly with no name popup; keep stores
        // it.
        keep(event(8001));
        later();
        events.clear();

        // unchanged: Back closes without saving
        DoodleActivity second = open(intent);
        // With no touch, Back finishes the screen without posting any event.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
        assertTrue(events.isEmpty());

        // a touch marks it changed; the new save holds the old stroke and the new one
        DoodleActivity third = open(intent);
        // A tap at (0.5, 0.2) counts as a change, and the second stroke crosses 0.8 of the height.
        // The status drops to 0 before the save.
        stroke(third, 0.5f, 0.5f, 0.2f);
        stroke(third, 0.1f, 0.9f, 0.8f);
        AppRule.waitFor(() -> rule.dao.getDoc(docId).getStatus() == 0);
        shadowOf(third).clickMenuItem(R.id.action_save);
        assertTrue(event(8001).isSave());
        // The centre pixel still holds the first session's stroke, so the old picture was loaded;
        // the pixel at 4/5 height comes from the new stroke.
        Bitmap picture = BitmapFactory.decodeFile(png(rule.dao.getDoc(docId)));
        assertEquals(PEN, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(PEN, picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 4 / 5));
    }

    @Test
    public void imageModeAnswersThePathOfTheDrawing() {
        // sourceType 1 with no docId is the image mode. Saving an empty canvas only shows a toast
        // and the screen stays open.
        DoodleActivity activity = open(new Intent(rule.app, DoodleActivity.class).putExtra("sourceType", 1));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("手写内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the pen colour comes from the colour popup
        activity.findViewById(R.id.rlColor).performClick();
        // Picks grid position 1 from the latest popup window, so the stroke must come out in that
        // colour and not in PEN.
        GridView colors = shadowOf(rule.app).getLatestPopupWindow().getContentView().findViewById(R.id.gvColor);
        colors.performItemClick(null, 1, 1);
        stroke(activity, 0.2f, 0.8f, 0.5f);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Image mode answers RESULT_OK and an imgPath under Config.picCompressPath ending in .png.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("imgPath");
        assertTrue(path.startsWith(Config.picCompressPath) && path.endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(Color.parseColor("#e5340b"), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertTrue(activity.isFinishing());
        // Even after the delay no DocEventMsg is posted, because image mode never touches the
        // document store.
        later();
        assertTrue(events.isEmpty());
    }
}
