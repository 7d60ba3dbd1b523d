/*
 * Binds LoginNewFragment's phone and password fields, its login and registration buttons and its
 * activation group. It also sets click listeners that call onLoginClicked, onRegistrationClicked,
 * ResetPasswordLinkClicked and onActivationClicked. The reset-password link and the activation
 * button are looked up only to attach listeners; no field keeps them, so reset nulls just the five
 * stored fields. Every id must be present in the layout, since findRequiredView fails for a
 * missing one.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class LoginNewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginNewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword'");
    target.mTextPassword = (TextView) view;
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
    view = finder.findRequiredView(source, R.id.buttonRegistration, "field 'mBtnRegistration' and method 'onRegistrationClicked'");
    target.mBtnRegistration = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRegistrationClicked((android.widget.Button) p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.layoutActivation, "field 'mGroupActivation'");
    target.mGroupActivation = (LinearLayout) view;
    // The link's handler takes no argument, so the clicked view is not passed on.
    view = finder.findRequiredView(source, R.id.txtResetPasswordLink, "method 'ResetPasswordLinkClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.ResetPasswordLinkClicked();
        }
      }
    );
    // The lookup result is not cast here, so this view's type is first checked by the cast in the
    // click listener.
    view = finder.findRequiredView(source, R.id.buttonActivation, "method 'onActivationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // Because no field stores this view, a non-Button view here would pass binding and only
          // fail this cast on the first click.
          target.onActivationClicked((android.widget.Button) p0);
        }
      }
    );
  }

  /**
   * Only the five stored fields are cleared; the link and activation-button listeners remain on
   * their views.
   */
  public static void reset(LoginNewFragment target) {
    target.mTextPassword = null;
    target.mTextPhoneNumber = null;
    target.mBtnLogin = null;
    target.mBtnRegistration = null;
    target.mGroupActivation = null;
  }
}
