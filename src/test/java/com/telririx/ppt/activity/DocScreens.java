package com.telririx.ppt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.telririx.AppRule;

/** Taps on the document and folder screens: list rows, their ⋯ sheets, confirm and input popups. */
final class DocScreens {

    private DocScreens() {
    }

    /** The view with the given id in the row at position, after a layout pass. */
    static View row(RecyclerView list, int position, int id) {
        // Idling lets pending layout run. Without it findViewHolderForAdapterPosition can return
        // null for a row not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void tap(RecyclerView list, int position, int id) {
        row(list, position, id).performClick();
        // Idling after the click lets posted work, such as a popup or a list refresh, settle
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the newest popup (a ⋯ sheet). */
    static void choose(Activity activity, int id) {
        AppRule.popup(activity).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm(Activity activity) {
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the newest input popup and confirms it. */
    static void input(Activity activity, String text) {
        InputConfirmPopupView popup = (InputConfirmPopupView) AppRule.popup(activity);
        popup.getEditText().setText(text);
        popup.getConfirmTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view or one inside it shows the text (a popup's title). */
    static boolean shows(View view, String text) {
        // getText() returns a CharSequence, possibly spanned, so contentEquals is used rather than
        // equals.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            // This is a depth-first search, and it stops at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
