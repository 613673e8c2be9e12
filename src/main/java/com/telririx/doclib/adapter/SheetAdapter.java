/*
 * Shows sheet names as RecyclerView rows, with one selected row highlighted and dividers hidden
 * around it. onBindViewHolder first resets a row to the unselected look, then applies the
 * selection, last-row and text rules, and tags the row container with its position. The adapter
 * itself listens for clicks and long clicks on every row. It reads the tag back and passes the
 * position to the listener given at construction. setSelectPos moves the highlight and rebinds all
 * rows.
 */
package com.telririx.doclib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewholder>
        implements View.OnClickListener, View.OnLongClickListener {

    private List<String> listSheets;
    private Context context;
    /**
     * Text color of the selected row. It is parsed with Color.parseColor each time that row binds,
     * so it must be a valid color string.
     */
    private String sheetColor;
  private OnRecyclerViewItemClickListener onItemClickListener = null;
  /**
   * Index of the highlighted row. It starts at 0, so the first row stays highlighted until
   * setSelectPos is called.
   */
  private int selectPos = 0;

    public SheetAdapter(List<String> listSheets, Context context,String sheetColor,
                        OnRecyclerViewItemClickListener onItemClickListener){
        this.listSheets = listSheets;
        this.context = context;
        this.sheetColor = sheetColor;
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectPos(int pos){
        selectPos = pos;
        // Rebinds every row, because the row just before the selection also changes its divider,
        // not only the old and new selected rows.
        notifyDataSetChanged();
    }

    @Override
    public SheetViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.sheet_item, viewGroup, false);
        return new SheetViewholder(view);
    }

    @Override
    public void onBindViewHolder(final SheetViewholder sheetViewholder, final int i) {
        // Rows are recycled, so the reset must come first. Otherwise a holder that last showed the
        // selected row would keep its highlight.
        sheetViewholder.tvSheetText.setBackgroundColor(ContextCompat.getColor(context,
                R.color.color_transparent));
        sheetViewholder.tvSheetText.setTextColor(ContextCompat.getColor(context,R.color.color363636));

        sheetViewholder.viewLine.setVisibility(View.VISIBLE);

        // The row before the selection also hides its divider, so no line borders the highlight.
        // With selectPos 2, rows 1 and 2 both hide theirs. With selectPos 0 this compares against
        // -1 and matches no row.
        if(i == selectPos-1)
            sheetViewholder.viewLine.setVisibility(View.GONE);

        if(i==selectPos){
            sheetViewholder.viewLine.setVisibility(View.GONE);
            sheetViewholder.tvSheetText.setBackgroundColor(ContextCompat.getColor(context,R.color.colorbar));
            sheetViewholder.tvSheetText.setTextColor(Color.parseColor(sheetColor));
        }

        // The last row never shows a divider: with four rows, row 3 hides it whatever the
        // selection.
        if(i == listSheets.size()-1)
            sheetViewholder.viewLine.setVisibility(View.GONE);

        // An empty name clears the text, so a recycled row does not keep its old name.
        if(!StringUtils.isEmpty(listSheets.get(i)))
            sheetViewholder.tvSheetText.setText(listSheets.get(i));
        else
            sheetViewholder.tvSheetText.setText("");

        // Reset on every bind so a recycled container reports its current row. onClick and
        // onLongClick cast this tag back to Integer.
        sheetViewholder.rlSheetItem.setTag(i);
        sheetViewholder.rlSheetItem.setOnClickListener(this);
        sheetViewholder.rlSheetItem.setOnLongClickListener(this);


    }

    @Override
    public int getItemCount() {
        return listSheets.size();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true even without a listener, so a long press is always consumed.
        if(onItemClickListener==null){
            return true; }
        if (view.getId() == R.id.rlSheetItem) {
            onItemClickListener.OnItemLongClick(view, (Integer) view.getTag());
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if(onItemClickListener==null){ return; }
        if (view.getId() == R.id.rlSheetItem) {
            int i = (Integer) view.getTag();
            onItemClickListener.OnItemClick(view,i);
        }
    }

    public class SheetViewholder extends RecyclerView.ViewHolder{
      private View itemView;
      private TextView tvSheetText;
      private RelativeLayout rlSheetItem;
        private View viewLine;

        public SheetViewholder(View view){
            super(view);
            itemView = view;
            tvSheetText =  itemView.findViewById(R.id.tvSheetText);
            rlSheetItem =  itemView.findViewById(R.id.rlSheetItem);
            viewLine =  itemView.findViewById(R.id.viewLine);
        }
    }



}
