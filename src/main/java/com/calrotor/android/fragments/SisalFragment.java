/*
 * Shows the user's CF and FCard values, first from user data cached as JSON in preferences and
 * then, on reload, from a CalroTorCatalogDataManager request. loadData fills userData from the
 * cache and bindData writes it to the two text views. A successful response replaces both the
 * cache and userData and rebinds. needData, handleReloadData and getPageData override BaseFragment
 * hooks, and onResume restyles the action bar with a colour and logo.
 */
package com.calrotor.android.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbUserDataItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

public class SisalFragment extends BaseFragment implements CalroTorCatalogDataManager.CatalogDataManagerCallListener {

	/**
	 * Null until loadData finds cached data or a successful response arrives; needData and
	 * bindData both read it.
	 */
	private WbUserDataItem userData = null;

	@InjectView(R.id.txtSisalUserCF)
	TextView mTxtCF;
	@InjectView(R.id.txtSisalUserFCard)
	TextView mTxtFCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		try
		{
			v = inflater.inflate(R.layout.fragment_sisal, container, false);
			ButterKnife.inject(this,v);
			setHasOptionsMenu(true);
			loadData();
			bindData();
		}

		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		handleSisalActionBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try
		{
			inflater.inflate(R.menu.reload_only, menu);
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		
		// Adds a reload item; onOptionsItemSelected here handles only home, so that item goes to
		// the superclass.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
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
	
	private void handleSisalActionBar() {

		try
		{
			// Runs after setActionBarMode in onResume, so these settings are applied last.
			setActionBarColor(getResources().getColor(R.color.sisal_dark_green));
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.sisal_logo_barra);
			setActionBarLogo(logo);
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		
	}

	private void loadData() {

		try
		{
			// Reset first so a missing cache or a parse failure leaves userData null and bindData
			// shows empty fields.
			userData = null;

			String u = CalroTorPreferencesHelper.getUserData();

			if(!WolleyUtils.isStringEmpty(u))
				userData = CalroTorModelsHelper.getObjectFromJSON(u, WbUserDataItem.class);
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
	}

	private void bindData() {

		try
		{
			// Cleared first so no stale text stays when userData is null.
			mTxtCF.setText("");
			mTxtFCard.setText("");
			
			if(userData != null)
			{
				mTxtCF.setText(WolleyUtils.getSafeString(userData.getCf()));
				mTxtFCard.setText(WolleyUtils.getSafeString(userData.getFcard()));
			}
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
	}

	@Override
	protected void handleReloadData() {
		
		getPageData();
	}
	
	@Override
	protected boolean needData() {

		boolean needed = true;
		
		try
		{
			// Data is needed unless the cached item exists and reports itself complete; an
			// exception also leaves the answer true.
			if(userData != null && userData.isComplete())
				needed = false;
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		
		return needed;
	}
	
	@Override
	protected void getPageData() {
		try
		{
			// Nothing is requested unless the user is logged in and activated and a connection
			// exists; then progress stays up until a callback hides it.
			if(WolleyApplication.getInstance().isLoggedInAndActivated() && WolleyApplication.getInstance().checkDataConnection(getActivity()))
			{
				showProgress();
				CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
				dataLoader.getUserData(this);
			}
		}
		catch(Exception e)
		{
			hideProgress();
			Log.e("SisalFragment", e.getMessage());
		}
	}

	@Override
	public void CatalogDataManagerOnError(int errorCode) {
		try
		{
			WolleyUtils.handleServiceError(getActivity(), errorCode);
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}

	@Override
	public void CatalogDataManagerOnCallCompleted(Object response) {
		try
		{
			// A null response, a failed operation and a success all pass through finally, so
			// progress is hidden in each case.
			if(response == null)
			{
				WolleyUtils.handleServiceError(getActivity(), null);
				return;
			}

			// The cast needs getUserData to deliver a WbUserDataItem; anything else throws, and
			// the exception is caught and logged.
			final WbUserDataItem item = (WbUserDataItem)response;

			if(!item.operationSuccessful())
			{
				WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
				return;
			}
			
			// The old cache is deleted before the new JSON is stored, then the in-memory copy and
			// the views are updated to match.
			CalroTorPreferencesHelper.deleteUserData();
			CalroTorPreferencesHelper.setUserData(item.getJSONContent());
			userData = item;
			bindData();
		}
		catch(Exception e)
		{
			Log.e("SisalFragment", e.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}
}
