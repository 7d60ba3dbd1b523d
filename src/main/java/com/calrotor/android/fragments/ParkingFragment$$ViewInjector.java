/*
 * Connects the parking screen's layout to ParkingFragment: each view the screen uses is looked up
 * by id in the inflated source and stored in the fragment's matching field. Seven buttons also get
 * a click listener that forwards the tap to a fragment method. inject has to run once the layout
 * is inflated and before the fragment touches any of these fields. reset is the reverse step: it
 * drops the fragment's references to the views.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ParkingFragment$$ViewInjector {
  /**
   * Called through ButterKnife.inject(this, v) in onCreateView, with the inflated root as source.
   * The fields are assigned in a fixed order, and each listener captures target so that later taps
   * reach the same fragment instance.
   */
  public static void inject(ButterKnife.Finder finder, final ParkingFragment target, Object source) {
    View view;
    // findRequiredView does not return null for a missing id. It fails, and the third argument
    // names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.txtTarga, "field 'mTxtTarga'");
    target.mTxtTarga = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonSelectTarga, "field 'mButtonSelectTarga' and method 'onSelectTargaClicked'");
    target.mButtonSelectTarga = (Button) view;
    // The listener casts the tapped view back to Button, so it relies on R.id.buttonSelectTarga
    // being a Button in the layout. The six listeners that follow use the same pattern.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSelectTargaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonComune, "field 'mButtonComune' and method 'onComuneClicked'");
    target.mButtonComune = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onComuneClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonZona, "field 'mButtonZona' and method 'onZonaClicked'");
    target.mButtonZona = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onZonaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonDurata, "field 'mButtonDurata' and method 'onDurataClicked'");
    target.mButtonDurata = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onDurataClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonStart, "field 'mButtonStart' and method 'onStartClicked'");
    target.mButtonStart = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onStartClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonStop, "field 'mButtonStop' and method 'onStopClicked'");
    target.mButtonStop = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onStopClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonExtend, "field 'mButtonExtend' and method 'onEstensioneClicked'");
    target.mButtonExtend = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onEstensioneClicked((Button) p0);
        }
      });
    // This is the same lookup-and-cast as the other lines, done in one expression without the
    // shared view variable.
    target.mTxtPlaceValue = (TextView) finder.findRequiredView(source, R.id.textPlaceValue, "field 'mTxtPlaceValue'");
    view = finder.findRequiredView(source, R.id.textZoneValue, "field 'mTxtZoneValue'");
    target.mTxtZoneValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textEndDateValue, "field 'mTxtEndDateValue'");
    target.mTxtEndDateValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textEndTimeValue, "field 'mTxtEndTimeValue'");
    target.mTxtEndTimeValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textDurationValue, "field 'mTxtDurationValue'");
    target.mTxtDurationValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textCostValue, "field 'mTxtCostValue'");
    target.mTxtCostValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textExtentedTimeValue, "field 'mTxtExtentedTimeValue'");
    target.mTxtExtentedTimeValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.textParkingHint, "field 'mTxtParkingHint'");
    target.mTxtParkingHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.firstRowButtons, "field 'mFirstRowButtons'");
    target.mFirstRowButtons = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.secondRowButtons, "field 'mSecondRowButtons'");
    target.mSecondRowButtons = (RelativeLayout) view;
  }

  /**
   * Sets to null every one of the 18 fields that inject assigns, so the fragment stops referring
   * to views of a destroyed layout. Click listeners already set on those views are not removed
   * here.
   */
  public static void reset(ParkingFragment target) {
    target.mTxtTarga = null;
    target.mButtonSelectTarga = null;
    target.mButtonComune = null;
    target.mButtonZona = null;
    target.mButtonDurata = null;
    target.mButtonStart = null;
    target.mButtonStop = null;
    target.mButtonExtend = null;
    target.mTxtPlaceValue = null;
    target.mTxtZoneValue = null;
    target.mTxtEndDateValue = null;
    target.mTxtEndTimeValue = null;
    target.mTxtDurationValue = null;
    target.mTxtCostValue = null;
    target.mTxtExtentedTimeValue = null;
    target.mTxtParkingHint = null;
    target.mFirstRowButtons = null;
    target.mSecondRowButtons = null;
  }
}
