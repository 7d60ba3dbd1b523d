/*
 * Binds TutorialGeneraleDialog's pager and indicator fields to views found by id and nulls them on
 * reset. The dialog's ButterKnife.inject(this) finds this class from the target's class name.
 */
package com.calrotor.android.dialogs;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;
import com.calrotor.android.R;

public class TutorialGeneraleDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.dialogs.TutorialGeneraleDialog target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field text rather than leave mPager
    // or mIndicator null.
    view = finder.findRequiredView(source, R.id.pagerTutorial, "field 'mPager'");
    target.mPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (CirclePageIndicator) view;
  }

  /**
   * The views keep existing; only the dialog's references to them are dropped.
   */
  public static void reset(com.calrotor.android.dialogs.TutorialGeneraleDialog target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
