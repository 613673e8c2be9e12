/*
 * Shows one round color swatch per entry of a list of color strings. getView reuses a passed-in
 * view when it can and keeps its CircleShapTextView in a holder set as the view's tag. It then
 * paints the swatch with the color parsed from the entry at that position, passing the same value
 * for both paint arguments.
 */
package com.telririx.doclib.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.view.CircleShapTextView;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

    /**
     * Entries must be strings Color.parseColor accepts, such as "#FF0000" or "red". An unparseable
     * non-empty entry makes parseColor throw out of getView.
     */
    private List<String> listColors;


    public ColorAdapter(List<String> listColors){
        this.listColors = listColors;
    }

    @Override
    public int getCount() {
        return listColors.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ColorView colorView = null;
        if(view ==null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item,null);
            colorView = new ColorView();
            colorView.ctvColor =view.findViewById(R.id.ctvColor);
            view.setTag(colorView);
        }else {
            colorView = (ColorView) view.getTag();
        }


        if(!StringUtils.isEmpty(listColors.get(position))){
            int color = Color.parseColor(listColors.get(position));
            colorView.ctvColor.setPaintColor(color,color);
        }

        return view;
    }

    class ColorView{
        CircleShapTextView ctvColor;
    }
}
