// A small stand-in for HeaderListView from the applidium HeaderListView library (in the modified
// form this project used, with the list inside a SwipeRefreshLayout), which no registry serves,
// with only the members this project calls.
package com.applidium.headerlistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A FrameLayout holding a SwipeRefreshLayout around a ListView. The adapter and header views go
 * straight to the ListView, so item-click positions on it count the header views first and then
 * the adapter's flat positions (section headers included).
 */
public class HeaderListView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefresh;
    private final ListView listView;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        swipeRefresh = new SwipeRefreshLayout(context);
        swipeRefresh.addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefresh, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }
}
