/*
 * Shows the receipt of one parking session: place, zone, plate, duration, start and end, total
 * cost and order code, with the action bar styled for the merchant tied to that session. A caller
 * hands in the session through setCurrentParkingItem, and optionally the merchant, before the
 * fragment resumes. onResume then resolves a missing merchant from the session's merchant id,
 * fills the text views and styles the action bar. loadData, bindData and handleMerchantLogo each
 * catch and log their own exceptions, so a failure leaves fields blank or partly filled, or the
 * action bar at its parking defaults, instead of stopping the screen.
 */
package com.calrotor.android.fragments;

import android.app.NotificationManager;
import android.content.Context;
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
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class ParkingReportFragment extends BaseFragment {

	/**
	 * These fields are filled by ButterKnife.inject in onCreateView and stay null until then.
	 */
	@InjectView(R.id.txtParkingReportCity) TextView txtParkingReportCity;
	@InjectView(R.id.txtParkingReportZone) TextView txtParkingReportZone;
	@InjectView(R.id.txtParkingReportPlate) TextView txtParkingReportPlate;
	@InjectView(R.id.txtParkingReportDurata) TextView txtParkingReportDurata;
	@InjectView(R.id.txtParkingReportDalle) TextView txtParkingReportDalle;
	@InjectView(R.id.txtParkingReportDalleDel) TextView txtParkingReportDalleDel;
	@InjectView(R.id.txtParkingReportAlle) TextView txtParkingReportAlle;
	@InjectView(R.id.txtParkingReportAlleDel) TextView txtParkingReportAlleDel;
	@InjectView(R.id.txtParkingReportImporto) TextView txtParkingReportImporto;
	@InjectView(R.id.txtParkingReportTransactionCode) TextView txtParkingReportTransactionCode;
	
	/**
	 * Session shown on screen; while it is null every text view is left empty.
	 */
	private WbParkingItem mCurrentParkingItem = null;
	/**
	 * Merchant that supplies the action-bar colour, title and logo; loadData fills it from the
	 * session only while it is still null.
	 */
	private WbMerchantItem mCurrentMerchant = null;
	
	public WbMerchantItem getCurrentMerchant() {
		return mCurrentMerchant;
	}

	public void setCurrentMerchant(WbMerchantItem currentMerchant) {
		this.mCurrentMerchant = currentMerchant;
	}

	public WbParkingItem getCurrentParkingItem() {
		return mCurrentParkingItem;
	}

	public void setCurrentParkingItem(WbParkingItem parkingItem) {
		mCurrentParkingItem = parkingItem;
	}

	/**
	 * If inflation or injection throws, the error is logged and v is returned as it stands, which
	 * is null when inflate itself failed. setHasOptionsMenu(true) is what lets
	 * onOptionsItemSelected receive the home item.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
        	v = inflater.inflate(R.layout.fragment_parking_report, container, false);
        	ButterKnife.inject(this, v);
        	setHasOptionsMenu(true);
		}
		catch(Exception e) {
			Log.e("ParkingReportFragment", e.getMessage());
		}
		return v;
	}

	/**
	 * loadData must run before handleMerchantLogo so that a merchant looked up from the session is
	 * available for styling. Binding repeats on every resume, so values set through the setters in
	 * between show up the next time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		this.loadData();
		this.bindData();
		this.handleMerchantLogo();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled=false;
        // Only the home item is handled, by going back; every other item falls through to super.
        switch (item.getItemId()) {
        	case android.R.id.home:
        		this.goBack();
        		handled = true;
        		break;
        }
        if (handled==false) handled = super.onOptionsItemSelected(item);
        return handled;
    }	

	private void loadData()
	{
		try {
			
			// A merchant the caller already set is kept. A lookup happens only when the session
			// carries a merchant id; if findMerchantById finds nothing, mCurrentMerchant stays
			// null and handleMerchantLogo falls back to the parking defaults.
			if (mCurrentParkingItem!=null && mCurrentMerchant==null) {
				if (mCurrentParkingItem.hasMerchantID())
					mCurrentMerchant = CalroTorDataSaver.findMerchantById(mCurrentParkingItem.getMerchantID());
			}

		}
		catch(Exception e) {
			Log.e("ParkingReportFragment", e.getMessage());
		}
	}
	
	private void bindData()
	{
		// Every view is cleared first, so values from an earlier session cannot remain when the
		// item is null or binding stops partway.
		try {
			txtParkingReportCity.setText("");
			txtParkingReportZone.setText("");
			txtParkingReportPlate.setText("");
			txtParkingReportDurata.setText("");
			txtParkingReportDalle.setText("");
			txtParkingReportDalleDel.setText("");
			txtParkingReportAlle.setText("");
			txtParkingReportAlleDel.setText("");
			txtParkingReportTransactionCode.setText("");
			txtParkingReportImporto.setText("");
		
			
			// Returning here still runs the finally block, but with no session
			// cancelParkingNotification does nothing.
			if (mCurrentParkingItem==null)
				return;
						
			txtParkingReportCity.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getPlaceName()));
			txtParkingReportZone.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getZoneName()));
			txtParkingReportPlate.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getPlate()));
			txtParkingReportDurata.setText(mCurrentParkingItem.getDurationFormatted());
			txtParkingReportDalle.setText(mCurrentParkingItem.getStartTimeFormatted());
			txtParkingReportDalleDel.setText(mCurrentParkingItem.getStartDateFormatted());
			txtParkingReportAlle.setText(mCurrentParkingItem.getEndTimeFormatted());
			txtParkingReportAlleDel.setText(mCurrentParkingItem.getEndDateFormatted());
			txtParkingReportTransactionCode.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getOrderCode()));
			
			// parking_report_total is used as a format pattern with getTotalCost as its single
			// argument. If its conversion does not suit that value, String.format throws, the
			// catch logs the error, and Importo stays blank.
			String total = String.format(getResources().getString(R.string.parking_report_total),mCurrentParkingItem.getTotalCost());
			
			txtParkingReportImporto.setText(total);
		
		}
		catch(Exception e) {
			Log.e("ParkingReportFragment", e.getMessage());
		}
		finally {
			// Runs whether binding succeeded, threw or returned early.
			this.cancelParkingNotification();
		}
	}
	
	public void handleMerchantLogo() {
		
		try {
			// Throwing here routes the null-merchant case to the catch block, which applies the
			// default parking action bar.
			if (getCurrentMerchant() == null) {
				throw new Exception("");
			}
			else if (getCurrentMerchant()!=null)
			{
				// The merchant's own colour is passed together with the parking colour resource as
				// the second argument.
				this.handleActionBarColor(getCurrentMerchant().getActionBarColor(),
										  this.getResources().getColor(R.color.parking_actionbar_color));
				
				// With no first image, any custom view is dropped and a text title is shown: the
				// merchant name, or the parking title when the name is empty. Otherwise a logo is
				// loaded from the URL built from the image name.
				if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst()) == true) {
					getActionBar().setCustomView(null);
					getActionBar().setDisplayShowTitleEnabled(true);
					if (WolleyUtils.isStringEmpty(getCurrentMerchant().getName()) == true) {
						getActionBar().setTitle(R.string.parking_title);
					}
					else {
						getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
					}
				}
				else {
					handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst())));
				}
			}
		}
		catch(Exception e) {
			// Any failure in the merchant path, including the deliberate throw above, ends in the
			// default parking styling.
			this.handleParkingActionBar();
			Log.e("ParkingReportFragment", e.getMessage());
		}
	}
	
	/**
	 * Resets the bar to the parking colour, no custom view and the parking title. If a merchant is
	 * present, it then reapplies that merchant's title or logo, but keeps the parking colour. When
	 * called for a null merchant, only the defaults apply.
	 */
	private void handleParkingActionBar()
	{
		try {
				
			setActionBarColor(getResources().getColor(R.color.parking_actionbar_color));
			getActionBar().setCustomView(null);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setTitle(R.string.parking_title);
			if (getCurrentMerchant()!=null)
			{
				if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst()) == true) {
					getActionBar().setCustomView(null);
					getActionBar().setDisplayShowTitleEnabled(true);
					if (WolleyUtils.isStringEmpty(getCurrentMerchant().getName()) == true) {
						getActionBar().setTitle(R.string.parking_title);
					}
					else {
						getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
					}
				}
				else {
					handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst())));
				}
				
			}
		}
		catch(Exception e) {
			Log.e("ParkingReportFragment", e.getMessage());
		}
	}
	
	/**
	 * A notification id of zero or less is treated as meaning no notification, so nothing is
	 * cancelled.
	 */
	private void cancelParkingNotification()
	{
		try
		{
			if (mCurrentParkingItem!=null && mCurrentParkingItem.getNotificationID()>0)
			{
				NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification posted under this id; the system notification service
				// looks it up by the id alone.
				mNotificationManager.cancel(mCurrentParkingItem.getNotificationID());
			}
		}
		catch(Exception e)
		{
			Log.e("ParkingReportFragment", e.getMessage());
		}
	}
	
}
