/*
 * Binds PreferitiFragment's four view fields from its layout through ButterKnife and sends list
 * taps and long presses back to the fragment. inject must run after the layout is inflated and
 * before the fragment uses those fields, and reset clears the same fields afterwards.
 */
package com.calrotor.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.widgets.CustomTabBar;

public class PreferitiFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PreferitiFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout. The text names the field and
    // handlers so that failure can be traced.
    view = finder.findRequiredView(source, R.id.customTabBar, "field 'mCustomTabBar'");
    target.mCustomTabBar = (CustomTabBar) view;
    view = finder.findRequiredView(source, R.id.listFavourites, "field 'mListFavourites', method 'onListItemClicked', and method 'onListItemLongClicked'");
    target.mListFavourites = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        // Only the position is forwarded. The fragment maps it to an adapter index itself.
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onListItemClicked(p2);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The fragment's boolean goes straight back to ListView as the flag saying the long
          // press was consumed.
          return target.onListItemLongClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.textEmptyList, "field 'mTextEmpty'");
    target.mTextEmpty = (TextView) view;
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) view;
  }

  /**
   * Clears only the four view fields. The listeners set on the ListView stay attached to it.
   */
  public static void reset(PreferitiFragment target) {
    target.mCustomTabBar = null;
    target.mListFavourites = null;
    target.mTextEmpty = null;
    target.mSwipeRefresh = null;
  }
}
