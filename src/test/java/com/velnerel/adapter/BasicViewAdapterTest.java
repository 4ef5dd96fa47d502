/*
 * Tests the list and adapter behind simple row lists. The first test checks that UniqueArrayList
 * skips an element equal to one it already holds, and that replace only swaps an existing element.
 * The second builds an adapter over a ListView that has a header row. It checks that rows show
 * their items, that a row view is reused, and that a click reaches onItemClick with the adapter's
 * item rather than the list position.
 */
package com.velnerel.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnerel.etc.ViewHolder;
import com.velnerel.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicViewAdapterTest {

    /**
     * Builds a Post with only id and title set; the assertions below expect elements with the same
     * id to count as equal, whatever their titles.
     */
    private static Post post(long id, String title) {
        Post post = new Post();
        post.id = id;
        post.title = title;
        return post;
    }

    @Test
    public void uniqueListSkipsEqualElementsAndReplaceSwapsOneInPlace() {
        BasicViewAdapter.UniqueArrayList<Post> list = new BasicViewAdapter.UniqueArrayList<>();
        list.add(post(1, "one"));
        list.add(post(2, "two"));
        // Id 2 is already present, so only post 3 is appended by addAll.
        list.addAll(asList(post(2, "again"), post(3, "three")));
        // Insertion at an index is skipped too, leaving ids 1, 2, 3 in that order.
        list.add(0, post(3, "again"));
        assertEquals(3, list.size());

        Post edited = post(1, "edited");
        // The element with the same id is swapped in at its own index 0, not appended.
        list.replace(edited);
        // No element has id 9, so nothing is added and the size stays 3.
        list.replace(post(9, "absent"));
        assertSame(edited, list.get(0));
        assertEquals("two", list.get(1).title);
        assertEquals(3, list.size());
    }

    @Test
    public void rowsShowTheirItemsAndClicksPassTheItemPastHeaderRows() {
        final List<String> clicked = new ArrayList<>();
        // android.R.layout.simple_list_item_1 inflates to a bare TextView, so updateView can cast
        // the holder's view.
        BasicViewAdapter<String> adapter = new BasicViewAdapter<String>(android.R.layout.simple_list_item_1) {
            @Override
            protected void updateView(int position, int viewType, ViewHolder view, String item) {
                ((TextView) view.getView()).setText(item);
            }

            @Override
            public void onItemClick(String item, View view) {
                clicked.add(item);
            }
        };
        // The list returned by list() backs the rows, so items added here become adapter positions
        // 0 and 1.
        adapter.list().addAll(asList("a", "b"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        // The header row shifts every list position by one relative to the adapter's positions.
        listView.addHeaderView(new View(activity));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        View row = adapter.getView(1, null, listView);
        assertEquals("b", ((TextView) row).getText().toString());
        // Passing the row back as convertView must return the same view rather than inflate a new
        // one.
        assertSame(row, adapter.getView(1, row, listView));
        // List position 2 is the header plus adapter index 1, so the listener must subtract the
        // header to deliver "b".
        listView.performItemClick(row, 2, 1);
        assertEquals(asList("b"), clicked);
    }
}
