package com.velnerel.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows sections, each a header row followed by a row for every element of its list. The sections
 * keep the lists they were given, so after changing one a notifyDataSetChanged rebuilds the rows; a
 * section whose list is empty shows no header. Header rows are not enabled unless a subclass says so.
 */
public abstract class SectionViewAdapter<T> extends BasicViewAdapter<SectionViewAdapter.ListItem<T>> {

    private final List<Section> sections = new ArrayList<>();

    public SectionViewAdapter(ViewType... viewTypes) {
        super(viewTypes);
    }

    public void addSection(CharSequence title, List<T> items) {
        sections.add(new Section(title, items));
    }

    public List<Section> getSections() {
        return sections;
    }

    @Override
    public void notifyDataSetChanged() {
        list().clear();
        for (Section section : sections) {
            if (!section.list.isEmpty()) {
                list().add(new ListItem<T>(section.title, null));
                for (T item : section.list) {
                    list().add(new ListItem<>(section.title, item));
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem<T> item = getItem(position);
        return !item.isHeader() && isItemEnabled(item);
    }

    public class Section {
        public final CharSequence title;
        public final List<T> list;

        Section(CharSequence title, List<T> list) {
            this.title = title;
            this.list = list;
        }
    }

    /**
     * A row: the header of its section when it holds no element, else one element of the section
     */
    public static class ListItem<E> {
        public final CharSequence section;
        private final E item;

        ListItem(CharSequence section, E item) {
            this.section = section;
            this.item = item;
        }

        public boolean isHeader() {
            return item == null;
        }

        public E get() {
            return item;
        }
    }
}
