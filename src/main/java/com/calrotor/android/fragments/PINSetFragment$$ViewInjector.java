/*
 * Binds the PIN-setting fragment's four views from an inflated layout and routes the confirm
 * button's clicks to the fragment's confirm handler. The reset method clears those same four
 * fields again.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class PINSetFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PINSetFragment target, Object source) {
    View view;
    // Each lookup is required, so if the id is missing from the layout ButterKnife fails, and the
    // quoted description names the field it was trying to fill.
    view = finder.findRequiredView(source, R.id.txtPINHint, "field 'mtxtMsg'");
    target.mtxtMsg = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mButtonConfirm' and method 'onConfirmClicked'");
    target.mButtonConfirm = (Button) view;
    // The listener casts the clicked view back to Button so that onConfirmClicked receives the
    // button itself.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onConfirmClicked((android.widget.Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtPIN, "field 'mtxtPIN'");
    target.mtxtPIN = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPINConfirm, "field 'mtxtPINConfirm'");
    target.mtxtPINConfirm = (EditText) view;
  }

  /**
   * Nulls every field that inject assigned, so the fragment no longer holds references to views
   * from a destroyed layout.
   */
  public static void reset(PINSetFragment target) {
    target.mtxtMsg = null;
    target.mButtonConfirm = null;
    target.mtxtPIN = null;
    target.mtxtPINConfirm = null;
  }
}
