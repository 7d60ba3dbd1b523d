/*
 * Binds the three views MainActivity needs, the content FrameLayout, the DrawerLayout and the
 * drawer ListView. Each is looked up by id through the ButterKnife Finder and cast to its field's
 * type. reset sets the same three fields back to null.
 */
package com.calrotor.android.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.activities.MainActivity target, Object source) {
    View view;
    // The description string lets a missing required view be reported by field name.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList'");
    target.mDrawerList = (ListView) view;
  }

  public static void reset(com.calrotor.android.activities.MainActivity target) {
    target.container = null;
    target.mDrawerLayout = null;
    target.mDrawerList = null;
  }
}
