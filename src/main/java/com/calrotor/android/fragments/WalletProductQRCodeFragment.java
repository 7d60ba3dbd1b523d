/*
 * Shows one voucher's QR code at full width, with the action bar coloured and branded for the
 * voucher's merchant. The caller sets barcodeData and the HistoryItem before the fragment is
 * pushed. onCreateView draws the code from barcodeData, which is also kept across recreation
 * through the saved state, while the item is not. onResume uses the item to set the merchant
 * colour and logo.
 */
package com.calrotor.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class WalletProductQRCodeFragment extends BaseFragment {
	
	@InjectView(R.id.imgQRCode)		 ImageView mImgQRCode;
	
	/**
	 * The only state written to and read back from the saved Bundle, under the key "barcodeData".
	 */
	private String barcodeData = "";
	private HistoryItem mHistoryItem = null;
	
	public WalletProductQRCodeFragment() { }
	
	public String getBarcodeData() {
		return barcodeData;
	}

	public void setBarcodeData(String barcodeData) {
		this.barcodeData = barcodeData;
	}

	public void setHistoryItem(HistoryItem mHystoryItem) {
		this.mHistoryItem = mHystoryItem;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = null;
		
		try {
			view = inflater.inflate(R.layout.fragment_wallet_product_qrcode, container, false);
			ButterKnife.inject(this,view);
			this.setHasOptionsMenu(true);
			// A saved value takes precedence over whatever setBarcodeData supplied before
			// recreation.
			if(savedInstanceState != null && savedInstanceState.containsKey("barcodeData")) {
				barcodeData = savedInstanceState.getString("barcodeData");
			}
			drawQRCode();
		} catch (Exception e) {
			Log.e("ProductQRCodeFragment", e.getMessage());
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		handleMerchantLogo();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreateView reads.
		outState.putString("barcodeData", barcodeData);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home triggers goBack, and the item is still passed on to the superclass afterwards.
		if(item.getItemId() == android.R.id.home) {
			this.goBack();
		}

    	return super.onOptionsItemSelected(item);
	}

	private void drawQRCode() {
		
		try {
			
			mImgQRCode.setVisibility(View.INVISIBLE);
			mImgQRCode.setImageResource(R.drawable.empty);
			
			//Get QR Code
			if(!(WolleyUtils.isStringEmpty(this.getBarcodeData()))) {
				
				//Bitmap
				float dim = getResources().getDimension(R.dimen.qr_code_full_width);
				// Sized to the full-width dimension, with nothing added, unlike the smaller box in
				// WalletProductFragment.
				Bitmap qrCode = WolleyUtils.getProductQRCode(this.getBarcodeData(), dim, getActivity());

				//Draw
				if(qrCode != null) {
					mImgQRCode.setImageBitmap(qrCode);
					mImgQRCode.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			Log.e("ProductQRCodeFragment", e.getMessage());
		}
	}
	
	private void handleMerchantLogo() {
		try {
			
			// A missing item or merchant is thrown to reach the catch. The catch then clears the
			// custom logo, so the bar never keeps a logo from an earlier screen.
			if(mHistoryItem == null)
				throw new Exception("");
			
			WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mHistoryItem.getMerchantID());
			if(merchant == null)
				throw new Exception("");
			
			this.handleActionBarColor(merchant.getActionBarColor());
			this.handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(merchant.getImgfirst())));
			
		} catch(Exception e) {
			// An empty URL here stands for no merchant logo; the thrown message is also empty, so
			// the log line carries no text.
			this.handleActionBarCustomLogo("");
			Log.e("ProductQRCodeFragment", e.getMessage());
		}
	}
}
