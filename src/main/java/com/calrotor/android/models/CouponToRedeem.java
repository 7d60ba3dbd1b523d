package com.calrotor.android.models;

/**
 * One line of TransactionCouponsRequestItem.Coupons, sent as {"ID":couponID,"Qty":n}.
 */
public class CouponToRedeem {

	private int ID;
	private int Qty;

	public CouponToRedeem() {

		this.ID = -1;
		this.Qty = 0;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public void setQty(int qty) {
		this.Qty = qty;
	}

}
