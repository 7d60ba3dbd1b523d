/*
 * Binds TargheFragment's views by ID. The text field, plate list and swipe-refresh layout are
 * stored in fields, the list forwards item clicks to onListItemClicked, and the add button's
 * clicks go to onAddClicked. The add button is not kept in a field, so reset clears only the three
 * stored views.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TargheFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.TargheFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNuovaTarga, "field 'mtxtTarga'");
    target.mtxtTarga = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.listPlates, "field 'mlistPlates' and method 'onListItemClicked'");
    target.mlistPlates = (android.widget.ListView) view;
    ((android.widget.AdapterView) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the raw list position p2 is passed, and it still counts header rows;
          // onListItemClicked adjusts for them.
          target.onListItemClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.buttonAddtarga, "method 'onAddClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onAddClicked();
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.TargheFragment target) {
    target.mtxtTarga = null;
    target.mlistPlates = null;
    target.mSwipeRefresh = null;
  }
}
