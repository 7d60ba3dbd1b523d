/*
 * Runs a product purchase against the server in up to three asynchronous steps, each reporting to
 * one listener stored in a field. buyProduct keeps the product, quantity and listener, and
 * beginBuyProductProcess then asks CalroTorOTPManager whether new OTPs are needed. If they are,
 * processOTPRequest fetches and saves them and then calls processPurchase; otherwise
 * processPurchase runs at once. A 500 from the buy call leads to processOTPCheck, which may
 * restart the flow once. Every step needs a data connection and a reserved OTP, and each callback
 * reads the shared fields when it fires.
 */
package com.calrotor.android.utils;

import android.content.Context;
import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.ProductToBuyItem;
import com.calrotor.android.models.TransactionRequestItem;
import com.calrotor.android.models.WbBuyResponseItem;
import com.calrotor.android.models.WbOTPCheckResponseItem;
import com.calrotor.android.models.WbOTPResponseItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.services.CalroTorRestClient;

import java.util.ArrayList;

public class CalroTorPurchaseManager {

	private Context 		mContext;
	/**
	 * Replaced by each buyProduct call and read by every asynchronous callback when it fires, so a
	 * second purchase started on the same instance before the first finishes sends both results to
	 * the newer listener.
	 */
	private PurchaseManagerCallListener mListener;
	private WbProductItem 	mProduct;
	private int             mQuantity;
    /**
     * Counts restarts after a used-OTP check; buyProduct does not reset it, so one instance
     * restarts the flow this way at most once in its lifetime.
     */
    private int             mCheckOtpAttempts;

    
	public CalroTorPurchaseManager(Context ctx){
		
		mContext = ctx;
		mListener = null;
		mProduct  = null;
        mQuantity = 0;
        mCheckOtpAttempts = 0;
	}
	
	/**
	 * Stores the request in the fields the later steps read, then starts the flow; a null product
	 * is reported as -99 with no network call. Exceptions here are only logged, so the listener
	 * gets no callback for them.
	 */
	public void buyProduct(WbProductItem prod, int quantity ,PurchaseManagerCallListener callback){
		
		try {
			
			mListener = callback;
			mProduct  = prod;
            mQuantity = quantity;
			if (mProduct == null){
				if (mListener != null){
					mListener.PurchaseManagerOnError(-99,"");
				}
				return;
			}
				
			beginBuyProductProcess();
			
		} catch (Exception e) {
            Log.e("WBPurchaseManager", e.getMessage());
		}		
		
	}
	
	private void beginBuyProductProcess(){
		
	   try {
	        // Fetches a fresh OTP batch first when the OTP manager asks for one; otherwise buys
	        // straight away with the OTP already reserved.
	        if (CalroTorOTPManager.getInstance().needNewOTPs()){
	        	processOTPRequest();
	        }
	        else{
	        	processPurchase();
	        }
		} catch (Exception e) {
            Log.e("WBPurchaseManager", e.getMessage());
		}
		
	}
	
	/**
	 * Requests new OTPs by posting a transaction that carries the installation id, the reserved
	 * OTP and an empty product list; a successful reply is saved and then leads to
	 * processPurchase.
	 */
	protected void processOTPRequest(){
		
		try {
			
			// -99 marks local precondition failures (no data connection, no product, no reserved
			// OTP); 99 marks an empty or unparsable reply or a thrown exception.
			if (!WolleyApplication.getInstance().checkDataConnection(mContext)){
				if (mListener != null){
					mListener.PurchaseManagerOnError(-99,"");
				}
				return;
			}

            // Both this request and the purchase are signed with the reserved OTP, so without one
            // the user is alerted and the flow stops.
            if (CalroTorOTPManager.getInstance().getReservedOTP() == null){
                WolleyUtils.showAlert(mContext , R.string.error_otp_required);
                if (mListener != null){
                    mListener.PurchaseManagerOnError(-99,"");
                }
                return;
            }
			
			String request = null;
			ArrayList<ProductToBuyItem> products = new ArrayList<ProductToBuyItem>();
			TransactionRequestItem transaction = new TransactionRequestItem(WolleyApplication.getInstance().getInstallationID() , CalroTorOTPManager.getInstance().getReservedOTP().getOtp() ,  products);			
			request = CalroTorModelsHelper.serializeObject(transaction);			
			
			WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener(){
				
				@Override
				public void onCallCompleted(String response) {
					
					try {
					
	                   // Reserved OTPs are now used
						
 	                   CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
					   
 	                   // The reserved OTP is marked used just above, before the reply is checked,
 	                   // so any completed reply consumes it, even an empty or failed one.
 	                   if (WolleyUtils.isStringEmpty(response)){
 	                	  mListener.PurchaseManagerOnError(99,"");
 	                	  return;
 	                   }

                    // We parse the response
                       
 	                   WbOTPResponseItem objResponse = CalroTorModelsHelper.getObjectFromJSON(response , WbOTPResponseItem.class );
 	                   
 	                   if (null == objResponse){
                          if (mListener != null){
                        	  mListener.PurchaseManagerOnError(99,"");
                          }
                        return;
 	                   }
 	                   
 	                   // A reply that parses but reports failure passes its own code and message
 	                   // on to the listener.
 	                   if (!objResponse.operationSuccessful()){
                          if (mListener != null){
                        	  mListener.PurchaseManagerOnError(objResponse.getResp(),objResponse.getMessage());
                          }
                        return;
 	                   }

 	                   // Save the OTPs 
 	                   
 	                   boolean saved = true;
 	                   // A successful reply with no OTPs still counts as saved and goes on to the
 	                   // purchase; only a failed save stops the flow.
 	                   if (objResponse.hasOtps()){
 	                	  saved =  CalroTorDataSaver.saveOTPData(objResponse.getOtps());
 	                   }
 	                   
 	                   if (!saved){
                          if (mListener != null){
                        	  mListener.PurchaseManagerOnError(99,"");
                          }
                        return;
 	                   }
 	                   
	                   // Do purchase
 	                   
	                   processPurchase();
					
	                 
					} catch (Exception e) {
						Log.e("WBPurchaseManager", e.getMessage());
                        if (mListener != null){
                            mListener.PurchaseManagerOnError(99,"");
                        }
					}
				}

				@Override
				public void onError(int call_error) {
					
					try {
						
	                    // Call error 9100 goes straight to the purchase without marking the
	                    // reserved OTP used, so the purchase is signed with that same OTP; any
	                    // other error consumes it and is passed to the listener unchanged.
	                    if (call_error == 9100){       	
	                    	// We just simply continue with the purchase
	                    	processPurchase();
	                    	return;
	                    }
					
	                    // if an error occurs these OTPs are used

	                    CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
	                 
                        if (mListener != null){
                        	  mListener.PurchaseManagerOnError(call_error,"");
                        }

					} catch (Exception e) {
		                Log.e("WBPurchaseManager", e.getMessage());
					}
					
				}
				
			} , CalroTorURLManager.getOtpURL() , request);

			
		} catch (Exception e) {
              if (mListener != null){
                 mListener.PurchaseManagerOnError(99,"");
              }
              Log.e("WBPurchaseManager", e.getMessage());
		}
		
	}	
	
	/**
	 * Posts a one-item transaction signed with the reserved OTP to the buy URL; on success it
	 * replaces the stored shelf items with the items in the reply.
	 */
	protected void processPurchase(){
		
		try {
			
			if (!WolleyApplication.getInstance().checkDataConnection(mContext)){
				if (mListener != null){
					mListener.PurchaseManagerOnError(-99,"");
				}
				return;
			}
			
			if (null == mProduct){
				if (mListener != null){
					mListener.PurchaseManagerOnError(-99,"");
				}
				return;
			}

            if (CalroTorOTPManager.getInstance().getReservedOTP() == null){
                WolleyUtils.showAlert(mContext , R.string.error_otp_required);
                if (mListener != null){
                    mListener.PurchaseManagerOnError(-99,"");
                }
                return;
            }

			Log.d("WBPurchaseManagerOTPLib" , Integer.toString(CalroTorOTPManager.getInstance().getUnusedOTPNumber()));
			
			// The tag is always empty; only the quantity, pid and SKU come from the caller.
			ProductToBuyItem product = new ProductToBuyItem();
			product.setTag("");
			product.setQty(mQuantity);
			product.setPid(mProduct.getPid());
			product.setPcode(mProduct.getSku());		
			
			ArrayList<ProductToBuyItem> products = new ArrayList<ProductToBuyItem>();
			products.add(product);

			// Use the reserved OTP for the transaction
			
			String _otp = CalroTorOTPManager.getInstance().getReservedOTP().getOtp();
			
			String request = null;
			TransactionRequestItem transaction = new TransactionRequestItem(WolleyApplication.getInstance().getInstallationID() , _otp ,  products);			
			request = CalroTorModelsHelper.serializeObject(transaction);			
			
			WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new CalroTorRestClient.ApiCallListener(){
				
				@Override
				public void onCallCompleted(String response) {
					
					// no_error becomes true only after every check passes; the finally block reads
					// it, so completion is reported only when no error path ran, including after
					// the catch block's return.
					boolean no_error =false;
					WbBuyResponseItem objResponse = null;
					
					try {
					
	                   // Reserved OTPs are now used
 	                   CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
					   
 	                   if (WolleyUtils.isStringEmpty(response)){
 	                	  mListener.PurchaseManagerOnError(99,"");
					  		return;
 	                   }

                    // We parse the response
                       
 	                   objResponse = CalroTorModelsHelper.getObjectFromJSON(response , WbBuyResponseItem.class );
 	                   
 	                   if (null == objResponse){
 	                	  no_error = false;
                          if (mListener != null){
                        	  mListener.PurchaseManagerOnError(99,"");
                          }
                        return;
 	                   }
 	                   
 	                   if (!objResponse.operationSuccessful()){
 	                	  no_error = false;
                          if (mListener != null){
                        	  mListener.PurchaseManagerOnError(objResponse.getResp(),objResponse.getMessage());
                          }
                          return;
 	                   }

 	                   // A successful reply must also carry data, because that data replaces the
 	                   // stored shelf items.
 	                   if (!objResponse.hasData()){
  	                	  no_error = false;
                         mListener.PurchaseManagerOnError(99,"");
                       return;
  	                   }  


 	                   // Stored shelf items are deleted before the reply's list is saved; if
 	                   // either step throws, the catch reports 99 and the completion callback is
 	                   // skipped.
 	                   no_error = true;
 	                   
 	                   // Save Data
 	                   
					   CalroTorDataSaver.deleteShelfItems();
					   CalroTorDataSaver.saveList(objResponse.getData());
					 
					} catch (Exception e) {
		                Log.e("WBPurchaseManager", e.getMessage());
		                no_error = false;
                        if (mListener != null){
                            mListener.PurchaseManagerOnError(99,"");
                        }
		               return;
					} finally{
						if (no_error && mListener != null){
							mListener.PurchaseManagerOnCallCompleted(objResponse);
						}
					}
				}

				@Override
				public void onError(int call_error) {
					
					try {
					
                    // On call error 500 the reserved OTP is not marked used; processOTPCheck first
                    // asks the server for its state.
                    if (call_error == 500){       	
                       // We check if OTP are still valids
                     	processOTPCheck();
                      return;
                    }
					
                    // if an error occurs these OTPs are used

                    CalroTorOTPManager.getInstance().markReservedOTPAsUsed();
                 
                    if (mListener != null)
                       mListener.PurchaseManagerOnError(call_error,"");

					} catch (Exception e) {
		             Log.e("WBPurchaseManager", e.getMessage());
					}
					
				}
				
			} , CalroTorURLManager.getBuyURL() , request);

		} catch (Exception e) {
                if (mListener != null){
	                mListener.PurchaseManagerOnError(99,"");
	           }
                Log.e("WBPurchaseManager", e.getMessage());
		}
		
	}	
	
	
	/**
	 * Asks the server with a GET whether the reserved OTP has been used; it is reached after a 500
	 * from the buy call.
	 */
	protected void processOTPCheck(){
		
		try {
			
			if (!WolleyApplication.getInstance().checkDataConnection(mContext)){
				if (mListener != null){
					mListener.PurchaseManagerOnError(-99,"");
				}
				return;
			}
			
			if (CalroTorOTPManager.getInstance().getReservedOTP() == null){
                WolleyUtils.showAlert(mContext , R.string.error_otp_required);
                if (mListener != null){
                    mListener.PurchaseManagerOnError(-99,"");
                }
                return;
            }			
	
			String _otp = CalroTorOTPManager.getInstance().getReservedOTP().getOtp();
			
			WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new CalroTorRestClient.ApiCallListener(){
				
				@Override
				public void onCallCompleted(String response) {
					
					try {
					
                       // We parse the response
                       if (!WolleyUtils.isStringEmpty(response)){
                    	   
	                       WbOTPCheckResponseItem objResponse = CalroTorModelsHelper.getObjectFromJSON(response , WbOTPCheckResponseItem.class );
	                       if (null == objResponse){
	                          if (mListener != null){
	                        	  mListener.PurchaseManagerOnError(99,"");
	                          }
	                        return;
	                       }
	                       
	                       if (!objResponse.operationSuccessful()){
	                          if (mListener != null){
	                        	  mListener.PurchaseManagerOnError(objResponse.getResp(),objResponse.getMessage());
	                          }
	                        return;
	                       }
	                       
	                       // A used OTP is marked used here and the whole flow restarts, which may
	                       // fetch new OTPs. For example, the first used-OTP result raises
	                       // mCheckOtpAttempts from 0 to 1 and restarts, and a second one reports
	                       // 99. An OTP the server reports as unused is also reported as 99.
	                       if (objResponse.isOTPUsed()){
	                   	       CalroTorOTPManager.getInstance().markReservedOTPAsUsed();  
	                           if (mCheckOtpAttempts < 1){
	                        	   mCheckOtpAttempts++;
	                               beginBuyProductProcess();
	                           }
	                           else
	                           {
	                        	  if (mListener != null){
	                        		  mListener.PurchaseManagerOnError(99,"");
	                               }
	                           }
	                           return;
	                       }
	                       else{
	                          if (mListener != null){
	                        	  mListener.PurchaseManagerOnError(99,"");
	                          }
	                          return;
	                       }
                       }
                       else if (mListener != null){
                    	   mListener.PurchaseManagerOnError(99,"");
                       }
					     
					} catch (Exception e) {
		                Log.e("WBPurchaseManager", e.getMessage());
                        if (mListener != null){
                            mListener.PurchaseManagerOnError(99,"");
                        }
					}
					
				}

				// Transport errors of the check are passed through unchanged, and the OTP stays
				// reserved.
				@Override
				public void onError(int call_error) {
					
					try {
                   if (mListener != null){
                      mListener.PurchaseManagerOnError(call_error,"");
                    }	
					} catch (Exception e) {
		                Log.e("WBPurchaseManager", e.getMessage());
					}
					
				} 

				
			} , CalroTorURLManager.getOtpCheckURL(_otp));

			
		} catch (Exception e) {
			  if (mListener != null){
				  mListener.PurchaseManagerOnError(99,"");
              }
	          Log.e("WBPurchaseManager", e.getMessage());
		}
		
	}	
	
	/**
	 * Receives the parsed buy reply on success, or an error code with a message that is empty
	 * unless the server sent one.
	 */
	public interface PurchaseManagerCallListener {
		public void PurchaseManagerOnCallCompleted(WbBuyResponseItem obj);
		public void PurchaseManagerOnError(int error_id,String message);
	}
	
	
	

}
