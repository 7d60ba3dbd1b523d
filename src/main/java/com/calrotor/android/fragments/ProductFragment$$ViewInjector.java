/*
 * Connects ProductFragment's view fields and click handlers to views found by id in a source
 * object, and clears those fields again. inject looks up each required view, stores it in the
 * matching fragment field and, for the three buttons, sets a listener that passes the clicked
 * view, cast to Button, to the fragment's handler; reset sets the seven view fields back to null.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ProductFragment$$ViewInjector
{
	public static void inject(final ButterKnife.Finder finder, final com.calrotor.android.fragments.ProductFragment target, Object source)
	{
		View view;
		// findRequiredView raises an error when the id is absent; the last argument names the
		// field and method that need this view, for that error's message.
		view = finder.findRequiredView(source, R.id.buttonProductFavourite,
				"field 'mBtnProductFavourite' and method 'onFavouriteClicked'");

		target.mBtnProductFavourite = (android.widget.Button)view;

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				target.onFavouriteClicked((android.widget.Button)p1);
			}
		});

		view = finder.findRequiredView(source, R.id.buttonProductQuantity, 
				"field 'mBtnProductQuantity' and method 'onQuantityClicked'");
		
		target.mBtnProductQuantity = (android.widget.Button)view;

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				target.onQuantityClicked((Button)p1);
			}
		});

		target.mTxtName = (android.widget.TextView)finder
				.findRequiredView(source, R.id.textProductName, "field 'mTxtName'");
		
		view = finder.findRequiredView(source, R.id.textProductDetail, "field 'mTxtDescription'");
		target.mTxtDescription = (android.widget.TextView)view;

		view = finder.findRequiredView(source, R.id.textProductPrice, "field 'mTxtPrice'");
		target.mTxtPrice = (android.widget.TextView)view;

		view = finder.findRequiredView(source, R.id.textProductTotalPrice, "field 'mTxtGrandTotal'");
		target.mTxtGrandTotal = (android.widget.TextView)view;

		view = finder.findRequiredView(source, R.id.imgProduct, "field 'mImgProduct'");
		target.mImgProduct = (android.widget.ImageView)view;

		// The buy button gets only a click listener and is kept in no field, so reset has nothing
		// to clear for it.
		view = finder.findRequiredView(source, R.id.buttonProductBuy, "method 'onBuyClicked'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				target.onBuyClicked((Button)p1);
			}
		});
	}
	
	/**
	 * Sets every field that inject assigned back to null; listeners already set on the views are
	 * left in place.
	 */
	public static void reset(com.calrotor.android.fragments.ProductFragment target)
	{
		target.mBtnProductFavourite = null;
		target.mBtnProductQuantity = null;
		target.mTxtName = null;
		target.mTxtDescription = null;
		target.mTxtPrice = null;
		target.mTxtGrandTotal = null;
		target.mImgProduct = null;
	}
}
