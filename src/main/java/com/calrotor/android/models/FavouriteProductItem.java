/*
 * A Sugar ORM record pairing a product id with a long fvtime. The empty constructor lets the
 * library build instances when it loads rows.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;

public class FavouriteProductItem extends SugarRecord<FavouriteProductItem>
{

	public FavouriteProductItem()
	{
		
	}
	
	public FavouriteProductItem(Integer Pid, long fvtime)
	{
		this.Pid = Pid;
		this.fvtime = fvtime;
	}
	
	private Integer Pid;
	private long fvtime;
	
	public Integer getPid()
	{
		return Pid;
	}
	public void setPid(Integer mid)
	{
		Pid = mid;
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
