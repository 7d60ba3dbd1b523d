/*
 * Binds TutorialDialog's pager and page indicator fields to views found by id, and clears them
 * again. ButterKnife.inject(this) in TutorialDialog reaches this class through the target's class
 * name.
 */
package com.calrotor.android.dialogs;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;
import com.calrotor.android.R;

public class TutorialDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.dialogs.TutorialDialog target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field in the given text when the id is
    // absent, so a layout without these ids stops injection instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.pagerTutorial, "field 'mPager'");
    target.mPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
  }

  /**
   * Only the two fields are nulled; the views themselves are left as they are.
   */
  public static void reset(com.calrotor.android.dialogs.TutorialDialog target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
