/*
 * Binds LoginFragment's three text fields and login button to its layout, and forwards clicks on
 * the button to onLoginClicked.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source) {
    View view;
    // The text fields only get stored; the login button below is the only view given a listener.
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword'");
    target.mTextPassword = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtPasswordConfirm, "field 'mTextPasswordConfirm'");
    target.mTextPasswordConfirm = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumber, "field 'mTextPhoneNumber'");
    target.mTextPhoneNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonLogin, "field 'mBtnLogin' and method 'onLoginClicked'");
    target.mBtnLogin = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onLoginClicked((android.widget.Button) p0);
        }
      }
    );
  }

  /**
   * Clears the four fields; the click listener remains on the login button view.
   */
  public static void reset(LoginFragment target) {
    target.mTextPassword = null;
    target.mTextPasswordConfirm = null;
    target.mTextPhoneNumber = null;
    target.mBtnLogin = null;
  }
}
