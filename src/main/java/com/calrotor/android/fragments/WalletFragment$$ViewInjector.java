/*
 * Connects WalletFragment's view fields to the views found by id in source, and clears them again.
 * inject looks up each of the six ids through finder, casts each view to its field's type and
 * stores it, and also puts an item-click listener on the wallet list. reset sets the same six
 * fields back to null.
 */
package com.calrotor.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.widgets.CustomTabBar;

public class WalletFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WalletFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.customTabBar, "field 'mCustomTabBar'");
    target.mCustomTabBar = (CustomTabBar) view;
    view = finder.findRequiredView(source, R.id.listHistory, "field 'mListHistory'");
    target.mListHistory = (ExpandableListView) view;
    // Only the tapped position reaches onListItemClicked. The parent, row view and row id are
    // dropped, so any shifting for header rows has to happen there.
    view = finder.findRequiredView(source, R.id.listWallet, "field 'mListWallet' and method 'onListItemClicked'");
    target.mListWallet = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onListItemClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.txtSelectVoice, "field 'mTextSelect'");
    target.mTextSelect = (TextView) view;
    view = finder.findRequiredView(source, R.id.textEmptyList, "field 'mTextEmpty'");
    target.mTextEmpty = (TextView) view;
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) view;
  }

  /**
   * Clears exactly the fields that inject sets. The click listener stays attached to the list view
   * itself.
   */
  public static void reset(WalletFragment target) {
    target.mCustomTabBar = null;
    target.mListHistory = null;
    target.mListWallet = null;
    target.mTextSelect = null;
    target.mTextEmpty = null;
    target.mSwipeRefresh = null;
  }
}
