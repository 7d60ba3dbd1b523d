/*
 * Wires the two option rows of the security settings view to the fragment. A click on the PIN row
 * calls onPINClicked, and a click on the change-password row calls onChangePasswordClicked. Both
 * views must exist in the tree, and one local is reused for the second lookup. reset clears
 * nothing because no fields are kept.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class UserSecurityFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.UserSecurityFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layoutPIN, "method 'onPINClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onPINClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.layoutChangePassword, "method 'onChangePasswordClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onChangePasswordClicked();
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.UserSecurityFragment target) {
  }
}
