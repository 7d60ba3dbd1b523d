/*
 * Stores one follow subscription, made of a merchant code, a follow type and a switch value, as an
 * object Gson fills from JSON and as a Sugar ORM record. The nested enums hold the numeric codes
 * for the switch and type fields, and isMerchantSubscribed checks this record against a merchant
 * code and a wanted type.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class WbFollowItem extends SugarRecord<WbFollowItem> {

	@Ignore
	public enum FollowSwitch {
		DELETE(0),
		SUBSCRIBE(1),
		DELETE_ALL(2);
		
		private int intValue;
		FollowSwitch(int v) {
			intValue = v;
		}
		
		public int getValue() {
			return intValue;
		}
		
	}

	@Ignore
	public enum FollowType {
		NEWS(0),
		OFFERS(1),
		ALL(2);
		
		private int intValue;
		FollowType(int v) {
			intValue = v;
		}
		
		public int getValue() {
			return intValue;
		}
		
	}

	// class members
	@SerializedName("ID")
	private int FollowID;
	
	private int Switch;
	private String Mcode;
	private String Tag;
	private int Ftype;
	
	/**
	 * Marks unset ints with -1 and strings as empty; with its empty code and -1 type a fresh
	 * record never passes isMerchantSubscribed.
	 */
	public WbFollowItem() {
		
		FollowID = -1;
		Switch = -1;
		Mcode = "";
		Tag = "";
		Ftype = -1;
		
	}
	
	public WbFollowItem(int FollowID, int Switch, String Mcode, String Tag, int Ftype) {
		
		this.FollowID = FollowID;
		this.Switch = Switch;
		this.Mcode = Mcode;
		this.Tag = Tag;
		this.Ftype = Ftype;
		
	}

	public int getFollowID() {
		return FollowID;
	}

	public void setFollowID(int followID) {
		FollowID = followID;
	}

	public int getSwitch() {
		return Switch;
	}

	public void setSwitch(int aSwitch) {
		Switch = aSwitch;
	}

	public String getMcode() {
		return Mcode;
	}

	public void setMcode(String mcode) {
		Mcode = mcode;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public int getFtype() {
		return Ftype;
	}

	public void setFtype(int ftype) {
		Ftype = ftype;
	}
	
	// Check if merchantCode is subscribed to specific type
	public boolean isMerchantSubscribed(String merchantCode, FollowType ftype) {

		boolean r = false;
		
		try {
			
			// A null or empty merchant code never matches.
			if (merchantCode == null || merchantCode.length() <= 0) return r;
			
			// Codes compare ignoring case.
			if (!getMcode().equalsIgnoreCase(merchantCode)) return r;
			
			// A stored type of ALL matches any request: Ftype 2 passes for OFFERS, while Ftype 0,
			// NEWS, fails for OFFERS.
			if (getFtype() != ftype.getValue() && getFtype() != FollowType.ALL.getValue()) return r;
			
			r = true;

		}
		catch (Exception ex) {
			Log.e("WbFollowItem", ex.getMessage());
		}
		
		return r;
		
	}
	
}
