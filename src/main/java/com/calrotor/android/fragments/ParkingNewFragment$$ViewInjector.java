/*
 * Binds the views of the new-parking screen into a ParkingNewFragment, wires its click handlers,
 * and clears those bindings again on request. inject looks up each view by layout id in source,
 * casts it to the declared type of the field, and stores it on target. For the tappable views it
 * also installs a listener that forwards the click to a method on target. The views form two
 * panels, one under vSosta and one under vBenefits, and each panel has its own targa, comune and
 * zona selector buttons. reset sets back to null the same 34 fields that inject assigns, so the
 * two lists must stay in step.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.widgets.CustomActionBarTwoTabs;

/**
 * ButterKnife.inject finds this class by appending $$ViewInjector to the fragment's class name, so
 * the class name must match the fragment it serves.
 */
public class ParkingNewFragment$$ViewInjector {
  /**
   * target is final because the anonymous listeners below capture it. findRequiredView fails with
   * an error quoting the description string when an id is absent from source, so every id listed
   * here must exist in the inflated layout. A view whose class differs from the field's type fails
   * at the cast with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ParkingNewFragment target, Object source) {
    // One local is reused for every lookup; each assignment replaces the previous view.
    View view;
    view = finder.findRequiredView(source, R.id.customActionBarParking, "field 'mCustomActionBar'");
    target.mCustomActionBar = (CustomActionBarTwoTabs) view;
    view = finder.findRequiredView(source, R.id.scrollSosta, "field 'vSosta'");
    target.vSosta = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.txtSostaTarga, "field 'txtSostaTarga'");
    target.txtSostaTarga = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaComune, "field 'txtSostaComune'");
    target.txtSostaComune = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaZona, "field 'txtSostaZona'");
    target.txtSostaZona = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaResoconto, "field 'txtSostaResoconto'");
    target.txtSostaResoconto = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaResoconto2, "field 'txtSostaResoconto2'");
    target.txtSostaResoconto2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaOraFine, "field 'txtSostaOraFine'");
    target.txtSostaOraFine = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaDataFine, "field 'txtSostaDataFine'");
    target.txtSostaDataFine = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaDurataTotale, "field 'txtSostaDurataTotale'");
    target.txtSostaDurataTotale = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtSostaImportoTotale, "field 'txtSostaImportoTotale'");
    target.txtSostaImportoTotale = (TextView) view;
    // This tappable element is a LinearLayout, not a Button, so it is cast to LinearLayout. Its
    // listener ignores the clicked view and calls onSostaOraClicked with no argument.
    view = finder.findRequiredView(source, R.id.buttonSostaOra, "field 'buttonSostaOra' and method 'onSostaOraClicked'");
    target.buttonSostaOra = (LinearLayout) view;
    // The listener keeps a reference to target, so the fragment stays reachable from this view for
    // as long as the listener is attached.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSostaOraClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonSostaStart, "field 'buttonSostaStart' and method 'startStopTapped'");
    target.buttonSostaStart = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.startStopTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.txtButtonSostaOra, "field 'txtButtonSostaOra'");
    target.txtButtonSostaOra = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtProgressSosta, "field 'txtProgressSosta'");
    target.txtProgressSosta = (TextView) view;
    // This button and buttonParkingNewBenefitTarga both call onSelectTargaClicked, and each passes
    // itself as the argument.
    view = finder.findRequiredView(source, R.id.buttonParkingNewSostaTarga, "field 'buttonParkingNewSostaTarga' and method 'onSelectTargaClicked'");
    target.buttonParkingNewSostaTarga = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // p0 is the view the listener was set on, so this cast succeeds exactly when the field
          // cast above did.
          target.onSelectTargaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonParkingNewSostaComune, "field 'buttonParkingNewSostaComune' and method 'onSostaComuneClicked'");
    target.buttonParkingNewSostaComune = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSostaComuneClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonParkingNewSostaZona, "field 'buttonParkingNewSostaZona' and method 'onSostaZonaClicked'");
    target.buttonParkingNewSostaZona = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSostaZonaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtSostaDurationHint, "field 'txtSostaDurationHint'");
    target.txtSostaDurationHint = (TextView) view;
    // The bindings from here on belong to the benefit panel, which vBenefits scrolls.
    view = finder.findRequiredView(source, R.id.scrollBenefits, "field 'vBenefits'");
    target.vBenefits = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitTarga, "field 'txtBenefitTarga'");
    target.txtBenefitTarga = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitComune, "field 'txtBenefitComune'");
    target.txtBenefitComune = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitZona, "field 'txtBenefitZona'");
    target.txtBenefitZona = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitTipo, "field 'txtBenefitTipo'");
    target.txtBenefitTipo = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitResoconto, "field 'txtBenefitResoconto'");
    target.txtBenefitResoconto = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitDataInizio, "field 'txtBenefitDataInizio'");
    target.txtBenefitDataInizio = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitDataFine, "field 'txtBenefitDataFine'");
    target.txtBenefitDataFine = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBenefitImporto, "field 'txtBenefitImporto'");
    target.txtBenefitImporto = (TextView) view;
    // Like buttonSostaOra, this is a LinearLayout, and its handler takes no argument.
    view = finder.findRequiredView(source, R.id.buttonBenefitsPeriodo, "field 'buttonBenefitsPeriodo' and method 'onBenfitPeriodoClicked'");
    target.buttonBenefitsPeriodo = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onBenfitPeriodoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonBenefitsAcquista, "field 'buttonBenefitsAcquista' and method 'onBenfitAcquistaClicked'");
    target.buttonBenefitsAcquista = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onBenfitAcquistaClicked((Button) p0);
        }
      });
    // This uses the same handler as the sosta plate button, and hands over the benefit button as
    // the clicked view.
    view = finder.findRequiredView(source, R.id.buttonParkingNewBenefitTarga, "field 'buttonParkingNewBenefitTarga' and method 'onSelectTargaClicked'");
    target.buttonParkingNewBenefitTarga = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSelectTargaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonParkingNewBenefitComune, "field 'buttonParkingNewBenefitComune' and method 'onBenefitComuneClicked'");
    target.buttonParkingNewBenefitComune = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onBenefitComuneClicked((Button) p0);
        }
      });
    // The description names the handler exactly as it is called below; the string is only used in
    // the lookup error.
    view = finder.findRequiredView(source, R.id.buttonParkingNewBenefitZona, "field 'buttonParkingNewBenefitZona' and method 'onBenfitZonaClickedonBenfitZonaClicked'");
    target.buttonParkingNewBenefitZona = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onBenfitZonaClickedonBenfitZonaClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonParkingNewBenefitTipo, "field 'buttonParkingNewBenefitTipo' and method 'onBenfitTipoClicked'");
    target.buttonParkingNewBenefitTipo = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onBenfitTipoClicked((Button) p0);
        }
      });
  }

  /**
   * reset only nulls the fields. The click listeners set by inject stay on the views, so after
   * reset any code that reads these fields gets null until inject runs again.
   */
  public static void reset(ParkingNewFragment target) {
    target.mCustomActionBar = null;
    target.vSosta = null;
    target.txtSostaTarga = null;
    target.txtSostaComune = null;
    target.txtSostaZona = null;
    target.txtSostaResoconto = null;
    target.txtSostaResoconto2 = null;
    target.txtSostaOraFine = null;
    target.txtSostaDataFine = null;
    target.txtSostaDurataTotale = null;
    target.txtSostaImportoTotale = null;
    target.buttonSostaOra = null;
    target.buttonSostaStart = null;
    target.txtButtonSostaOra = null;
    target.txtProgressSosta = null;
    target.buttonParkingNewSostaTarga = null;
    target.buttonParkingNewSostaComune = null;
    target.buttonParkingNewSostaZona = null;
    target.txtSostaDurationHint = null;
    target.vBenefits = null;
    target.txtBenefitTarga = null;
    target.txtBenefitComune = null;
    target.txtBenefitZona = null;
    target.txtBenefitTipo = null;
    target.txtBenefitResoconto = null;
    target.txtBenefitDataInizio = null;
    target.txtBenefitDataFine = null;
    target.txtBenefitImporto = null;
    target.buttonBenefitsPeriodo = null;
    target.buttonBenefitsAcquista = null;
    target.buttonParkingNewBenefitTarga = null;
    target.buttonParkingNewBenefitComune = null;
    target.buttonParkingNewBenefitZona = null;
    target.buttonParkingNewBenefitTipo = null;
  }
}
