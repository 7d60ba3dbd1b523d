/*
 * Fetches shelf or coupon data from the server with authenticated GET requests and stores the
 * parsed lists locally before notifying a caller-supplied listener. getShelfData and getCoupons
 * each save the listener in a shared field and give the REST client a fresh inner listener. That
 * inner listener parses the reply, checks the operation status, writes through CalroTorDataSaver
 * and then reports completion or an error. Because the listener is kept in one field, a second
 * request started before the first reply arrives sends both replies to the newer listener.
 */
package com.calrotor.android.utils;

import android.content.Context;
import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbCouponsResponseItem;
import com.calrotor.android.models.WbShelfResponseItem;
import com.calrotor.android.services.CalroTorRestClient;

public class CalroTorTransactionManager {

	private Context 		mContext;
	private TransactionManagerCallListener mListener;
    private boolean         mOverwriteDb;
    private int             mQuantity;

	public CalroTorTransactionManager(Context ctx){
		
		mContext = ctx;
		mListener = null;
        mOverwriteDb = false;
        mQuantity = 0;
	}

	/**
	 * Exceptions thrown while starting the request are only logged, so the listener gets no
	 * callback for them.
	 */
	public void getShelfData(boolean overwrite_db , TransactionManagerCallListener callback){
		
		try {
			
			mListener = callback;
            mOverwriteDb = overwrite_db;
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new ShelfRequestListener() , CalroTorURLManager.getShelfURL());
			
		} catch (Exception e) {
           Log.e("WTransactionManager", e.getMessage());
		}		
		
	}

    /**
     * Fetches coupons by id; unlike getShelfData, the reply is added to the stored coupons without
     * deleting the existing ones.
     */
    public void getCoupons(String coupons_id , boolean overwrite_db , TransactionManagerCallListener callback){

        try {
            mListener = callback;
            mOverwriteDb = overwrite_db;
            String _url = CalroTorURLManager.getCouponsURL(coupons_id);
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new CouponsRequestListener()  , _url);

        } catch (Exception e) {
            Log.e("WTransactionManager", e.getMessage());
        }

    }
	
	
	private final class ShelfRequestListener implements CalroTorRestClient.ApiCallListener{
		
		@Override
		public void onError(int errorCode) {
			try {
				
			  // Transport errors pass their code through with an empty message.
			  if (mListener != null)
        		  mListener.TransactionManagerOnError(errorCode,"");

			} catch (Exception e) {
				Log.e("WTransactionManager", e.getMessage());
			}
			
		}

		@Override
		public void onCallCompleted(String response) {
			
			// no_error is set only after the status checks pass; the finally block reads it, so
			// completion is reported only when no error path ran, even after the catch block's
			// return.
			boolean no_error = false;
			WbShelfResponseItem objResponse = null;
			
			try {
                // 99 marks an empty or unparsable reply or an exception; a parsed failure carries
                // the server's own code and message.
                if (WolleyUtils.isStringEmpty(response)){
                   if (mListener != null){
                	  mListener.TransactionManagerOnError(99,"");
                   }
                   return;
                }
	
                // We parse the response
                   
                objResponse = CalroTorModelsHelper.getObjectFromJSON(response , WbShelfResponseItem.class );
                
                if (null == objResponse){
               	  no_error = false;
                  if (mListener != null){
                	  mListener.TransactionManagerOnError(99,"");
                  }
                return;
                }
                
                if (!objResponse.operationSuccessful()){
               	  no_error = false;
                  if (mListener != null){
                	  mListener.TransactionManagerOnError(objResponse.getResp(),objResponse.getMessage());
                  }
                return;
                }

                
                // A successful reply replaces both the stored shelf items and the stored coupons:
                // both are cleared first, so a reply with no shelf or no coupons leaves that store
                // empty.
                no_error = true;
                CalroTorDataSaver.deleteShelfItems();
                CalroTorDataSaver.deleteCoupons();
                if (objResponse.hasShelf()){
            	    CalroTorDataSaver.saveList(objResponse.getShelf());
                }
                if (objResponse.hasCoupons()){
            	   CalroTorDataSaver.saveList(objResponse.getCouponshelf());
                }

				
			} catch (Exception e) {
                Log.e("WTransactionManager", e.getMessage());
                no_error = false;
                if (mListener != null){
                	mListener.TransactionManagerOnError(99,"");
                }
          	   return;
			} finally {
				if (no_error && mListener != null){
					// obj is a WbShelfResponseItem here and a WbCouponsResponseItem from
					// CouponsRequestListener, so callers tell them apart by which request they
					// made.
					mListener.TransactionManagerOnCallCompleted(objResponse);
				}
			}
			
		}

				
	}

    private final class CouponsRequestListener implements CalroTorRestClient.ApiCallListener{

        @Override
        public void onError(int errorCode) {
            try {

                if (mListener != null)
                    mListener.TransactionManagerOnError(errorCode,"");

            } catch (Exception e) {
                Log.e("WTransactionManager", e.getMessage());
            }

        }

        @Override
        public void onCallCompleted(String response) {

            boolean no_error = false;
            WbCouponsResponseItem objResponse = null;

            try {
                if (WolleyUtils.isStringEmpty(response)){
                    if (mListener != null){
                        mListener.TransactionManagerOnError(99,"");
                    }
                    return;
                }

                // We parse the response

                objResponse = CalroTorModelsHelper.getObjectFromJSON(response , WbCouponsResponseItem.class );

                if (null == objResponse){
                    no_error = false;
                    if (mListener != null){
                        mListener.TransactionManagerOnError(99,"");
                    }
                    return;
                }

                if (!objResponse.operationSuccessful()){
                    no_error = false;
                    if (mListener != null){
                        mListener.TransactionManagerOnError(objResponse.getResp(),objResponse.getMessage());
                    }
                    return;
                }


                // Coupons are saved on top of what is already stored; if saving throws, the catch
                // reports 99 and completion is skipped.
                no_error = true;
                if (objResponse.hasCoupons()){
                     CalroTorDataSaver.saveList(objResponse.getCoupons());
                }


            } catch (Exception e) {
                Log.e("WTransactionManager", e.getMessage());
                no_error = false;
                if (mListener != null){
                    mListener.TransactionManagerOnError(99,"");
                }
                return;
            } finally {
                if (no_error && mListener != null){
                    mListener.TransactionManagerOnCallCompleted(objResponse);
                }
            }

        }


    }

	/**
	 * TransactionManagerOnCallCompleted receives the parsed reply as an Object; error messages are
	 * empty unless the server sent one.
	 */
	public interface TransactionManagerCallListener {
		public void TransactionManagerOnCallCompleted(Object obj);
		public void TransactionManagerOnError(int error_id,String message);
	}
	
}
