/*
 * Runs one server operation per call (redeems, balance and charge requests, vending keys, parking,
 * phone recharge and tokenizzazione) and reports the outcome through a RedeemManagerCallListener.
 * A public entry point stores its inputs and a RedeemManagerType in fields and rejects bad input
 * with -99. Its begin method then either fetches OTPs through processOTPRequest, which dispatches
 * on mType afterwards, or calls the process method directly. Process methods send the reserved OTP
 * and mark it used once a reply arrives, while an onError code of 500 goes to processOTPCheck,
 * which can restart once. Callbacks read the shared fields when they run, so a second call before
 * the first reports replaces values the first still needs.
 */
package com.calrotor.android.utils;

import android.content.Context;
import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.CouponToRedeem;
import com.calrotor.android.models.ParkingBenefitRequestItem;
import com.calrotor.android.models.ParkingItem;
import com.calrotor.android.models.ParkingRequestItem;
import com.calrotor.android.models.ProductToBuyItem;
import com.calrotor.android.models.RechargeRequestItem;
import com.calrotor.android.models.TokenizzazioneRequestItem;
import com.calrotor.android.models.TransactionBuyRequestItem;
import com.calrotor.android.models.TransactionCouponsRequestItem;
import com.calrotor.android.models.TransactionRequestItem;
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.models.WbAddBalanceResponseItem;
import com.calrotor.android.models.WbBaseItem;
import com.calrotor.android.models.WbCCChargeResponseItem;
import com.calrotor.android.models.WbChargeRequestResponseItem;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.models.WbInfoAgevolazioneResponseItem;
import com.calrotor.android.models.WbMobileRechargeResponseItem;
import com.calrotor.android.models.WbOTPCheckResponseItem;
import com.calrotor.android.models.WbOTPResponseItem;
import com.calrotor.android.models.WbParkingNewResponseItem;
import com.calrotor.android.models.WbParkingStartResponseItem;
import com.calrotor.android.models.WbParkingStopResponseItem;
import com.calrotor.android.models.WbPaydataChangeScopeResponseItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.models.WbRedeemCouponResponse;
import com.calrotor.android.models.WbRedeemResponseItem;
import com.calrotor.android.models.WbVendingResponseItem;
import com.calrotor.android.services.CalroTorRestClient;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Instances keep the state of the current operation in plain fields, and the anonymous
 * ApiCallListener callbacks read them again after the request returns, so each field must still
 * describe the running operation when its reply arrives. Entry points and begin methods catch
 * exceptions and only log them, so an exception thrown there reaches neither the caller nor the
 * listener. The process methods instead report error 99 from their outer catch.
 */
public class CalroTorRedeemManager 
{
	/**
	 * Passed to WolleyApplication.checkDataConnection before every request and to
	 * WolleyUtils.showAlert when no reserved OTP exists, so the alert appears in whatever context
	 * the manager was built with.
	 */
	private Context mContext;
	/**
	 * Replaced by every public entry point and may be null; most callbacks check it before use,
	 * and a null listener means the result is dropped.
	 */
	private RedeemManagerCallListener mListener;
	/**
	 * Set by redeemVoucher and read by processVoucherRedeem for the shelf pid and the sku. On
	 * success the listener receives this object as the result, not a parsed response item.
	 */
	private VoucherItem mVoucher;
	/**
	 * Set by redeemCoupon; processCouponRedeem sends its coupon ID and hands this same object back
	 * to the listener on success. The constructor leaves it at its default of null.
	 */
	private WbCouponItem mCoupon;
	/**
	 * Sent as the product tag for vouchers, the request tag for coupons and the Tag field for
	 * vending. The new parking entry points and buyParkingAgevolazione reset it to the empty
	 * string.
	 */
	private String mTag;
	/**
	 * Quantity for voucher, coupon and agevolazione purchases. The overloads without a quantity
	 * use 1, and the parking and agevolazione entry points force it to 1.
	 */
	private int mQuantity;
	/**
	 * Amount for add balance, charge, vending and OC charge requests. Every path that reads it,
	 * except vending retrieve, rejects values at or below 0 with -99, both at entry and again just
	 * before sending.
	 */
	private int mAmount;
	/**
	 * Order id for vending retrieve, where an empty value is rejected with -99. Vending insert
	 * sends an empty Oid whatever this field holds.
	 */
	private String mOid;
	/**
	 * Counts the restarts made by processOTPCheck. It starts at 0 and is only ever incremented,
	 * never reset in this class, so one instance restarts at most once over its whole life.
	 */
	private int mCheckOtpAttempts;
	/**
	 * Selects which process or begin method the OTP dispatch chains call. The constructor leaves
	 * it null, and a null type matches no branch.
	 */
	private RedeemManagerType mType;
	/**
	 * Parking item for ParkingStart, ParkingStop and ParkingExtend; stop and extend also require
	 * hasRepcode to be true.
	 */
	private ParkingItem mPkItem;
	/**
	 * When true, a successful tokenizzazione call replaces, clears or updates the copy kept by
	 * CalroTorPreferencesHelper. All four tokenizzazione entry points set it to true before
	 * sending.
	 */
	private boolean mOverwriteDb;
	/**
	 * The caller's own charge request. processCCharge writes the reserved OTP into it before
	 * serializing its payload, so the caller's instance is modified.
	 */
	private RechargeRequestItem mCCChargeRequest;
	/**
	 * Benefit purchase request. Its agevolazione id and sku go into the product, and its plate and
	 * time go into the TransactionBuyRequestItem.
	 */
	private ParkingBenefitRequestItem mCurrentParkingBenefitRequest;
	/**
	 * Shared by the four new parking entry points. Info, avvio and aggiorna write Did and Otp into
	 * this caller-owned object, while termina only reads its repcode.
	 */
	private ParkingRequestItem mCurrentParkingRequest;
	
	/**
	 * Starts at -1 so that an unset id fails the check for negative values; 0 is accepted.
	 */
	private int mProductId;
	/**
	 * Sent as the Mobile field; an empty value is rejected with -99 at entry and again before
	 * sending.
	 */
	private String mMobileNumber;
	
	/**
	 * Leaves mCoupon and mType at their default of null. The other fields get neutral values that
	 * the validation checks reject, such as amount 0 and product id -1, so nothing is sent until
	 * an entry point fills them.
	 */
	public CalroTorRedeemManager(Context ctx)
	{
		mContext = ctx;
		mListener = null;
		mVoucher = null;
		mPkItem = null;
		mCCChargeRequest = null;
		mCurrentParkingBenefitRequest = null;
		mCurrentParkingRequest = null;
		
		mQuantity = 0;
		mAmount = 0;
		mTag = "";
		mOid = "";
		mCheckOtpAttempts = 0;
		mProductId = -1;
		mMobileNumber = "";
		mOverwriteDb = false;
	}
	/**
	 * On success, response is the raw reply and result is the parsed response item, except that
	 * voucher and coupon redeems pass back the caller's VoucherItem or WbCouponItem. Errors use
	 * -99 for rejected input, no data connection or no reserved OTP, and 99 for an empty or
	 * unparseable reply or a caught exception. Any other code is either the one given by the REST
	 * client or the server item's resp, together with its message.
	 */
	public interface RedeemManagerCallListener
	{
	    // callback to inform that the http call has been completed
		void RedeemManagerOnCallCompleted(String response, Object result);
	    // callback to inform that an error has occurred
		void RedeemManagerOnError(int errorCode, String errorMessage); 
	}
	/**
	 * Each entry point stores one of these in mType. The TOKENIZZAZIONE values and
	 * PARKING_INFO_AGEVOLAZIONE belong to operations that never go through the OTP steps, so
	 * neither dispatch chain has a branch for them.
	 */
	public enum RedeemManagerType
	{
		COUPON,
		VOUCHER,
		ADDBALANCE,
		CHARGE,
		VENDING_INSERT_KEY,
		VENDING_RETRIEVE_KEY,
		PARKING_START,
		PARKING_EXTEND,
		PARKING_STOP,
		TOKENIZZAZIONE_ADD,
		TOKENIZZAZIONE_INFO,
		TOKENIZZAZIONE_DELETE,
		TOKENIZZAZIONE_CHANGE_SCOPE,
		CCCHARGE,
		OCCHARGE,
		PARKING_INFO_AGEVOLAZIONE,
		PARKING_NEW_ACQUISTA_AGEVOLAZIONE,
		PARKING_NEW_INFO_SOSTA,
		PARKING_NEW_AVVIO_SOSTA,
		PARKING_NEW_AGGIORNA_SOSTA,
		PARKING_NEW_TERMINA_SOSTA,
		MOBILE_PHONE_RECHARGE
	}
	/**
	 * Only a null item is rejected here. Zone, durata and targa are read later in
	 * processParkingStart, where a missing part throws and is reported as error 99.
	 */
	public void ParkingStart(ParkingItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_START;
			this.mListener = listener;
			this.mPkItem = item;
			if(this.mPkItem == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
			{
				beginParkingStartProcess();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	/**
	 * Called both by the entry point and by the restart in processOTPCheck. When needNewOTPs is
	 * true, processOTPRequest runs first and reaches processParkingStart through its mType
	 * dispatch, so mType must still be PARKING_START when that reply arrives.
	 */
	private void beginParkingStartProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingStart();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	/**
	 * Stop needs the repcode of a parking that has already started; a missing item or repcode is
	 * reported as -99 before any request is made.
	 */
	public void ParkingStop(ParkingItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_STOP;
			this.mListener = listener;
			this.mPkItem = item;
			if(this.mPkItem == null || !this.mPkItem.hasRepcode())
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
			{
				beginParkingStopProcess();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginParkingStopProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingStop();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	/**
	 * Same checks as ParkingStop. The extension time is read from the item only when
	 * processParkingExtend builds the body.
	 */
	public void ParkingExtend(ParkingItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_EXTEND;
			this.mListener = listener;
			this.mPkItem = item;
			if(this.mPkItem == null || !this.mPkItem.hasRepcode())
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
			{
				beginParkingExtendProcess();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginParkingExtendProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingExtend();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	
	
	/**
	 * Rejects an amount of 0 or less. The tag is stored without any check and sent as given.
	 */
	public void VendingInsertKey(int amount, String tag, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.VENDING_INSERT_KEY;
			this.mListener = listener;
			this.mAmount = amount;
			this.mTag = tag;
			if(this.mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginVendingInsertKeyProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginVendingInsertKeyProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processVendingInsertKey();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	/**
	 * Only the oid is validated. The amount is stored and sent without the range check that
	 * vending insert applies.
	 */
	public void VendingRetrieveKey(int amount, String oid, String tag, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.VENDING_RETRIEVE_KEY;
			this.mListener = listener;
			this.mAmount = amount;
			this.mOid = oid;
			this.mTag = tag;
			if(WolleyUtils.isStringEmpty(oid))
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginVendingRetrieveKeyProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginVendingRetrieveKeyProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processVendingRetrieveKey();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	/**
	 * makeCharge and addBalance differ only in their endpoint and response type; both reject
	 * amounts at or below 0 with -99.
	 */
	public void makeCharge(int amount, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.CHARGE;
			this.mAmount = amount;
			this.mListener = listener;
			if(this.mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginChargeProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginChargeProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processCharge();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	/**
	 * Same flow as makeCharge, but the request is posted to the add-balance URL and the reply is
	 * parsed as WbAddBalanceResponseItem.
	 */
	public void addBalance(int amount, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.ADDBALANCE;
			this.mAmount = amount;
			this.mListener = listener;
			if(this.mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginAddBalanceProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginAddBalanceProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processAddBalance();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	/**
	 * Convenience form that uses quantity 1 and an empty tag.
	 */
	public void redeemVoucher(VoucherItem voucher, RedeemManagerCallListener listener)
	{
		redeemVoucher(voucher, 1, "", listener);
	}
	/**
	 * Only a null voucher is rejected. Quantity and tag are stored without range checks, and the
	 * quantity goes straight into the ProductToBuyItem.
	 */
	public void redeemVoucher(VoucherItem voucher,  int quantity, String tag, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.VOUCHER;
			this.mListener = listener;
			this.mVoucher = voucher;
			this.mQuantity = quantity;
			this.mTag = tag;
			
			if(this.mVoucher == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginRedeemVoucherProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginRedeemVoucherProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processVoucherRedeem();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	/**
	 * Convenience form that uses quantity 1 and an empty tag.
	 */
	public void redeemCoupon(WbCouponItem coupon, RedeemManagerCallListener listener)
	{
		redeemCoupon(coupon, 1, "", listener);
	}
	
	/**
	 * Convenience form that uses quantity 1 with the given tag.
	 */
	public void redeemCoupon(WbCouponItem coupon, String tag, RedeemManagerCallListener listener)
	{
		redeemCoupon(coupon, 1, tag, listener);
	}
	
	/**
	 * Only a null coupon is rejected here; quantity and tag are sent unchecked.
	 */
	public void redeemCoupon(WbCouponItem coupon, int quantity, String tag, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.COUPON;
			this.mListener = listener;
			this.mCoupon = coupon;
			this.mQuantity = quantity;
			this.mTag = tag;
			
			if(this.mCoupon == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginRedeemCouponProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginRedeemCouponProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processCouponRedeem();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	
	// this procedure retrieve a new set of OTPs
	protected void processOTPRequest()
	{
		// Fetching OTPs itself spends the reserved OTP. The request carries the installation ID,
		// the reserved OTP and an empty product list, so with no reserved OTP the operation ends
		// with an alert and -99 instead of fetching. Saved OTPs then let the pending operation
		// resume through its mType.
		try
		{
			// Connectivity is checked first. No connection yields -99 without any alert.
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// The list stays empty because this transaction buys nothing and serves only to
				// obtain OTPs.
				ArrayList<ProductToBuyItem> list = new ArrayList<ProductToBuyItem>();
				TransactionRequestItem requestItem = new TransactionRequestItem(WolleyApplication.getInstance().getInstallationID(), 
	    				  CalroTorOTPManager.getInstance().getReservedOTP().getOtp(),
	    				  list);
	    		String request = CalroTorModelsHelper.serializeObject(requestItem);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// on error 9100 the pending operation is run directly
							if(errorCode == 9100)
							{
								// On 9100 the reserved OTP is neither marked used nor replaced,
								// and the pending operation runs at once. This chain matches the
								// success path below, and an mType with no branch here does
								// nothing and sends no callback.
								if (mType == RedeemManagerType.VOUCHER)
									processVoucherRedeem();
								else if(mType == RedeemManagerType.PARKING_START)
									processParkingStart();
								else if(mType == RedeemManagerType.PARKING_STOP)
									processParkingStop();
								else if(mType == RedeemManagerType.PARKING_EXTEND)
									processParkingExtend();
								else if (mType == RedeemManagerType.COUPON)
									processCouponRedeem();
								else if(mType == RedeemManagerType.ADDBALANCE)
									processAddBalance();
								else if(mType == RedeemManagerType.CHARGE)
									processCharge();
								else if(mType == RedeemManagerType.VENDING_INSERT_KEY)
									processVendingInsertKey();
								else if(mType == RedeemManagerType.VENDING_RETRIEVE_KEY)
									processVendingRetrieveKey();
								else if(mType == RedeemManagerType.OCCHARGE)
									processOCCharge();
								else if(mType == RedeemManagerType.CCCHARGE)
									processCCharge();
								else if(mType == RedeemManagerType.PARKING_NEW_ACQUISTA_AGEVOLAZIONE)
									processBuyParkingAgevolazione();
								else if(mType == RedeemManagerType.PARKING_NEW_INFO_SOSTA)
									processParkingInfoSosta();
								else if(mType == RedeemManagerType.PARKING_NEW_AVVIO_SOSTA)
									processParkingAvvioSosta();
								else if(mType == RedeemManagerType.PARKING_NEW_AGGIORNA_SOSTA)
									processParkingAggiornaSosta();
								else if(mType == RedeemManagerType.PARKING_NEW_TERMINA_SOSTA)
									processParkingTerminaSosta();
								else if(mType == RedeemManagerType.MOBILE_PHONE_RECHARGE)
									processMobilePhoneRecharge();
							}
							else
							{
								// Any other error code consumes the reserved OTP and is passed to
								// the listener unchanged.
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						try
						{
							// The reserved OTP counts as used as soon as any reply arrives, before
							// its content is checked, so a failed reply cannot cause that OTP to
							// be sent again.
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								mListener.RedeemManagerOnError(99, "");
								return;
							}
							WbOTPResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbOTPResponseItem.class);
							if(item == null)
							{
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								// saved starts as true, so a successful reply that carries no OTPs
								// still resumes the operation with the existing set. Only a failed
								// save through CalroTorDataSaver stops it, with 99.
								boolean saved = true;
								if (item.hasOtps())
									saved = CalroTorDataSaver.saveOTPData(item.getOtps());
								
								if(saved)
								{
									// The resumed process method calls getReservedOTP again
									// instead of reusing the OTP sent above, which has just been
									// marked used.
									if (mType == RedeemManagerType.VOUCHER)
										processVoucherRedeem();
									else if(mType == RedeemManagerType.PARKING_START)
										processParkingStart();
									else if(mType == RedeemManagerType.PARKING_STOP)
										processParkingStop();
									else if(mType == RedeemManagerType.PARKING_EXTEND)
										processParkingExtend();
									else if (mType == RedeemManagerType.COUPON)
										processCouponRedeem();
									else if(mType == RedeemManagerType.ADDBALANCE)
										processAddBalance();
									else if(mType == RedeemManagerType.CHARGE)
										processCharge();
									else if(mType == RedeemManagerType.VENDING_INSERT_KEY)
										processVendingInsertKey();
									else if(mType == RedeemManagerType.VENDING_RETRIEVE_KEY)
										processVendingRetrieveKey();
									else if(mType == RedeemManagerType.OCCHARGE)
										processOCCharge();
									else if(mType == RedeemManagerType.CCCHARGE)
										processCCharge();
									else if(mType == RedeemManagerType.PARKING_NEW_ACQUISTA_AGEVOLAZIONE)
										processBuyParkingAgevolazione();
									else if(mType == RedeemManagerType.PARKING_NEW_INFO_SOSTA)
										processParkingInfoSosta();
									else if(mType == RedeemManagerType.PARKING_NEW_AVVIO_SOSTA)
										processParkingAvvioSosta();
									else if(mType == RedeemManagerType.PARKING_NEW_AGGIORNA_SOSTA)
										processParkingAggiornaSosta();
									else if(mType == RedeemManagerType.PARKING_NEW_TERMINA_SOSTA)
										processParkingTerminaSosta();
									else if(mType == RedeemManagerType.MOBILE_PHONE_RECHARGE)
										processMobilePhoneRecharge();
								}
								else if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
						}
						catch (Exception e)
						{
							// Exceptions thrown during parsing or dispatch are reported as 99,
							// whereas the operation callbacks further down only log theirs.
							Log.e("CalroTorRedeemManager",e.getMessage());
							if (mListener != null)
			            		mListener.RedeemManagerOnError(99, "");
						}
					}
	    		}, CalroTorURLManager.getOtpURL(), request);
			}
		}
		catch (Exception e) 
		{
			// This outer catch covers building and sending the request and reports 99, while the
			// begin methods that call this one only log.
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	/**
	 * Checks run in a fixed order (connection, voucher, reserved OTP), and the first that fails
	 * reports -99. Only the missing-OTP case also shows the error_otp_required alert.
	 */
	protected void processVoucherRedeem()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mVoucher == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				ProductToBuyItem p = new ProductToBuyItem();
				// A null tag is sent as an empty string; buyParkingAgevolazione gets the same
				// effect through WolleyUtils.getSafeString.
				if(mTag == null)
					p.setTag("");
				else
					p.setTag(mTag);
				p.setQty(mQuantity);
				// The product id comes from the voucher's shelf and the code from its sku. A
				// voucher without a shelf throws here, and the outer catch reports 99.
				p.setPid(mVoucher.getShelf().getPid());
				p.setPcode(mVoucher.getSku());
				
				ArrayList<ProductToBuyItem> list = new ArrayList<ProductToBuyItem>();
				list.add(p);
				
				TransactionRequestItem requestItem = new TransactionRequestItem(WolleyApplication.getInstance().getInstallationID(), 
	    				  CalroTorOTPManager.getInstance().getReservedOTP().getOtp(),
	    				  list);
	    		
				String request = CalroTorModelsHelper.serializeObject(requestItem);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// Code 500 leaves the OTP reserved and asks processOTPCheck whether
							// the server consumed it; that check decides between a restart and an
							// error.
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						// success is set only on the last branch and read in finally, so the
						// completion callback fires only for a parsed, successful item. The
						// empty-reply return and any caught exception leave it false, and a caught
						// exception is only logged, with no callback at all.
						boolean success = false;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							WbRedeemResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbRedeemResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								// some error happened
								success = false;
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							// The listener runs in finally, outside the try, so an exception
							// thrown by its completion handler is not caught by this method.
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, mVoucher);
							}
						}
					}
	    		}, CalroTorURLManager.getRedeemURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	/**
	 * Same flow as processVoucherRedeem, but a TransactionCouponsRequestItem is posted to the
	 * coupon redeem URL.
	 */
	protected void processCouponRedeem()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCoupon == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// Quantity and coupon ID go on the single CouponToRedeem, while the tag belongs to
				// the request item as a whole.
				CouponToRedeem p = new CouponToRedeem();
				p.setQty(mQuantity);
				p.setID(mCoupon.getCouponID());
				
				ArrayList<CouponToRedeem> list = new ArrayList<CouponToRedeem>();
				list.add(p);
				
				TransactionCouponsRequestItem requestItem = new TransactionCouponsRequestItem(WolleyApplication.getInstance().getInstallationID(), 
	    				  CalroTorOTPManager.getInstance().getReservedOTP().getOtp(),
	    				  list,
	    				  mTag);
	    		
				String request = CalroTorModelsHelper.serializeObject(requestItem);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							// Parsed as WbRedeemCouponResponse only to test for success; the
							// result handed to the listener is mCoupon.
							WbRedeemCouponResponse item = CalroTorModelsHelper.getObjectFromJSON(response, WbRedeemCouponResponse.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, mCoupon);
							}
						}
					}
	    		}, CalroTorURLManager.getRedeemCouponsURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	/**
	 * Builds a flat JSON body instead of a serialized model. For mAmount 500 the body holds Otp
	 * set to the reserved OTP string and Amount 500, with the amount sent exactly as the caller
	 * gave it.
	 */
	protected void processAddBalance()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject jso = new JSONObject();
	    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		jso.put("Amount", mAmount);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						// Declared outside the try so that finally can pass it to the listener; it
						// is non-null whenever success is true.
						WbAddBalanceResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbAddBalanceResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getAddBalanceURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	/**
	 * Differs from processAddBalance only in its URL and in parsing the reply as
	 * WbChargeRequestResponseItem.
	 */
	protected void processCharge()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject jso = new JSONObject();
	    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		jso.put("Amount", mAmount);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbChargeRequestResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								// some error happened
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbChargeRequestResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getChargeURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	protected void processVendingInsertKey()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			//NOTE: in caso di retrieve key viene controllato che mOid sia un valore valido
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// The body holds Amount, Tag, Otp and an Oid forced to the empty string; for
				// example, amount 100 with tag T sends Amount 100, Tag T and Oid as an empty
				// string.
				JSONObject jso = new JSONObject();
	    		jso.put("Amount", mAmount);
	    		jso.put("Tag", mTag);
	    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		// oid for insert key must be set to "" string, because oid is used only for retrieve key !
	    		jso.put("Oid", "");
	    		
	    		// Logs only the target URL at debug level, not the body with the OTP.
	    		Log.d("url insert key", CalroTorURLManager.getVendingInsertURL());
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbVendingResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								// some error happened
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbVendingResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getVendingInsertURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	protected void processVendingRetrieveKey()
	{
		// The amount is sent as stored, without the positive check made by
		// processVendingInsertKey; only a non-empty oid is required.
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			//NOTE: in caso di retrieve key viene controllato che mOid sia un valore valido
			else if(WolleyUtils.isStringEmpty(mOid))
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject jso = new JSONObject();
	    		jso.put("Amount", mAmount);
	    		jso.put("Tag", mTag);
	    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		
	    		// The stored oid is the only difference from the insert body.
	    		jso.put("Oid", mOid);
	    		
	    		Log.d("url retrieve key", CalroTorURLManager.getVendingRetrieveURL());
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								// A restart after this check re-sends the same oid, amount and
								// tag, read again from the fields.
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbVendingResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								// some error happened
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbVendingResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getVendingRetrieveURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * Requires mPkItem. The body is built from the zone's tag and zone id, the duration and the
	 * plate, plus the installation ID as Did.
	 */
	protected void processParkingStart()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mPkItem == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject jso = new JSONObject();
	    		jso.put("Did", WolleyApplication.getInstance().getInstallationID());
	    		jso.put("Tag", mPkItem.getZona().getTag());
	    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		jso.put("Zone", mPkItem.getZona().getZoneID());
	    		jso.put("Ptime", mPkItem.getDurata());
	    		jso.put("Plate", mPkItem.getTarga().getPlate());
	    		
	    		Log.d("url parking start", CalroTorURLManager.getParkingStartURL());
	    		
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// After a 500 this operation may restart from
							// beginParkingStartProcess, which reads mPkItem again, so the item
							// must not be replaced in the meantime.
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbParkingStartResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								// some error happened
								success = false;
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingStartResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								// some error happened
					        	if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getParkingStartURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	/**
	 * Item and repcode are checked in one branch, and the final else reports -99 when either is
	 * missing.
	 */
	protected void processParkingStop()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mPkItem != null && mPkItem.hasRepcode())
			{
			
				if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
				{
					WolleyUtils.showAlert(mContext, R.string.error_otp_required);
					if (mListener != null)
		    			mListener.RedeemManagerOnError(-99, "");
					
					return;
				}
				else
				{
					JSONObject jso = new JSONObject();
		    		// Only Otp and Repcode are sent: the repcode alone names the parking to stop,
		    		// with no zone or plate.
		    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
		    		jso.put("Repcode", mPkItem.getRepcode());
		    		
		    		Log.d("url parking stop", CalroTorURLManager.getParkingStopURL());
		    		
		    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
		    		{
						@Override
						public void onError(int errorCode) 
						{
							try
							{
								if(errorCode == 500)
								{
									processOTPCheck();
								}
								else
								{
									CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
									if (mListener != null)
						    			mListener.RedeemManagerOnError(errorCode, "");
								}
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
						}
						@Override
						public void onCallCompleted(String response) 
						{
							boolean success = false;
							WbParkingStopResponseItem item = null;
							try
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (WolleyUtils.isStringEmpty(response))
								{
									// some error happened
									success = false;
									if (mListener != null)
						    			mListener.RedeemManagerOnError(99, "");
									return;
								}
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingStopResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
							finally
							{
								if(success)
								{
									if (mListener != null)
						    			mListener.RedeemManagerOnCallCompleted(response, item);
								}
							}
						}
		    		}, CalroTorURLManager.getParkingStopURL(), jso.toString());
				}
			}
			else if (mListener != null)
				mListener.RedeemManagerOnError(-99, "");
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * Like processParkingStop, plus Etime taken from getEstensione. The reply is parsed as
	 * WbParkingStopResponseItem.
	 */
	protected void processParkingExtend()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mPkItem != null && mPkItem.hasRepcode())
			{
			
				if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
				{
					WolleyUtils.showAlert(mContext, R.string.error_otp_required);
					if (mListener != null)
		    			mListener.RedeemManagerOnError(-99, "");
					
					return;
				}
				else
				{
					JSONObject jso = new JSONObject();
		    		
		    		jso.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
		    		jso.put("Repcode", mPkItem.getRepcode());
		    		jso.put("Etime", mPkItem.getEstensione());
		    		
		    		Log.d("url parking extend", CalroTorURLManager.getParkingExtendURL());
		    		
		    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
		    		{
						@Override
						public void onError(int errorCode) 
						{
							try
							{
								if(errorCode == 500)
								{
									processOTPCheck();
								}
								else
								{
									CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
									if (mListener != null)
						    			mListener.RedeemManagerOnError(errorCode, "");
								}
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
						}
						@Override
						public void onCallCompleted(String response) 
						{
							boolean success = false;
							WbParkingStopResponseItem item = null;
							try
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (WolleyUtils.isStringEmpty(response))
								{
									// some error happened
									success = false;
									if (mListener != null)
						    			mListener.RedeemManagerOnError(99, "");
									return;
								}
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingStopResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
							finally
							{
								if(success)
								{
									if (mListener != null)
						    			mListener.RedeemManagerOnCallCompleted(response, item);
								}
							}
						}
		    		}, CalroTorURLManager.getParkingExtendURL(), jso.toString());
				}
			}
			else if (mListener != null)
				mListener.RedeemManagerOnError(-99, "");
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * Sends the caller's payload as it is, with no OTP, so there is no OTP fetch, no 500 check and
	 * no restart. A null request is rejected with -99 before connectivity is checked.
	 */
	public void setTokenizzazione(TokenizzazioneRequestItem request, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.TOKENIZZAZIONE_ADD;
			this.mListener = listener;
			this.mOverwriteDb = true;
			
			if(request == null )
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else
			{
				String rq = request.getPayload();
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// Every error code, 500 included, goes straight to the listener.
							if (mListener != null)
				    			mListener.RedeemManagerOnError(errorCode, "");
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						try
						{
							if (WolleyUtils.isStringEmpty(response))
				    			mListener.RedeemManagerOnError(99, "");
							else
							{
								WbPaydataInfoResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbPaydataInfoResponseItem.class);
								if(item == null)
								{
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									// An unsuccessful item is reported as 99 instead of with the
									// item's resp and message, as other operations do.
									if (mListener != null)
						        		mListener.RedeemManagerOnError(99, "");
								}
								else
								{
									// This is always true here because this method sets
									// mOverwriteDb, so every successful reply replaces the stored
									// copy.
									if(mOverwriteDb)
									{
										// update and overwrite data
										try
										{
											// we must delete old tokenizzazione
											CalroTorPreferencesHelper.deleteTokenizzazione();
											
											// The checks above already guarantee success here, so
											// the save always runs once this block is reached.
											if(item.operationSuccessful())
											{
												// add date-time of retrieving data (set to current timestamp)
												item.setMctime(WolleyUtils.getCurrentTimeStamp());
												
												// now we must save tockenizzazione data
												CalroTorPreferencesHelper.setTokenizzazione(item.getJSONContent());
											}
										}
										catch (Exception e) 
										{
											Log.e("CalroTorRedeemManager",e.getMessage());
										}
									}
									
									if (mListener != null)
						    			mListener.RedeemManagerOnCallCompleted(response, item);
								}
							}
						}
						catch (Exception e)
						{
							if (mListener != null)
			        			mListener.RedeemManagerOnError(99, "");
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
	    		}, CalroTorURLManager.getTokenizzazioneURL(), rq);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * A GET on the same tokenizzazione URL, with no OTP and no input to validate.
	 */
	public void getInfoTokenizzazione(RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.TOKENIZZAZIONE_INFO;
			this.mListener = listener;
			this.mOverwriteDb = true;
			
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else
			{
	    		WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if (mListener != null)
				    			mListener.RedeemManagerOnError(errorCode, "");
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						try
						{
							if (WolleyUtils.isStringEmpty(response))
				    			mListener.RedeemManagerOnError(99, "");
							else
							{
								WbPaydataInfoResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbPaydataInfoResponseItem.class);
								if(item == null)
								{
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else
								{
									// Unlike setTokenizzazione, an unsuccessful item is not turned
									// into an error. The stored copy is deleted, nothing is saved,
									// and the listener still receives RedeemManagerOnCallCompleted
									// with that item. For example, a reply whose
									// operationSuccessful is false clears the local tokenizzazione
									// and completes normally.
									if(mOverwriteDb)
									{
										// update and overwrite data
										try
										{
											// we must delete old tokenizzazione
											CalroTorPreferencesHelper.deleteTokenizzazione();
											
											if(item.operationSuccessful())
											{
												// add date-time of retrieving data (set to current timestamp)
												item.setMctime(WolleyUtils.getCurrentTimeStamp());
												// now we must save tockenizzazione data
												CalroTorPreferencesHelper.setTokenizzazione(item.getJSONContent());
											}
										}
										catch (Exception e) 
										{
											Log.e("CalroTorRedeemManager",e.getMessage());
										}
									}
									
									if (mListener != null)
						    			mListener.RedeemManagerOnCallCompleted(response, item);
								}
							}
						}
						catch (Exception e)
						{
							if (mListener != null)
			        			mListener.RedeemManagerOnError(99, "");
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
	    		}, CalroTorURLManager.getTokenizzazioneURL());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * A DELETE on the tokenizzazione URL. The local copy is cleared only after the server reports
	 * success.
	 */
	public void deleteTokenizzazione(RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.TOKENIZZAZIONE_DELETE;
			this.mListener = listener;
			this.mOverwriteDb = true;
			
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else
			{
	    		WolleyApplication.getInstance().getRestClient().doDeleteRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if (mListener != null)
				    			mListener.RedeemManagerOnError(errorCode, "");
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbBaseItem item = null;
						try
						{
							// An empty reply returns before success is set, so finally sends
							// nothing further.
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							// The reply is read only as a WbBaseItem, which is also what the
							// listener receives.
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbBaseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
								if(mOverwriteDb)
								{
									// If clearing the local copy throws, success is already true.
									// The catch then reports 99 and finally reports completion, so
									// the listener gets both callbacks.
									CalroTorPreferencesHelper.deleteTokenizzazione();
								}
							}
						}
						catch (Exception e)
						{
							if (mListener != null)
			        			mListener.RedeemManagerOnError(99, "");
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getTokenizzazioneURL());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	public void changeScopeTokenizzazione(int scope, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.TOKENIZZAZIONE_CHANGE_SCOPE;
			this.mListener = listener;
			this.mOverwriteDb = true;
			
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else
			{
				// The PATCH body holds only scope; for example, scope 2 sends a body with scope
				// set to 2.
				JSONObject jso = new JSONObject();
				jso.put("scope", scope);
				
	    		WolleyApplication.getInstance().getRestClient().doPatchRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if (mListener != null)
				    			mListener.RedeemManagerOnError(errorCode, "");
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbPaydataChangeScopeResponseItem item = null;
						try
						{
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
								return;
							}
							item = CalroTorModelsHelper.getObjectFromJSON(response, WbPaydataChangeScopeResponseItem.class);
							if(item == null)
							{
								success = false;
								if (mListener != null)
				        			mListener.RedeemManagerOnError(99, "");
							}
							else if(!item.operationSuccessful())
							{
								success = false;
								if (mListener != null)
					        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
							}
							else
							{
								success = true;
								
								// Only the scope and mctime of the stored copy change. When no
								// copy is stored nothing is written. A stored value that fails to
								// parse throws into the inner catch, which logs while success
								// stays true.
								if(mOverwriteDb)
								{
									// i can only update changed parameters
									try
									{
										String val = CalroTorPreferencesHelper.getTokenizzazione();
										if(!WolleyUtils.isStringEmpty(val))
										{
											// retrieve stored data
											WbPaydataInfoResponseItem actual = CalroTorModelsHelper.getObjectFromJSON(val, WbPaydataInfoResponseItem.class);
											actual.setScope(item.getScope());
											// add date-time of retrieving data (set to current timestamp)
											actual.setMctime(WolleyUtils.getCurrentTimeStamp());
											
											CalroTorPreferencesHelper.setTokenizzazione(actual.getJSONContent());
										}
									}
									catch (Exception e) 
									{
										Log.e("CalroTorRedeemManager",e.getMessage());
									}
								}
							}
						}
						catch (Exception e)
						{
							if (mListener != null)
			        			mListener.RedeemManagerOnError(99, "");
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getTokenizzazioneURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	// public entry point for credit card charge
	public void MakeCCharge(RechargeRequestItem request, RedeemManagerCallListener listener)
	{
		// Only a null request is rejected; its contents are not checked here.
		try
		{
			this.mType = RedeemManagerType.CCCHARGE;
			this.mListener = listener;
			this.mCCChargeRequest = request;
			
			if (this.mCCChargeRequest == null)
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginCChargeProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginCChargeProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processCCharge();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	protected void processCCharge()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCCChargeRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// The OTP is written into the caller's request before getPayload is evaluated as
				// the last argument below, so the payload carries it and the caller's object keeps
				// it afterwards.
				mCCChargeRequest.setOtp(CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// A restart after a 500 calls setOtp again on the same caller object,
							// overwriting the OTP written the first time.
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbBaseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							// This branch has no return, unlike the earlier operations, but
							// success stays false, so finally sends nothing further.
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								// Parsed only as a WbBaseItem, so the listener receives the
								// generic item.
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbBaseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getCCChargeURL(), mCCChargeRequest.getPayload());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	// entry point to make an OC charge
	public void MakeOCCharge(int amount, RedeemManagerCallListener listener)
	{
		// Rejects amounts at or below 0 before any OTP work.
		try
		{
			this.mType = RedeemManagerType.OCCHARGE;
			this.mListener = listener;
			this.mAmount = amount;
			if(this.mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginOCChargeProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginOCChargeProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processOCCharge();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	protected void processOCCharge()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mAmount <= 0)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject jso = new JSONObject();
				// Here the keys are lower-case otp and amount, unlike the Otp and Amount keys that
				// processCharge sends.
				jso.put("otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				jso.put("amount", mAmount);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbCCChargeResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								// The reply is parsed as WbCCChargeResponseItem, which is the
								// result handed to the listener.
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbCCChargeResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getOCChargeURL(), jso.toString());
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	// entry point to buy a parking benefit (agevolazione)
	public void buyParkingAgevolazione(ParkingBenefitRequestItem item, RedeemManagerCallListener listener)
	{
		// Forces quantity 1 and an empty tag, so exactly one agevolazione is bought per call.
		try
		{
			this.mType = RedeemManagerType.PARKING_NEW_ACQUISTA_AGEVOLAZIONE;
			this.mListener = listener;
			this.mQuantity = 1;
			this.mTag = "";
			this.mCurrentParkingBenefitRequest = item;
			
			if(this.mCurrentParkingBenefitRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginBuyParkingAgevolazioneProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	private void beginBuyParkingAgevolazioneProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processBuyParkingAgevolazione();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	protected void processBuyParkingAgevolazione()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCurrentParkingBenefitRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				ProductToBuyItem p = new ProductToBuyItem();
				p.setTag(WolleyUtils.getSafeString(mTag));
				p.setQty(mQuantity);
				// The product id and code come from the agevolazione, while the plate and time
				// travel in the TransactionBuyRequestItem next to the product list.
				p.setPid(mCurrentParkingBenefitRequest.getAgevolazioneId());
				p.setPcode(mCurrentParkingBenefitRequest.getAgevolazioneSku());
				
				ArrayList<ProductToBuyItem> list = new ArrayList<ProductToBuyItem>();
				list.add(p);
				
				TransactionBuyRequestItem requestItem = new TransactionBuyRequestItem(	WolleyApplication.getInstance().getInstallationID(), 
																						CalroTorOTPManager.getInstance().getReservedOTP().getOtp(),
																						list,
																						mCurrentParkingBenefitRequest.getPlate(),
																						mCurrentParkingBenefitRequest.getTime());
	    		
				String request = CalroTorModelsHelper.serializeObject(requestItem);
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// A restart rebuilds the ProductToBuyItem from
							// mCurrentParkingBenefitRequest, reusing the quantity 1 and empty tag
							// set at entry.
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbRedeemResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbRedeemResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									// setSourceData keeps the raw reply on the item, so the result
									// object carries it as well as the response string.
									item.setSourceData(response);
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getBuyRedeemURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	
	// Richiedo informazioni a wolley sulle agevolazioni in vigore in un dato periodo temporale
	public void getInfoAgevolazione(String dateStart, int pid, RedeemManagerCallListener listener)
	{
		// A query sent with no OTP. Input is checked before connectivity, so pid 0 or an empty
		// dateStart gives -99 without touching the network. The outer catch only logs, so a
		// failure while building the body produces no callback.
		try
		{
			this.mType = RedeemManagerType.PARKING_INFO_AGEVOLAZIONE;
			this.mListener = listener;
			
			if(pid <= 0 || WolleyUtils.isStringEmpty(dateStart))
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
			{
				if (!WolleyApplication.getInstance().checkDataConnection(mContext))
	    		{
					if (mListener != null)
		    			mListener.RedeemManagerOnError(-99, "");
	    		}
				else
				{
					JSONObject jso = new JSONObject();
		    		jso.put("TimeStart", dateStart);
		    		// dateStart is sent as the given string without parsing; for example, pid 7
		    		// yields a body with TimeStart set to that string and PId 7.
		    		jso.put("PId", pid);
		    		
		    		// Logs the full request body at debug level.
		    		Log.d("input",jso.toString());
					WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
		    		{
						@Override
						public void onError(int errorCode) 
						{
							try
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
						}
						@Override
						public void onCallCompleted(String response) 
						{
							boolean success = false;
							WbInfoAgevolazioneResponseItem item = null;
							try
							{
								if (WolleyUtils.isStringEmpty(response))
								{
									if (mListener != null)
						    			mListener.RedeemManagerOnError(99, "");
								}
								else
								{
									item = CalroTorModelsHelper.getObjectFromJSON(response, WbInfoAgevolazioneResponseItem.class);
									if(item == null)
									{
										success = false;
										if (mListener != null)
						        			mListener.RedeemManagerOnError(99, "");
									}
									else if(!item.operationSuccessful())
									{
										success = false;
										// some error happened
							        	if (mListener != null)
							        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
									}
									else
									{
										success = true;
									}
								}
							}
							catch (Exception e)
							{
								Log.e("CalroTorRedeemManager",e.getMessage());
							}
							finally
							{
								if(success)
								{
									if (mListener != null)
						    			mListener.RedeemManagerOnCallCompleted(response, item);
								}
							}
						}
		    		}, CalroTorURLManager.getParkingInfoAgevolazioneURL(), jso.toString());
				} // end else not internet
			} // end else not invalid data
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager", e.getMessage());
		}
	}
	
	/**
	 * Info, avvio, aggiorna and termina share this shape: store the caller's ParkingRequestItem,
	 * force quantity 1 and an empty tag, and reject null with -99.
	 */
	public void ParkingInfoSosta(ParkingRequestItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_NEW_INFO_SOSTA;
			this.mListener = listener;
			this.mQuantity = 1;
			this.mTag = "";
			this.mCurrentParkingRequest = item;
			
			if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginParkingInfoSostaProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	private void beginParkingInfoSostaProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingInfoSosta();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	protected void processParkingInfoSosta()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// Did and Otp are written into the caller's object before getJSONContent runs, so
				// the JSON includes them and the caller's item keeps them.
				mCurrentParkingRequest.setDid(WolleyApplication.getInstance().getInstallationID());
				mCurrentParkingRequest.setOtp(CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				String request = mCurrentParkingRequest.getJSONContent();
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							// On restart, setDid and setOtp run again on the same caller object
							// with whatever OTP is reserved at that point.
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbParkingNewResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingNewResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getParkingInfoSostaURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	/**
	 * Same as ParkingInfoSosta, but it resumes through processParkingAvvioSosta and posts to the
	 * avvio URL.
	 */
	public void ParkingAvvioSosta(ParkingRequestItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_NEW_AVVIO_SOSTA;
			this.mListener = listener;
			this.mQuantity = 1;
			this.mTag = "";
			this.mCurrentParkingRequest = item;
			
			if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginParkingAvvioSostaProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	private void beginParkingAvvioSostaProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingAvvioSosta();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	/**
	 * Same preparation and reply handling as processParkingInfoSosta; only the URL differs.
	 */
	protected void processParkingAvvioSosta()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				mCurrentParkingRequest.setDid(WolleyApplication.getInstance().getInstallationID());
				mCurrentParkingRequest.setOtp(CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				String request = mCurrentParkingRequest.getJSONContent();
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbParkingNewResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingNewResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getParkingAvvioSostaURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * Same as ParkingInfoSosta, but it resumes through processParkingAggiornaSosta.
	 */
	public void ParkingAggiornaSosta(ParkingRequestItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_NEW_AGGIORNA_SOSTA;
			this.mListener = listener;
			this.mQuantity = 1;
			this.mTag = "";
			this.mCurrentParkingRequest = item;
			
			if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginParkingAggiornaSostaProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	private void beginParkingAggiornaSostaProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingAggiornaSosta();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	/**
	 * Same preparation and reply handling as processParkingInfoSosta, posted to the aggiorna URL.
	 */
	protected void processParkingAggiornaSosta()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				mCurrentParkingRequest.setDid(WolleyApplication.getInstance().getInstallationID());
				mCurrentParkingRequest.setOtp(CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				String request = mCurrentParkingRequest.getJSONContent();
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbParkingNewResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingNewResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getParkingAggiornaSostaURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	
	/**
	 * Same shape as the other new parking entry points; only the request's repcode is used later.
	 */
	public void ParkingTerminaSosta(ParkingRequestItem item, RedeemManagerCallListener listener)
	{
		try
		{
			this.mType = RedeemManagerType.PARKING_NEW_TERMINA_SOSTA;
			this.mListener = listener;
			this.mQuantity = 1;
			this.mTag = "";
			this.mCurrentParkingRequest = item;
			
			if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginParkingTerminaSostaProcess();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	private void beginParkingTerminaSostaProcess()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processParkingTerminaSosta();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}
	protected void processParkingTerminaSosta()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mCurrentParkingRequest == null)
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// Termina ignores the rest of the request item: the body holds only Otp and
				// RepCode, and RepCode uses a capital C, unlike the Repcode key sent by
				// processParkingStop.
				JSONObject obj = new JSONObject();
				obj.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				obj.put("RepCode", mCurrentParkingRequest.getRepcode());
				
				String request = obj.toString();
				
				
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbParkingNewResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbParkingNewResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getParkingTerminaSostaURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
	
	// public method to recharge mobile phone
	public void mobilePhoneRecharge(int pid, String mnumber, RedeemManagerCallListener listener)
	{
		try
		{
			// A negative pid or an empty number is rejected with -99, while pid 0 passes.
			this.mType = RedeemManagerType.MOBILE_PHONE_RECHARGE;
			this.mListener = listener;
			this.mProductId = pid;
			this.mMobileNumber = mnumber;
			
			if(mProductId < 0 || WolleyUtils.isStringEmpty(mMobileNumber))
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else
				beginMobilePhoneRecharge();
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	private void beginMobilePhoneRecharge()
	{
		try
		{
			if (CalroTorOTPManager.getInstance().needNewOTPs())
			{
				// we need a new set of OTP, therefore we have to make
				// a call to the OTP server first
				processOTPRequest();
			}
			else
			{
				// just process the request
				processMobilePhoneRecharge();
			}
		}
		catch (Exception e) 
		{
			Log.e("CalroTorRedeemManager",e.getMessage());	
		}
	}
	/**
	 * The pid and number checks are repeated because the OTP dispatch and processOTPCheck's
	 * restart both reach this method without going through the entry point.
	 */
	protected void processMobilePhoneRecharge()
	{
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(mProductId < 0 || WolleyUtils.isStringEmpty(mMobileNumber))
			{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
			}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				JSONObject obj = new JSONObject();
				// The body holds Did, Otp, Pid and Mobile; for example, pid 3 sends Pid 3 with the
				// number exactly as given.
				obj.put("Did", WolleyApplication.getInstance().getInstallationID());
				obj.put("Otp", CalroTorOTPManager.getInstance().getReservedOTP().getOtp());
				obj.put("Pid", mProductId);
				obj.put("Mobile", mMobileNumber);
				
				String request = obj.toString();
				
	    		WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
							if(errorCode == 500)
							{
								// A restart re-runs the pid and number checks against the stored
								// fields before sending again.
								processOTPCheck();
							}
							else
							{
								CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
								if (mListener != null)
					    			mListener.RedeemManagerOnError(errorCode, "");
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						boolean success = false;
						WbMobileRechargeResponseItem item = null;
						try
						{
							CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								item = CalroTorModelsHelper.getObjectFromJSON(response, WbMobileRechargeResponseItem.class);
								if(item == null)
								{
									success = false;
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful() || !item.hasReceipt())
								{
									success = false;
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									success = true;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
						finally
						{
							if(success)
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnCallCompleted(response, item);
							}
						}
					}
	    		}, CalroTorURLManager.getMobilePhoneRechargeURL(), request);
			}
		}
		catch (Exception e) 
		{
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	

	// asks the server whether the reserved OTP has already been used;
	// called when an operation fails with error 500
	protected void processOTPCheck()
	{
		// A GET to a URL built from the reserved OTP string. Any onError code ends the operation
		// with that code and no retry.
		try
		{
			if (!WolleyApplication.getInstance().checkDataConnection(mContext))
    		{
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
    		}
			else if(CalroTorOTPManager.getInstance().getReservedOTP() == null)
			{
				WolleyUtils.showAlert(mContext, R.string.error_otp_required);
				if (mListener != null)
	    			mListener.RedeemManagerOnError(-99, "");
				
				return;
			}
			else
			{
				// Only the 500 path leads here, and that path does not mark the reserved OTP used,
				// so the check URL is built from the OTP the failed request sent.
				String _otp = CalroTorOTPManager.getInstance().getReservedOTP().getOtp();
	    		WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new CalroTorRestClient.ApiCallListener() 
	    		{
					@Override
					public void onError(int errorCode) 
					{
						try
						{
			    			if (mListener != null)
				    			mListener.RedeemManagerOnError(errorCode, "");
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
						}
					}
					@Override
					public void onCallCompleted(String response) 
					{
						try
						{
							if (WolleyUtils.isStringEmpty(response))
							{
								if (mListener != null)
					    			mListener.RedeemManagerOnError(99, "");
							}
							else
							{
								WbOTPCheckResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbOTPCheckResponseItem.class);
								if(item == null)
								{
									if (mListener != null)
					        			mListener.RedeemManagerOnError(99, "");
								}
								else if(!item.operationSuccessful())
								{
									// some error happened
						        	if (mListener != null)
						        		mListener.RedeemManagerOnError(item.getResp(), item.getMessage());
								}
								else
								{
									// ok, we can continue buy operation
									if(item.isOTPUsed())
									{
										// now we really set current otp as used, because is sure 
										// that otp has been corrctly used by server
										CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
										
										// retry the operation or just report the error
										// we can continue with this operation only if mCheckOtpAttempts is 0 (only one retry)
										if(mCheckOtpAttempts >= 1)
										{
											// Worked trace: on the first 500 with a used OTP,
											// attempts goes from 0 to 1 and the operation
											// restarts. On a later 500 with a used OTP, attempts
											// is 1, so the listener gets 99.
											if (mListener != null)
									            	mListener.RedeemManagerOnError(99, "");
										}
										else
										{
											// Restarts go through the begin methods rather than
											// the process methods, so needNewOTPs is checked again
											// and new OTPs may be fetched first. An mType with no
											// branch ends with 99.
											mCheckOtpAttempts++;
											
											if (mType == RedeemManagerType.VOUCHER)
												beginRedeemVoucherProcess();
											else if (mType == RedeemManagerType.COUPON)
												beginRedeemCouponProcess();
											else if(mType == RedeemManagerType.ADDBALANCE)
												beginAddBalanceProcess();
											else if(mType == RedeemManagerType.CHARGE)
												beginChargeProcess();
											else if(mType == RedeemManagerType.VENDING_INSERT_KEY)
												beginVendingInsertKeyProcess();
											else if(mType == RedeemManagerType.VENDING_RETRIEVE_KEY)
												beginVendingRetrieveKeyProcess();
											else if(mType == RedeemManagerType.PARKING_START)
												beginParkingStartProcess();
											else if(mType == RedeemManagerType.PARKING_STOP)
												beginParkingStopProcess();
											else if(mType == RedeemManagerType.PARKING_EXTEND)
												beginParkingExtendProcess();
											else if(mType == RedeemManagerType.OCCHARGE)
												beginOCChargeProcess();
											else if(mType == RedeemManagerType.CCCHARGE)
												beginCChargeProcess();
											else if(mType == RedeemManagerType.PARKING_NEW_ACQUISTA_AGEVOLAZIONE)
												beginBuyParkingAgevolazioneProcess();
											else if(mType == RedeemManagerType.PARKING_NEW_INFO_SOSTA)
												beginParkingInfoSostaProcess();
											else if(mType == RedeemManagerType.PARKING_NEW_AVVIO_SOSTA)
												beginParkingAvvioSostaProcess();
											else if(mType == RedeemManagerType.PARKING_NEW_AGGIORNA_SOSTA)
												beginParkingAggiornaSostaProcess();
											else if(mType == RedeemManagerType.PARKING_NEW_TERMINA_SOSTA)
												beginParkingTerminaSostaProcess();
											else if(mType == RedeemManagerType.MOBILE_PHONE_RECHARGE)
												beginMobilePhoneRecharge();
											else
											{
												// unknown/unmanaged operation
												if (mListener != null)
									    			mListener.RedeemManagerOnError(99, "");
											}
										}
									}
									else
									{
										// The OTP is reported as not used. It stays reserved,
										// nothing is retried and the listener gets 99.
										if (mListener != null)
							    			mListener.RedeemManagerOnError(99, "");
									}
								}
							}
						}
						catch (Exception e)
						{
							Log.e("CalroTorRedeemManager",e.getMessage());
							// Any exception while parsing or restarting is reported as 99.
							if (mListener != null)
			        			mListener.RedeemManagerOnError(99, "");
						}
					}
	    		}, CalroTorURLManager.getOtpCheckURL(_otp));
    		}
		}
		catch (Exception e) 
		{
			// Failures while reading the OTP or starting the check request are reported as 99.
			if (mListener != null)
    			mListener.RedeemManagerOnError(99, "");
			Log.e("CalroTorRedeemManager",e.getMessage());
		}
	}	
}
