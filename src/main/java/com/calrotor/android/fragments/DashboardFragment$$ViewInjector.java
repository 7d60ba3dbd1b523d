/*
 * Binds the dashboard's custom action bar and view pager with ButterKnife: inject fills both
 * fields from the source, and reset clears them to null.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class DashboardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.DashboardFragment target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted field
    // description names the failing field in that error.
    view = finder.findRequiredView(source, R.id.customActionBar, "field 'mCustomActionBar'");
    target.mCustomActionBar = (com.calrotor.android.widgets.CustomActionBar) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = (android.support.v4.view.ViewPager) view;
  }

  public static void reset(com.calrotor.android.fragments.DashboardFragment target) {
    target.mCustomActionBar = null;
    target.mPager = null;
  }
}
