/*
 * Pairs a menu label with a NavigationMenuAdapter action and maps that action to the drawable used
 * as its icon.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.adapters.NavigationMenuAdapter;
import com.calrotor.android.adapters.NavigationMenuAdapter.MenuActions;
import com.calrotor.android.application.WolleyApplication;

public class MenuItem
{
	public MenuItem(String text, NavigationMenuAdapter.MenuActions action)
	{
		super();
		this.text = text;
		this.action = action;
	}
	
	private String text;
	private MenuActions action;
	
	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public MenuActions getAction()
	{
		return action;
	}
	public void setAction(MenuActions action)
	{
		this.action = action;
	}
	
	/**
	 * Picks the icon by comparing the action against nine known actions; any other action, or
	 * null, keeps R.drawable.empty. The MenuActionBorsellino icon is read from WolleyApplication
	 * on every call. It therefore switches to the disabled variant whenever
	 * isBorsellinoEnabledForCurrentUser returns false, without rebuilding the item.
	 */
	public int getIconForMenu()
	{
		int r = R.drawable.empty;
		try
		{
			if (action == MenuActions.MenuActionDashboard)
			{
				r = R.drawable.ico_home_menu;
			}
			else if (action == MenuActions.MenuActionChiSiamo)
			{
				r = R.drawable.ico_chisiamo_menu;
			}			
			else if (action == MenuActions.MenuActionBorsellino)
			{
				if (WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser() == false)
					r = R.drawable.ico_borsellino_menu_disabled;
				else
					r = R.drawable.ico_borsellino_menu;
			}
			else if (action == MenuActions.MenuActionTokenizzazione)
			{
				r = R.drawable.ico_ass_carta;
			}
			else if (action == MenuActions.MenuActionImpostazioni)
			{
				r = R.drawable.ico_impostazioni_menu;
			}
			else if (action == MenuActions.MenuActionParking)
			{
				// Uses the same drawable as MenuActionImpostazioni.
				r = R.drawable.ico_impostazioni_menu;
			}
			else if (action == MenuActions.MenuActionLogout)
			{
				r = R.drawable.ico_logout_menu;
			}
			else if (action == MenuActions.MenuActionLogin)
			{
				r = R.drawable.ico_login_menu;
			}
			else if (action == MenuActions.MenuActionTutorial)
			{
				r = R.drawable.ico_tutorial_menu;
			}
		}
		catch (Exception ex)
		{
			Log.e("MenuItem", ex.getMessage());
		}
	    return r;
	}
}
