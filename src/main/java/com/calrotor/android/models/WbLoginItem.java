/*
 * Holds the result of a login call: apiid, apikey, an active flag, fname, lname, email and rcode.
 * It overrides the base init() to reset most of these, and widens success so that responses 0 and
 * 8990 both count, with operationNewDevice singling out an 8990 that carries an rcode.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

public class WbLoginItem extends WbBaseItem {

	/**
	 * init() does not reset this field, so it stays null until setRcode is called.
	 */
	private String rcode;

	private String apiid;
	private String apikey;
	private boolean active;
	private String fname;
	private String lname;
	private String email;
	
	@Override
	protected void init() {
		super.init();

		this.apiid = "";
		this.apikey = "";
		this.active = false;
		
		this.fname = "";
		this.lname = "";
		this.email = "";
		
	}
	
	public WbLoginItem() {

		init();
	}
	
	/**
	 * Calls the base init() instead of this class's override, since every field the override would
	 * reset is assigned right after.
	 */
	public WbLoginItem(String apiid, String apikey, boolean active, String fname, String lname, String email) {
		
		super.init();
		
		this.apiid = apiid;
		this.apikey = apikey;
		this.active = active;
		this.fname = fname;
		this.lname = lname;
		this.email = email;
		
	}

	public String getApiid() {
		return apiid;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApiid(String apiid) {
		this.apiid = apiid;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	
	public boolean getActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
	
	public String getFname() {
		return fname;
	}

	public String getLname() {
		return lname;
	}

	public String getEmail() {
		return email;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	
	
	// response code 8990 marks a login from a new device
	public boolean operationNewDevice() {

		boolean r = false;
		
		try {
			
			// Any other response, including plain success 0, is not a new-device login.
			if (getResp() != 8990) return r;
			if (WolleyUtils.isStringEmpty(this.rcode)) return r;
			
			return true;
			
		} catch (Exception e) {
			Log.e("WbBaseItem", e.getMessage());
		}
		
		return r;
		
	}
	
	@Override
	public boolean operationSuccessful() {

		boolean r = false;
		
		try {
			
			// Both 0 and 8990 count as success here, so a caller that needs to tell them apart
			// must also call operationNewDevice.
			if (getResp() == 0 || 
			    getResp() == 8990) return true;

			return r;
			
		} catch (Exception e) {
			Log.e("WbBaseItem", e.getMessage());
		}
		
		return r;
		
	}

}
