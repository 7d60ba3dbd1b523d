// A small stand-in for SectionAdapter from the applidium HeaderListView library, which no
// registry serves, with only the members this project calls.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out as one flat list. Each section contributes its header row (when
 * hasSectionHeaderView is true) followed by its rows. Flat positions count those header rows, so
 * getItem returns null for a header position and the row item otherwise.
 */
public abstract class SectionAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /** Finds {section, row} for a flat position; row is -1 for a section header. */
    private int[] locate(int position) {
        if (position >= 0) {
            int start = 0;
            int sections = numberOfSections();
            for (int section = 0; section < sections; section++) {
                boolean header = hasSectionHeaderView(section);
                if (header) {
                    if (position == start) {
                        return new int[] {section, -1};
                    }
                    start++;
                }
                int rows = numberOfRows(section);
                if (position < start + rows) {
                    return new int[] {section, position - start};
                }
                start += rows;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + ", count " + getCount());
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            if (hasSectionHeaderView(section)) {
                count++;
            }
            count += numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getRowView(at[0], at[1], convertView, parent);
    }
}
