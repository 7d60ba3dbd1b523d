/*
 * Runs a dashboard whose view pager and custom action bar stay in step: tapping a bar button moves
 * the pager, and swiping the pager selects the matching button. Tab fragments come from a
 * DashboardPagerAdapter created in onCreate, so it exists before onCreateView attaches it. Catalog
 * data is fetched in getPageData through CalroTorCatalogDataManager with this fragment as
 * callback. Both callbacks hide the progress shown before the call. Merchants loaded from
 * CalroTorDataSaver go to tab 0 when that tab is selected. Reload, archive and wallet-check
 * requests are forwarded to the tab fragment at the matching pager index.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.adapters.DashboardPagerAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomActionBar;

public class DashboardFragment extends BaseFragment implements CustomActionBar.CustomActionBarButtonClickedListener,
															   ViewPager.OnPageChangeListener,
															   CalroTorCatalogDataManager.CatalogDataManagerCallListener,
															   MerchantsFragment.MerchantsEventListener
{
	@InjectView(R.id.customActionBar)	CustomActionBar mCustomActionBar;

	@InjectView(R.id.pager) ViewPager mPager;

	/**
	 * Adapter positions are used as action bar button indices throughout: 0 merchants, 1 wallet, 2
	 * preferiti.
	 */
	private DashboardPagerAdapter mPagerAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
    }
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {	
		View v = null;
		try
		{
			v = inflater.inflate(R.layout.fragment_dashboard, container, false);
	        // Fills mCustomActionBar and mPager; every later step in this method dereferences
	        // them.
	        ButterKnife.inject(this, v);
	        
	        setHasOptionsMenu(true);
	            
			mCustomActionBar.setSelectedButton(0);
			mCustomActionBar.setCustomActionBarButtonClickedListener(this);
	        	        
	        mPager.setAdapter(mPagerAdapter);
	        mPager.setOnPageChangeListener(this);
			
			// Runs after the adapter is attached, so tab 0 can be asked for its fragment.
			setListeners();
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
        return v;
    }
	
	/**
	 * Registers this fragment for tab 0's reload requests; the cast assumes position 0 is a
	 * MerchantsFragment, and any failure is only logged.
	 */
	private void setListeners() 
	{
		try
		{
			Fragment fm = mPagerAdapter.getItem(0);
			if (fm != null)
			{
				((MerchantsFragment)fm).setMerchantsEventListener(this);
			}
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
	}
	   
	@Override
	public void onCustomActionBarButtonClicked(int position)
	{
		try
		{
			// Button index is used directly as the page index.
			mPager.setCurrentItem(position);
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}		
	}

	/**
	 * Picks one of four menus from two flags; for example, QR scan available with borsellino
	 * disabled inflates dashboard_qr_no_borsellino. super runs even after an exception.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		try
		{
			// check availability code scan
			if (WolleyUtils.QRCodeScanAvailable(getActivity()))
			{
				// check borsellino
				if (WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser())
				{
			        inflater.inflate(R.menu.dashboard_qr, menu);
				}
				else
				{
					// borsellino nascosto!!
					inflater.inflate(R.menu.dashboard_qr_no_borsellino, menu);
				}
			}
			else
			{
				// check borsellino
				if (WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser())
				{
			        inflater.inflate(R.menu.dashboard, menu);
				}
				else
				{
					// borsellino nascosto!!
					inflater.inflate(R.menu.dashboard_no_borsellino, menu);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	   
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{		
	}

	@Override
	public void onPageSelected(int position)
	{
		try
		{
			mCustomActionBar.setSelectedButton(position);
			
			// check if we have to reload wallet
			if (position == 1)
				WalletCheckReload();
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	protected boolean needData() 
	{
		return false;
	}

	@Override
	protected void getPageData() 
	{
		try
		{
			hideKeyboard();
			// Without a connection nothing is fetched and no progress is shown.
			if (WolleyApplication.getInstance().checkDataConnection(getActivity()))
			{
				showProgress();
				// The result arrives in CatalogDataManagerOnCallCompleted or
				// CatalogDataManagerOnError, both of which hide the progress.
				new CalroTorCatalogDataManager(getActivity()).getCatalogData(true, this);
			}
		}
		catch (Exception ex)
		{
			// No callback will follow a thrown call, so progress is hidden here.
			hideProgress();
			Log.e("DashboardFragment", ex.getMessage());
		}
	}
	
	/**
	 * Reloads only the fragment of the selected tab; any index outside 0 to 2 does nothing.
	 */
	protected void handleReloadData() 
	{
		try
		{
			// call reload page data of current page
			Integer sel = mCustomActionBar.getSelectedButton();
			if (sel == 0)
			{
				Fragment fm = mPagerAdapter.getItem(sel);
				if (fm != null)
					((MerchantsFragment)fm).reloadPageData();
			}
			else if (sel == 1)
			{
				Fragment fm = mPagerAdapter.getItem(sel);
				if (fm != null)
					((WalletFragment)fm).reloadPageData();		
			}
			else if (sel == 2)
			{
				Fragment fm = mPagerAdapter.getItem(sel);
				if (fm != null)
					((PreferitiFragment)fm).reloadPageData();		
			}
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
	}
	
	/**
	 * Always targets the wallet tab; the pager moves only when another tab is showing, and
	 * onPageSelected then syncs the bar and runs WalletCheckReload.
	 */
	protected void handleArchive() 
	{
		try
		{
	        // delegate to WalletFragment
			Fragment fm = mPagerAdapter.getItem(1);
			if (fm != null)
			{
				((WalletFragment)fm).showArchive();
				// check page select
				Integer sel = mCustomActionBar.getSelectedButton();
				if (sel != 1)
					mPager.setCurrentItem(1);
			}
		}
		catch (Exception ex)
		{
			Log.e("BaseFragment", ex.getMessage());
		}
	}

	@Override
	public void CatalogDataManagerOnError(int error) 
	{
		try
		{
			// handle generic error
			WolleyUtils.handleServiceError(getActivity(), null);
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}

	@Override
	public void CatalogDataManagerOnCallCompleted(Object response) 
	{
		try
		{
			if (response == null)
			{
				// handle no data error
				WolleyUtils.handleServiceError(getActivity(), null);
				return;
			}
		
			// check selected button
			Integer sel = mCustomActionBar.getSelectedButton();
			// A negative index means no button is selected, so nothing is refreshed.
			if (sel < 0)
				return;
			
			// get tab fragment
			Fragment fm = mPagerAdapter.getItem(sel);
			if (fm == null)
				return;

			// check merchants
			if (sel == 0)
			{
				((MerchantsFragment)fm).setMerchants(CalroTorDataSaver.loadAllActiveMerchantsForHome());
			}
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}

	@Override
	public void MerchantsReloadDataRequest() 
	{
		try
		{
			// A merchants reload request triggers a full catalog fetch, with progress and
			// callbacks.
			getPageData();
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
	}

	/**
	 * Acts only while the wallet tab is selected, so calls made from other tabs do nothing.
	 */
	public void WalletCheckReload() 
	{
		try
		{
			// call check reload of wallet fragment
			Integer sel = mCustomActionBar.getSelectedButton();
			if (sel == 1)
			{
				Fragment fm = mPagerAdapter.getItem(sel);
				if (fm != null)
					((WalletFragment)fm).checkReloadData();
			}
		}
		catch (Exception ex)
		{
			Log.e("DashboardFragment", ex.getMessage());
		}
	}

}
