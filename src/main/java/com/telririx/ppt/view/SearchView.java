/*
 * A search bar made of a back button and a clearing edit text that forwards typing, search
 * requests and back taps to an OnSearchListener. The constructor inflates the layout, finds both
 * children, wires the listeners and only then adds the inflated tree to itself. Every text change
 * goes to onInput. onSearch fires only from the keyboard's search action or an Enter key, and only
 * for non-empty text; empty text shows a toast instead.
 */
package com.telririx.ppt.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnSearchListener;

public class SearchView extends RelativeLayout implements View.OnClickListener {


    private View view;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Found in initView; clearSearch, setRequestFocus and both input listeners go through this
     * field.
     */
    private ClearEditText etSearch;
    private ImageButton ibtnBack;

    /**
     * 清空输入框
     */
    public void clearSearch() {
        if (etSearch != null) {
            // Setting empty text also runs the text watcher, so the listener receives onInput with
            // an empty string.
            etSearch.setText("");
        }
    }

    /**
     * May stay null; each callback site checks it before calling.
     */
    private OnSearchListener onSearchListener;

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * 构造函数
     *
     * @param context  context
     */
    public SearchView(Context context) {
        // Delegates with null attributes so both constructors share the same setup.
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null parent, so the root's layout_ attributes are lost and MATCH_PARENT
        // params are applied next.
        view = LayoutInflater.from(context).inflate(R.layout.header_search, null);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // initView must run first because setListener dereferences etSearch and ibtnBack; addView
        // comes last, once everything is wired.
        initView();
        setDatas();
        setListener();
        addView(view);
    }

    private void setListener() {
        // Asks the keyboard to show a search key in place of its usual action key.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Plain text without the multi-line flag keeps the field on one line, so Enter reaches the
        // action listener rather than inserting a newline.
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including programmatic ones such as clearSearch, and passes
                // the whole current text rather than only the change.
                if (onSearchListener != null) {
                    onSearchListener.onInput(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 检测是否是"查询键"(某些输入法查询键不是IME_ACTION_SEARCH,所以我们两个都监听)
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // For example, typing "ppt" and pressing search calls onSearch("ppt"), while
                    // pressing it on an empty box only shows the toast.
                    if (!StringUtils.isEmpty(etSearch.getText().toString())) {
                        if (onSearchListener != null) {
                            onSearchListener.onSearch(etSearch.getText().toString());
                        }
                    } else {
                        ToastUtils.show(getContext(), "搜索关键字不能为空！");
                    }
                    // false is returned on both paths, so the action is never marked as consumed
                    // and the editor's default handling still runs.
                    return false;
                }
                return false;
            }
        });
        ibtnBack.setOnClickListener(this);
    }


    /**
     * Empty; the constructor still calls it between initView and setListener.
     */
    private void setDatas() {

    }

    /**
     * Has no effect if etSearch was not found in the layout.
     */
    public void setRequestFocus() {
        if(etSearch != null){
            etSearch.requestFocus();
        }
    }

    private void initView() {
        // The cast expects the layout to declare etSearch as a ClearEditText.
        etSearch = (ClearEditText) view.findViewById(R.id.etSearch);
        ibtnBack = (ImageButton) view.findViewById(R.id.ibtnBack);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.ibtnBack:
                if (onSearchListener != null) {
                    onSearchListener.onBack();
                }
                break;
        }
    }
}
