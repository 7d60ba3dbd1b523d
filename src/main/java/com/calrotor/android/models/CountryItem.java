/*
 * Builds display text and calling-code strings from a name object and a list of calling codes,
 * using only the first entry of the list. Each method logs any exception and returns what it had
 * built so far. So a null callingCode list yields "" or just the common name.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;

public class CountryItem
{
	public CountryItem()
	{
		
	}
	
	private CountryNameItem name = null;
	private ArrayList<String> callingCode = null;
	public ArrayList<String> getCallingCode()
	{
		return callingCode;
	}
	public void setCallingCode(ArrayList<String> callingCode)
	{
		this.callingCode = callingCode;
	}
	public CountryNameItem getName()
	{
		return name;
	}
	public void setName(CountryNameItem name)
	{
		this.name = name;
	}
	
	/**
	 * A common name "Foo" with first code "12" gives "Foo +12". With no name the result starts
	 * with a space, " +12".
	 */
	public String getCountryCodeForSpinner()
	{
		String r = "";
		try
		{
			if ((name != null) && (!WolleyUtils.isStringEmpty(name.getCommon())))
				r = name.getCommon();


			if (callingCode.size() != 0)
			{
				String _code = callingCode.get(0);
				if (!WolleyUtils.isStringEmpty(_code))
					r = String.format("%s +%s", r, _code);
			}
		}
		catch (Exception ex)
		{
			Log.e("CountryItem", ex.getMessage());
		}
		return r;
	}
	
	public String getCountryCode(boolean withPlus)
	{
		String r = "";
		try
		{
			if (callingCode.size() != 0)
			{
				String _code = callingCode.get(0);
				if (!WolleyUtils.isStringEmpty(_code))
				{
					if (!withPlus)
						r = _code;
					else
						r = String.format("+%s", _code);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("CountryItem", ex.getMessage());
		}
		return r;
	}
	
	/**
	 * True only when the first calling code equals "39", ignoring case. It is false for an empty
	 * list or an empty code.
	 */
	public boolean isDefault()
	{
		boolean r = false;
		
		try
		{
			if (callingCode.size() != 0)
			{
				String _code = callingCode.get(0);
				if (!WolleyUtils.isStringEmpty(_code))
					r = _code.equalsIgnoreCase("39");
			}
		}
		catch (Exception ex)
		{
			Log.e("CountryItem", ex.getMessage());
		}
		return r;
	}
	
	
	
	
	
}
