/*
 * Binds document search results to RecyclerView rows and marks each match of the search keyword in
 * the title and description. The constructor upper-cases the keyword once, and the span helpers
 * upper-case each text, so matching ignores case while the spans go onto the text as given.
 * onBindViewHolder picks the icon from the document type, fills the texts and tags the row and its
 * more button with the row position. The adapter is itself the click and long-click listener: it
 * reads that tag back and passes it to the matching listener.
 */
package com.telririx.ppt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FormatUtils;
import com.telririx.ppt.R;
import com.telririx.ppt.listener.OnMoreListener;

import java.util.List;

/**
 * 搜索文档
 */
public class SearchDocAdapter extends RecyclerView.Adapter<SearchDocAdapter.DocViewholder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Backing list read by position; getItemCount and the last-row divider check both use its
     * current size.
     */
    private List<SearchDocBean> listDocs;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;//点击事件
    private OnMoreListener onMoreListener;//更多事件监听
    /**
     * Upper-cased search keyword; stays null when the constructor gets an empty one, which turns
     * highlighting off in onBindViewHolder.
     */
    private String keyWord;

    public SearchDocAdapter(List<SearchDocBean> listDocs, Context context, OnRecyclerViewItemClickListener onItemClickListener,OnMoreListener onMoreListener,String keyWord) {
        this.listDocs = listDocs;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onMoreListener = onMoreListener;
        if (!StringUtils.isEmpty(keyWord)) {
            this.keyWord = keyWord.toUpperCase();
        }
    }

    @Override
    public DocViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView =
                LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.doc_item, parent, false);
        DocViewholder viewholder = new DocViewholder(itemView);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull DocViewholder viewholder, int position) {
        SearchDocBean bean = listDocs.get(position);
        // Holders are reused, so the hidden cycle time and the divider are reset on every bind;
        // only the last row drops its divider, e.g. with 5 results position 4 has none.
        viewholder.tvCycleTime.setVisibility(View.GONE);
        viewholder.viewLine.setVisibility(View.VISIBLE);
        if (position == listDocs.size() - 1) {
            viewholder.viewLine.setVisibility(View.GONE);
        }
        //设置图标
        if (bean != null) {
            // Local and cloud kinds of the same format share one icon; PICTURETYPE gets the image
            // icon and any other type the unknown icon.
            if (bean.getType() == Config.XLSXTYPE || bean.getType() == Config.XLSXCLOUDTYPE) {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_excel);
            } else if (bean.getType() == Config.DOCXTYPE || bean.getType() == Config.DOCXCLOUDTYPE) {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_docx);
            } else if (bean.getType() == Config.PPTXTYPE || bean.getType() == Config.PPTXCLOUDTYPE) {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_pptx);
            } else if (bean.getType() == Config.PDFTYPE || bean.getType() == Config.PDFCLOUDTYPE) {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_pdf);
            }else if (bean.getType() == Config.PICTURETYPE) {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_png);
            }else {
                viewholder.ivIcon.setImageResource(R.mipmap.icon_unknown);
            }
            //设置文件名称
            if (!StringUtils.isEmpty(bean.getTitle())) {
                // Highlighting is only tried when a keyword exists, since the helpers pass keyWord
                // to String.indexOf, which throws on null.
                if (!StringUtils.isEmpty(keyWord)){
                    viewholder.tvDocName.setText(getTitleSpannable(bean.getTitle()));
                }else {
                    viewholder.tvDocName.setText(bean.getTitle());
                }

            } else {
                viewholder.tvDocName.setText("");
            }
            //设置描述，没有描述时显示更新时间
            if (!StringUtils.isEmpty(bean.getDescribe())) {
                if (!StringUtils.isEmpty(keyWord)){
                    viewholder.tvDocInfo.setText(getInfoSpannable(bean.getDescribe()));
                } else {
                    viewholder.tvDocInfo.setText(bean.getDescribe());
                }
            }else {
                try {
                    // getUpdateTime is multiplied by 1000, so it is taken as seconds and formatted
                    // as milliseconds. Any exception here is caught and ignored, and tvDocInfo
                    // then keeps its previous text.
                    String datetime = FormatUtils.xdateformat.format(bean.getUpdateTime() * 1000l);
                    viewholder.tvDocInfo.setText(datetime);
                }catch (Exception e){

                }
            }
        }
        // The tag is the adapter position at bind time; onClick and onLongClick cast it back to
        // int and hand it to the listeners.
        viewholder.ibtnMore.setTag(position);
        viewholder.rlDocItem.setTag(position);
        viewholder.ibtnMore.setOnClickListener(this);
        viewholder.rlDocItem.setOnClickListener(this);
        viewholder.rlDocItem.setOnLongClickListener(this);
    }

    /**
     * 搜索结果中，高亮显示关键字
     * @param text 原始内容
     * @return 返回改变后的格式
     */
    private SpannableString getInfoSpannable(String text) {
        SpannableString spannableString = new SpannableString(text);
        text = text.toUpperCase();
        // The text is cut to a window of at most 40 characters that starts 10 characters before
        // the first match, or at 0. Example: length 100 with a match at 30 gives a window of
        // 20..60. A match at 4 gives 0..40. A 25-character text is kept whole. With no match, the
        // full text comes back unmarked.
        int start = text.indexOf(keyWord);
        if (start > -1 ) {
            start = start - 10;
            if (start <= 0){
                start = 0;
            }
            // The end is start+40 only when more than 40 characters remain after start, so the
            // window never runs past the text.
            String temp = text.substring(start, text.length() - start > 40 ? start + 40 : text.length());
            // The snippet shows the original text; only the search runs on the upper-cased copy.
            spannableString = new SpannableString(spannableString.subSequence(start, start + temp.length()));
            // Offsets from here on are relative to the window, matching the cut SpannableString.
            start = 0;
            while (temp.indexOf(keyWord, start) > -1) {
                start = temp.indexOf(keyWord, start);
                //设置指定位置文字的颜色
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fc)), start,
                        start + keyWord.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start,
                        start + keyWord.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes after the match, so overlapping matches are not marked: with
                // keyword AA in AAA, only the first two letters get spans.
                start = start + keyWord.length();
            }
        }

        return spannableString;
    }

    /**
     * 搜索结果中的标题，高亮显示关键字
     * @param text 原始内容
     * @return 返回改变后的格式
     */
    private SpannableString getTitleSpannable(String text) {
        SpannableString spannableString = new SpannableString(text);
        text = text.toUpperCase();
        // String.indexOf treats a negative fromIndex as 0, so the first search covers the whole
        // title.
        int start = -1;
        // Every non-overlapping match in the full title is marked, with no cutting. For example,
        // ABAB with keyword AB gets spans at 0..2 and 2..4, taken from the upper-cased copy and
        // applied to the original text.
        while (text.indexOf(keyWord, start) > -1) {
            start = text.indexOf(keyWord, start);
            //设置指定位置文字的颜色
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fc)), start,
                    start + keyWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start,
                    start + keyWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = start + keyWord.length();
        }
        return spannableString;
    }

    @Override
    public int getItemCount() {
        return listDocs.size();
    }


    @Override
    public void onClick(View v) {

            // Both views carry the position tag from onBindViewHolder; with no listener set, the
            // click does nothing.
            if (v.getId() == R.id.rlDocItem) {
                if (onItemClickListener == null) return;
                onItemClickListener.OnItemClick(v, (int) v.getTag());
            } else if (v.getId() == R.id.ibtnMore) {
                if (onMoreListener == null) return;
                onMoreListener.onClickMore(v, (int) v.getTag());
            }

    }
    @Override
    public boolean onLongClick(View v) {
        // Returns true in every case so the long press is consumed and no click follows it, even
        // when no listener is set.
        if (onItemClickListener == null) return true;
        if (v.getId() == R.id.rlDocItem) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }
    /**
     * Looks up the doc_item child views once per inflated row so binding does not search the view
     * tree again.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tvCycleTime;
        private TextView tvDocName;
        private TextView tvDocInfo;
        private RelativeLayout rlDocItem;
        private ImageView ivIcon;
        private ImageButton ibtnMore;
        private View viewLine;


        public DocViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.viewLine = itemView.findViewById(R.id.viewLine);
            this.ivIcon = itemView.findViewById(R.id.ivIcon);
            this.ibtnMore = itemView.findViewById(R.id.ibtnMore);
            this.tvCycleTime = itemView.findViewById(R.id.tvCycleTime);
            this.tvDocName = itemView.findViewById(R.id.tvDocName);
            this.tvDocInfo = itemView.findViewById(R.id.tvDocInfo);
            this.rlDocItem = itemView.findViewById(R.id.rlDocItem);
        }
    }
}
