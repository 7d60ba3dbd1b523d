/*
 * Binds the card-entry fragment's views. inject uses the Finder to look up each required view by
 * id in the given source, casts it and stores it in the matching field of the target. It also
 * wires three click listeners that forward to the fragment's handlers. reset nulls the same field
 * references so the fragment drops them. inject must run after the layout exists, and reset after
 * the view is destroyed.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TokenizzazioneCartaFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView with a description naming the field or method that
   * needs the view. The association button is both stored and given a listener, so its field and
   * its handler depend on the same id.
   */
  public static void inject(ButterKnife.Finder finder, final TokenizzazioneCartaFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtCartaSaldoTitle, "field 'mTxtCartaSaldoTitle'");
    target.mTxtCartaSaldoTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtCartaSaldoValue, "field 'mTxtCartaSaldoValue'");
    target.mTxtCartaSaldoValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonTokenAssocia, "field 'mButtonTokenAssocia' and method 'onAssociaClicked'");
    target.mButtonTokenAssocia = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
          View p0
      ) {
        target.onAssociaClicked((Button) p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txtCreditCard, "field 'mTxtCreditCard'");
    target.mTxtCreditCard = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtExpM, "field 'mTxtExpM'");
    target.mTxtExpM = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtExpY, "field 'mTxtExpY'");
    target.mTxtExpY = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtCvv, "field 'mTxtCvv'");
    target.mTxtCvv = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtOwner, "field 'mTxtOwner'");
    target.mTxtOwner = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'mTxtEmail'");
    target.mTxtEmail = (EditText) view;
    // The back and info buttons are not stored in fields; only their click handlers are bound, and
    // the clicked view is cast to Button before forwarding.
    view = finder.findRequiredView(source, R.id.buttonActionBack, "method 'onCancelClicked'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
          View p0
      ) {
        target.onCancelClicked((Button) p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonTokenInfo, "method 'onInfoClicked'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
          View p0
      ) {
        target.onInfoClicked((Button) p0);
      }
    });
  }

  /**
   * Clears exactly the nine fields assigned in inject; the click listeners set on the views are
   * not touched.
   */
  public static void reset(TokenizzazioneCartaFragment target) {
    target.mTxtCartaSaldoTitle = null;
    target.mTxtCartaSaldoValue = null;
    target.mButtonTokenAssocia = null;
    target.mTxtCreditCard = null;
    target.mTxtExpM = null;
    target.mTxtExpY = null;
    target.mTxtCvv = null;
    target.mTxtOwner = null;
    target.mTxtEmail = null;
  }
}
