/*
 * Binds TOSFragment's views from a layout source: each required view is found by ID and cast into
 * its field, and the checkbox and Accept button get listeners that call back into the fragment.
 * reset clears the same three fields, so it belongs after inject, once the views are gone.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TOSFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.TOSFragment target, Object source) {
    View view;
    // The description string names the field, and the method if there is one, in the error
    // ButterKnife raises when the view is missing.
    view = finder.findRequiredView(source, R.id.webViewContent, "field 'wvContent'");
    target.wvContent = (android.webkit.WebView) view;
    view = finder.findRequiredView(source, R.id.checkboxTos, "field 'mCbTOS' and method 'checkTOSChanged'");
    target.mCbTOS = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton p0, boolean p1) {
          // The changed button and its new state are dropped; checkTOSChanged reads the state back
          // from mCbTOS itself.
          target.checkTOSChanged();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonAccept, "field 'mBtnAccept' and method 'onAcceptClicked'");
    target.mBtnAccept = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onAcceptClicked((android.widget.Button) p0);
        }
      });
  }

  public static void reset(com.calrotor.android.fragments.TOSFragment target) {
    target.wvContent = null;
    target.mCbTOS = null;
    target.mBtnAccept = null;
  }
}
