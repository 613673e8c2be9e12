/*
 * Shows the app's bottom sheets through XPopup over a bare AppCompatActivity and taps their item
 * views. A shared list records which listener methods ran, and in what order. Each test then
 * checks that list together with the sheet's show or dismiss state.
 */
package com.telririx.ppt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnAgreeListener;
import com.telririx.ppt.listener.OnDocMoreListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bottom action sheets shown through XPopup over an activity hand the user's choice to their
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupViewsTest {

    private AppCompatActivity activity;
    /**
     * Each listener appends one word per call. JUnit builds a new test instance for every test, so
     * each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup() runs onCreate, so that the sheets inflate with the
        // app's style attributes.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @Test
    public void docMoreViewShowsTheNameAndHandsTheChoiceOn() {
        DocMoreView docMoreView = new DocMoreView(activity);
        docMoreView.setOnDocMoreListener(new OnDocMoreListener() {
            public void onDocMove() { calls.add("move"); }
            public void onDocShare() { calls.add("share"); }
            public void onDocRename() { calls.add("rename"); }
            public void onDocHistory() { calls.add("history"); }
            public void onDocDelete() { calls.add("delete"); }
            public void onDocRecovery() { calls.add("recovery"); }
        });
        // as DocFragment does: the name is set before the sheet has its views
        docMoreView.setDocName("季度报表");
        new XPopup.Builder(activity).asCustom(docMoreView).show();
        // Lets XPopup finish attaching and laying out the sheet before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // XPopup attaches the custom sheet directly to the activity window's decor view.
        assertSame(activity.getWindow().getDecorView(), docMoreView.getParent());
        assertEquals("季度报表", ((TextView) docMoreView.findViewById(R.id.tvDocName)).getText().toString());
        docMoreView.findViewById(R.id.tvRename).performClick();
        assertEquals(Arrays.asList("rename"), calls);
        // A choice both reaches the listener and closes the sheet.
        assertTrue(docMoreView.isDismiss());

        // The same sheet instance can be shown again. Cancel closes it without calling the
        // listener, so the list still holds only "rename".
        new XPopup.Builder(activity).asCustom(docMoreView).show();
        docMoreView.findViewById(R.id.tvCancel).performClick();
        assertEquals(Arrays.asList("rename"), calls);
        assertTrue(docMoreView.isDismiss());
    }

    @Test
    public void agreementViewClosesOnlyWhenAccepted() {
        AgreementView agreementView = new AgreementView(activity);
        agreementView.setOnAgreeListener(new OnAgreeListener() {
            public void onAgreeYes() { calls.add("yes"); }
            public void onAgreeNo() { calls.add("no"); }
            public void onSeeAgreement() { calls.add("agreement"); }
            public void onSeePolicies() { calls.add("policies"); }
        });
        // Back presses and outside touches are turned off, so only an explicit answer can close
        // this sheet.
        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(agreementView).show();

        agreementView.findViewById(R.id.tvAgreeNo).performClick();
        agreementView.findViewById(R.id.tvPolicies).performClick();
        // The click lands on the popup's root view rather than on the content, and it reaches no
        // listener.
        agreementView.performClick(); // a tap outside the sheet
        assertTrue(agreementView.isShow());
        agreementView.findViewById(R.id.tvAgreeYes).performClick();
        // Refusing and opening the policies are reported but leave the sheet open, and only "yes"
        // closes it.
        assertEquals(Arrays.asList("no", "policies", "yes"), calls);
        assertTrue(agreementView.isDismiss());
    }
}
