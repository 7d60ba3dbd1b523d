/*
 * Shows a security screen with PIN actions: set a new PIN when none is stored, or change and
 * delete it when one is. Visibility is recomputed in onResume from the stored PIN flag, so coming
 * back from a PIN screen shows the current choice. Each button pushes the matching PIN fragment
 * through MainActivity.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

public class SecurityFragment extends BaseFragment {

	@InjectView(R.id.buttonNewPIN)
	Button mBtnSetPIN;
	@InjectView(R.id.buttonChangePIN)
	Button mBtnChangePIN;
	@InjectView(R.id.buttonDeletePIN)
	Button mBtnDeletePIN;

	public SecurityFragment() {};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		try
		{
			v = inflater.inflate(R.layout.fragment_security, container, false);
			ButterKnife.inject(this,v);
			setHasOptionsMenu(true);
		}

		catch(Exception e)
		{
			Log.e("SecurityFragment", e.getMessage());
		}
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		setElementsVisibility();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed here by returning true after goBack; other items go to the superclass.
		boolean res = false;
		if(item.getItemId()==android.R.id.home)
		{
			//show previous fragment
			goBack();
			res = true;
		}
		else
			res =  super.onOptionsItemSelected(item);
		
		return res;
	}

	private void setElementsVisibility() {

		try
		{
			//set defaults
			mBtnSetPIN.setVisibility(View.VISIBLE);
			mBtnChangePIN.setVisibility(View.GONE);
			mBtnDeletePIN.setVisibility(View.GONE);

			// Only one state is visible at a time: the defaults above show just the set button,
			// and a stored PIN swaps it for change and delete.
			if(CalroTorPreferencesHelper.isOperativePINSet())
			{
				mBtnSetPIN.setVisibility(View.GONE);
				mBtnChangePIN.setVisibility(View.VISIBLE);
				mBtnDeletePIN.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			Log.e("SecurityFragment", e.getMessage());
		}

	}

	@OnClick(R.id.buttonNewPIN)
	public void onNewPINClicked(Button b)
	{
		try
		{
			// Each handler catches and logs failures, so a click that can't navigate just leaves
			// this screen in place.
			MainActivity.getInstance().pushNavigationFragment(new PINSetFragment());
		}
		catch(Exception e)
		{
			Log.e("SecurityFragment", e.getMessage());
		}

	}

	@OnClick(R.id.buttonChangePIN)
	public void onChangePINClicked(Button b)
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new PINChangeFragment());
		}
		catch(Exception e)
		{
			Log.e("SecurityFragment", e.getMessage());
		}

	}

	@OnClick(R.id.buttonDeletePIN)
	public void onDeletePINClicked(Button b)
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new PINDeleteFragment());
		}
		catch(Exception e)
		{
			Log.e("SecurityFragment", e.getMessage());
		}

	}

}
