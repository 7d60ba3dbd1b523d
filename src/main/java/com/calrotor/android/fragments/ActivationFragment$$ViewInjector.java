/*
 * Binds ActivationFragment's three text fields by id and routes clicks on the activation button to
 * onActivationClicked. ButterKnife.inject(this, v) in the fragment reaches this class by the
 * target's class name.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ActivationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ActivationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumber, "field 'mTextPhoneNumber'");
    target.mTextPhoneNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword'");
    target.mTextPassword = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtCode, "field 'mTextCode'");
    target.mTextCode = (TextView) view;
    // The button has no field: only its click handler is bound, and the clicked view is cast to
    // Button to match the handler's parameter.
    view = finder.findRequiredView(source, R.id.buttonActivation, "method 'onActivationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onActivationClicked(
            (Button) p0
          );
        }
      });
  }

  /**
   * Only the text fields are cleared; the click listener stays on the button view.
   */
  public static void reset(com.calrotor.android.fragments.ActivationFragment target) {
    target.mTextPhoneNumber = null;
    target.mTextPassword = null;
    target.mTextCode = null;
  }
}
