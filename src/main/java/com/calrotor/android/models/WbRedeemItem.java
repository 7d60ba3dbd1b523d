package com.calrotor.android.models;

/**
 * One redeemed product of WbRedeemResponseItem.redeems. dayc and monthc are colour strings for
 * Color.parseColor, visualcode is the order id shown to the user and phonetime is parsed as
 * yyyy-MM-dd'T'HH:mm:sszzz.
 */
public class WbRedeemItem {

	private int productid;
	private int qty;
	private String serial;
	private String dayc;
	private String monthc;
	private String visualcode;
	private String phonetime;

	public WbRedeemItem() {

		this.productid = -1;
		this.qty = 0;
		this.serial = "";
		this.dayc = "";
		this.monthc = "";
		this.visualcode = "";
		this.phonetime = "";
	}

	public int getProductid() {
		return productid;
	}

	public int getQty() {
		return qty;
	}

	public String getSerial() {
		return serial;
	}

	public String getDayc() {
		return dayc;
	}

	public String getMonthc() {
		return monthc;
	}

	public String getVisualcode() {
		return visualcode;
	}

	public String getPhonetime() {
		return phonetime;
	}

}
