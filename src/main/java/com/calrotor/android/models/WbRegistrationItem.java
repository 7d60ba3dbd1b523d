package com.calrotor.android.models;

/**
 * Reply of the registration calls: only the base fields (resp, message) are used.
 */
public class WbRegistrationItem extends WbBaseItem {

	public WbRegistrationItem() {

		init();

	}

}
