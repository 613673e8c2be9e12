/*
 * Shows a full-width pop-up grid of ten preset colours and passes the chosen one to a listener.
 * The constructor inflates the layout, finds the grid, sets size and focus, then builds the colour
 * list and adapter. Tapping a cell sends that colour's hex string to the listener and closes the
 * window. Only the colour string is reported, not its position.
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
import com.telririx.doclib.adapter.ColorAdapter;
import com.telririx.doclib.listener.OnDoodleColorLisener;

import java.util.ArrayList;
import java.util.List;

public class ColorPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context context;

    private GridView gvColor;
    private ColorAdapter colorAdapter;
    private List<String> listColors;

    public void setOnDoodleColorLisener(OnDoodleColorLisener onDoodleColorLisener) {
        this.onDoodleColorLisener = onDoodleColorLisener;
    }

    private OnDoodleColorLisener onDoodleColorLisener;

    public ColorPopupWindow(Context context) {
        super();
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.color_popup_window, null, false);
        // Must run before initDatas, which attaches the adapter and click listener to this grid.
        gvColor = contentView.findViewById(R.id.gvColor);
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
                ColorPopupWindow.this.dismiss();
                return false;
            }
        });
    }

    private void initDatas() {
        listColors = new ArrayList<>();
        // Each entry is a '#RRGGBB' string, and the list order is the grid order, so a tap at
        // position 2 yields '#fe9805'.
        listColors.add("#282828");
        listColors.add("#e5340b");
        listColors.add("#fe9805");
        listColors.add("#ffdf04");
        listColors.add("#21c822");
        listColors.add("#929196");
        listColors.add("#ee69f6");
        listColors.add("#9a67ff");
        listColors.add("#0151cc");
        listColors.add("#22bcf2");

        colorAdapter = new ColorAdapter(listColors);
        gvColor.setAdapter(colorAdapter);
        gvColor.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onDoodleColorLisener != null) {
            // Skipped when no listener has been set, yet the window still closes below.
            onDoodleColorLisener.onSelectColor(listColors.get(position));
        }
        this.dismiss();
    }
}
