/*
 * Binds the NotificheFragment list and swipe-refresh fields to views found by id in the given
 * source, and clears them again on reset. findRequiredView gets a field description so that a
 * missing view can be reported by its field name.
 */
package com.calrotor.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class NotificheFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.NotificheFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listMerchantsNotifiche, "field 'mlistMerchants'");
    target.mlistMerchants = (ListView) view;
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) view;
  }

  public static void reset(com.calrotor.android.fragments.NotificheFragment target) {
    target.mlistMerchants = null;
    target.mSwipeRefresh = null;
  }
}
