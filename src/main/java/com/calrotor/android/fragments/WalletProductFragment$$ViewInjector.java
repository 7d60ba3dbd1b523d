/*
 * Binds the views of WalletProductFragment's voucher layout to that fragment's fields and wires
 * two click handlers. ButterKnife.inject(this, view) in the fragment's onCreateView leads here.
 * inject finds each id in the source view, casts it to the field's widget type and assigns it.
 * reset nulls the same thirteen fields.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class WalletProductFragment$$ViewInjector {
  /**
   * target is final so the anonymous click listeners below can capture it. Each listener calls
   * back into the fragment when its view is tapped.
   */
  public static void inject(ButterKnife.Finder finder, final WalletProductFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the quoted text names the field
    // in that error. A layout missing any of these ids therefore stops injection at that id, and
    // every later field stays unassigned.
    view = finder.findRequiredView(source, R.id.textMerchantName, "field 'mTxtMerchantName'");
    target.mTxtMerchantName = (TextView) view;
    view = finder.findRequiredView(source, R.id.imgLogoMerchant, "field 'mImgLogoMerchant'");
    target.mImgLogoMerchant = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textProductName, "field 'mTxtProductName'");
    target.mTxtProductName = (TextView) view;
    view = finder.findRequiredView(source, R.id.textProductPrice, "field 'mTxtPrice'");
    target.mTxtPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.textOrderId, "field 'mTxtOrderId'");
    target.mTxtOrderId = (TextView) view;
    view = finder.findRequiredView(source, R.id.textSerial, "field 'mTxtSerial'");
    target.mTxtSerial = (TextView) view;
    view = finder.findRequiredView(source, R.id.textVoucherDate, "field 'mTxtVoucherDate'");
    target.mTxtVoucherDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.textVoucherTime, "field 'mTxtVoucherTime'");
    target.mTxtVoucherTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.layoutQRCode, "field 'mQRCodeContainer'");
    target.mQRCodeContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.imgQRCode, "field 'mImgQRCode' and method 'onQRCodeClicked'");
    target.mImgQRCode = (ImageView) view;
    // The QR image's listener ignores the clicked view and calls onQRCodeClicked with no
    // arguments.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onQRCodeClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonNFC, "field 'mButtonNFC' and method 'onNFCClicked'");
    target.mButtonNFC = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The clicked view is passed on cast to Button to match onNFCClicked(Button). It is the
          // same object just stored in mButtonNFC.
          target.onNFCClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.viewVerifyColor1, "field 'mViewVerifyColor1'");
    target.mViewVerifyColor1 = view;
    view = finder.findRequiredView(source, R.id.viewVerifyColor2, "field 'mViewVerifyColor2'");
    target.mViewVerifyColor2 = view;
  }

  /**
   * Sets to null each field that inject assigns, so the fragment keeps no reference to that view
   * tree.
   */
  public static void reset(WalletProductFragment target) {
    target.mTxtMerchantName = null;
    target.mImgLogoMerchant = null;
    target.mTxtProductName = null;
    target.mTxtPrice = null;
    target.mTxtOrderId = null;
    target.mTxtSerial = null;
    target.mTxtVoucherDate = null;
    target.mTxtVoucherTime = null;
    target.mQRCodeContainer = null;
    target.mImgQRCode = null;
    target.mButtonNFC = null;
    target.mViewVerifyColor1 = null;
    target.mViewVerifyColor2 = null;
  }
}
