/*
 * Binds the vending screen's widgets to the fields of a VendingFragment and clears them again.
 * inject looks up each view by id in the given source through the ButterKnife finder, casts it to
 * the field's widget type and stores it. The two buttons also get click listeners that forward to
 * the fragment's insert and retrieve handlers. reset nulls the same eight fields, so the fragment
 * holds no views after its layout is torn down.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class VendingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VendingFragment target, Object source) {
    View view;
    // The description string names the field, and for the buttons also the method, so a failed
    // lookup reports which binding it was.
    view = finder.findRequiredView(source, R.id.txtVendingCredit, "field 'mTxtVendingCredit'");
    target.mTxtVendingCredit = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtVendingCreditUsed, "field 'mTxtVendingCreditUsed'");
    target.mTxtVendingCreditUsed = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonVendingInsert, "field 'mButtonVendingInsert' and method 'onInsertClicked'");
    target.mButtonVendingInsert = (Button) view;
    // The listener captures the final target, so each click calls the fragment's handler with the
    // clicked view cast back to Button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onInsertClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonVendingRetrieve, "field 'mButtonVendingRetrieve' and method 'onRetrieveClicked'");
    target.mButtonVendingRetrieve = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRetrieveClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layoutVendingInsert, "field 'mLayoutVendingInsert'");
    target.mLayoutVendingInsert = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layoutVendingRetrieve, "field 'mLayoutVendingRetrieve'");
    target.mLayoutVendingRetrieve = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layoutVendingCreditUsed, "field 'mLayoutVendingCreditUsed'");
    target.mLayoutVendingCreditUsed = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.imgAreaVending, "field 'mImgVending'");
    target.mImgVending = (ImageView) view;
  }

  /**
   * VendingFragment.onDestroyView reaches this through ButterKnife.reset, dropping references to
   * views of the destroyed layout.
   */
  public static void reset(VendingFragment target) {
    target.mTxtVendingCredit = null;
    target.mTxtVendingCreditUsed = null;
    target.mButtonVendingInsert = null;
    target.mButtonVendingRetrieve = null;
    target.mLayoutVendingInsert = null;
    target.mLayoutVendingRetrieve = null;
    target.mLayoutVendingCreditUsed = null;
    target.mImgVending = null;
  }
}
