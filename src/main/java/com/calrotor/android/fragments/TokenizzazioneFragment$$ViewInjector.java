/*
 * Wires the token screen's layout into TokenizzazioneFragment. Each required view is found by id
 * in source, cast to its field's type and stored on target. The four buttons get click listeners
 * that forward to the fragment's handler methods. inject must run after the layout is inflated.
 * reset is its counterpart and nulls every field inject set, so the fragment keeps no view
 * references once its view is gone.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TokenizzazioneFragment$$ViewInjector
{
	/**
	 * findRequiredView reports a missing id with the quoted description instead of handing back
	 * null, so every field below is non-null once inject returns.
	 */
	public static void inject(ButterKnife.Finder finder, final TokenizzazioneFragment target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.txtAssociaHint, "field 'mTxtAssociaHint'");
		target.mTxtAssociaHint = (TextView) view;
		view = finder.findRequiredView(source, R.id.buttonTokenAssocia, "field 'mButtonTokenAssocia' and method 'onAssociaClicked'");
		target.mButtonTokenAssocia = (Button) view;
		// target is final so the anonymous listeners can capture it. Each listener forwards the
		// clicked view to the matching @OnClick method.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onAssociaClicked((Button) p0);
			}
		});
		view = finder.findRequiredView(source, R.id.buttonTokenDelete, "field 'mButtonTokenDelete' and method 'onDeleteClicked'");
		target.mButtonTokenDelete = (Button) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onDeleteClicked((Button) p0);
			}
		});
		view = finder.findRequiredView(source, R.id.buttonTokenChange, "field 'mButtonTokenChange' and method 'onChangeClicked'");
		target.mButtonTokenChange = (TextView) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onChangeClicked((Button) p0);
			}
		});
		// Same lookup as the others, cast straight into the field without going through the shared
		// view variable.
		target.mRadioRicarica = (RadioButton) finder.findRequiredView(source, R.id.radioRicarica, "field 'mRadioRicarica'");
		view = finder.findRequiredView(source, R.id.radioAcquisti, "field 'mRadioAcquisti'");
		target.mRadioAcquisti = (RadioButton) view;
		view = finder.findRequiredView(source, R.id.txtCartaAssociata, "field 'mTxtCartaAssociata'");
		target.mTxtCartaAssociata = (TextView) view;
		view = finder.findRequiredView(source, R.id.txtDataScadenza, "field 'mTxtDataScadenza'");
		target.mTxtDataScadenza = (TextView) view;
		view = finder.findRequiredView(source, R.id.viewRadio, "field 'mViewRadio'");
		target.mViewRadio = (LinearLayout) view;
		// The info button is bound only to its click method and has no field, so reset has nothing
		// to clear for it.
		view = finder.findRequiredView(source, R.id.buttonTokenInfo, "method 'onInfoClicked'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onInfoClicked((Button) p0);
			}
		});
	}

	/**
	 * Nulls exactly the nine fields inject assigned, in the same order.
	 */
	public static void reset(TokenizzazioneFragment target)
	{
		target.mTxtAssociaHint = null;
		target.mButtonTokenAssocia = null;
		target.mButtonTokenDelete = null;
		target.mButtonTokenChange = null;
		target.mRadioRicarica = null;
		target.mRadioAcquisti = null;
		target.mTxtCartaAssociata = null;
		target.mTxtDataScadenza = null;
		target.mViewRadio = null;
	}
}
