/*
 * Binds the registration screen's fourteen views from a layout source into the fragment's fields
 * and attaches three listeners that forward button clicks, license checkbox changes and password
 * edits to fragment methods. reset clears the same fourteen fields.
 */
package com.calrotor.android.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.widgets.PasswordStrengthBarView;

public class RegistrationFragment$$ViewInjector {
  /**
   * Each view is looked up with findRequiredView, whose description string names the field, and
   * the method if any, for the error ButterKnife raises when the id is absent. target is final so
   * the anonymous listeners below can capture it.
   */
  public static void inject(ButterKnife.Finder finder, final RegistrationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinnerCodes, "field 'mSpinnerCodes'");
    target.mSpinnerCodes = (Spinner) view;
    view = finder.findRequiredView(source, R.id.buttonRegistration, "field 'mBtnRegistration' and method 'onRegistrationClicked'");
    target.mBtnRegistration = (Button) view;
    // The listener casts the clicked view back to Button because onRegistrationClicked takes a
    // Button parameter rather than a View.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onRegistrationClicked(
            (Button) p0
          );
        }
      });
    target.mTextLic = (TextView) finder.findRequiredView(source, R.id.txtLicenseLink, "field 'mTextLic'");
    view = finder.findRequiredView(source, R.id.checkbox_license, "field 'mCbLicense' and method 'checkLicenseChanged'");
    target.mCbLicense = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // The CompoundButton and its new checked state are both dropped; checkLicenseChanged reads
        // mCbLicense itself to decide the button state.
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.checkLicenseChanged(
            );
        }
      });
    view = finder.findRequiredView(source, R.id.txtName, "field 'mTextName'");
    target.mTextName = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtSurname, "field 'mTextSurname'");
    target.mTextSurname = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtCF, "field 'mTextCF'");
    target.mTextCF = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'mTextEmail'");
    target.mTextEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtEmailConfirm, "field 'mTextEmailConfirm'");
    target.mTextEmailConfirm = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword' and method 'passwordChanged'");
    target.mTextPassword = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // Only onTextChanged forwards to the fragment; the before and after callbacks are left
        // empty, so each edit triggers exactly one passwordChanged call.
        @Override public void afterTextChanged(
          Editable p0
        ) {
        }
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          // No text or range is passed; passwordChanged re-reads mTextPassword to get the current
          // value.
          target.passwordChanged(
            );
        }
      });
    view = finder.findRequiredView(source, R.id.txtPasswordConfirm, "field 'mTextPasswordConfirm'");
    target.mTextPasswordConfirm = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumber, "field 'mTextPhoneNumber'");
    target.mTextPhoneNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumberConfirm, "field 'mTextPhoneNumberConfirm'");
    target.mTextPhoneNumberConfirm = (EditText) view;
    view = finder.findRequiredView(source, R.id.pwdStrength, "field 'mPwdStrength'");
    target.mPwdStrength = (PasswordStrengthBarView) view;
  }

  /**
   * Nulls every field that inject assigned, so the fragment stops holding the views; listeners
   * already attached to those views are not removed here.
   */
  public static void reset(RegistrationFragment target) {
    target.mSpinnerCodes = null;
    target.mBtnRegistration = null;
    target.mTextLic = null;
    target.mCbLicense = null;
    target.mTextName = null;
    target.mTextSurname = null;
    target.mTextCF = null;
    target.mTextEmail = null;
    target.mTextEmailConfirm = null;
    target.mTextPassword = null;
    target.mTextPasswordConfirm = null;
    target.mTextPhoneNumber = null;
    target.mTextPhoneNumberConfirm = null;
    target.mPwdStrength = null;
  }
}
