/*
 * Shows a web page in a WebView, by default the contract page from CalroTorURLManager, with
 * protected hooks that let subclasses choose another layout and URL. onCreate picks the layout and
 * URL, onCreateView inflates and configures the WebView, and onResume loads the URL unless an
 * earlier load finished without error. The loaded and mLoadFailed flags, set by the WebViewClient
 * callbacks, decide whether progress is shown and whether the next resume tries again.
 */
package com.calrotor.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class ContractFragment extends BaseFragment{
	
	@InjectView(R.id.webViewContent)		WebView 	wvContent;
	
	/**
	 * True once a page has finished without error; onDestroyView clears it so that a recreated
	 * view loads the page again.
	 */
	private boolean loaded = false;
	private boolean mLoadFailed = false;
	private String mURL = "";
	private int mlayoutFragment = R.layout.fragment_contract;
	
	public String getURL() {
		return mURL;
	}
	public void setURL(String url) {
		this.mURL = url;
	}
	public void setLayoutFragment(int resId)
	{
		this.mlayoutFragment = resId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both hooks run before onCreateView, so the layout id used for inflation and the URL are
		// fixed here. A value passed to the setters before onCreate is overwritten unless a
		// subclass overrides the hook.
		setupLayoutFragment();
		setupURL();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try
		{
			view = inflater.inflate(mlayoutFragment, container, false);
			ButterKnife.inject(this, view);
			setHasOptionsMenu(true);
			setupPage();
		}
		catch(Exception ex)
		{
			Log.e("ContractFragment", ex.getMessage());
		}
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		if (!loaded)
			loadSite();
	}

	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        loaded = false;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
    	{
			// Inside MainActivity the back arrow navigates within that activity; under any other
			// host, the host activity itself is popped.
			if (getActivity() == MainActivity.getInstance())
				goBack();
			else
    			WolleyUtils.popActivity(getActivity());
    	}
		return super.onOptionsItemSelected(item);
	}
	
	protected void setupURL()
	{
		setURL(CalroTorURLManager.getContractURL());
	}
	
	protected void setupLayoutFragment()
	{
		setLayoutFragment(R.layout.fragment_contract);
	}
	

	@Override
	protected void handleReloadData()
	{
		// Overrides the base reload hook by loading the current URL again.
		loadSite();
	}
	
	protected void loadSite()
	{
		try
		{
			wvContent.loadUrl(getURL());
		}
		catch(Exception ex)
		{
			hideProgress();
			Log.e("ContractFragment", ex.getMessage());
		}
	}
	
	protected void setupPage() {
		try
		{
			if (wvContent != null)
			{
				// Kept invisible until the first page finishes or fails, so a half-rendered page
				// is not shown.
				wvContent.setVisibility(View.INVISIBLE);
				wvContent.getSettings().setJavaScriptEnabled(true); 
				wvContent.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                super.onPageStarted(view, url, favicon);
		                try
		        		{
		                	// Reset at each page start so that an error from an earlier attempt
		                	// does not mark this one as failed; progress appears only while no
		                	// load has succeeded yet.
		                	mLoadFailed = false;
		                	if (!loaded)
		                		showProgress();
		        		}
		        		catch(Exception ex)
		        		{
		        			Log.e("ContractFragment", ex.getMessage());
		        		}
		            }
		            
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
		                try
		        		{
		                	// For example, after onReceivedError has set mLoadFailed, loaded stays
		                	// false and the next onResume calls loadSite again.
		                	loaded = !mLoadFailed;
		                	wvContent.setVisibility(View.VISIBLE);
		                	hideProgress();
		        		}
		        		catch(Exception ex)
		        		{
		        			Log.e("ContractFragment", ex.getMessage());
		        		}
		            }
		            
		            @Override
		            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		                super.onReceivedError(view, errorCode, description, failingUrl);
		                try
		        		{
		                	mLoadFailed = true;
		                	wvContent.setVisibility(View.VISIBLE);
		                	hideProgress();
		        		}
		        		catch(Exception ex)
		        		{
		        			Log.e("ContractFragment", ex.getMessage());
		        		}
		            }
		            
		        });

			}
		}
		catch(Exception ex)
		{
			Log.e("ContractFragment", ex.getMessage());
		}
    }

}
