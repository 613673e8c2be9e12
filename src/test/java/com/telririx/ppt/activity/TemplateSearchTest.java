/*
 * Drives SearchTempActivity, which offers a category's tags and the user's keyword history and
 * starts SearchTempListsActivity, and also the list screen itself with its pages, retries, refresh
 * and empty view. searchFor types into the search field and fires the IME search action as the
 * keyboard would, so each search both starts the list screen and adds the keyword to the history
 * the DAO keeps per search type. The list test grows the server's seeded templates in place and
 * swaps the lists route to make requests fail, then puts the saved route back.
 */
package com.telririx.ppt.activity;

import static com.telririx.ppt.activity.TemplateSupport.text;
import static com.telririx.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.telririx.AppRule;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.view.FlowLayout;
import com.telririx.ppt.R;
import com.telririx.server.AppServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Template search (category tags, keyword history) and the paged result list. */
@RunWith(RobolectricTestRunner.class)
public class TemplateSearchTest {

    @Rule
    public AppRule rule = AppRule.withServer();

    /** As the spreadsheet template page opens it. */
    private SearchTempActivity search(int searchType) {
        // Category 3 and folder 1 are handed on to the list screen unchanged; searchType selects
        // which kind's keyword history is shown and stored.
        Intent intent = new Intent(rule.app, SearchTempActivity.class)
                .putExtra("categoryId", 3).putExtra("searchType", searchType).putExtra("folderId", 1L);
        return Robolectric.buildActivity(SearchTempActivity.class, intent).setup().get();
    }

    private static void searchFor(SearchTempActivity activity, String keyWord) {
        EditText field = activity.findViewById(R.id.etSearch);
        field.setText(keyWord);
        // Runs the field's editor-action listener with the search action, as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchOffersTheCategorysTagsAndKeepsSixKeywordsPerKind() throws Exception {
        rule.login("QQ_NEW_SEARCH", "搜索");
        SearchTempActivity activity = search(2);
        FlowLayout categories = activity.findViewById(R.id.flCategorys);
        // The category's three tags come from the server, and the history row stays hidden while
        // this kind has no keywords.
        waitFor(() -> categories.getChildCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.llHistory).getVisibility());
        // The second tag, id 32, starts the list with the category, doc type and folder but no
        // keyword extra.
        categories.getChildAt(1).performClick();
        Intent byTag = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTempListsActivity.class.getName(), byTag.getComponent().getClassName());
        assertEquals(32, byTag.getIntExtra("categoryItemId", 0));
        assertEquals(3, byTag.getIntExtra("categoryId", 0));
        assertEquals(2, byTag.getIntExtra("docType", 0));
        assertEquals(1L, byTag.getLongExtra("folderId", 0));
        assertFalse(byTag.hasExtra("keyWord"));

        searchFor(activity, "考勤");
        Intent byWord = shadowOf(activity).getNextStartedActivity();
        assertEquals("考勤", byWord.getStringExtra("keyWord"));
        FlowLayout history = activity.findViewById(R.id.flHistorys);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHistory).getVisibility());
        // The single entry reads back as the keyword followed by a newline, and tapping it
        // searches that keyword again.
        assertEquals("考勤\n", text(history));
        history.getChildAt(0).performClick();
        assertEquals("考勤", shadowOf(activity).getNextStartedActivity().getStringExtra("keyWord"));

        // After these, seven distinct keywords have been searched, yet the history holds only six.
        for (String word : new String[]{"a", "b", "c", "d", "e", "f"}) {
            searchFor(activity, word);
        }
        assertEquals(6, history.getChildCount());
        // each kind keeps its own history
        assertEquals(View.GONE, search(6).findViewById(R.id.llHistory).getVisibility());

        // Clearing asks for confirmation; once confirmed, the row hides, its entries are removed
        // and the DAO keeps no records for type 2.
        activity.findViewById(R.id.ibtnClearHistory).performClick();
        ((ConfirmPopupView) AppRule.popup(activity)).getConfirmTextView().performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llHistory).getVisibility());
        assertEquals(0, history.getChildCount());
        assertTrue(rule.dao.getSearchRecord(2).isEmpty());
    }

    @Test
    public void resultsComeInPagesOfFortyWithLoadMoreAndPullToRefresh() throws Exception {
        // 45 spreadsheet templates on the server
        List<TemplateBean> templates = TemplateSupport.seedTemplates(rule.server);
        TemplateBean model = templates.get(7);
        // Adds 42 copies with ids from 100 upward and their own names, all in template 8's
        // category item, so the server has enough for a second page.
        for (int i = 0; i < 42; i++) {
            TemplateBean copy = new TemplateBean();
            copy.setId(100 + i);
            copy.setName("表格" + i);
            copy.setCategoryItemId(model.getCategoryItemId());
            copy.setUpdateTime("2024-01-01 10:00:00");
            copy.setImgUrl(model.getImgUrl());
            templates.add(copy);
        }
        // as the template page's 更多 opens it
        Intent intent = new Intent(rule.app, SearchTempListsActivity.class)
                .putExtra("name", "Excel|模板").putExtra("categoryId", 3).putExtra("docType", 2);
        SearchTempListsActivity activity = Robolectric.buildActivity(SearchTempListsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerDocs);
        // two templates a row, then the footer
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // the next page fails once: the next scroll asks for it again
        String path = "/v1/template/suimi/lists";
        AppServer.Route lists = TemplateSupport.route(rule.server, path);
        AtomicInteger refused = new AtomicInteger();
        // Answers with an HTML page instead of the expected reply, so the page request fails; the
        // counter numbers each refusal.
        rule.server.route(path, request -> request.html("维护中 " + refused.incrementAndGet()));
        list.scrollBy(0, 100000);
        waitFor(() -> refused.get() == 1);
        // Restores the saved route so the retried page can succeed.
        rule.server.route(path, lists);
        waitFor(() -> {
            // Scrolling up and then back down fires load-more again, and this repeats until the
            // second page lands.
            list.scrollBy(0, -300);
            list.scrollBy(0, 100000);
            // The remaining 5 templates make 3 more rows of 2, 2 and 1, so 20 rows plus footer
            // grow from 21 to 24 items.
            return list.getAdapter().getItemCount() == 24;
        });
        list.scrollBy(0, 100000);
        waitFor(() -> list.findViewHolderForAdapterPosition(23) != null);
        // With all 45 shown, the footer at position 23 stays visible and reads 没有更多了.
        assertTrue(text(list.findViewHolderForAdapterPosition(23).itemView).contains("没有更多了"));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.tvLoading).getVisibility());

        // A refresh reloads from the first page, so the list drops back to 21 items.
        activity.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // a pull to refresh that fails stops its indicator
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // This refresh fails; the test turns the indicator on itself so that the wait shows the
        // failure turning it off.
        rule.server.route(path, request -> request.html("维护中"));
        swipe.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        rule.server.route(path, lists);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Row 0's right-hand cell is template 8, and tapping it opens its details with doc type 2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRightTemp).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(8, details.getIntExtra("id", 0));
        assertEquals(2, details.getIntExtra("docType", 0));

        // nothing found: the empty view
        Intent none = new Intent(rule.app, SearchTempListsActivity.class).putExtra("keyWord", "没有这个模板");
        SearchTempListsActivity empty = Robolectric.buildActivity(SearchTempListsActivity.class, none).setup().get();
        waitFor(() -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals("没有这个模板", empty.getSupportActionBar().getTitle().toString());
    }
}
