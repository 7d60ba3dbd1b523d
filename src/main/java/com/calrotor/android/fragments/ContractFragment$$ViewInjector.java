/*
 * Binds the web view with id webViewContent into ContractFragment's wvContent when inject runs on
 * the inflated view; reset clears that reference when the fragment's view is destroyed.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ContractFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ContractFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webViewContent, "field 'wvContent'");
    target.wvContent = (WebView) view;
  }

  public static void reset(com.calrotor.android.fragments.ContractFragment target) {
    target.wvContent = null;
  }
}
