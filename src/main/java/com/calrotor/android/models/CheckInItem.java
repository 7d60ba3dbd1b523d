/*
 * Holds six strings read from a scanned tag and sorts the tag by an exact match on its type code.
 * The constructor that takes an analyzer copies fields only when the analyzer is non-null and
 * reports itself valid. Otherwise every field stays null, and the isa checks below need type to be
 * set first.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.CalroTorTagAnalyzer;

/**
 * Check-in tag data kept as strings, filled by hand or from a CalroTorTagAnalyzer.
 */
public class CheckInItem
{
	public CheckInItem()
	{
		
	}
	public CheckInItem(String fulltag, String tagcode, String type, String store, String cash, String merchant)
	{
		this.fulltag = fulltag;
		this.tagcode = tagcode;
		this.type = type;
		this.store = store;
		this.cash = cash;
		this.merchant = merchant;
	}
	/**
	 * An exception from any analyzer getter is logged and swallowed, so a partly filled item can
	 * result. Fields copied before the failing getter keep their values and later ones stay null.
	 */
	public CheckInItem(CalroTorTagAnalyzer wta)
	{
		try
		{
			if (wta != null)
			{
				if (wta.isValid())
				{
					this.fulltag = wta.getFulltag();
					this.tagcode = wta.getTagcode();
					this.type = wta.getType();
					this.store = wta.getStore();
					this.cash = wta.getCash();
					this.merchant = wta.getMerchant();
					
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("CheckInItem", ex.getMessage());
		}
	}
	
	private String fulltag;
	private String tagcode;
	private String type;
	private String store;
	private String cash;
	private String merchant;
	
	public String getFulltag()
	{
		return fulltag;
	}
	public void setFulltag(String fulltag)
	{
		this.fulltag = fulltag;
	}
	public String getTagcode()
	{
		return tagcode;
	}
	public void setTagcode(String tagcode)
	{
		this.tagcode = tagcode;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getStore()
	{
		return store;
	}
	public void setStore(String store)
	{
		this.store = store;
	}
	public String getCash()
	{
		return cash;
	}
	public void setCash(String cash)
	{
		this.cash = cash;
	}
	public String getMerchant()
	{
		return merchant;
	}
	public void setMerchant(String merchant)
	{
		this.merchant = merchant;
	}
	
	/**
	 * Each isa check compares type case-sensitively against one fixed code with no trimming, so at
	 * most one of them is true for a given item.
	 */
	public final Boolean isaCouponsTag()
	{
		return (type.equals("1001"));
	}
	
	public final Boolean isaCashTag()
	{
		return (type.equals("1000"));
	}
	
	public final Boolean isaContestTag()
	{
		return (type.equals("1002"));
	}
	
	public final Boolean isaCheckinTag()
	{
		return (type.equals("1005"));
	}
	
	public final Boolean isaAccessTag()
	{
		return (type.equals("1003"));
	}
	
	public final Boolean isaVendingTag()
	{
		return (type.equals("1004"));
	}
}
