package com.calrotor.android.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

/**
 * Binds only the QR image and no click handler, so tapping the full-size code does nothing.
 */
public class WalletProductQRCodeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, WalletProductQRCodeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgQRCode, "field 'mImgQRCode'");
    target.mImgQRCode = (ImageView) view;
  }

  public static void reset(WalletProductQRCodeFragment target) {
    target.mImgQRCode = null;
  }
}
