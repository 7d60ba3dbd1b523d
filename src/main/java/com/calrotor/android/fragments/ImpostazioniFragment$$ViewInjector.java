/*
 * Wires the settings fragment with ButterKnife: inject binds five text views and gives each of
 * eight layout rows a click listener. Each listener calls one no-argument handler on the target.
 * Because lookups go through the Finder and an untyped source, the same code serves whatever root
 * the caller hands in. reset nulls only the five text fields and leaves the row listeners attached
 * to their views.
 */
package com.calrotor.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ImpostazioniFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ImpostazioniFragment target, Object source) {
    View view;
    // Each findRequiredView fails if its id is absent, naming the field or method from the quoted
    // description. One layout without any of these thirteen ids breaks the whole inject.
    view = finder.findRequiredView(source, R.id.txtSettingsAboutSubTitle, "field 'mTxtSettingsAbout'");
    target.mTxtSettingsAbout = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textNotificheTitle, "field 'mTxtNotificheTitle'");
    target.mTxtNotificheTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textNotificheDetail, "field 'mTxtNotificheDetail'");
    target.mTxtNotificheDetail = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textPINTitle, "field 'mTxtPINTitle'");
    target.mTxtPINTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textPINDetail, "field 'mTxtPINDetail'");
    target.mTxtPINDetail = (android.widget.TextView) view;
    // Rows are looked up only to attach listeners, so no field keeps a reference to them.
    view = finder.findRequiredView(source, R.id.layoutNotifiche, "method 'onNotificheClicked'");
    // The clicked view p0 is ignored; the handler learns nothing about which view fired it.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // target is final in the method signature so each anonymous listener can capture it.
          target.onNotificheClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutTarghe, "method 'onTargheClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onTargheClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutVendingMachine, "method 'onVendingClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onVendingClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutPIN, "method 'onSecurityClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSecurityClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutNFC, "method 'onNFCClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onNFCClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutContract, "method 'onContractClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onContractClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutPrivacy, "method 'onPrivacyClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onPrivacyClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.layoutAbout, "method 'onAboutClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onAboutClicked(
          );
        }
      });
  }

  /**
   * Listeners set during inject are not removed here; they stay on the row views.
   */
  public static void reset(com.calrotor.android.fragments.ImpostazioniFragment target) {
    target.mTxtSettingsAbout = null;
    target.mTxtNotificheTitle = null;
    target.mTxtNotificheDetail = null;
    target.mTxtPINTitle = null;
    target.mTxtPINDetail = null;
  }
}
