/*
 * Shows a static page inflated from fragment_chi_siamo with an options menu, and on each resume
 * switches the action bar to drawer navigation instead of the back mode used by the other
 * fragments here.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ChiSiamoFragment extends BaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try
		{
			view = inflater.inflate(R.layout.fragment_chi_siamo, container, false);
			ButterKnife.inject(this, view);
			setHasOptionsMenu(true);
		}
		catch(Exception ex)
		{
			Log.e("ChiSiamoFragment", ex.getMessage());
		}
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
	}

	

}
