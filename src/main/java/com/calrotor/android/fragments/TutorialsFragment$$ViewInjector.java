/*
 * Hooks up the tutorial entry view in a given view tree so that clicking it calls the fragment's
 * onTutorialClicked. The view must exist; reset has nothing to clear because no field holds it.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TutorialsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.TutorialsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layoutTutorial, "method 'onTutorialClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onTutorialClicked();
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.TutorialsFragment target) {
  }
}
