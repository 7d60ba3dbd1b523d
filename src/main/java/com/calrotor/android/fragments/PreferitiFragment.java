/*
 * Shows the user's favourite merchants and favourite products in one list and switches between
 * them with a two-segment tab bar. Favourites are read from CalroTorDataSaver into mMerchants and
 * mProducts, each with its own adapter. bindListView then puts the adapter for selectedSection on
 * the list, or shows an empty message instead. Tab changes set selectedSection and rebind, a tap
 * opens a merchant or product page through MainActivity, and a long press asks to delete the
 * favourite and then rereads that list. Swipe-to-refresh reloads both lists, and most methods
 * catch and log exceptions rather than let them escape.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.adapters.MerchantsListAdapter;
import com.calrotor.android.adapters.ProductsListAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomTabBar;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSectionChangedListener;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSections;

import java.util.List;

public class PreferitiFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomTabBarSectionChangedListener {

    @InjectView(R.id.customTabBar) CustomTabBar mCustomTabBar;

    @InjectView(R.id.listFavourites) ListView mListFavourites;
    @InjectView(R.id.textEmptyList) TextView mTextEmpty;
    @InjectView(R.id.swipeRefresh) SwipeRefreshLayout mSwipeRefresh;

    private MerchantsListAdapter mMerchantsAdapter;
    private ProductsListAdapter mProductAdapter;

    /**
     * Null until a load succeeds. bindListView treats null the same as an empty list.
     */
    private List<WbMerchantItem> mMerchants;
    private List<WbProductItem> mProducts;

    /**
     * The item picked by a long press, kept so the delete dialog's buttons can reach it. It holds
     * either a WbMerchantItem or a WbProductItem and is cleared when either button is pressed.
     */
    private Object selectedObject=null;

    /**
     * Decides which list bindListView shows and how taps and deletions read the item at a
     * position.
     */
    private FavouriteSection selectedSection;

    /**
     * MERCHANTS maps to the tab bar's first segment and PRODUCTS to its second.
     */
    private enum FavouriteSection {
        MERCHANTS,
        PRODUCTS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            // Injection needs the inflated view. setUpPage must set selectedSection before
            // bindListView reads it, and loadData fills the lists that bindListView checks. If
            // inflation throws, null is returned.
            v = inflater.inflate(R.layout.fragment_preferiti, container, false);
            ButterKnife.inject(this, v);
            setUpPage();
            loadData();
            bindListView();
        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setUpPage() {
        try {
            mTextEmpty.setVisibility(View.GONE);
            // Placeholder text only. bindListView replaces it with a message for the section
            // whenever that list is empty.
            mTextEmpty.setText(R.string.message_no_merchant_products);
            mSwipeRefresh.setOnRefreshListener(this);
            mSwipeRefresh.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
                    R.color.swipe_color_3, R.color.swipe_color_4);
            // Products are the section shown first.
            selectedSection= FavouriteSection.PRODUCTS;
            // Only two sections exist, so the third segment is hidden.
            mCustomTabBar.hideThirdSegment();
            mCustomTabBar.setButtonText(R.string.button_merchants, CustomTabBarSections.SECTION_FIRST);
            mCustomTabBar.setButtonText(R.string.button_products_favourite, CustomTabBarSections.SECTION_SECOND);
            mCustomTabBar.setCustomTabBarSectionChangedListener(this);
            if (selectedSection== FavouriteSection.MERCHANTS)
                mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_FIRST);
            else if (selectedSection== FavouriteSection.PRODUCTS)
                mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_SECOND);

        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
    }

    /**
     * Reads both favourite lists without any progress UI and is used on first creation.
     */
    protected void loadData() {
        try {
            loadMerchants();
            loadProducts();
        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
    }

    /**
     * The swipe and page-reload path rereads both lists, builds fresh adapters over them and
     * rebinds. The finally block stops the swipe spinner and hides progress whether or not a step
     * threw.
     */
    protected void reloadData() {
        try {
            showProgress();
            loadMerchants();
            loadProducts();
            // New adapters over the reread lists, so bindListView never falls back to an adapter
            // built over older data.
            mMerchantsAdapter=new MerchantsListAdapter(getActivity(),mMerchants);
            mProductAdapter=new ProductsListAdapter(getActivity(),mProducts);
            bindListView();
        } catch (Exception e) {
            Log.e("WalletFragment", e.getMessage());
        }
        finally {
            mSwipeRefresh.setRefreshing(false);
            hideProgress();
        }
    }

    /**
     * Wraps reloadData and shows the reload-done toast whichever way the reload ends, failure
     * included.
     */
    public void reloadPageData () {
        try {
            reloadData();
        } catch (Exception e) {
            Log.e("WalletFragment", e.getMessage());
        }
        finally {
            WolleyUtils.showToast(getActivity(), R.string.message_reload_data_done);
        }

    }

    private void loadMerchants()
    {
        try
        {
            // If this throws, mMerchants and mMerchantsAdapter keep their previous values.
            mMerchants=CalroTorDataSaver.loadAllMerchantFavourites();
            mMerchantsAdapter=new MerchantsListAdapter(getActivity(),mMerchants);
        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
    }

    private void loadProducts()
    {
        try
        {
            // On a throw, mProducts and mProductAdapter keep their previous values.
            mProducts=CalroTorDataSaver.loadAllProductFavourites();
            mProductAdapter=new ProductsListAdapter(getActivity(),mProducts);
        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
    }


    /**
     * For the selected section, the list is shown only when it has at least one item; otherwise
     * the list is hidden and the empty text names that section. An adapter is built here only when
     * the load step left none.
     */
    private void bindListView() {

        try {
            if (selectedSection== FavouriteSection.MERCHANTS) {
                if (mMerchants != null && mMerchants.size() > 0) {
                    mTextEmpty.setVisibility(View.GONE);
                    if (mMerchantsAdapter == null)
                        mMerchantsAdapter = new MerchantsListAdapter(getActivity(), mMerchants);
                    mListFavourites.setAdapter(mMerchantsAdapter);
                    mListFavourites.setVisibility(View.VISIBLE);
                } else {
                    mListFavourites.setVisibility(View.GONE);
                    mTextEmpty.setText(R.string.message_no_merchant_favourite);
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProducts != null && mProducts.size() > 0) {
                    mTextEmpty.setVisibility(View.GONE);
                    if (mProductAdapter == null)
                        mProductAdapter = new ProductsListAdapter(getActivity(), mProducts);
                    mListFavourites.setAdapter(mProductAdapter);
                    mListFavourites.setVisibility(View.VISIBLE);
                } else {
                    mListFavourites.setVisibility(View.GONE);
                    mTextEmpty.setText(R.string.message_no_product_favourite);
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
    }

    @Override
    public void onCustomTabBarSectionChanged(CustomTabBarSections section) {
        try {

            // Any other section, such as the hidden third one, leaves the selection unchanged.
            if (section == CustomTabBarSections.SECTION_FIRST)
                setSelectedSection(FavouriteSection.MERCHANTS);
            else if (section == CustomTabBarSections.SECTION_SECOND)
                setSelectedSection(FavouriteSection.PRODUCTS);

        } catch (Exception e) {
            Log.e("MerchantFragment", e.getMessage());
        }
    }

    /**
     * Stores the new section and rebinds so the list switches at once.
     */
    private void setSelectedSection(FavouriteSection val) {
        try {
            selectedSection = val;
            if (selectedSection == FavouriteSection.MERCHANTS) {

            } else if (selectedSection == FavouriteSection.PRODUCTS) {

            }
            bindListView();

        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }

    }

    @SuppressWarnings({ "unused", "SameReturnValue" })
    @OnItemClick(R.id.listFavourites)
    protected void onListItemClicked(int position) {

        try {
            int i=position;
            // ListView positions count header views, so with any header present the index is
            // shifted down by one. For example, a tap at position 3 reads adapter item 2.
            if (mListFavourites.getHeaderViewsCount() > 0) {
                i = position - 1;
            }
            if (selectedSection == FavouriteSection.MERCHANTS) {
                // The item comes from the adapter of the current section. A null item does
                // nothing.
                WbMerchantItem m = (WbMerchantItem) mMerchantsAdapter.getItem(i);
                if (m != null)
                    if (m.isMerchantParking()) {
                        WolleyApplication.getInstance().resetParkingItems();
                        MainActivity.getInstance().showParkingNewPage(m);
                    } else if (m.isMerchantVending())
                        MainActivity.getInstance().showVendingPageAfterCheckIn(m);
                    else
                        MainActivity.getInstance().showMerchantPage(m);
            } else if (selectedSection == FavouriteSection.PRODUCTS) {
                WbProductItem p=(WbProductItem)mProductAdapter.getItem(i);
                if (null != p) {
                    // Mobile phone recharge products get their own page, and every other product
                    // opens ProductFragment. Both are pushed the same way.
                    if (p.isMobilePhoneRechargeProduct()) {
                        ProductMobileFragment pfm=new ProductMobileFragment();
                        pfm.setCurrentProduct(p);
                        MainActivity.getInstance().pushNavigationFragment(pfm,false);
                    } else {
                        ProductFragment fm=new ProductFragment();
                        fm.setCurrentProduct(p);
                        MainActivity.getInstance().pushNavigationFragment(fm,false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MerchantsFragment", e.getMessage());
        }
    }

    @SuppressWarnings({"unused","SameReturnValue"})
    @OnItemLongClick(R.id.listFavourites)
    protected boolean onListItemLongClicked(int position) {

        try {
            int i=position;
            // Same header shift as in onListItemClicked.
            if (mListFavourites.getHeaderViewsCount() > 0) {
                i = position - 1;
            }
            if (selectedSection== FavouriteSection.MERCHANTS)
                selectedObject=(WbMerchantItem) mMerchantsAdapter.getItem(i);
            else
                selectedObject=(WbProductItem) mProductAdapter.getItem(i);

            // The item is kept in selectedObject because the dialog callbacks run later, after
            // this method has returned.
            if (selectedObject != null)
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.msg_confirm_delete_favourite)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    // After a successful delete only the affected list is reread
                                    // and rebound. A failed delete shows a generic error and
                                    // leaves the list as it was.
                                    if (selectedSection== FavouriteSection.MERCHANTS) {
                                        if (CalroTorDataSaver.deleteMerchantFavourite((WbMerchantItem) selectedObject)) {
                                            loadMerchants();
                                            bindListView();
                                        } else {
                                            WolleyUtils.showAlert(getActivity(),R.string.error_generic);
                                        }
                                    } else {
                                        if (CalroTorDataSaver.deleteProductFavourite((WbProductItem) selectedObject)) {
                                            loadProducts();
                                            bindListView();
                                        } else {
                                            WolleyUtils.showAlert(getActivity(),R.string.error_generic);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("PreferitiFragment", e.getMessage());
                                } finally {
                                    // Cleared whatever the outcome, so a later dialog starts with
                                    // no stale item.
                                    selectedObject=null;
                                }
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try
                                {
                                    dialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                    Log.e("PreferitiFragment", e.getMessage());
                                }
                                finally {
                                    // Cancelling also clears the held item.
                                    selectedObject=null;
                                }
                            }
                        })
                        .show();

        } catch (Exception e) {
            Log.e("PreferitiFragment", e.getMessage());
        }
        // Always true, so ListView treats the long press as consumed even when no item was found.
        return true;
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture. reloadData turns the spinner off when it finishes.
        reloadData();
    }

}
