package com.calrotor.android.models;

/**
 * Reply of the card scope change. scope: 1 the card pays purchases, 0 wallet top-up only, -1 not
 * received (as in WbPaydataInfoResponseItem).
 */
public class WbPaydataChangeScopeResponseItem extends WbBaseItem {

	private int scope;

	public WbPaydataChangeScopeResponseItem() {

		init();

		this.scope = -1;
	}

	public int getScope() {
		return scope;
	}

}
