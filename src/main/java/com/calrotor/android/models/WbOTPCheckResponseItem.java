package com.calrotor.android.models;

/**
 * Reply of the OTP check: used tells whether the server has already consumed the OTP asked
 * about.
 */
public class WbOTPCheckResponseItem extends WbBaseItem {

	private boolean used;

	public WbOTPCheckResponseItem() {

		init();

		this.used = false;
	}

	public boolean isOTPUsed() {
		return used;
	}

}
