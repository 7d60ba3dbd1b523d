/*
 * Shows the home list of active merchants, with a promotional image as list header, and keeps the
 * list in step with the server catalog. onCreateView builds the header, loads the merchants
 * already stored through CalroTorDataSaver, binds them to the adapter and requests first-page
 * promos. When needData reports an empty list or a requested shopping reload, getPageData either
 * downloads the whole catalog or first asks the server whether the catalog changed. A finished
 * catalog download rereads merchants from storage and rebinds the list. A flag keeps only one
 * promo request in flight, and catalog requests clear the downloading state and both progress
 * indicators on success, error or exception.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.applidium.headerlistview.HeaderListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.adapters.MerchantsHeaderListAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.dialogs.TutorialDialog;
import com.calrotor.android.models.WbCatalogCheckUpdateItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.models.WbPromoItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment itself listens for full-catalog downloads and for pull-to-refresh; the check-update
 * and promo requests use their own anonymous listeners.
 */
public class MerchantsFragment extends BaseFragment implements CalroTorCatalogDataManager.CatalogDataManagerCallListener, SwipeRefreshLayout.OnRefreshListener
{
    private MerchantsEventListener mMListener;
    private MerchantsHeaderListAdapter mAdapter;

    /**
     * Merchants shown in the list; null until loadData succeeds. Both null and empty mean the full
     * catalog must be fetched.
     */
    private List<WbMerchantItem> mMerchants;
    private ImageView mImgMerchants;
    /**
     * Height given to the promo image; set from the current promo before its image loads and read
     * in the load's success callback.
     */
    private float currentPromoHeight = 0;
    /**
     * Index of the displayed promo in the first-page promo list; handlePromoFirstPage sets it to 0
     * and onPromoClicked reads the same entry.
     */
    private int mCurrentPromoIndex;
    /**
     * True while a first-page promo request is outstanding, so repeated calls start no second
     * request; cleared on error, completion, missing connection or an exception.
     */
    private boolean mGettingFirstPagePromos = false;
    /**
     * True from the start of a catalog or check-update request until its result, error or
     * exception has been handled.
     */
    private boolean mDownloading = false;

    /**
     * Header-capable list that also exposes the swipe-refresh layout used by getSwipeRefresh.
     */
    private HeaderListView mlistMerchants = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = null;

        try {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.fragment_merchants, container, false);

            mlistMerchants = (HeaderListView)v.findViewById(R.id.listMerchants);
            mlistMerchants.getListView().setId(R.id.listMerchantsShopping);

            mlistMerchants.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position counts the header row; onListItemClicked removes that offset.
                    onListItemClicked(position);
                }
            });

            // initialize page
            setUpPage();
            // setUpPage adds the header before the adapter is bound, and loadData must fill
            // mMerchants before bindListView hands it to the adapter.
            loadData();
            bindListView();
            // Promos are requested last so that a reply can put its image into the header that
            // already exists.
            getFirstPagePromos();
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }

        return v;
    }


    //------------------------------------------------------------------------------------------------------------------
    // show tutorial after load if needed
    //------------------------------------------------------------------------------------------------------------------
    private void showTutorial()
    {
        try {
            TutorialDialog t = new TutorialDialog(getActivity());
            t.setTutorialDialogClickListener(new TutorialDialog.TutorialDialogClickListener()
            {
                @Override
                public void onCloseButtonClicked()
                {
                    // Closing the tutorial loads data only when needData reports an empty list or
                    // a requested reload.
                    try {
                        if (needData())
                            getPageData();
                    }
                    catch (Exception e) {
                        Log.e("MerchantsFragment", e.getMessage());
                    }
                }

                @Override
                public void onRegistrationButtonClicked()
                {
                    // user pressed register
                    try {
                        // Login is offered only to users who are not both logged in and activated.
                        if (!WolleyApplication.getInstance().isLoggedInAndActivated()) {
                            MainActivity.getInstance().showLoginProcess();
                        }
                    }
                    catch (Exception e) {
                        Log.e("MerchantsFragment", e.getMessage());
                    }
                }
            });

            t.show();
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume redraws the promo header from promos already saved, without requesting new
        // ones.
        handlePromoFirstPage();
    }

    public void setMerchantsEventListener(MerchantsEventListener listener)
    {
        mMListener = listener;
    }


    /**
     * Returns null before onCreateView has created the list or when the lookup throws, so every
     * caller checks for null.
     */
    public SwipeRefreshLayout getSwipeRefresh()
    {
        SwipeRefreshLayout r = null;

        try {
            if (mlistMerchants != null)
                r = mlistMerchants.getSwipeRefresh();
        }
        catch (Exception e) {
            Log.e("MerchantFragment", e.getMessage());
        }

        return r;
    }


    private void setUpPage()
    {
        try {
            // reset height parameters
            currentPromoHeight = 0;

            // The header must exist here, because the call below works on mImgMerchants, which
            // setListHeader creates.
            setListHeader();

            // set visibility
            setVisibilityPromotionalArea(mImgMerchants, View.VISIBLE);

            // Without a swipe layout nothing is wired; the four colours cycle in the refresh
            // spinner.
            if (getSwipeRefresh() != null) {
                getSwipeRefresh().setOnRefreshListener(this);
                getSwipeRefresh().setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
            }
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    private void setListHeader()
    {
        try {
            // Inflated without a parent, so the list supplies the header's layout params when it
            // is added.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.merchants_list_header, null, false);
            if (header != null) {
                mImgMerchants = (ImageView) header.findViewById(R.id.imgAreaMerchants);
                mImgMerchants.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPromoClicked();
                    }
                });

                mlistMerchants.addHeaderView(header);

                // reset promo area
                mImgMerchants.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    protected void loadData()
    {
        try {
            // On an exception mMerchants keeps its previous value.
            mMerchants = CalroTorDataSaver.loadAllActiveMerchantsForHome();
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    private void bindListView()
    {
        try {
            // A new adapter is built on each call, so setMerchants replaces the whole list rather
            // than updating rows.
            mAdapter = new MerchantsHeaderListAdapter(getActivity(), mMerchants);
            mlistMerchants.setAdapter(mAdapter);
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }

    }


    public void setMerchants(List<WbMerchantItem> list)
    {
        try {
            // The list is used as given; hideProgress in finally stops the spinner even when
            // binding fails.
            mMerchants = list;
            bindListView();
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
        finally {
            hideProgress();
        }
    }


    private void sortMerchants()
    {
        try {
            // Sorts in place by ascending getPos; a null or empty list is left alone.
            if ((mMerchants != null) && (mMerchants.size() != 0)) {
                Collections.sort(mMerchants, new Comparator<WbMerchantItem>()
                {
                    @Override
                    public int compare(WbMerchantItem wbMerchantItem, WbMerchantItem wbMerchantItem2)
                    {
                        return wbMerchantItem.getPos().compareTo(wbMerchantItem2.getPos());
                    }
                });
            }
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Item click processing
     *
     * @param position - click position
     */
    protected void onListItemClicked(int position)
    {
        try {
            // The header takes flat position 0, so one is subtracted whenever any header exists; a
            // click on the first merchant arrives as 1 and becomes adapter index 0.
            if (mlistMerchants.getListView().getHeaderViewsCount() > 0)
                position--;

            showMerchant(position);
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    private void showMerchant(int position)
    {
        // Negative positions, such as a click on the header itself (0 becomes -1), are ignored.
        if (position >= 0) {
            try {
                WbMerchantItem selected = (WbMerchantItem) mAdapter.getItem(position);
                if (selected != null) {
                    // Parking merchants first reset the stored parking items, then open the
                    // parking page; vending merchants open the vending page; all others open the
                    // merchant page.
                    if (selected.isMerchantParking()) {
                        // reset reservation data
                        WolleyApplication.getInstance().resetParkingItems();

                        // show parking page for the selected merchant
                        MainActivity.getInstance().showParkingNewPage(selected);
                    }
                    else if (selected.isMerchantVending())
                        MainActivity.getInstance().showVendingPageAfterCheckIn(selected);
                    else
                        MainActivity.getInstance().showMerchantPage(selected);
                }
            }
            catch (Exception e) {
                Log.e("MerchantFragment", e.getMessage());
            }
        }
    }


    @Override
    public void hideProgress()
    {
        super.hideProgress();

        // Besides the base progress indicator, also stops the pull-to-refresh spinner.
        if (getSwipeRefresh() != null)
            getSwipeRefresh().setRefreshing(false);
    }


    /**
     * Check if we need to (re)load page data
     */
    @Override
    protected boolean needData()
    {
        boolean r = false;

        try {
            // if no merchants
            if ((mMerchants == null) || (mMerchants.size() == 0)) {
                CalroTorPreferencesHelper.deleteLastCatalogDownloadTimeStamp();
                r = true;
            }
            else {
                // reload if requested
                if (WolleyApplication.getInstance().getShoppingReloadNeeded())
                    r = true;
            }
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }

        return r;
    }


    /**
     * Load page data: check for catalog updates if merchants exist, otherwise get the whole catalog
     */
    @Override
    protected void getPageData()
    {
        try {
            // With no merchants there is nothing to check against, so the full catalog is fetched;
            // otherwise the server is first asked whether the catalog changed.
            if ((mMerchants == null) || (mMerchants.size() == 0))
                getCatalogData();
            else
                getChUpdateData();
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Get catalog check-update data.
     */
    protected void getChUpdateData()
    {
        try {
            hideKeyboard();

            // no data, go get from server
            if (!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                // hide progress bar if still showing
                mDownloading = false;
                hideProgress();
            }
            else {
                // The spinner and mDownloading are set before the request starts so that each
                // callback path can clear them.
                showProgress();
                mDownloading = true;

                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getCatalogCheckUpdate(new CalroTorCatalogDataManager.CatalogDataManagerCallListener()
                {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        // handle error and update ui
                        try {
                            // The received error code is passed on to the handler.
                            WolleyUtils.handleServiceError(getActivity(), errorCode);
                        } catch (Exception e) {
                            Log.e("MerchantsFragment", e.getMessage());
                        } finally {
                            mDownloading = false;
                            hideProgress();
                        }
                    }

                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        // needCatalog records whether getCatalogData took over; only when it did
                        // not does the finally block clear the reload flag and the spinner,
                        // leaving that to the catalog callbacks otherwise.
                        boolean needCatalog = false;
                        // A null reply counts as nothing to update: the reload request is dropped
                        // and the spinner stopped.
                        if (response == null) {
                            // reset preference to reload data
                            WolleyApplication.getInstance().setShoppingReloadNeeded(false);
                            mDownloading = false;
                            hideProgress();
                        }
                        else {
                            // reload the catalog if the server reports changes
                            try {
                                WbCatalogCheckUpdateItem item = (WbCatalogCheckUpdateItem)response;
                                // For example, a reply asking for a reload starts a full download
                                // whose callbacks later clear the flags; a reply with no change
                                // only refreshes the promos.
                                if (item.catalogReloadNeeded()) {
                                    needCatalog = true;
                                    getCatalogData();
                                }
                                else {
                                    needCatalog = false;
                                    getFirstPagePromos();
                                }
                            }
                            catch (Exception e) {
                                Log.e("MerchantsFragment", e.getMessage());
                            }
                            finally {
                                if (!needCatalog) {
                                    // reset preference to reload data
                                    WolleyApplication.getInstance().setShoppingReloadNeeded(false);
                                    mDownloading = false;
                                    hideProgress();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception while starting the request clears the downloading state and the
            // spinner, since no callback will do it.
            mDownloading = false;
            hideProgress();
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Get catalog data.
     */
    protected void getCatalogData()
    {
        try {
            hideKeyboard();

            // no data, go get from server
            if (!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                // hide progress bar if still showing
                mDownloading = false;
                hideProgress();
            }
            else {
                showProgress();
                mDownloading = true;

                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                // The fragment receives the result through its own two callback methods below.
                dataLoader.getCatalogData(true, this);
            }
        } catch (Exception e) {
            mDownloading = false;
            hideProgress();
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Error path of the full-catalog request: the code goes to handleServiceError, and finally
     * clears the downloading state and spinner even if that handler throws.
     */
    @Override
    public void CatalogDataManagerOnError(int errorCode) {
        // handle error and update ui
        try {
            WolleyUtils.handleServiceError(getActivity(), errorCode);
        } catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        } finally {
            mDownloading = false;
            hideProgress();
        }
    }


    @Override
    public void CatalogDataManagerOnCallCompleted(Object response) {
        // The finally block runs on every outcome, so the shopping-reload flag is cleared even
        // when the reply was null or processing failed.
        try {
            // A null reply is reported as an error with no code, and the stored merchants stay as
            // they were.
            if (response == null)
                WolleyUtils.handleServiceError(getActivity(), null /* unknown */);
            else {
                // save last catalog request timestamp
                String tscatalog = String.format("%d", WolleyUtils.getCurrentTimeStamp());
                CalroTorPreferencesHelper.setLastCatalogDownloadTimeStamp(tscatalog);

                // Merchants are reread from local storage rather than taken from the reply object;
                // setMerchants rebinds the list and stops the spinner.
                setMerchants(CalroTorDataSaver.loadAllActiveMerchantsForHome());

                // get first page promos
                getFirstPagePromos();
            }
        }
        catch (Exception e) {
            Log.e("DashboardFragment", e.getMessage());
        }
        finally {
            // reset reload needed preference
            WolleyApplication.getInstance().setShoppingReloadNeeded(false);

            mDownloading = false;
            hideProgress();
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh always asks for the full catalog and skips the change check that
        // getPageData makes.
        reloadPageData();
    }


    /**
     * Reload page data. UI will be updated after data is refreshed
     */
    public void reloadPageData()
    {
        // Without a connection only the spinner is stopped; otherwise getCatalogData runs its own
        // connection check and request.
        try {
            // check data connection
            if (!WolleyApplication.getInstance().checkDataConnection(getActivity(), true))
                hideProgress();
            else
                getCatalogData();
        }
        catch (Exception e) {
            Log.e("DashboardFragment", e.getMessage());
        }
    }


    //------------------------------------------------------------------------------------------------------------------
    // get first page promotions
    //------------------------------------------------------------------------------------------------------------------
    private void getFirstPagePromos()
    {
        try {
            // A call made before the previous promo reply arrives does nothing, so two quick calls
            // start a single request.
            if (!mGettingFirstPagePromos) {
                mGettingFirstPagePromos = true;

                // check data connection.
                if (!WolleyApplication.getInstance().checkDataConnection(getActivity(), true))
                    mGettingFirstPagePromos = false;
                else {
                    CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                    // On success the promos are read back from storage by handlePromoFirstPage
                    // rather than from the reply object.
                    dataLoader.getFirstPagePromo(true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener()
                    {
                        @Override
                        public void CatalogDataManagerOnError(int errorCode)
                        {
                            mGettingFirstPagePromos = false;
                        }

                        @Override
                        public void CatalogDataManagerOnCallCompleted(Object response)
                        {
                            try {
                                handlePromoFirstPage();
                            }
                            catch (Exception e) {
                                Log.e("MerchantsFragment", e.getMessage());
                            }
                            finally {
                                mGettingFirstPagePromos = false;
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            mGettingFirstPagePromos = false;
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Get first promotion item, set promotional area and load the image for the first item.
     */
    protected void handlePromoFirstPage()
    {
        try {
            // Only the first stored promo is displayed; with none stored, the header keeps its
            // current state.
            List<WbPromoItem> promos = CalroTorDataSaver.loadFirstPagePromos();
            if ((promos != null) && (promos.size() != 0)) {
                mCurrentPromoIndex = 0;
                WbPromoItem item =  promos.get(mCurrentPromoIndex);

                // height of the promotional area
                currentPromoHeight = item.getPromoHeight(getActivity());
                Picasso p = Picasso.with(getActivity());
                p.setIndicatorsEnabled(false);
                // The empty drawable is shown while loading and on failure, and onError then hides
                // the promo area.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg())).
                        placeholder(R.drawable.empty).
                        error(R.drawable.empty).
                        into(mImgMerchants, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                try {
                                    // A loaded image is sized to full width and the precomputed
                                    // height before being shown; with no drawable the area is
                                    // hidden.
                                    if (mImgMerchants.getDrawable() != null) {
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT, (int)currentPromoHeight);
                                        mImgMerchants.setLayoutParams(layoutParams);

                                        // display promotional area
                                        mImgMerchants.setVisibility(View.VISIBLE);
                                    }
                                    else
                                        // hide promotional area
                                        mImgMerchants.setVisibility(View.GONE);
                                }
                                catch (Exception e) {
                                    Log.e("MerchantsFragment", e.getMessage());
                                }
                            }

                            @Override
                            public void onError()
                            {
                                // hide promotional area
                                try {
                                    mImgMerchants.setVisibility(View.GONE);
                                }
                                catch (Exception e) {
                                    Log.e("MerchantsFragment", e.getMessage());
                                }
                            }
                        });
            }
        }
        catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }


    /**
     * Handle promo clicked.
     */
    protected void onPromoClicked()
    {
        try {
            // Clicks do nothing while the header holds no image, so a hidden or failed promo
            // cannot be opened.
            if (mCurrentPromoIndex >= 0) {
                // return if no promo image
                if (mImgMerchants.getDrawable() == null)
                    return;

                List<WbPromoItem> promos = CalroTorDataSaver.loadFirstPagePromos();
                if ((promos != null) && (promos.size() != 0)) {
                    WbPromoItem item =  promos.get(mCurrentPromoIndex);
                    // A promo with a product id opens that product's page if the product is found
                    // in storage; otherwise a merchant id picks the merchant to open.
                    if (item.hasProductID()) {
                        WbProductItem productItem = CalroTorDataSaver.findProductById(item.getPid());
                        if (productItem != null) {
                            ProductFragment fm = new ProductFragment();
                            fm.setCurrentProduct(productItem);
                            MainActivity.getInstance().pushNavigationFragment(fm);
                        }
                    }
                    else if (item.hasMerchantID()) {
                        // The adapter's section header takes flat position 0, so the merchant's row
                        // is its index in this same list plus one; if none matches, nothing is shown.
                        int position = 0;
                        for (WbMerchantItem merchant: mMerchants) {
                            position++;
                            if (merchant.getMid() == item.getMid()) {
                                showMerchant(position);
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("MerchantFragment", e.getMessage());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // merchants event listener
    //------------------------------------------------------------------------------------------------------------------
    public interface MerchantsEventListener
    {
        /**
         * Callback for a host that wants the merchants reloaded; setMerchantsEventListener stores
         * the listener.
         */
        void MerchantsReloadDataRequest();
    }

}
