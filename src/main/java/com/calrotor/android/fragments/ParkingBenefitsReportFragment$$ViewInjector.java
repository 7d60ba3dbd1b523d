/*
 * Binds the seven TextViews of the parking benefit report layout onto the report fragment: city,
 * zone, plate, start and end dates, benefit type and amount. None of these views gets a listener,
 * so the fragment only fills them with text. The reset method nulls the same seven fields so that
 * no view references outlive the layout.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ParkingBenefitsReportFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ParkingBenefitsReportFragment target, Object source) {
    View view;
    // Every lookup here is required, so an id missing from the layout makes ButterKnife fail, and
    // the quoted text names the field.
    view = finder.findRequiredView(source, R.id.txtParkingReportCity, "field 'txtParkingReportCity'");
    target.txtParkingReportCity = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportZone, "field 'txtParkingReportZone'");
    target.txtParkingReportZone = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingReportPlate, "field 'txtParkingReportPlate'");
    target.txtParkingReportPlate = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingBenefitReportDal, "field 'txtParkingBenefitReportDal'");
    target.txtParkingBenefitReportDal = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingBenefitReportAl, "field 'txtParkingBenefitReportAl'");
    target.txtParkingBenefitReportAl = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingBenefitTipo, "field 'txtParkingBenefitTipo'");
    target.txtParkingBenefitTipo = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtParkingBenfitReportImporto, "field 'txtParkingBenfitReportImporto'");
    target.txtParkingBenfitReportImporto = (TextView) view;
  }

  /**
   * Clears each field that inject set, in the same order.
   */
  public static void reset(ParkingBenefitsReportFragment target) {
    target.txtParkingReportCity = null;
    target.txtParkingReportZone = null;
    target.txtParkingReportPlate = null;
    target.txtParkingBenefitReportDal = null;
    target.txtParkingBenefitReportAl = null;
    target.txtParkingBenefitTipo = null;
    target.txtParkingBenfitReportImporto = null;
  }
}
