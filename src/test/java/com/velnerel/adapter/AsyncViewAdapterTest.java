/*
 * Checks how CustomViewAdapter fills its list from RestList pages through its append, refresh and
 * prepend callbacks, and when it calls its hooks. A local subclass records onLoadFinished and
 * onLastPageLoaded in the shared calls list, and page builds a page from a next link and items.
 * The callbacks are called directly with null as their second argument.
 */
package com.velnerel.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.velnerel.etc.ViewHolder;
import com.velnerel.model.RestList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncViewAdapterTest {

    /**
     * Adapter is an inner class, so every adapter in a test writes to this one list; JUnit makes a
     * new list for each test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records its hooks; with newestFirst it reverses each page the way the comments adapter does
     */
    private class Adapter extends CustomViewAdapter<String> {
        private final boolean newestFirst;

        Adapter(boolean newestFirst) {
            super(android.R.layout.simple_list_item_1);
            this.newestFirst = newestFirst;
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, String item) {
            ((TextView) view.getView()).setText(item);
        }

        /**
         * The reversed page is what the adapter then adds, which the prepend test depends on.
         */
        @Override
        protected void onLoadFinished(List<String> list) {
            if (newestFirst) {
                Collections.reverse(list);
            }
            calls.add("finished " + list);
        }

        @Override
        protected void onLastPageLoaded() {
            calls.add("last");
        }
    }

    static RestList<String> page(String next, String... items) {
        RestList<String> page = new RestList<>();
        page.next = next;
        // An ArrayList copy of the items, which the hook reverses in place.
        page.results = new ArrayList<>(asList(items));
        return page;
    }

    @Test
    public void appendAddsPagesUntilOneWithoutNextThenCallsTheLastPageHook() {
        Adapter adapter = new Adapter(false);

        adapter.getAppendCallback().success(page("page2", "a", "b"), null);
        assertEquals(asList("finished [a, b]"), calls);

        // The second page repeats b, yet the list ends as a, b, c, so the repeated item is added
        // once. Its null next makes the last-page hook follow its finished call.
        adapter.getAppendCallback().success(page(null, "b", "c"), null);
        assertEquals(asList("a", "b", "c"), adapter.list());
        assertEquals(3, adapter.getCount());
        assertEquals("c", adapter.getItem(2));
        assertEquals(asList("finished [a, b]", "finished [b, c]", "last"), calls);
    }

    @Test
    public void refreshReplacesTheRowsAndPrependPutsEachPageBeforeThemInOrder() {
        Adapter adapter = new Adapter(false);
        adapter.list().add("old");
        // Refresh drops the old row and keeps only this page's items.
        adapter.getRefreshCallback().success(page("page2", "a", "b"), null);
        assertEquals(asList("a", "b"), adapter.list());

        Adapter comments = new Adapter(true);
        // Each page arrives newest first and the hook reverses it. Prepending the later page
        // before the earlier one gives [c3, c4], then [c1, c2] + [c3, c4].
        comments.getPrependCallback().success(page("page2", "c4", "c3"), null);
        comments.getPrependCallback().success(page(null, "c2", "c1"), null);
        assertEquals(asList("c1", "c2", "c3", "c4"), comments.list());
    }

    @Test
    public void comparatorKeepsRowsSortedAfterEachChange() {
        Adapter adapter = new Adapter(false);
        adapter.setComparator(String.CASE_INSENSITIVE_ORDER);
        // A row added straight to the list is put into order by notifyDataSetChanged: a comes
        // first, and b stays before C because case is ignored.
        adapter.getRefreshCallback().success(page(null, "b", "C"), null);
        adapter.list().add("a");
        adapter.notifyDataSetChanged();
        assertEquals(asList("a", "b", "C"), adapter.list());
    }
}
