/*
 * Shows the details of one coupon and lets the user redeem it. The coupon is handed in through
 * setCurrentCoupon; onCreateView inflates the layout, injects the views and fills them from that
 * coupon, while onResume tints the action bar with the coupon merchant's color. Tapping the use
 * button checks the user, the merchant and the check-in, then asks for confirmation. After that a
 * redeem request starts, and its callbacks hide progress and, on a non-empty response, delete the
 * coupon and go back.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

/**
 * The fragment registers itself as the redeem callback, so RedeemManagerOnError and
 * RedeemManagerOnCallCompleted receive the outcome of redeemCoupon.
 */
public class CouponFragment extends BaseFragment implements CalroTorRedeemManager.RedeemManagerCallListener {
	
	/**
	 * Read by bindData, the action-bar setup in onResume and the redeem flow; when null the screen
	 * stays blank and redemption does nothing.
	 */
	private WbCouponItem mCurrentCoupon = null;
	
	@InjectView(R.id.imgLogoMerchant) ImageView mImgLogoMerchant;
	@InjectView(R.id.imgCoupon) ImageView mImgCoupon;
	@InjectView(R.id.textCouponDescription) TextView mTxtCouponDescription;
	@InjectView(R.id.textCouponValue) TextView mTxtCouponValue;
	@InjectView(R.id.textSKU) TextView mTxtSKU;
	@InjectView(R.id.textData) TextView mTxtData;
	@InjectView(R.id.textDataScadenza) TextView mTxtDataScadenza;
	@InjectView(R.id.textAvvertenze) TextView mTxtAvvertenze;

	/**
	 * Must be called before the view is created, since bindData reads the coupon only from
	 * onCreateView.
	 */
	public void setCurrentCoupon(WbCouponItem coupon){
		mCurrentCoupon = coupon;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stays null, and null is returned, if inflating the layout throws.
		View v = null;
		
		try{
			v =  inflater.inflate(R.layout.fragment_coupon, container, false);
			ButterKnife.inject(this, v);
			setHasOptionsMenu(true);
			bindData();
		}
		catch (Exception ex) {
			Log.e("CouponFragment", ex.getMessage());
		}
		
		return v;
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		// Runs on every resume, so the coupon title and merchant color are reapplied each time the
		// fragment returns to the foreground.
		handleMerchantActionBar();
	}

	private void bindData() {
		// Every text is cleared and both images and the description are hidden first, so a null
		// coupon leaves an empty screen rather than stale values.
		try {			
			mTxtCouponValue.setText("");
			mTxtCouponDescription.setText("");
			mTxtSKU.setText("");
			mTxtData.setText("");
			mTxtDataScadenza.setText("");
			mTxtAvvertenze.setText("");
			mImgLogoMerchant.setVisibility(View.INVISIBLE);
			mImgCoupon.setVisibility(View.INVISIBLE);
			mTxtCouponDescription.setVisibility(View.GONE);
			
			// Both image loads are asynchronous; each view becomes visible only from its Picasso
			// success callback.
			handleMerchant();
			handleCouponImage();
			
			if(mCurrentCoupon != null){
				mTxtSKU.setText(WolleyUtils.getSafeString(mCurrentCoupon.getSku()));
				mTxtData.setText(WolleyUtils.getSafeString(mCurrentCoupon.getDate()));
				mTxtDataScadenza.setText(WolleyUtils.getSafeString(mCurrentCoupon.getValidToDate()));
				mTxtAvvertenze.setText(WolleyUtils.getSafeString(mCurrentCoupon.getWarnings()));
				mTxtCouponValue.setText(WolleyUtils.getSafeString(mCurrentCoupon.getValueForDetail(getActivity())));
				// The description row is shown only for a non-empty description; otherwise it
				// stays GONE and takes no layout space.
				if(!WolleyUtils.isStringEmpty(mCurrentCoupon.getDescription())){
					mTxtCouponDescription.setText(mCurrentCoupon.getDescription());
					mTxtCouponDescription.setVisibility(View.VISIBLE);
				}
			}			
			
		} catch (Exception e) {
			Log.e("CouponFragment", e.getMessage());
		}
	}	

	private void handleMerchant() {
		try{
			mImgLogoMerchant.setVisibility(View.INVISIBLE);
			
			// Without a logo name nothing is loaded and the logo view stays invisible.
			if(mCurrentCoupon != null && !WolleyUtils.isStringEmpty(mCurrentCoupon.getMlogo())){
				Picasso p = Picasso.with(getActivity());
				p.setIndicatorsEnabled(false);
				// The logo name is turned into a full URL by CalroTorURLManager; the empty
				// drawable serves both as placeholder and as error image.
				p.load(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(mCurrentCoupon.getMlogo())))
					.placeholder(R.drawable.empty)
					.error(R.drawable.empty)
					.into(mImgLogoMerchant, 
						new Callback() {
							
							@Override
							public void onSuccess() {
								try{
									mImgLogoMerchant.setVisibility(View.VISIBLE);
								}
								catch(Exception ex){
				        			Log.e("CouponFragment", ex.getMessage());
				        		}
							}
							
							@Override
							public void onError() {
								try{
									// On failure the view is hidden again and its bitmap cleared,
									// so no placeholder is left showing.
									mImgLogoMerchant.setVisibility(View.INVISIBLE);
									mImgLogoMerchant.setImageBitmap(null);
								}
								catch(Exception ex){
									try {
										Log.e("CouponFragment", ex.getMessage());
									} catch (Exception e) {
										Log.e("CouponFragment", e.getMessage());
									}
								}
							}
						}  
					);
			}
			
		} catch (Exception e) {
			Log.e("CouponFragment", e.getMessage());
		}	
	}

	private void handleCouponImage() {
		try{
			mImgCoupon.setVisibility(View.INVISIBLE);
			// Same pattern as handleMerchant, but with the coupon's product image and the product
			// image URL.
			if(mCurrentCoupon != null && !WolleyUtils.isStringEmpty(mCurrentCoupon.getImg())){
				Picasso p = Picasso.with(getActivity());
				p.setIndicatorsEnabled(false);
				p.load(CalroTorURLManager.getProductImageURL(WolleyUtils.getSafeString(mCurrentCoupon.getImg())))
					.placeholder(R.drawable.empty)
					.error(R.drawable.empty)
					.into(mImgCoupon, 
						new Callback() {
							
							@Override
							public void onSuccess() {
								try{
									mImgCoupon.setVisibility(View.VISIBLE);
								}
								catch(Exception ex){
				        			Log.e("CouponFragment", ex.getMessage());
				        		}
							}
							
							@Override
							public void onError() {
								try{
									mImgCoupon.setVisibility(View.INVISIBLE);
									mImgCoupon.setImageBitmap(null);
								}
								catch(Exception ex){
				        			Log.e("CouponFragment", ex.getMessage());
				        		}
							}
						}  
					);
			}
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try{
			inflater.inflate(R.menu.wallet_only, menu);
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		if (item.getItemId() == android.R.id.home){
			goBack();
			r = true;
		}
		else{
			r = super.onOptionsItemSelected(item);
		}
	    return r;
	}
	
	@OnClick(R.id.buttonUseCoupon)
	 protected void onUseCouponClicked(Button btn) {
		try{
			// Redemption needs a permitted user, a coupon and a locally stored merchant matching
			// the coupon's merchant id; a missing merchant ends the tap silently.
			if(isActionAllowedForCurrentUser() && 
					mCurrentCoupon != null){
				WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mCurrentCoupon.getMerchantID());
				if(merchant != null){
					// Only the merchant the user is currently checked in at may redeem; otherwise
					// an error toast is shown.
					if(WolleyApplication.getInstance().isMerchantCurrentCheckedIn(merchant)){
						askForRedeemCoupon();
					}
					else{
						WolleyUtils.showToast(getActivity(), R.string.error_invalid_checkin_coupon);
					}
				}
			}
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
	}	

	private void askForRedeemCoupon() {
		try{
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(R.string.msg_confirm_redeem_coupon)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is closed first, then the redeem starts; cancel just closes it
					// with no action.
					redeemCoupon();
				}
			})
			.setNegativeButton(R.string.button_cancel, null)
			.show();
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
	}	

	private void redeemCoupon() {
		try{
			if(mCurrentCoupon != null &&
					WolleyApplication.getInstance().checkDataConnection(getActivity())){
				// Progress is shown before the asynchronous call and hidden by one of the two
				// callbacks, or here if starting the request throws.
				showProgress();
				CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
				redeemManager.redeemCoupon(mCurrentCoupon, WolleyApplication.getInstance().getLastCheckInTAG(), this);
			}
		}
		catch(Exception ex){
			hideProgress();
			Log.e("CouponFragment", ex.getMessage());
		}		
	}

	@Override
	public void RedeemManagerOnError(int errorCode, String defaultMsg) {
		try{
			WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
		finally{
			// Hidden in finally so the spinner goes away even if error handling throws.
			hideProgress();
		}
		
	}

	@Override
	public void RedeemManagerOnCallCompleted(String response, Object obj) {
		boolean success = false;
		try{
			// An empty response counts as not redeemed: finally still hides progress, but no
			// toast, notification or navigation happens.
			if(WolleyUtils.isStringEmpty(response)){
				return;
			}
			
			// success is set before delete, so an exception from delete is logged yet the success
			// toast, change notification and back navigation still follow.
			success = true;
			mCurrentCoupon.delete();
		}
		catch(Exception ex){
			Log.e("CouponFragment", ex.getMessage());
		}
		finally{
			hideProgress();
			if(success){
				WolleyUtils.showToastLong(getActivity(), R.string.message_redeem_coupon_done);
				WolleyUtils.notifyCouponMerchantChanged();
				goBack();
			}
		}	
		
	}
	
	private void handleMerchantActionBar() {
    	try{
    		// The default color and coupon title are set first so they remain in place when the
    		// coupon or merchant is missing.
    		setActionBarDefaultColor();
    		getActionBar().setCustomView(null);
    		getActionBar().setDisplayShowTitleEnabled(true);
    		getActionBar().setTitle(R.string.coupon_title);
    		if(mCurrentCoupon == null){
    			// Thrown only to jump to the catch and skip the merchant color.
    			throw new Exception("");
    		}
    		
    		WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mCurrentCoupon.getMerchantID());
    		if(merchant == null){
    			throw new Exception("");
    		}   
    		
    		handleActionBarColor(merchant.getActionBarColor());
    	} 
    	catch(Exception e){
    		Log.e("CouponFragment", e.getMessage());
    	} 
	}

}
