package com.calrotor.android.models;

/**
 * Reply of the add-balance call: only the base fields (resp, message) are used.
 */
public class WbAddBalanceResponseItem extends WbBaseItem {

	public WbAddBalanceResponseItem() {

		init();

	}

}
