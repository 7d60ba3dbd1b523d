/*
 * Binds SecurityFragment's three PIN buttons and links each one to its click handler. inject finds
 * each required view by id in source, stores it in the fragment's field and sets a listener that
 * forwards the clicked button to onNewPINClicked, onChangePINClicked or onDeletePINClicked. reset
 * nulls the three fields.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class SecurityFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SecurityFragment target, Object source) {
    View view;
    // findRequiredView throws if an id is missing from source, so the layout must contain all
    // three buttons, even though the fragment hides some of them.
    view = finder.findRequiredView(source, R.id.buttonNewPIN, "field 'mBtnSetPIN' and method 'onNewPINClicked'");
    target.mBtnSetPIN = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onNewPINClicked((Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonChangePIN, "field 'mBtnChangePIN' and method 'onChangePINClicked'");
    target.mBtnChangePIN = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onChangePINClicked((Button) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonDeletePIN, "field 'mBtnDeletePIN' and method 'onDeletePINClicked'");
    target.mBtnDeletePIN = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDeletePINClicked((Button) p0
          );
        }
      });
  }

  public static void reset(SecurityFragment target) {
    target.mBtnSetPIN = null;
    target.mBtnChangePIN = null;
    target.mBtnDeletePIN = null;
  }
}
