/*
 * Tests an adapter that flattens named sections into one list of header and item rows. Each
 * section keeps the list it was given, and the rows are rebuilt from those live lists when
 * notifyDataSetChanged is called. Sections appear in the order they were added, and a section
 * whose list is empty shows no header. Header rows are never enabled, and item rows defer to
 * isItemEnabled.
 */
package com.velnerel.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnerel.etc.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionViewAdapterTest {

    /**
     * Registers view types 0 and 1 with two platform layouts; updateView is left empty because the
     * tests only inspect items and enabled states.
     */
    private static class Adapter extends SectionViewAdapter<String> {
        Adapter() {
            super(ViewType.of(0, android.R.layout.simple_list_item_1), ViewType.of(1, android.R.layout.simple_list_item_2));
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, ListItem<String> item) {
        }
    }

    /**
     * Renders a header as "# section" and an item row as "section: item", so a whole listing can
     * be compared as strings.
     */
    private static String row(SectionViewAdapter.ListItem<String> item) {
        return item.isHeader() ? "# " + item.section : item.section + ": " + item.get();
    }

    @Test
    public void sectionsShowAHeaderAndTheirRowsAndFollowChangesToTheirLists() {
        Adapter adapter = new Adapter();
        BasicViewAdapter.UniqueArrayList<String> owners = new BasicViewAdapter.UniqueArrayList<>();
        List<String> members = new ArrayList<>();
        // Sections are added while both lists are empty; later changes to those same lists must
        // still show up.
        adapter.addSection("Owners", owners);
        adapter.addSection("Members", members);

        members.add("ann");
        members.add("bob");
        adapter.notifyDataSetChanged();
        // An empty section shows no header
        assertEquals(3, adapter.getCount());
        // Owners is empty, so the Members header takes position 0, followed by ann at 1 and bob at
        // 2.
        assertEquals("# Members", row(adapter.getItem(0)));
        assertEquals("Members: bob", row(adapter.getItem(2)));

        owners.add("zoe");
        // Each section's list field is the list passed to addSection, so removing "ann" here
        // changes members itself.
        for (SectionViewAdapter<String>.Section section : adapter.getSections()) {
            section.list.remove("ann");
        }
        adapter.notifyDataSetChanged();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(row(adapter.getItem(i)));
        }
        assertEquals(asList("# Owners", "Owners: zoe", "# Members", "Members: bob"), rows);
        // A header row carries no item, so get() returns null.
        assertNull(adapter.getItem(0).get());
    }

    @Test
    public void headersAreNotEnabledAndRowsAskIsItemEnabled() {
        // Disables only the row whose item is "bob".
        Adapter adapter = new Adapter() {
            @Override
            public boolean isItemEnabled(ListItem<String> item) {
                return !"bob".equals(item.get());
            }
        };
        // Rows: 0 is the Members header, 1 is ann, 2 is bob.
        adapter.addSection("Members", asList("ann", "bob"));
        adapter.notifyDataSetChanged();

        // A header stays disabled without consulting isItemEnabled.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(2));
    }
}
