/*
 * Binds SisalFragment's two text views by id from source into its fields, throwing through
 * findRequiredView if either id is missing; reset nulls both.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class SisalFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SisalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtSisalUserCF, "field 'mTxtCF'");
    target.mTxtCF = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSisalUserFCard, "field 'mTxtFCard'");
    target.mTxtFCard = (TextView) view;
  }

  public static void reset(SisalFragment target) {
    target.mTxtCF = null;
    target.mTxtFCard = null;
  }
}
