package com.calrotor.android.models;

/**
 * The "name" object of an entry of assets/countries.json; only the common name is used.
 */
public class CountryNameItem
{
	private String common = null;

	public CountryNameItem()
	{

	}

	public String getCommon()
	{
		return common;
	}

}
