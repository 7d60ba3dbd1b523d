/*
 * Binds the landing screen's views to a LandingFragment. Each of four layout ids is looked up in
 * the source, cast, and stored in the matching field. Each of the four then gets a listener that
 * forwards the event to a fragment method. inject has to run once the layout exists and before any
 * handler fires, because the handlers read these fields. reset nulls the same four fields so the
 * fragment drops its view references. findRequiredView fails rather than returning null when an id
 * is absent, so binding stops at the first missing view.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class LandingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LandingFragment target, Object source) {
    View view;
    // The third argument only names the field and method, for the message raised when the id is
    // absent.
    view = finder.findRequiredView(source, R.id.buttonActivation, "field 'mBtnActivation' and method 'onActivationClicked'");
    target.mBtnActivation = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The cast holds because this listener is set on the same view that was just stored as a
          // Button.
          target.onActivationClicked((android.widget.Button) p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.buttonNewActivation, "field 'mBtnNewActivation' and method 'onNewActivationClicked'");
    target.mBtnNewActivation = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onNewActivationClicked((android.widget.Button) p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.buttonRegistration, "field 'mBtnRegistration' and method 'onRegistrationClicked'");
    target.mBtnRegistration = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRegistrationClicked((android.widget.Button) p0);
        }
      }
    );
    // The checkbox gets a checked-change listener, not a click listener. Taps and any setChecked
    // call that changes the state both reach actionAlreadySubscribed, and the new checked value is
    // dropped because the fragment re-reads it.
    view = finder.findRequiredView(source, R.id.already_subscribed, "field 'cbx_already_subscribed' and method 'actionAlreadySubscribed'");
    target.cbx_already_subscribed = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.actionAlreadySubscribed();
        }
      }
    );
  }

  /**
   * Clears only the fields; the listeners stay attached to the views themselves.
   */
  public static void reset(LandingFragment target) {
    target.mBtnActivation = null;
    target.mBtnNewActivation = null;
    target.mBtnRegistration = null;
    target.cbx_already_subscribed = null;
  }
}
