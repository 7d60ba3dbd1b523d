/*
 * Carries the data of a parking benefit request: a plate, an agevolazione id and SKU, and a long
 * time value.
 */
package com.calrotor.android.models;

public class ParkingBenefitRequestItem
{
	
	/**
	 * Starts with empty strings and -1 for the id and time rather than Java's 0 and null, so code
	 * reading an unfilled request sees -1 and "".
	 */
	public ParkingBenefitRequestItem()
	{
		plate = "";
		agevolazioneId = -1;
		agevolazioneSku = "";
		time = -1;
	}
	
	public ParkingBenefitRequestItem(String plate, int agevolazioneId, String agevolazioneSku, long time)
	{
		super();
		this.plate = plate;
		this.agevolazioneId = agevolazioneId;
		this.agevolazioneSku = agevolazioneSku;
		this.time = time;
	}
	
	private String plate;
	private int agevolazioneId;
	private String agevolazioneSku;
	private long time;
	
	public String getPlate()
	{
		return plate;
	}
	public void setPlate(String plate)
	{
		this.plate = plate;
	}
	public int getAgevolazioneId()
	{
		return agevolazioneId;
	}
	public void setAgevolazioneId(int agevolazioneId)
	{
		this.agevolazioneId = agevolazioneId;
	}
	public String getAgevolazioneSku()
	{
		return agevolazioneSku;
	}
	public void setAgevolazioneSku(String agevolazioneSku)
	{
		this.agevolazioneSku = agevolazioneSku;
	}
	public long getTime()
	{
		return time;
	}
	public void setTime(long time)
	{
		this.time = time;
	}

}
