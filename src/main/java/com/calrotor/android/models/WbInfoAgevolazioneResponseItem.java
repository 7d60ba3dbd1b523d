/*
 * Holds an amount with effective start and end strings on top of the base response fields. The
 * no-argument constructor marks them unset with -1 and empty strings, while the other stores its
 * arguments as given; no date parsing happens here.
 */
package com.calrotor.android.models;

public class WbInfoAgevolazioneResponseItem extends WbBaseItem {

	private int Amount;
	private String EffectiveStart;
	private String EffectiveEnd;
	
	public WbInfoAgevolazioneResponseItem() {
		
		Amount = -1;
		EffectiveStart = "";
		EffectiveEnd = "";
		
	}
	
	public WbInfoAgevolazioneResponseItem(int amount, String effectiveStart, String effectiveEnd) {
		
		Amount = amount;
		EffectiveStart = effectiveStart;
		EffectiveEnd = effectiveEnd;
		
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int amount) {
		Amount = amount;
	}

	public String getEffectiveStart() {
		return EffectiveStart;
	}

	public void setEffectiveStart(String effectiveStart) {
		EffectiveStart = effectiveStart;
	}

	public String getEffectiveEnd() {
		return EffectiveEnd;
	}

	public void setEffectiveEnd(String effectiveEnd) {
		EffectiveEnd = effectiveEnd;
	}

}
