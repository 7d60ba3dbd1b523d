/*
 * Binds the change-password layout into a ChangePasswordFragment for ButterKnife: inject looks up
 * each view by id in source, stores the three EditText fields and the strength bar on the target,
 * and hooks the new-password field and the change button to the fragment's callbacks. inject has
 * to run on an inflated view before the fragment touches those fields, and reset later nulls the
 * field references but leaves the listeners attached to the views.
 */
package com.calrotor.android.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.widgets.PasswordStrengthBarView;

public class ChangePasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ChangePasswordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword'");
    target.mTextPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPasswordNew, "field 'mTextPasswordNew' and method 'passwordChanged'");
    target.mTextPasswordNew = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        target.passwordChanged();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.txtPasswordConfirm, "field 'mTextPasswordConfirm'");
    target.mTextPasswordConfirm = (EditText) view;
    view = finder.findRequiredView(source, R.id.pwdStrength, "field 'mPwdStrength'");
    target.mPwdStrength = (PasswordStrengthBarView) view;
    view = finder.findRequiredView(source, R.id.buttonChangePassword, "method 'onChangeClicked'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onChangeClicked((Button) p0);
      }
    });
  }

  public static void reset(com.calrotor.android.fragments.ChangePasswordFragment target) {
    target.mTextPassword = null;
    target.mTextPasswordNew = null;
    target.mTextPasswordConfirm = null;
    target.mPwdStrength = null;
  }
}
