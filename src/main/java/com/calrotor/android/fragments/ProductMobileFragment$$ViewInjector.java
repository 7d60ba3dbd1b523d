/*
 * Connects a ProductMobileFragment to its layout. It looks up the product image and the phone
 * number field by ID and stores them in the fragment's fields. It then gives the cancel, recharge
 * and contacts buttons click listeners that cast the clicked view to Button and call the matching
 * fragment handler. reset clears only the two view fields and leaves the listeners in place.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ProductMobileFragment$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, which fails with the quoted description when the
   * ID is absent from source, so all five views must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ProductMobileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgProduct, "field 'mImgProduct'");
    target.mImgProduct = (ImageView) view;
    view = finder.findRequiredView(source, R.id.txtMobilePhoneNumber, "field 'mTxtMobilePhoneNumber'");
    target.mTxtMobilePhoneNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.buttonCancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCancelClicked(
            (Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonRecharge, "method 'onRechargeClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onRechargeClicked(
            (Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonContacts, "method 'onContactsClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onContactsClicked(
            (Button) p0
          );
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.ProductMobileFragment target) {
    target.mImgProduct = null;
    target.mTxtMobilePhoneNumber = null;
  }
}
