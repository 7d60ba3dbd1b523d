/*
 * Looks up the PINChangeFragment confirm button and its three PIN fields by id in the source, and
 * assigns them to the fragment's fields. Button clicks are routed to onConfirmClicked, with the
 * clicked view cast to Button. reset sets every field back to null, so the fragment no longer
 * refers to the views.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class PINChangeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.PINChangeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mButtonConfirm' and method 'onConfirmClicked'");
    target.mButtonConfirm = (Button) view;
    // The anonymous listener uses target, which is why that parameter is declared final.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onConfirmClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtOldPIN, "field 'mtxtOldPIN'");
    target.mtxtOldPIN = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPIN, "field 'mtxtPIN'");
    target.mtxtPIN = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtPINConfirm, "field 'mtxtPINConfirm'");
    target.mtxtPINConfirm = (EditText) view;
  }

  public static void reset(com.calrotor.android.fragments.PINChangeFragment target) {
    target.mButtonConfirm = null;
    target.mtxtOldPIN = null;
    target.mtxtPIN = null;
    target.mtxtPINConfirm = null;
  }
}
