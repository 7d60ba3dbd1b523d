/*
 * Binds PrivacyFragment's views: ContractFragment's views first through that class's injector,
 * then the title text. reset undoes both in the same order.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class PrivacyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrivacyFragment target, Object source) {
    View view;
    ContractFragment$$ViewInjector.inject(finder, target, source);
    view = finder.findRequiredView(source, R.id.txtContractTitle, "field 'mTxtTitle'");
    target.mTxtTitle = (TextView) view;
  }

  public static void reset(PrivacyFragment target) {
    ContractFragment$$ViewInjector.reset(target);
    target.mTxtTitle = null;
  }
}
