/*
 * Lists sheet names, coloring the row at the selection index with the activated color and every
 * other row with the default text color. The index is fixed at construction. getView reuses a
 * passed-in view when it can, with its child views kept in a holder set as the view's tag. It then
 * sets the color and the name for the position.
 */
package com.telririx.doclib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.doclib.R;

import java.util.List;

public class SheetMoreAdapter extends BaseAdapter {

    private List<String> listSheets;
    /**
     * Nothing here changes this after construction. A value outside 0 to getCount()-1 leaves every
     * row in the default color.
     */
    private int selectPos;

    public SheetMoreAdapter(List<String> listSheets, int selectPos) {
        this.listSheets = listSheets;
        this.selectPos = selectPos;
    }

    public int getCount() {
        return listSheets.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        SheetItemView sheetView = null;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sheetmoreitem, null);
            sheetView = new SheetItemView();
            sheetView.rlSheet = view.findViewById(R.id.rlSheet);
            sheetView.ivMore = view.findViewById(R.id.ivMore);
            sheetView.tvSheetName = view.findViewById(R.id.tvSheetName);
            sheetView.viewLine = view.findViewById(R.id.viewLine);
            view.setTag(sheetView);

        } else {
            sheetView = (SheetItemView) view.getTag();

        }
        // The default color is set before the check because a recycled view may still carry the
        // highlight color from the selected row.
        sheetView.tvSheetName.setTextColor(ContextCompat.getColor(viewGroup.getContext(),
                R.color.color363636));
        if (position == selectPos)
            sheetView.tvSheetName.setTextColor(ContextCompat.getColor(viewGroup.getContext(),
                    R.color.color_control_activated));

        sheetView.tvSheetName.setText(listSheets.get(position));


        return view;
    }

    class SheetItemView {
        ImageView ivMore;
        TextView tvSheetName;
        RelativeLayout rlSheet;
        View viewLine;

    }

}
