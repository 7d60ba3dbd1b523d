package com.calrotor.android.utils;

import android.util.Log;

import com.calrotor.android.models.WbOtpItem;

/**
 * Hands out the one-time codes stored in the WbOtpItem table. One code at a time is kept
 * reserved: every request of an operation (and its retries) is signed with the same reserved
 * code until markReservedOTPAsUsed() is called, after which the next call to getReservedOTP()
 * reserves a fresh one.
 */
public class CalroTorOTPManager {

	private static final String TAG = "CalroTorOTPManager";

	/**
	 * A new batch is asked for when this many unused codes or fewer are left. The refill request
	 * is itself signed with the reserved code, so with 1 the last code goes to the refill and the
	 * pending operation is signed with a code of the new batch.
	 */
	private static final int MIN_UNUSED_OTP = 1;

	private static CalroTorOTPManager mInstance = null;

	private WbOtpItem mReservedOTP;

	private CalroTorOTPManager() {

		mReservedOTP = null;
	}

	public static synchronized CalroTorOTPManager getInstance() {

		if (mInstance == null) {
			mInstance = new CalroTorOTPManager();
		}
		return mInstance;
	}

	/**
	 * True when the stock of unused codes is low (or cannot be read, as
	 * CalroTorDataSaver.getUnusedOTPNumber gives -1 then), so the caller must first send the OTP
	 * request.
	 */
	public synchronized boolean needNewOTPs() {

		boolean r = true;

		try {

			r = (CalroTorDataSaver.getUnusedOTPNumber() <= MIN_UNUSED_OTP);

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());
		}

		return r;
	}

	/**
	 * The code reserved for the current operation. When none is reserved, or the reserved row is
	 * gone or already used, the next unused code is reserved. null when no unused code exists.
	 */
	public synchronized WbOtpItem getReservedOTP() {

		try {

			if (mReservedOTP != null && mReservedOTP.getId() != null) {

				// The table can be emptied (for example on logout), so check the row still exists
				// and is still unused.
				WbOtpItem stored = WbOtpItem.findById(WbOtpItem.class, mReservedOTP.getId());
				if (stored == null || stored.getOtpstatus() > 0) {
					mReservedOTP = null;
				}
			}

			if (mReservedOTP == null) {
				mReservedOTP = CalroTorDataSaver.getNextOTP();
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());
		}

		return mReservedOTP;
	}

	/**
	 * Marks the reserved code as used in the table and drops the reservation. Nothing happens when
	 * no code is reserved.
	 */
	public synchronized void markReservedOTPAsUsed() {

		try {

			if (mReservedOTP != null) {
				CalroTorDataSaver.markOTPAsUsed(mReservedOTP.getOtp());
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());
		}

		mReservedOTP = null;
	}

	public int getUnusedOTPNumber() {

		return CalroTorDataSaver.getUnusedOTPNumber();
	}

}
