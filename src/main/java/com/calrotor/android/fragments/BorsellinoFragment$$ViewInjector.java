/*
 * Binds BorsellinoFragment's widget fields and click handlers to views found in an inflated
 * layout, and clears those fields again. inject looks up each view by id through the Finder, casts
 * it and stores it on the target, then attaches listeners that forward clicks to the fragment's
 * methods. reset nulls the stored fields so the fragment stops holding the views. inject needs the
 * views to exist already, so it runs after the layout is inflated.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class BorsellinoFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final BorsellinoFragment target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.txtSaldo, "field 'mTxtSaldo'");
    target.mTxtSaldo = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtBorsellinoHint, "field 'mTxtBorsellinoHint'");
    target.mTxtBorsellinoHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonBorsellinoValue, "field 'mButtonAmount' and method 'onChangeValueClicked'");
    target.mButtonAmount = (Button) view;
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(
        View p0
      )
      {
        // The cast assumes the view with this id is a Button; any other widget type would throw
        // here at click time.
        target.onChangeValueClicked((Button) p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonBorsellinoRicarica, "field 'mButtonRicarica' and method 'onRicaricaClicked'");
    target.mButtonRicarica = (Button) view;
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(
        View p0
      )
      {
        target.onRicaricaClicked((Button) p0);
      }
    });
    // This button and the next one only get click listeners and are not stored in fields, so reset
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.buttonBorsellinoRicaricaOneClick, "method 'onOneCLickValueClicked'");
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(
        View p0
      )
      {
        target.onOneCLickValueClicked((Button) p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonBorsellinoSisal, "method 'sisalClicked'");
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(
        View p0
      )
      {
        // sisalClicked takes no arguments, so the clicked view is not passed on.
        target.sisalClicked();
      }
    });
  }

  /**
   * Only the four fields set by inject are nulled; the click listeners stay attached to the views.
   */
  public static void reset(BorsellinoFragment target)
  {
    target.mTxtSaldo = null;
    target.mTxtBorsellinoHint = null;
    target.mButtonAmount = null;
    target.mButtonRicarica = null;
  }
}
