/*
 * Shows one image cell per entry of a list of drawable resource ids. getView inflates bold_item
 * only when no recycled view is passed in and keeps its ImageView in a holder stored as the view's
 * tag. It then always sets the image for the current position, so a reused cell never keeps
 * another entry's icon.
 */
package com.telririx.doclib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telririx.doclib.R;

import java.util.List;

public class BoldAdapter extends BaseAdapter {

    /**
     * Drawable resource ids, one per cell, held by reference and read again on every getCount and
     * getView call.
     */
    private List<Integer> listIcos;

    public BoldAdapter(List<Integer> listIcos){
        this.listIcos = listIcos;
    }

    @Override
    public int getCount() {
        return listIcos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the resource id, so a caller that wants the icon must
        // read the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        BoldView boldView = null;
        if(view ==null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bold_item,null);
            boldView = new BoldView();
            boldView.ivBold =view.findViewById(R.id.ivBold);
            view.setTag(boldView);
        }else {
            boldView = (BoldView) view.getTag();
        }




        boldView.ivBold.setImageResource(listIcos.get(position));

        return view;
    }

    class BoldView{
        ImageView ivBold;
    }
}
