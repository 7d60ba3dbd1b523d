/*
 * Shows a read-only report of one parking benefit item and styles the action bar after the item's
 * merchant. The caller supplies the parking item, and optionally the merchant, through the setters
 * before the fragment resumes. On each resume, loadData looks up a missing merchant, bindData
 * writes the item's fields into the views, and handleMerchantLogo colours and titles the action
 * bar. That last step falls back to handleParkingActionBar when the merchant is absent or the
 * styling throws.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class ParkingBenefitsReportFragment extends BaseFragment {

	//region UI Objects
		@InjectView(R.id.txtParkingReportCity)
		TextView txtParkingReportCity;
		@InjectView(R.id.txtParkingReportZone)
		TextView txtParkingReportZone;
		@InjectView(R.id.txtParkingReportPlate)
		TextView txtParkingReportPlate;
		@InjectView(R.id.txtParkingBenefitReportDal)
		TextView txtParkingBenefitReportDal;
		@InjectView(R.id.txtParkingBenefitReportAl)
		TextView txtParkingBenefitReportAl;
		@InjectView(R.id.txtParkingBenefitTipo)
		TextView txtParkingBenefitTipo;
		@InjectView(R.id.txtParkingBenfitReportImporto)
		TextView txtParkingBenfitReportImporto;                               
		//endregion
		
	//region fragment-specific objects
		public WbMerchantItem getCurrentMerchant() {
			return mCurrentMerchant;
		}

		public void setCurrentMerchant(WbMerchantItem mCurrentMerchant) {
			this.mCurrentMerchant = mCurrentMerchant;
		}
		
		public WbParkingBenefitItem getCurrentParkingItem() {
			return mCurrentParkingItem;
		}

		public void setCurrentParkingItem(WbParkingBenefitItem mCurrentParkingItem) {
			this.mCurrentParkingItem = mCurrentParkingItem;
		}

		/**
		 * Both stay null until a setter is called. A null item leaves every report field blank.
		 */
		private WbParkingBenefitItem mCurrentParkingItem = null;
		private WbMerchantItem mCurrentMerchant = null;
	//endregion
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = null;
			try{
				v = inflater.inflate(R.layout.fragment_parking_benfits_report, container, false);
				
				ButterKnife.inject(this, v);
				
				setHasOptionsMenu(true);
				
			}
			catch (Exception ex) {
				Log.e("PBenefitsReportFragment",  ex.getMessage());
			}
			return v;
		}

		@Override
		public void onResume() {
			super.onResume();
			
			
			setActionBarMode(ActonBarModes.NAVIGATION_BACK);
			
			// The order matters: the merchant that loadData may look up is the one
			// handleMerchantLogo then reads.
			loadData();
			bindData();
			handleMerchantLogo();
		}
		
		//region OPTIONS MENU

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
			  
			    // Home is consumed here and goBack is called. Every other item is left to the base
			    // class.
			    boolean res = false;
			    if (item.getItemId() == android.R.id.home) {
			        goBack();
			        res = true;
			    }
			    else {
			    	res = super.onOptionsItemSelected(item);
			    }
			   
			    return res;
			}

		//endregion
		
	//region DATA HELPERS
		private void loadData() {
			try {
				//get current parking item and try to load its merchant
				if ((mCurrentParkingItem != null) && (mCurrentMerchant == null) && (mCurrentParkingItem.hasMerchantID())) {
					mCurrentMerchant = CalroTorDataSaver.findMerchantById(mCurrentParkingItem.getMerchantID());
				}
			}
			catch (Exception ex) {
				Log.e("PBenefitsReportFragment", ex.getMessage());
			}
		}
		
		private void bindData() {
			try {

				// All fields are blanked first so that no stale text remains when the item is null
				// or a later line throws.
				txtParkingReportCity.setText("");
				txtParkingReportZone.setText("");
				txtParkingReportPlate.setText("");
				txtParkingBenefitReportDal.setText("");
				txtParkingBenefitReportAl.setText("");
				txtParkingBenefitTipo.setText("");
				txtParkingBenfitReportImporto.setText("");
				
				if (mCurrentParkingItem != null) {
					txtParkingReportCity.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getPlaceName()));
					txtParkingReportZone.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getZoneName()));
					txtParkingReportPlate.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getPlate()));
					txtParkingBenefitReportDal.setText(mCurrentParkingItem.getStartDateFormatted());
					txtParkingBenefitReportAl.setText(mCurrentParkingItem.getEndDateFormatted());
					txtParkingBenefitTipo.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getAgevolazioneDescription()));
					
					// The item's total cost is formatted into the report-total string resource.
					String totalTxt = String.format(getResources().getString(R.string.parking_report_total), mCurrentParkingItem.getTotalCost());
					txtParkingBenfitReportImporto.setText(totalTxt);
					
				}
				
			}
			catch (Exception ex) {
				Log.e("PBenefitsReportFragment", ex.getMessage());
			}
		}
		

		public void handleMerchantLogo() {
			try {
				
				// A missing merchant is turned into an exception on purpose, so that the catch
				// block applies the default parking action bar.
				if (getCurrentMerchant() == null) {
					throw new Exception("");
				}
				
				if (getCurrentMerchant() != null) {
			
					// The merchant's colour is passed together with the parking colour resource.
					handleActionBarColor(getCurrentMerchant().getActionBarColor(), getResources().getColor(R.color.parking_actionbar_color)); 
					// With no image, the title shows the merchant name, or the parking title when
					// the name is empty. Otherwise an image URL is built from the image field and
					// shown as a custom logo.
					if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())) {
						getActionBar().setCustomView(null);
						getActionBar().setDisplayShowTitleEnabled(true); 
						if (WolleyUtils.isStringEmpty(getCurrentMerchant().getName())) {
							getActionBar().setTitle(R.string.parking_title);
						}
						else {
							getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
						}
					}
					else {
						String url = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
						handleActionBarCustomLogo(url);
					}
				}
			}
			catch (Exception ex) {
				// Any failure in this method ends here, including a missing merchant, and the bar
				// is reset to the parking defaults.
				handleParkingActionBar();								
				Log.e("PBenefitsReportFragment", ex.getMessage());
			}
		}
		
		private void handleParkingActionBar() {
			try {
				// The parking defaults are applied first, and a present merchant then overrides
				// them with its name or logo. Unlike handleMerchantLogo, this path never applies
				// the merchant's colour.
				setActionBarColor(getResources().getColor(R.color.parking_actionbar_color));
				
				getActionBar().setCustomView(null);
				getActionBar().setDisplayShowTitleEnabled(true);
				getActionBar().setTitle(R.string.parking_title);
				
				//try to handle merchant custom logo if exists
				if (getCurrentMerchant() != null) {
					if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())) {
						getActionBar().setCustomView(null);
						getActionBar().setDisplayShowTitleEnabled(true); 
						if (WolleyUtils.isStringEmpty(getCurrentMerchant().getName())) {
							getActionBar().setTitle(R.string.parking_title);
						}
						else {
							getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
						}
					}
					else {
						String url = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
						handleActionBarCustomLogo(url);
					}
				}
				
			}
			catch (Exception ex) {
				Log.e("PBenefitsReportFragment", ex.getMessage());
			}
		}
		
	//endregion
}
