/*
 * Carries a charge id and charge URL on top of the base response fields; both constructors run
 * init() before anything else, and the two-argument form then stores the strings as given.
 */
package com.calrotor.android.models;

public class WbChargeRequestResponseItem extends WbBaseItem {

	private String chargeid;
	private String chargeurl;
	
	public WbChargeRequestResponseItem() {
		
		init();
		
	}

	public WbChargeRequestResponseItem(String chargeid, String chargeurl) {
		
		init();
		
		this.chargeid = chargeid;
		this.chargeurl = chargeurl;
		
	}

	public String getChargeid() {
		return chargeid;
	}

	public void setChargeid(String chargeid) {
		this.chargeid = chargeid;
	}

	public String getChargeurl() {
		return chargeurl;
	}

	public void setChargeurl(String chargeurl) {
		this.chargeurl = chargeurl;
	}
	
}
