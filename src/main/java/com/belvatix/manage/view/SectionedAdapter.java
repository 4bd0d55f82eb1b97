/*
 * Keeps two parallel lists, the sections and their item lists, and flattens them into list
 * positions where each section takes one header row plus one row per item. locate turns a position
 * into a section index and an item index, and getItem, getItemViewType and getView all rely on it,
 * while getPositionForSection goes the other way. Header rows are disabled and have their own view
 * type, so ListView hands each abstract view method a convertView of its own kind.
 */
package com.belvatix.manage.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of sections: each section is a header row followed by its item rows, in the order
 * the sections were added.
 */
public abstract class SectionedAdapter<T> extends BaseAdapter {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Index i of sectionItems belongs to index i of sections; addSection is the only writer, which
     * keeps both lists the same length.
     */
    private final List<Section> sections = new ArrayList<Section>();
    private final List<List<T>> sectionItems = new ArrayList<List<T>>();

    public abstract View getSectionView(Section section, View convertView, ViewGroup parent);

    public abstract View getItemView(Section section, T item, View convertView, ViewGroup parent);

    /**
     * The list is stored as given, so changes made to it later reach the rows once
     * notifyDataSetChanged runs again.
     */
    public void addSection(Section section, List<T> items) {
        sections.add(section);
        sectionItems.add(items);
        notifyDataSetChanged();
    }

    /**
     * The position of the section's header row, or -1 when there is no such section.
     */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.size())
            return -1;
        int position = 0;
        // For sections of 2, 3 and any number of items, section 0 starts at 0, section 1 at 3 and
        // section 2 at 7.
        for (int i = 0; i < section; i++)
            position += 1 + sectionItems.get(i).size();
        return position;
    }

    /**
     * The section index and the item index in it (-1 for the header row) of a list position.
     */
    private int[] locate(int position) {
        // With sections of 2 and 3 items, position 3 gives {1, -1}, the second header, and
        // position 5 gives {1, 1}.
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sectionItems.get(i).size();
            if (position < size)
                return new int[] {i, position - 1};
            position -= size;
        }
        // Thrown for a position at or past getCount; the message shows how far past the last row
        // it was.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<T> items : sectionItems)
            count += 1 + items.size();
        return count;
    }

    /**
     * A header row gives its section's title, an item row its item; never null.
     */
    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        Object item = at[1] < 0 ? sections.get(at[0]).getTitle() : sectionItems.get(at[0]).get(at[1]);
        return item == null ? "" : item;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when a section is added in front of a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, header and item, so ListView recycles each kind separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView consult isEnabled for each row.
        return false;
    }

    /** Header rows can't be chosen. */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        if (at[1] < 0)
            return getSectionView(section, convertView, parent);
        return getItemView(section, sectionItems.get(at[0]).get(at[1]), convertView, parent);
    }
}
