package com.calrotor.android.models;

import android.util.Log;

/**
 * Reply of the one-click credit card charge. amount is in hundredths of the currency unit.
 */
public class WbCCChargeResponseItem extends WbBaseItem {

	private int amount;

	public WbCCChargeResponseItem() {

		init();

		this.amount = 0;
	}

	/**
	 * Converts hundredths to units like WbBalanceResponseItem.getRealBalance: 1250 gives 12.5.
	 * Zero and negative values give 0.
	 */
	public double getRealAmount() {

		double r = 0;

		try {

			if (amount > 0)
				r = amount / 100.0;

		} catch (Exception e) {

			Log.e("WbCCChargeResponseItem", e.getMessage());
		}

		return r;
	}

}
