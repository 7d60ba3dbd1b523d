/*
 * Binds AssociaCartaFragment's card view and four input fields by id. Each input field gets a
 * focus listener that calls creditCardFormFocusChange, and clicks on the associate button go to
 * onAssociaClicked. ButterKnife.inject(this, v) in the fragment uses this class through the
 * target's class name.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.zynger.cardview.CardView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class AssociaCartaFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.AssociaCartaFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.creditCardView, "field 'mCrediCardView'");
    target.mCrediCardView = (CardView) view;
    view = finder.findRequiredView(source, R.id.txtNumber, "field 'mTextNumber' and method 'creditCardFormFocusChange'");
    target.mTextNumber = (EditText) view;
    // The listener ignores which view changed and whether focus was gained or lost (p0, p1). The
    // fragment decides by checking all four fields itself.
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0, boolean p1
        ) {
          target.creditCardFormFocusChange();
        }
      });
    // Same listener as for the number field: name, expiry and CVV all call the one shared handler,
    // so leaving any field re-runs the full check.
    view = finder.findRequiredView(source, R.id.txtName, "field 'mTextName' and method 'creditCardFormFocusChange'");
    target.mTextName = (EditText) view;
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0, boolean p1
        ) {
          target.creditCardFormFocusChange();
        }
      });
    view = finder.findRequiredView(source, R.id.txtExpirationDate, "field 'mTextExpirationDate' and method 'creditCardFormFocusChange'");
    target.mTextExpirationDate = (EditText) view;
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0, boolean p1
        ) {
          target.creditCardFormFocusChange();
        }
      });
    view = finder.findRequiredView(source, R.id.txtCVV, "field 'mTextCVV' and method 'creditCardFormFocusChange'");
    target.mTextCVV = (EditText) view;
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0, boolean p1
        ) {
          target.creditCardFormFocusChange();
        }
      });
    // No field holds the button; only the click is bound, with the view cast to Button for the
    // handler.
    view = finder.findRequiredView(source, R.id.buttonAssociaCarta, "method 'onAssociaClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onAssociaClicked(
            (Button) p0
          );
        }
      });
  }

  /**
   * Fields are nulled, but the focus and click listeners stay set on the views.
   */
  public static void reset(com.calrotor.android.fragments.AssociaCartaFragment target) {
    target.mCrediCardView = null;
    target.mTextNumber = null;
    target.mTextName = null;
    target.mTextExpirationDate = null;
    target.mTextCVV = null;
  }
}
