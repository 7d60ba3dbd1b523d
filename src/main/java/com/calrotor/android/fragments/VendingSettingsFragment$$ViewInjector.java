/*
 * Binds the default-amount button of the vending settings view to the fragment's field. Its clicks
 * go to onAmountClicked, which receives the clicked view cast to a button. One view serves as both
 * the field and the click source, and reset clears only the field.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class VendingSettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.VendingSettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonVendingDefault, "field 'mButtonAmount' and method 'onAmountClicked'");
    target.mButtonAmount = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onAmountClicked((Button) p0);
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.VendingSettingsFragment target) {
    target.mButtonAmount = null;
  }
}
