/*
 * Shows a full-width pop-up grid of five stroke icons and reports the tapped one to a listener.
 * The constructor inflates the layout, finds the grid, sets size and focus, then fills the grid
 * from an icon list. A click hands the icon resource id and its position to the listener and
 * closes the window. The listener can be set or replaced at any time; with none set, a click just
 * closes the window.
 */
package com.telririx.doclib.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.telririx.doclib.R;
import com.telririx.doclib.adapter.BoldAdapter;
import com.telririx.doclib.listener.OnDoodleBoldLisener;

import java.util.ArrayList;
import java.util.List;

public class BoldPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context context;

    private GridView gvBold;
    private BoldAdapter boldAdapter;
    private List<Integer> listIcos;

    public void setOnDoodleBoldLisener(OnDoodleBoldLisener onDoodleBoldLisener) {
        this.onDoodleBoldLisener = onDoodleBoldLisener;
    }

    private OnDoodleBoldLisener onDoodleBoldLisener;

    public BoldPopupWindow(Context context) {
        super();
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.bold_popup_window, null, false);
        // The grid must be found before initDatas runs, since that method sets its adapter and
        // click listener.
        gvBold = contentView.findViewById(R.id.gvBold);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        initDatas();

        // 触摸内容区域时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes on a touch that reaches the content view itself; returning false leaves
                // the event unconsumed.
                BoldPopupWindow.this.dismiss();
                return false;
            }
        });
    }

    private void initDatas() {
        listIcos = new ArrayList<Integer>();
        listIcos.add(R.mipmap.icon_doodle_one);
        listIcos.add(R.mipmap.icon_doodle_two);
        listIcos.add(R.mipmap.icon_doodle_three);
        listIcos.add(R.mipmap.icon_doodle_four);
        listIcos.add(R.mipmap.icon_doodle_five);
        boldAdapter = new BoldAdapter(listIcos);
        gvBold.setAdapter(boldAdapter);
        gvBold.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onDoodleBoldLisener != null) {
            // The position indexes listIcos, the same list given to the adapter, so it maps back
            // to the tapped icon.
            onDoodleBoldLisener.onSelectBold(listIcos.get(position), position);
        }
        this.dismiss();
    }
}
