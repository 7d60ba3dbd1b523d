/*
 * Binds the WebView with id webViewContent to CreditCardFragment.wvContent on inject and clears
 * that field on reset.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class CreditCardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CreditCardFragment target, Object source) {
    View view;
    // Required lookup, so a layout without this id fails at injection.
    view = finder.findRequiredView(source, R.id.webViewContent, "field 'wvContent'");
    target.wvContent = (WebView) view;
  }

  public static void reset(CreditCardFragment target) {
    target.wvContent = null;
  }
}
