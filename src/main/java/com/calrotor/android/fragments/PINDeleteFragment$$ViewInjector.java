/*
 * Finds the PINDeleteFragment confirm button and PIN field by id in the source and assigns them.
 * Button clicks are forwarded to onConfirmClicked, with the view cast to Button.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class PINDeleteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.PINDeleteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mButtonConfirm' and method 'onConfirmClicked'");
    target.mButtonConfirm = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onConfirmClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtPIN, "field 'mtxtPIN'");
    target.mtxtPIN = (EditText) view;
  }

  /**
   * Drops both view references, so the fragment keeps none after reset.
   */
  public static void reset(com.calrotor.android.fragments.PINDeleteFragment target) {
    target.mButtonConfirm = null;
    target.mtxtPIN = null;
  }
}
