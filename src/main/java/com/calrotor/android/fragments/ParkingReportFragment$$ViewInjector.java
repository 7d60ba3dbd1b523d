/*
 * Binds the ten text views of the parking report screen into a ParkingReportFragment by layout id,
 * and releases them again. inject finds each view in source with findRequiredView, which fails
 * with an error quoting the description string if an id is missing, and casts it to TextView.
 * reset nulls the same ten fields. No listeners are installed, so target does not need to be final
 * here.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ParkingReportFragment$$ViewInjector {
  /**
   * ParkingReportFragment.onCreateView reaches this through ButterKnife.inject(this, v), with the
   * inflated fragment_parking_report root as source.
   */
  public static void inject(ButterKnife.Finder finder, ParkingReportFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtParkingReportCity, "field 'txtParkingReportCity'");
    target.txtParkingReportCity = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportZone, "field 'txtParkingReportZone'");
    target.txtParkingReportZone = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportPlate, "field 'txtParkingReportPlate'");
    target.txtParkingReportPlate = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportDurata, "field 'txtParkingReportDurata'");
    target.txtParkingReportDurata = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportDalle, "field 'txtParkingReportDalle'");
    target.txtParkingReportDalle = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportDalleDel, "field 'txtParkingReportDalleDel'");
    target.txtParkingReportDalleDel = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportAlle, "field 'txtParkingReportAlle'");
    target.txtParkingReportAlle = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportAlleDel, "field 'txtParkingReportAlleDel'");
    target.txtParkingReportAlleDel = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportImporto, "field 'txtParkingReportImporto'");
    target.txtParkingReportImporto = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportTransactionCode, "field 'txtParkingReportTransactionCode'");
    target.txtParkingReportTransactionCode = (TextView) view;
  }

  /**
   * After this runs, any fragment code that touches a report text view throws NullPointerException
   * until inject runs again.
   */
  public static void reset(ParkingReportFragment target) {
    target.txtParkingReportCity = null;
    target.txtParkingReportZone = null;
    target.txtParkingReportPlate = null;
    target.txtParkingReportDurata = null;
    target.txtParkingReportDalle = null;
    target.txtParkingReportDalleDel = null;
    target.txtParkingReportAlle = null;
    target.txtParkingReportAlleDel = null;
    target.txtParkingReportImporto = null;
    target.txtParkingReportTransactionCode = null;
  }
}
