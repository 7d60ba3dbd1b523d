/*
 * Hosts a card-payment web page and turns its final redirect into a transaction result. The charge
 * item supplies the URL, which is loaded on resume until a page has finished; the WebView client
 * hides the page until it first loads and intercepts any URL containing closetransaction. That
 * URL's query parameters give the result and amount, which go to any registered listener before
 * the fragment goes back. The loaded and resultPage flags, shared by the client and the fragment,
 * control reloading, progress and back navigation.
 */
package com.calrotor.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbChargeRequestResponseItem;
import com.calrotor.android.utils.WolleyUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CreditCardFragment extends BaseFragment {
		
	/**
	 * Set by a finished page load; keeps onResume from reloading and onPageStarted from showing
	 * progress again.
	 */
	private boolean loaded = false;
	private WbChargeRequestResponseItem mChargeItem;	
	/**
	 * True once the closing URL is intercepted; back then leaves the fragment instead of walking
	 * the web history.
	 */
	private boolean resultPage = false;
	private CreditCardFragmentListener mListener = null;
		
	@InjectView(R.id.webViewContent) WebView wvContent;

	public enum CreditCardTransactionResult { SUCCESS, FAILURE }

	public interface CreditCardFragmentListener{
		/**
		 * amount is the integer from the b query parameter, or 0 when absent or unparseable;
		 * FAILURE is also reported whenever the result URL cannot be parsed.
		 */
		public void OnCreditCardTransactionResult(CreditCardTransactionResult result, int amount);
	}
	
	
	
	public void setCreditCardFragmentListener(CreditCardFragmentListener listener){
		mListener = listener;
		
	}
	
	public WbChargeRequestResponseItem getChargeItem() {
		return mChargeItem;
	}
	
	public void setChargeItem(WbChargeRequestResponseItem mChargeItem) {
		this.mChargeItem = mChargeItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = null;
		
		try{
			v =  inflater.inflate(R.layout.fragment_credit_card, container, false);
			ButterKnife.inject(this, v);
			setHasOptionsMenu(true);
			setupPage();
		}
		catch (Exception ex) {
			Log.e("CreditCardFragment", ex.getMessage());
		}
		
		return v;				
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);	
		// The charge URL is loaded only until a page has finished, so returning to this fragment
		// keeps the current page.
		if(!loaded){
			loadCC();
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try{
			inflater.inflate(R.menu.empty, menu);
		}
		catch(Exception ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		if (item.getItemId() == android.R.id.home){
			pageGoBack();
			r = true;
		}
		else{
			r = super.onOptionsItemSelected(item);
		}
	    return r;
	}
	
	private void pageGoBack() {
		try{
			if(resultPage){
				goBack();
			}
			else{
				// Up navigation walks the WebView history first and leaves the fragment only when
				// no earlier page remains.
				if(!wvContent.canGoBack()){
					goBack();
				}
				else if(wvContent.canGoBack()){
					wvContent.goBack();
				}
			}
		}
		catch(Exception ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}		
	}	

	protected void loadCC(){
		try{
			// With no charge item, an empty charge URL or no data connection nothing is loaded and
			// the WebView stays invisible.
			if(mChargeItem != null && 
					!WolleyUtils.isStringEmpty(mChargeItem.getChargeurl())&&
					WolleyApplication.getInstance().checkDataConnection(getActivity())){
				wvContent.loadUrl(WolleyUtils.getSafeString(mChargeItem.getChargeurl()));
			}
		}
		catch(Exception ex){
			hideProgress();
			Log.e("CreditCardFragment", ex.getMessage());
		}
	}	
	
	
	protected void setupPage(){
		try{
			if(wvContent != null){
				// Kept invisible until a page finishes or fails, so no partly loaded page is
				// shown.
				wvContent.setVisibility(View.INVISIBLE);
				wvContent.getSettings().setJavaScriptEnabled(true);
				wvContent.setWebViewClient(new WebViewClient(){
										
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean r = false;
						try{
							Log.d("url:", url);
							// The payment page ends by navigating to a close-transaction URL carrying the result
							if(url.toLowerCase().contains("closetransaction".toLowerCase())){
								// Returning true stops the WebView from loading the closing URL;
								// the fragment handles it itself.
								r = true;
								resultPage = true;
								processResult(url);
							}
						}
						catch(Exception ex){
							Log.e("CreditCardFragment", ex.getMessage());
						}
						
						return r;
					};
					
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						try{
							if(!loaded){
								showProgress();
							}
						}
						catch(Exception ex){
							Log.e("CreditCardFragment", ex.getMessage());
						}
					};
					
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						try{
							loaded = true;
							wvContent.setVisibility(View.VISIBLE);
							hideProgress();
						}
						catch(Exception ex){
							Log.e("CreditCardFragment", ex.getMessage());
						}
					}


					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						try{							
							wvContent.setVisibility(View.VISIBLE);
							hideProgress();
						}
						catch(Exception ex){
							Log.e("CreditCardFragment", ex.getMessage());
						}
					}
					
					
				});
			}
		}
		catch(Exception ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}
		
	}

	/**
	 * Example: a closing URL with query a=OK&b=1500 gives SUCCESS and 1500, with a compared
	 * case-insensitively. Any early return or exception still reaches finally, which reports the
	 * current result, FAILURE and 0 by default.
	 */
	private void processResult(String url) {
		
		CreditCardTransactionResult r = CreditCardTransactionResult.FAILURE;
		int amount = 0;
		
		try{
			if(WolleyUtils.isStringEmpty(url)){
				return;
			}
			
			Map<String, String> params = extractParamsFromURL(url);
			if(params == null || params.size() == 0){
				return;
			}
			
			// A missing a parameter throws here; the catch logs it and FAILURE is reported.
			if(params.get("a").equalsIgnoreCase("ok")){
				r = CreditCardTransactionResult.SUCCESS;
			}
			
			String v = params.get("b");
			
			if(!WolleyUtils.isStringEmpty(v)){
				amount = Integer.parseInt(v);
			}
		}
		catch(Exception ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}
		finally{
			notifyResult(r, amount);
		}
	}

	private void notifyResult(CreditCardTransactionResult result, int amount) {
		try{
			if(mListener != null){
				mListener.OnCreditCardTransactionResult(result, amount);
			}
			// Goes back whether or not a listener is registered.
			goBack();
		}
    	catch (Exception e) {
    		Log.e("CreditCardFragment", e.getMessage());
		}
	}

	private Map<String, String> extractParamsFromURL(String url) {
		HashMap<String, String> r = null;
		try{
		    // The map is filled in an anonymous subclass's initializer, and a repeated parameter
		    // name keeps its last value. If the URL cannot be parsed as a URI, the exception
		    // leaves r null.
		    r = new HashMap<String, String>() {
			    {
				    List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
				    for (NameValuePair param : params) {
				        put(param.getName(), param.getValue());
				    }
			    }
		    };
		}
		catch(URISyntaxException ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}
		catch(Exception ex){
			Log.e("CreditCardFragment", ex.getMessage());
		}
	    return r;
	}

}
