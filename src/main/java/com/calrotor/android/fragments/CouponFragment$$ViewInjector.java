/*
 * Binds the coupon screen's views onto CouponFragment fields by resource id and wires the
 * use-coupon button to the fragment's click handler; reset later drops those field references.
 * Each lookup goes through findRequiredView, whose description string names the field or method
 * being bound.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class CouponFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CouponFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgLogoMerchant, "field 'mImgLogoMerchant'");
    target.mImgLogoMerchant = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imgCoupon, "field 'mImgCoupon'");
    target.mImgCoupon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textCouponDescription, "field 'mTxtCouponDescription'");
    target.mTxtCouponDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.textCouponValue, "field 'mTxtCouponValue'");
    target.mTxtCouponValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textSKU, "field 'mTxtSKU'");
    target.mTxtSKU = (TextView) view;
    view = finder.findRequiredView(source, R.id.textData, "field 'mTxtData'");
    target.mTxtData = (TextView) view;
    view = finder.findRequiredView(source, R.id.textDataScadenza, "field 'mTxtDataScadenza'");
    target.mTxtDataScadenza = (TextView) view;
    view = finder.findRequiredView(source, R.id.textAvvertenze, "field 'mTxtAvvertenze'");
    target.mTxtAvvertenze = (TextView) view;
    // The button is not kept in a field; its view is only used to attach a listener that casts the
    // clicked view to Button and forwards it to onUseCouponClicked.
    view = finder.findRequiredView(source, R.id.buttonUseCoupon, "method 'onUseCouponClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onUseCouponClicked(
            (Button) p0
          );
        }
      });
  }

  /**
   * Nulls only the eight view fields; the listener that inject set on the button stays on that
   * view.
   */
  public static void reset(CouponFragment target) {
    target.mImgLogoMerchant = null;
    target.mImgCoupon = null;
    target.mTxtCouponDescription = null;
    target.mTxtCouponValue = null;
    target.mTxtSKU = null;
    target.mTxtData = null;
    target.mTxtDataScadenza = null;
    target.mTxtAvvertenze = null;
  }
}
