/*
 * Fetches catalog data, promotions, products, balance, user data, follows, places, zones,
 * agevolazioni and plates from the app's REST client, then passes each result to one listener that
 * the caller supplies. Most results are also written to local storage on the way. Each public
 * method first stores the listener and its request parameters in instance fields: the overwrite
 * flag, a merchant, place or zone id, and the promo kind. It then issues a GET or POST with a new
 * inner listener. When the response arrives, that inner listener parses the JSON text into a model
 * and, if overwrite is set, deletes the stored rows for the same scope. It saves the new data
 * through CalroTorDataSaver or CalroTorPreferencesHelper and calls back with the model, with null,
 * or with an error code. The inner listeners read the shared fields when the response arrives, not
 * when the request is made, so they always see the values set by the most recent public call on
 * this instance.
 */
package com.calrotor.android.utils;

import android.content.Context;
import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbAgevolazioniResponseItem;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbCatalogCheckUpdateItem;
import com.calrotor.android.models.WbCatalogItem;
import com.calrotor.android.models.WbFollowItem;
import com.calrotor.android.models.WbFollowsResponseItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbPlacesResponseItem;
import com.calrotor.android.models.WbPlatesResponseItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.models.WbPromoResponseItem;
import com.calrotor.android.models.WbResponseItem;
import com.calrotor.android.models.WbUserDataItem;
import com.calrotor.android.models.WbZonesResponseItem;
import com.calrotor.android.services.CalroTorRestClient;

import java.util.List;

import org.json.JSONObject;

public class CalroTorCatalogDataManager
{
    private Context mContext;
    /**
     * This is the single callback target for every request. Each public method replaces it, so any
     * response goes to whichever listener was set last. While it is null, results and errors are
     * dropped without notice.
     */
    private CatalogDataManagerCallListener mListener;
    /**
     * When true, the response handlers delete the stored rows for the same scope before saving the
     * new ones. getBalanceData forces it to true, and it stays true until another method that
     * takes an overwrite argument sets it again.
     */
    private boolean mOverwriteDb;
    /**
     * Picks the promo handler's branch. True means first-page promotions: they are cleared with
     * deleteFirstPagePromos and saved without a merchant being set on them.
     */
    private boolean mPromoFirstPage;
    /**
     * Read only when mPromoFirstPage is false. On overwrite it chooses deletePromosVending instead
     * of deletePromos.
     */
    private boolean mPromoVendingPage;
    /**
     * Merchant scope for products, promos and places, read when the response is handled. The
     * methods that work without a merchant leave it at -1, and any value at or below zero selects
     * the unfiltered URL.
     */
    private int mMerchantID = -1;
    /**
     * Place scope used by the zones handler when clearing stored zones on overwrite.
     */
    private int mPlaceID = -1;
    /**
     * Zone scope used by the agevolazioni handler when clearing stored rows on overwrite.
     */
    private int mZoneID = -1;

    /**
     * Parses the reply to a catalog update check and passes it on without storing anything. Unlike
     * the other handlers, it reports parse failures as error code 99 instead of as a null result.
     */
    private final class CatalogCheckUpdateRequestListener implements CalroTorRestClient.ApiCallListener
    {
        /**
         * Forwards the transport error code unchanged. The try only catches an exception thrown by
         * the caller's own callback, which is then logged. All the other handlers below use this
         * same onError shape.
         */
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                // An empty body counts as a completed call with nothing to report, so the listener
                // gets null and onError is not called.
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    // A null from getObjectFromJSON means the text could not be mapped to the
                    // model, and the branch below turns that into error 99.
                    WbCatalogCheckUpdateItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbCatalogCheckUpdateItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnError(99);
                    }
                    else
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception while parsing or calling back is also reported as error 99 before
                // being logged.
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(99);

                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }
    }

    /**
     * Saves a full catalog response, writing categories, stores, merchants and products from one
     * reply in that order, then hands the parsed item to the listener.
     */
    private final class CatalogRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbCatalogItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbCatalogItem.class);
                    // Here an unparseable reply is delivered as a completed call with null, not as
                    // an error.
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        // Deletion runs before any save so that the rows just written are not
                        // wiped. With overwrite off, the new rows are saved on top of what is
                        // already stored.
                        if (mOverwriteDb)
                            CalroTorDataSaver.deleteCatalog();

                        // The four saves are not guarded one by one. If one throws, the later
                        // lists are skipped, the catch below logs it, and the listener receives
                        // null instead of the item.
                        CalroTorDataSaver.saveList(item.getCategories());
                        CalroTorDataSaver.saveList(item.getStores());
                        CalroTorDataSaver.saveList(item.getMerchants());
                        CalroTorDataSaver.saveList(item.getProducts());

                        // The sizes go to the debug log only for lists the response actually
                        // contained.
                        if (item.getCategories()!=null) Log.d("Categories",Integer.toString(item.getCategories().size()));
                        if (item.getStores()!=null) Log.d("Stores",Integer.toString(item.getStores().size()));
                        if (item.getMerchants()!=null) Log.d("Merchants",Integer.toString(item.getMerchants().size()));
                        if (item.getProducts()!=null) Log.d("Products",Integer.toString(item.getProducts().size()));

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Handles the product list for either all merchants or the merchant in mMerchantID, replacing
     * that merchant's stored products and promos when overwrite is on.
     */
    private final class ProductRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    // The reply is a bare JSON array, so it is read with the array class. The
                    // listener receives the List itself, not a wrapper model.
                    List<WbProductItem> items=CalroTorModelsHelper.getListFromJSON(result,WbProductItem[].class);
                    if (items==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        if (mOverwriteDb)
                        {
                            // Both products and promos are cleared using the mMerchantID set by
                            // getProducts, which is -1 when the overload without a merchant was
                            // called.
                            CalroTorDataSaver.deleteProducts(mMerchantID);
                            CalroTorDataSaver.deletePromos(mMerchantID);
                        }

                        // A failed save is only logged. The parsed items are still delivered, so
                        // the caller may display products that were not written to storage.
                        try
                        {
                            CalroTorDataSaver.saveList(items);
                        }
                        catch (Exception e)
                        {
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(items);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Serves first-page, merchant and vending promotions. The two flags set by the calling method
     * decide which stored set is cleared and whether the promos get a merchant set on them before
     * saving.
     */
    private final class PromoRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbPromoResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbPromoResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        // Example: getVendingPromo(12, true, l) leaves mPromoFirstPage false and
                        // mPromoVendingPage true, so deletePromosVending(12) runs.
                        // getMerchantPromo(12, true, l) reaches deletePromos(12) instead.
                        // getFirstPagePromo(true, l) clears first-page promos whatever mMerchantID
                        // holds.
                        if (mOverwriteDb)
                        {
                            if (mPromoFirstPage)
                                CalroTorDataSaver.deleteFirstPagePromos();
                            else
                            {
                                if (mPromoVendingPage)
                                    CalroTorDataSaver.deletePromosVending(mMerchantID);
                                else
                                    CalroTorDataSaver.deletePromos(mMerchantID);
                            }
                        }

                        try
                        {
                            // Merchant and vending promos are given mMerchantID before saving, so
                            // each saved promo carries the merchant the request was made for.
                            // First-page promos are saved exactly as received.
                            if (!mPromoFirstPage)
                            {
                                item.setMerchantForPromos(mMerchantID);
                                CalroTorDataSaver.saveList(item.getPromos());
                            }
                            else
                                CalroTorDataSaver.saveList(item.getPromos());
                        }
                        catch (Exception e)
                        {
                            // As with products, a failed save is logged and the parsed item is
                            // still delivered.
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Keeps the account balance in preferences as JSON instead of in the database, and checks the
     * server's result code before storing anything.
     */
    private final class BalanceRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbBalanceResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbBalanceResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else if (!item.operationSuccessful())
                    {
                        // A parsed reply whose operation failed becomes an error carrying the
                        // server's own response code, and the stored balance is left untouched.
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnError(item.getResp());
                    }
                    else
                    {
                        // getBalanceData always sets overwrite, so on this path the previous
                        // balance is removed before the new one is written.
                        if (mOverwriteDb)
                            CalroTorPreferencesHelper.deleteBalance();

                        try
                        {
                            // The current local timestamp is set on the item before it is
                            // serialised, so the stored JSON records when this device fetched it.
                            item.setMctime(WolleyUtils.getCurrentTimeStamp());
                            CalroTorPreferencesHelper.setBalance(item.getJSONContent());
                        }
                        catch (Exception e)
                        {
                            // A failure while stamping or storing is only logged, and the listener
                            // still receives the item.
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Parses user data and hands it back. Nothing is stored and no server result code is checked,
     * so a parsed reply always arrives as a completed call.
     */
    private final class UserDataRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbUserDataItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbUserDataItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Confirms a follow-switch POST by examining only the success flag of the generic response.
     * Stored follows are not changed here; they are refreshed only when getFollowedMerchants runs.
     */
    private final class SetFollowMerchantListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else if (!item.operationSuccessful())
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnError(item.getResp());
                    }
                    else
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Loads the followed merchants and, depending on the response code, replaces or clears the
     * stored follows.
     */
    private final class FollowMerchantListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbFollowsResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbFollowsResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        // A positive response code is a status, not a list. Code 7700 is accepted
                        // as a completed call that clears stored follows on overwrite without
                        // saving any, and any other positive code goes to onError. Example: resp
                        // 7700 with overwrite on leaves no follows stored, while resp 0 replaces
                        // them with getFollows().
                        if (item.getResp()>0)
                        {
                            if (item.getResp()==7700)
                            {
                                if (mOverwriteDb)
                                    CalroTorDataSaver.deleteFollows();

                                if (mListener!=null)
                                    mListener.CatalogDataManagerOnCallCompleted(item);
                            }
                            else
                            {
                                if (mListener!=null)
                                    mListener.CatalogDataManagerOnError(item.getResp());
                            }
                        }
                        else
                        {
                            if (mOverwriteDb)
                                CalroTorDataSaver.deleteFollows();

                            try
                            {
                                // A failed save is logged, and the item is still delivered.
                                CalroTorDataSaver.saveList(item.getFollows());
                            }
                            catch (Exception e)
                            {
                                Log.e("WBCatalogDataManager",e.getMessage());
                            }

                            if (mListener!=null)
                                mListener.CatalogDataManagerOnCallCompleted(item);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Stores the places returned for the merchant in mMerchantID, or for all merchants when no
     * merchant was given.
     */
    private final class PlacesRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbPlacesResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbPlacesResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        // Clearing uses mMerchantID, which getPlaces sets to -1 when it is passed
                        // no merchant.
                        if (mOverwriteDb)
                            CalroTorDataSaver.deletePlaces(mMerchantID);

                        try
                        {
                            // The save is skipped when the reply has no places. An overwrite that
                            // returns none therefore leaves that scope empty in storage.
                            if (item.hasPlaces()) CalroTorDataSaver.saveList(item.getPlaces());
                        }
                        catch (Exception e)
                        {
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Stores the zones of the place in mPlaceID. On overwrite, that place's stored zones are
     * cleared first.
     */
    private final class ZonesRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbZonesResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbZonesResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        if (mOverwriteDb)
                            CalroTorDataSaver.deleteZones(mPlaceID);

                        try
                        {
                            // As with places, an empty reply saves nothing, and after an overwrite
                            // the place is left with no stored zones.
                            if (item.hasZones()) CalroTorDataSaver.saveList(item.getZones());
                        }
                        catch (Exception e)
                        {
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Stores the agevolazioni of the zone in mZoneID, clearing that zone's stored rows first when
     * overwrite is on.
     */
    private final class AgevolazioniRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbAgevolazioniResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbAgevolazioniResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        if (mOverwriteDb)
                            CalroTorDataSaver.deleteAgevolazioni(mZoneID);

                        try
                        {
                            // Saving happens only when the reply reports entries, and a failure
                            // here is logged without blocking the callback.
                            if (item.hasAgevolazioni()) CalroTorDataSaver.saveList(item.getAgevolazioni());
                        }
                        catch (Exception e)
                        {
                            Log.e("WBCatalogDataManager",e.getMessage());
                        }

                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(item);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    /**
     * Loads the plate list. Unlike the other checked responses, one specific failure code is
     * passed back as a completed call.
     */
    private final class TargheRequestListener implements CalroTorRestClient.ApiCallListener
    {
        @Override
        public void onError(int errorCode)
        {
            try
            {
                if (mListener!=null)
                    mListener.CatalogDataManagerOnError(errorCode);
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());
            }
        }

        @Override
        public void onCallCompleted(String result)
        {
            try
            {
                if (WolleyUtils.isStringEmpty(result))
                {
                    if (mListener!=null)
                        mListener.CatalogDataManagerOnCallCompleted(null);
                }
                else
                {
                    WbPlatesResponseItem item=CalroTorModelsHelper.getObjectFromJSON(result,WbPlatesResponseItem.class);
                    if (item==null)
                    {
                        if (mListener!=null)
                            mListener.CatalogDataManagerOnCallCompleted(null);
                    }
                    else
                    {
                        if (!item.operationSuccessful())
                        {
                            // A failed operation with code 7580 is delivered as a completed call
                            // with the item, and stored plates are left untouched. Any other
                            // failure code goes to onError.
                            if (item.getResp()==7580)
                            {
                                if (mListener!=null)
                                    mListener.CatalogDataManagerOnCallCompleted(item);
                            }
                            else
                            {
                                if (mListener!=null)
                                    mListener.CatalogDataManagerOnError(item.getResp());
                            }
                        }
                        else
                        {
                            // The clearing has no scope, so every stored plate is removed before
                            // the new list is saved.
                            if (mOverwriteDb)
                                CalroTorDataSaver.deletePlates();

                            try
                            {
                                CalroTorDataSaver.saveList(item.getPlatesList());
                            }
                            catch (Exception e)
                            {
                                Log.e("WBCatalogDataManager",e.getMessage());
                            }

                            if (mListener!=null)
                                mListener.CatalogDataManagerOnCallCompleted(item);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WBCatalogDataManager",e.getMessage());

                if (mListener!=null)
                    mListener.CatalogDataManagerOnCallCompleted(null);
            }
        }
    }

    // costruttore, metodi pubblici
    public CalroTorCatalogDataManager(Context context)
    {
        // mMerchantID keeps its field default of -1, and both promo flags start false as Java
        // defaults.
        mContext=context;
        mOverwriteDb=false;
        mListener=null;
        mPlaceID=-1;
        mZoneID=-1;
    }

    public void getCatalogCheckUpdate(CatalogDataManagerCallListener listener)
    {
        // If building or sending the request throws, the exception is only logged and the listener
        // is never called. This holds for every public method below.
        try
        {
            mListener=listener;
            // A missing or empty timestamp becomes "0" so the check URL always carries a value.
            // This class only reads the timestamp and never writes it.
            String tscatalog=CalroTorPreferencesHelper.getLastCatalogDownloadTimeStamp();
            if (WolleyUtils.isStringEmpty(tscatalog)) tscatalog="0";
            WolleyApplication.getInstance().getRestClient().doGetRequest(new CatalogCheckUpdateRequestListener(),CalroTorURLManager.getCatalogCheckUpdateURL(tscatalog));
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Fetches the whole catalog. The overwrite value is read by CatalogRequestListener only when
     * the response arrives.
     */
    public void getCatalogData(boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            mOverwriteDb=overwrite;
            WolleyApplication.getInstance().getRestClient().doGetRequest(new CatalogRequestListener(),CalroTorURLManager.getCatalogURL());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Fetches the plate list through the authenticated GET, like the other account-bound calls
     * here.
     */
    public void getTargheData(boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            mOverwriteDb=overwrite;
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new TargheRequestListener(),CalroTorURLManager.getTargheURL());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    public void getFirstPagePromo(boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            mOverwriteDb=overwrite;
            // Both flags are set explicitly because they keep whatever values earlier promo calls
            // left. mMerchantID is neither changed nor used on the first-page path.
            mPromoFirstPage=true;
            mPromoVendingPage=false;

            String _url=CalroTorURLManager.getFirstPagePromoURL();

            WolleyApplication.getInstance().getRestClient().doGetRequest(new PromoRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Uses the same merchant promo URL as getVendingPromo. The two differ only in which stored
     * promos are cleared on overwrite.
     */
    public void getMerchantPromo(int mid,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mMerchantID=mid;
            mListener=listener;
            mOverwriteDb=overwrite;
            mPromoFirstPage=false;
            mPromoVendingPage=false;

            String _url=CalroTorURLManager.getMerchantPromoURL(Integer.toString(mMerchantID));
            WolleyApplication.getInstance().getRestClient().doGetRequest(new PromoRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Same request as getMerchantPromo. Setting mPromoVendingPage routes the overwrite to
     * deletePromosVending for this merchant.
     */
    public void getVendingPromo(int mid,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mMerchantID=mid;
            mListener=listener;
            mOverwriteDb=overwrite;
            mPromoFirstPage=false;
            mPromoVendingPage=true;

            String _url=CalroTorURLManager.getMerchantPromoURL(Integer.toString(mMerchantID));
            WolleyApplication.getInstance().getRestClient().doGetRequest(new PromoRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Delegates with merchant id -1, which selects the unfiltered product URL and scopes the
     * overwrite deletions to -1.
     */
    public void getProducts(boolean overwrite,CatalogDataManagerCallListener listener)
    {
        getProducts(-1,overwrite,listener);
    }

    public void getProducts(int mid,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mMerchantID=mid;
            mListener=listener;
            mOverwriteDb=overwrite;
            String _url;

            // Example: getProducts(false, l) passes -1 and uses getProductURL(), while
            // getProducts(7, false, l) uses getProductURL(7).
            if (mMerchantID<=0)
                _url=CalroTorURLManager.getProductURL();
            else
                _url=CalroTorURLManager.getProductURL(mMerchantID);

            WolleyApplication.getInstance().getRestClient().doGetRequest(new ProductRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Overwrite is always on for the balance, so the stored balance is replaced on every
     * successful reply.
     */
    public void getBalanceData(CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            mOverwriteDb=true;
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new BalanceRequestListener(),CalroTorURLManager.getBalanceURL());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Leaves mOverwriteDb as it was, since the user data handler never reads it.
     */
    public void getUserData(CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new UserDataRequestListener(),CalroTorURLManager.getUserDataURL());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Sends a follow switch for one merchant code and reports only whether the server accepted it.
     */
    public void setFollowMerchant(WbFollowItem.FollowSwitch fswitch,WbFollowItem.FollowType ftype,String mcode,String tag,CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;

            // The body carries the switch and type values of the two enums plus the merchant code
            // and tag under the keys Switch, Ftype, Mcode and Tag.
            JSONObject jso=new JSONObject();
            jso.put("Switch",fswitch.getValue());
            jso.put("Ftype",ftype.getValue());
            jso.put("Mcode",mcode);
            jso.put("Tag",WolleyUtils.getSafeString(tag));

            // The full payload, including the merchant code and tag, goes to the debug log before
            // sending.
            Log.d("Payload",jso.toString());

            WolleyApplication.getInstance().getRestClient().doPostRequestAuth(new SetFollowMerchantListener(),CalroTorURLManager.getFollowURL(),jso.toString());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    /**
     * Uses a GET on the same follow URL that setFollowMerchant POSTs to. The handler then replaces
     * or clears stored follows depending on the response code.
     */
    public void getFollowedMerchants(boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            mListener=listener;
            mOverwriteDb=overwrite;
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new FollowMerchantListener(),CalroTorURLManager.getFollowURL());
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    public void getPlaces(WbMerchantItem merchant,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            // Reset on every call so that a merchant left from an earlier request cannot narrow
            // this one. A null merchant keeps it at -1.
            mMerchantID=-1;

            if (merchant!=null) mMerchantID=merchant.getMid();

            mListener=listener;
            mOverwriteDb=overwrite;

            String _url;

            // Any id at or below zero selects the URL for all places. That same value also scopes
            // the overwrite deletion.
            if (mMerchantID<=0)
                _url=CalroTorURLManager.getPlacesURL();
            else
                _url=CalroTorURLManager.getPlacesURL(mMerchantID);

            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new PlacesRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    public void getZones(int placeid,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            // Stored before the request so the zones handler can clear this place's zones when the
            // reply arrives.
            mPlaceID=placeid;
            mListener=listener;
            mOverwriteDb=overwrite;

            String _url=CalroTorURLManager.getZonesURL(mPlaceID);
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new ZonesRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    public void getAgevolazioni(int zoneid,boolean overwrite,CatalogDataManagerCallListener listener)
    {
        try
        {
            // Stored before the request so the agevolazioni handler can clear this zone's rows
            // when the reply arrives.
            mZoneID=zoneid;
            mListener=listener;
            mOverwriteDb=overwrite;

            String _url=CalroTorURLManager.getAgevolazioniURL(mZoneID);
            WolleyApplication.getInstance().getRestClient().doGetRequestAuth(new AgevolazioniRequestListener(),_url);
        }
        catch (Exception e)
        {
            Log.e("WBCatalogDataManager",e.getMessage());
        }
    }

    // interfaccia esposta
    public interface CatalogDataManagerCallListener
    {
        /**
         * Receives the transport error code, a server response code from checked replies, or 99
         * from the update check.
         */
        public abstract void CatalogDataManagerOnError(int errorCode);
        /**
         * The result's type depends on the request: a model item, a List of WbProductItem for
         * products, or null for an empty, unparseable or failed reply. Callers must cast according
         * to the call they made.
         */
        public abstract void CatalogDataManagerOnCallCompleted(Object result);
    }
}
