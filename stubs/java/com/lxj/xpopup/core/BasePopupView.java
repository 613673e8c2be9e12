// Replacement for XPopup (com.lxj.xpopup, not served): a popup is this full-window view, added
// over the activity's window (its decor view) on show() and removed on dismiss().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();

    private boolean showing;
    private boolean created;
    private int keyboardHeight;

    // 弹窗显示时跟踪软键盘高度
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View root = getRootView();
                    Rect rect = new Rect();
                    root.getWindowVisibleDisplayFrame(rect);
                    int height = root.getHeight() - rect.bottom;
                    // a bottom inset smaller than a fifth of the window is a navigation bar
                    if (height < root.getHeight() / 5) {
                        height = 0;
                    }
                    if (height != keyboardHeight) {
                        keyboardHeight = height;
                        if (popupInfo.xPopupCallback != null) {
                            popupInfo.xPopupCallback.onKeyBoardStateChanged(BasePopupView.this, height);
                        }
                    }
                }
            };

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#80000000"));
        setFocusableInTouchMode(true);
        // 点击内容以外的遮罩
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /** the layout inflated into the popup's content; 0 for none */
    protected int getImplLayoutId() {
        return 0;
    }

    /** the content's largest height in pixels; 0 for no limit */
    protected int getMaxHeight() {
        return 0;
    }

    /** builds the content (BottomPopupView, CenterPopupView inflate getImplLayoutId() here) */
    protected void initPopupContent() {
    }

    /** runs once after initPopupContent, when the content views exist */
    protected void onCreate() {
    }

    /** A content holder placed by gravity; it keeps its taps and honours getMaxHeight(). */
    FrameLayout addContentContainer(int gravity, int width) {
        FrameLayout container = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int max = BasePopupView.this.getMaxHeight();
                if (max > 0) {
                    int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? max : Math.min(max, MeasureSpec.getSize(heightMeasureSpec));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        container.setClickable(true);
        addView(container, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, true);
        }
        return container;
    }

    /**
     * The popup appears at once here and onShow is called before show() returns. XPopup plays an
     * opening animation first and calls onShow only when that animation ends.
     */
    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return this;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        if (!popupInfo.hasStatusBarShadow) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            params.topMargin = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        decor.addView(this, params);
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated(this);
            }
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow(this);
        }
        showing = true;
        keyboardHeight = 0;
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        EditText input = popupInfo.autoOpenSoftInput ? findEditText(this) : null;
        if (input != null) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } else {
            requestFocus();
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        return this;
    }

    /**
     * The popup is removed at once here and onDismiss is called before dismiss() returns. XPopup
     * first plays a closing animation and calls onDismiss only when that animation ends.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeDismiss(this);
        }
        showing = false;
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            created = false;
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    // 返回键：弹窗显示时由弹窗处理，不交给Activity
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                boolean handled = popupInfo.xPopupCallback != null
                        && popupInfo.xPopupCallback.onBackPressed(this);
                if (!handled && popupInfo.dismissOnBackPressed) {
                    dismiss();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
