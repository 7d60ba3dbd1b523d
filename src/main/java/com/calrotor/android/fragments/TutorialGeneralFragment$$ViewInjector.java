/*
 * Binds the tutorial fragment's pager and page indicator fields to views in a given view tree, and
 * clears them again. inject looks up each view by id as a required view, casts it and stores it;
 * reset sets both fields back to null.
 */
package com.calrotor.android.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;
import com.calrotor.android.R;

public class TutorialGeneralFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.TutorialGeneralFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagerTutorial, "field 'mPager'");
    target.mPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
  }

  public static void reset(com.calrotor.android.fragments.TutorialGeneralFragment target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
