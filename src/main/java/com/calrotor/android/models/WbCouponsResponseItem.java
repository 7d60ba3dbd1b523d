/*
 * Wraps the coupon list from a response on top of the base response fields; hasCoupons returns
 * false for a null or empty list, so callers can check it before iterating.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbCouponsResponseItem extends WbBaseItem {

	private ArrayList<WbCouponItem> Coupons;
	
	public WbCouponsResponseItem() {

		init();
		
	}
	
	public WbCouponsResponseItem(ArrayList<WbCouponItem> coupons) {

		init();
		
		Coupons = coupons;
		
	}

	public ArrayList<WbCouponItem> getCoupons() {
		return Coupons;
	}

	public void setCoupons(ArrayList<WbCouponItem> coupons) {
		Coupons = coupons;
	}
	
	public boolean hasCoupons() {
		
		boolean r = false;
		
		try {

			if (getCoupons() == null || getCoupons().size() == 0) return r;
			r = true;
			
		} catch (Exception e) {
			Log.e("WbCouponsResponseItem", e.getMessage());
		}
		
		return r;
		
	}
	
}
