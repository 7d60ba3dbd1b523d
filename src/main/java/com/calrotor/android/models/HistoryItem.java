/*
 * Wraps a redeem record, and optionally a product, and exposes display values taken from the
 * redeem. Every redeem-backed getter returns "" (or 0 for quantity) when no redeem is attached.
 * These getters log any exception and return the default instead of throwing. Product fields live
 * in the WbProductItem superclass and are filled through its setters.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryItem extends WbProductItem
{
	public HistoryItem()
	{
		super();
		mRedeem = null;
		MerchantName = "";
		trdata = "";
	}
	
	public HistoryItem(WbRedeemItem mRedeem)
	{
		super();
		MerchantName = "";
		this.mRedeem = mRedeem;
		this.trdata = "";
	}
	
	public HistoryItem(WbRedeemItem mRedeem, String trdata)
	{
		super();
		MerchantName = "";
		this.mRedeem = mRedeem;
		this.trdata = trdata;
	}
	
	/**
	 * Copies thirteen product fields one setter at a time, so a field added to WbProductItem must
	 * also be copied here to appear in history entries. With a null product the inherited fields
	 * keep their superclass defaults.
	 */
	public HistoryItem(WbRedeemItem mRedeem, WbProductItem mProduct, String trdata)
	{
		super();
		this.mRedeem = mRedeem;
		this.MerchantName = "";
		this.trdata = trdata;

		if (mProduct != null)
		{
			setPid(mProduct.getPid());
			setMerchantID(mProduct.getMerchantID());
			setSku(mProduct.getSku());
			setPname(mProduct.getPname());
			setHidden(mProduct.getHidden());
			setImg(mProduct.getImg());
			setPrice(mProduct.getPrice());
			setDescription(mProduct.getDescription());
			setIsapool(mProduct.getIsapool());
			setPoolprod(mProduct.getPoolprod());
			setSqty(mProduct.getSqty());
			setListdesc(mProduct.getListdesc());
			setSpec(mProduct.getSpec());
		}
	}
	
	private WbRedeemItem mRedeem;
	private String MerchantName;
	private String trdata;
	
	public WbRedeemItem getRedeem()
	{
		return mRedeem;
	}
	/**
	 * Replaces the redeem record that all the redeem-backed getters read.
	 */
	public void setShelf(WbRedeemItem mRedeem)
	{
		this.mRedeem = mRedeem;
	}
	
	public String getTrdata()
	{
		return trdata;
	}
	public void setTrdata(String trdata)
	{
		this.trdata = trdata;
	}
	public int getQty()
	{
		int r = 0;
		try
		{
			if (mRedeem != null)
				r = mRedeem.getQty();
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	public String getMerchantName()
	{
		return MerchantName;
	}
	public void setMerchantName(String merchantName)
	{
		MerchantName = merchantName;
	}
	
	/**
	 * Joins serial, product id and merchant id with the separator |###|. For example, serial S9,
	 * pid 12 and merchant 7 give S9|###|12|###|7.
	 */
	public String getQRCodeContent()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
				r = String.format("%s|###|%s|###|%s", 
					WolleyUtils.getSafeString(mRedeem.getSerial()),
					Integer.toString(getPid()),
					Integer.toString(getMerchantID()));
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	/**
	 * Returns trdata unchanged; the constructors without a trdata argument leave it "".
	 */
	public String getNFCContent()
	{
		return getTrdata();
	}
	
	public String getColor1()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
				r = mRedeem.getDayc();
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	public String getColor2()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
				r = mRedeem.getMonthc();
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	

	public String getOrderId()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
				r = mRedeem.getVisualcode();
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	public String getSerial()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
				r = mRedeem.getSerial();
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	/**
	 * Parses phonetime as yyyy-MM-dd'T'HH:mm:ss plus a zone and prints it as dd/MM/yyyy in the
	 * device's default time zone, so the shown day can differ from the stored one. An unparsable
	 * value is logged and gives "".
	 */
	public String getDate()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
			{
				SimpleDateFormat originalSimpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
				Date mydate = originalSimpleFormat.parse(mRedeem.getPhonetime());
				SimpleDateFormat shortFormat = new SimpleDateFormat("dd/MM/yyyy");
		        r = shortFormat.format(mydate);
			}
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	/**
	 * Uses the same parse as getDate and prints the result as 24-hour HH:mm in the default zone.
	 */
	public String getTime()
	{
		String r = "";
		try
		{
			if (mRedeem != null)
			{
				SimpleDateFormat originalSimpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
				Date mydate = originalSimpleFormat.parse(mRedeem.getPhonetime());
				SimpleDateFormat shortFormat = new SimpleDateFormat("HH:mm");
		        r = shortFormat.format(mydate);
			}
		}
		catch (Exception ex)
		{
			Log.e("HistoryItem", ex.getMessage());
		}
		return r;
	}
	
	
	
}
