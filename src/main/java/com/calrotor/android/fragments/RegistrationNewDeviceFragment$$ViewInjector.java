/*
 * Binds the registration form's views into RegistrationNewDeviceFragment and clears them again.
 * inject looks up each view by id in source, casts it and stores it in the matching
 * package-private field, and wires the registration button's click to onRegistrationClicked. reset
 * nulls all six fields so the fragment drops its view references.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class RegistrationNewDeviceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegistrationNewDeviceFragment target, Object source) {
    View view;
    // findRequiredView throws when an id is absent from source, so each of these ids must exist in
    // the inflated layout; the quoted text only appears in that error message.
    view = finder.findRequiredView(source, R.id.spinnerCodes, "field 'mSpinnerCodes'");
    target.mSpinnerCodes = (Spinner) view;
    view = finder.findRequiredView(source, R.id.buttonRegistration, "field 'mBtnRegistration' and method 'onRegistrationClicked'");
    target.mBtnRegistration = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onRegistrationClicked((Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'mTextEmail'");
    target.mTextEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTextPassword'");
    target.mTextPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumber, "field 'mTextPhoneNumber'");
    target.mTextPhoneNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNumberConfirm, "field 'mTextPhoneNumberConfirm'");
    target.mTextPhoneNumberConfirm = (EditText) view;
  }

  public static void reset(RegistrationNewDeviceFragment target) {
    target.mSpinnerCodes = null;
    target.mBtnRegistration = null;
    target.mTextEmail = null;
    target.mTextPassword = null;
    target.mTextPhoneNumber = null;
    target.mTextPhoneNumberConfirm = null;
  }
}
