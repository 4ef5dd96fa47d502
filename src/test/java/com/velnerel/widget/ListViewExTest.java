/*
 * Checks how ListViewEx asks for more rows: a layout that reaches the end of a non-empty list
 * calls the bottom listener once with its page counter, then stays blocked until unblock. An
 * AsyncViewAdapter given the list does the unblocking itself and stops asking at the last page.
 */
package com.velnerel.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.ViewHelper;
import com.velnerel.etc.ViewHolder;
import com.velnerel.model.RestList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class ListViewExTest {

    /**
     * Page numbers the listener was asked for, in order.
     */
    private final List<Integer> asked = new ArrayList<>();
    private FragmentActivity activity;
    private ListViewEx listView;
    private AsyncViewAdapter<String> adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        listView = new ListViewEx(activity);
        adapter = new AsyncViewAdapter<String>(android.R.layout.simple_list_item_1) {
            @Override
            protected void updateView(int position, int viewType, ViewHolder view, String item) {
                ((TextView) view.getView()).setText(item);
            }
        };
        listView.setAdapter(adapter);
        // Asks for the next page the way the list fragments do
        listView.setBottomListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public void onLoadMore(AtomicInteger page) {
                // The counter starts at 1, so the first request records 2.
                asked.add(page.incrementAndGet());
            }
        });
    }

    /**
     * Exact measure and layout place the rows; the end check runs on layout.
     */
    private void layout() {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    /**
     * A page as the server sends it; a null next marks the last page.
     */
    private static RestList<String> page(String next, String... items) {
        RestList<String> page = new RestList<>();
        page.next = next;
        page.results = Arrays.asList(items);
        return page;
    }

    @Test
    public void reachingTheEndAsksForTheNextPageOnceUntilUnblocked() {
        // An empty list never asks.
        layout();
        assertEquals("[]", asked.toString());

        adapter.list().add("a");
        adapter.notifyDataSetChanged();
        layout();
        // The second layout still reaches the end but asks nothing, since the first request left
        // the list blocked.
        layout();
        assertEquals("[2]", asked.toString());

        listView.unblock();
        adapter.list().add("b");
        adapter.notifyDataSetChanged();
        layout();
        assertEquals("[2, 3]", asked.toString());

        // resetPage puts the counter back to 1, and block after unblock keeps the next layout from
        // asking.
        listView.resetPage();
        listView.unblock();
        listView.block();
        adapter.list().add("c");
        adapter.notifyDataSetChanged();
        layout();
        assertEquals("[2, 3]", asked.toString());
        assertEquals(1, listView.getPage().get());
    }

    @Test
    public void anAdapterGivenTheViewUnblocksAfterEachPageAndStopsAtTheLast() {
        ViewHelper helper = new ViewHelper(activity);
        ViewAnimator animator = helper.wrapAsync(new View(activity), (ViewGroup) null);
        adapter.setView(listView, helper);
        listView.setShowProgressBar(true);

        // A page with a next link switches the animator to child 2 and unblocks the list, so the
        // following layout asks for page 2.
        adapter.getAppendCallback().success(page("page2", "a"), null);
        layout();
        assertEquals(2, animator.getDisplayedChild());
        assertEquals("[2]", asked.toString());

        // With next null no further page is asked, and the first child of the list's last child is
        // hidden.
        adapter.getAppendCallback().success(page(null, "b"), null);
        layout();
        assertEquals("[2]", asked.toString());
        ViewGroup aux = (ViewGroup) listView.getChildAt(listView.getChildCount() - 1);
        assertEquals(View.GONE, aux.getChildAt(0).getVisibility());

        // A failed append switches the animator to child 1.
        adapter.getAppendCallback().failure(RetrofitError.networkError("page3", new IOException()));
        assertEquals(1, animator.getDisplayedChild());
    }
}
