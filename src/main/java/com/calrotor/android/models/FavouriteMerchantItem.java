/*
 * A Sugar ORM record pairing a merchant id with a long fvtime. The empty constructor lets the
 * library build instances when it loads rows.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;

public class FavouriteMerchantItem extends SugarRecord<FavouriteMerchantItem>
{

	public FavouriteMerchantItem()
	{
		
	}
	
	public FavouriteMerchantItem(Integer Mid, long fvtime)
	{
		this.Mid = Mid;
		this.fvtime = fvtime;
	}
	
	private Integer Mid;
	private long fvtime;
	
	public Integer getMid()
	{
		return Mid;
	}
	public void setMid(Integer mid)
	{
		Mid = mid;
	}
	
	public long getFvtime()
	{
		return fvtime;
	}
	public void setFvtime(long fvtime)
	{
		this.fvtime = fvtime;
	}
	
	
	
}
