/*
 * Shows one merchant's catalog in a single HeaderListView and swaps between three adapters
 * (products, vouchers, coupons) according to the selected tab section. Lists are read from local
 * storage through CalroTorDataSaver. Voucher quantities and the coupon count are totalled into
 * badge counts, which are pushed to every adapter that exists, and then the list is bound. Network
 * requests for products, shelf, coupons, promos and redeems report back through manager callbacks,
 * which reload the local lists and rebind. onCreateView loads everything by the current merchant's
 * id, so setCurrentMerchant is expected to run before the view is created. A promo image in the
 * list header opens the product whose pid matches the displayed promo.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.adapters.MerchantCouponHeaderListAdapter;
import com.calrotor.android.adapters.MerchantProductsHeaderListAdapter;
import com.calrotor.android.adapters.MerchantVoucherHeaderListAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.RedeemItem;
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.models.WbPromoItem;
import com.calrotor.android.models.WbPromoResponseItem;
import com.calrotor.android.models.WbRedeemItem;
import com.calrotor.android.models.WbRedeemResponseItem;
import com.calrotor.android.models.WbShelfItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorTransactionManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomTabBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantFragment extends BaseFragment implements
		CalroTorRedeemManager.RedeemManagerCallListener, SwipeRefreshLayout.OnRefreshListener, CustomTabBar.CustomTabBarSectionChangedListener {
		
	/**
	 * onCustomTabBarSectionChanged maps the first, second and third tabs to these values in order.
	 * The value picks which adapter bindListView installs and how onListItemClicked treats a tap.
	 */
	public static enum MerchantSection {
		PRODUCTS, VOUCHER, COUPON
	}

	/* curent promo */
	private float currentPromoHeight = 0;
	/**
	 * Guards getPromos so that only one promo request is in flight. It is set before the request
	 * and cleared when there is no connection, on error, on a null response, after loading and on
	 * any exception.
	 */
	private boolean mGettingPromos = false;
	/**
	 * Stays -1 until loadPromos displays a promo, which sets it to 0. onPromoClicked needs it to
	 * be at least 0 and uses it to index the stored promo list.
	 */
	private int mCurrentPromoIndex;
	
	/*menu button*/
	private MenuItem mFavouriteButton;
	
	/**
	 * Sum of the positive getQty values over mVouchers, computed by countVouchers. All three
	 * adapters show it as a badge.
	 */
	private int mVoucherCount = 0;
	/**
	 * Created lazily by bindListView or rebuilt by the reload methods. redeemProduct and doRedeem
	 * read voucher items from it by position, so it must match the list the user tapped.
	 */
	private MerchantVoucherHeaderListAdapter mVoucherAdapter;
	
	/**
	 * Number of stored coupons for the merchant. This is a plain size, not a quantity sum, and it
	 * is 0 when the list is null or empty.
	 */
	private int mCouponCount = 0;
	private MerchantCouponHeaderListAdapter mCouponsAdapter;
	
	/* current merchant */
	private WbMerchantItem mCurrentMerchant = null;

    /* current section */
	private MerchantSection selectedSection = MerchantSection.PRODUCTS;
	
	//section products
	private List<WbProductItem> mProducts = null;
	/**
	 * Products adapter. It stays null until the first bind in the products section, and reloadData
	 * and reloadDataWithCoupons replace it.
	 */
	private MerchantProductsHeaderListAdapter mAdapter;
	
	/* section vouchers */
	private List<VoucherItem> mVouchers = null;
	
	/* section coupon */
	private List<WbCouponItem> mCoupons = null;
	
	/* if merchant is opened after a check-in */
	private boolean mFromCheckIn = false;

	/* ui components */
	private ImageView mImgMerchants = null;
	/**
	 * One list view serves all three sections. Only its adapter changes, so the promo header stays
	 * in place across tabs.
	 */
	private HeaderListView mlistProducts = null;
	private TextView mTextEmpty = null;
		
	/**
	 * The framework re-creates fragments through a public no-argument constructor, so state such
	 * as the merchant is supplied by setters instead.
	 */
	public MerchantFragment() {

	}

	public boolean isFromCheckIn() {
		return mFromCheckIn;
	}

	/**
	 * When true, checkReloadNeeded on resume downloads coupons for the application's last check-in
	 * tag instead of doing the normal reload.
	 */
	public void setFromCheckIn(boolean mFromCheckIn) {
		this.mFromCheckIn = mFromCheckIn;
	}

	public WbMerchantItem getCurrentMerchant() {
		return mCurrentMerchant;
	}

	public void setCurrentMerchant(WbMerchantItem mCurrentMerchant) {
		this.mCurrentMerchant = mCurrentMerchant;
	}
	
	/**
	 * Only records the section. The list changes on the next bindListView, which onCreateView
	 * calls, so call this before the view is created.
	 */
	public void setSection(MerchantSection section){
		this.selectedSection = section;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters here. The list view must be looked up before setUpPage adds the promo header
	 * to it. loadData must fill the lists before bindListView builds adapters from them.
	 * handleMerchantPromo runs last so that mImgMerchants exists. If inflation throws, the
	 * exception is logged and null is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
			v = inflater.inflate(R.layout.fragment_merchant, container, false);

			mlistProducts = (HeaderListView) v
					.findViewById(R.id.listMerchantItems);
			mlistProducts.getListView().setId(R.id.listMerchantProducts);
			// Click positions count the header row; onListItemClicked removes it before indexing
			// the adapter.
			mlistProducts.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onListItemClicked(position);
					
				}
			});
			
			mTextEmpty = (TextView) v
					.findViewById(R.id.textEmptyList);

			setHasOptionsMenu(true);

			// Resets promo state so a re-created view starts with no promo shown and no request
			// treated as in flight.
			mCurrentPromoIndex = -1;
			mGettingPromos = false;
			
			setUpPage();
			loadData();
			bindListView();
			handleMerchantPromo(false);
			
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
		return v;
	}

	/**
	 * Also runs when a pushed product or coupon screen returns; checkReloadNeeded then refreshes
	 * the lists if that screen set the reload flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		handleMerchantLogo();
		loadFavourite();
		checkReloadNeeded();
	}

	
	/**
	 * loadFavourite is repeated here because mFavouriteButton is only assigned once this menu is
	 * inflated, after the call made in onResume.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		try {
			inflater.inflate(R.menu.merchant, menu);
			mFavouriteButton = menu.findItem(R.id.action_favourite);
			
			loadFavourite();
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Clears both the fragment's check-in flag and the application's last check-in before popping,
	 * so the check-in is not reused later.
	 */
	@Override
	protected void goBack() {
		try {
			mFromCheckIn = false;
			WolleyApplication.getInstance().resetLastCheckIn();
			getFragmentManager().popBackStack();
		} catch (Exception e) {
			Log.e("BaseFragment", e.getMessage());
		}
	}
	
	/**
	 * Returns true for the home and favourite items this fragment handles, and passes any other
	 * item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
		if (item.getItemId() == android.R.id.home) {
			goBack();
		} else {
			switch (item.getItemId()) {
			case R.id.action_favourite:
				handleToggleFavorite();
				break;
			default:
				r = super.onOptionsItemSelected(item);
				break;
			}
		}

		return r;
	}
	
	/**
	 * Entry point for a full refresh, including pull-to-refresh. Passing true makes the promo be
	 * downloaded again once the products arrive.
	 */
	@Override
	protected void handleReloadData(){
		try{
			getProducts(true);
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Returns null until onCreateView has found the list view. Callers check for null before using
	 * it.
	 */
	public SwipeRefreshLayout getSwipeRefresh() {
		SwipeRefreshLayout r = null;
		try {
			if (mlistProducts != null) {
				r = mlistProducts.getSwipeRefresh();
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
		return r;
	}

	/**
	 * Sets the app name first and replaces it with the merchant name only when a merchant with a
	 * non-empty name is set.
	 */
	private void setFragmentTitle() {
		try {
			getActionBar().setTitle(R.string.app_name);
			if (mCurrentMerchant != null && !WolleyUtils.isStringEmpty(mCurrentMerchant.getName())) {
				getActionBar().setTitle(mCurrentMerchant.getName());
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Resets the badge counts and promo height before the data loads recompute them. It also wires
	 * this fragment as the swipe-refresh listener, which onRefresh relies on.
	 */
	private void setUpPage(){
		try{
			mVoucherCount = 0;
			mCouponCount = 0;
			currentPromoHeight = 0;
			
			setListHeader();
			
			mTextEmpty.setVisibility(View.GONE);
			mTextEmpty.setText(R.string.message_no_merchant_products);
			
			if(getSwipeRefresh() != null){
				getSwipeRefresh().setOnRefreshListener(this);
				getSwipeRefresh().setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Has three paths. After a check-in with a non-empty tag, it only downloads coupons. When no
	 * reload is flagged, it only refreshes the promo. Otherwise it reloads vouchers and coupons
	 * from storage and rebuilds those two adapters; the products adapter is kept. An empty
	 * check-in tag clears the check-in flag and falls through to the other checks. The finally
	 * block clears the reload flag on every path, including the early returns.
	 */
	private void checkReloadNeeded(){
		try{
			if(isFromCheckIn()){
				if(!WolleyUtils.isStringEmpty(WolleyApplication.getInstance().getLastCheckInTAG())){
					getCoupons(WolleyApplication.getInstance().getLastCheckInTAG());
					return;
				}else{
					setFromCheckIn(false);
				}
			}
			if(!isReloadNeeded()){
				getPromos();
				return;
			}
			
			loadVoucher();
			mVoucherAdapter = new MerchantVoucherHeaderListAdapter(getActivity(), mVouchers, this);
			mVoucherAdapter.setBadges(mVoucherCount, mCouponCount);
			loadCoupons();
			mCouponsAdapter = new MerchantCouponHeaderListAdapter(getActivity(), mCoupons, this);
			mCouponsAdapter.setBadges(mVoucherCount, mCouponCount);
			// Rebinds only when the visible section's adapter was just replaced; the products list
			// keeps its adapter.
			if(selectedSection ==  MerchantSection.VOUCHER){
				bindListView();
			}else if(selectedSection ==  MerchantSection.COUPON){
				bindListView();
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			setReloadNeeded(false);
		}
	}
	
	private void loadSectionHeader(){
		
	}
	
	/**
	 * Inflates the promo header, routes taps on its image to onPromoClicked and adds it to the
	 * list. The header is why onListItemClicked subtracts one from positions.
	 */
	private void setListHeader() {

		try {
			View header = LayoutInflater.from(getActivity()).inflate(
					R.layout.merchant_list_header, null, false);
			if (header != null) {
				mImgMerchants = (ImageView) header
						.findViewById(R.id.imgAreaMerchants);
				
				mImgMerchants.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onPromoClicked();
					}
				});
				mlistProducts.addHeaderView(header);
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	
	/**
	 * Sets the favourite icon from storage. It does nothing while no merchant is set.
	 */
	protected void loadFavourite() {
		try {
			if (mCurrentMerchant != null) {
				boolean favourite = CalroTorDataSaver
						.isMarchantFavourite(mCurrentMerchant);
				setFavouriteMenuItemIcon(mFavouriteButton, favourite);
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Only fills the lists and counts. bindListView creates adapters lazily from these lists.
	 */
	protected void loadData(){
		try{
			loadProduts();
			loadVoucher();
			loadCoupons();
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Rebuilds the products and vouchers adapters but keeps the coupons adapter and mCouponCount.
	 * It is used after a redeem and when shelf data can't be fetched.
	 */
	protected void reloadData(){
		try{
			loadProduts();
			mAdapter = new MerchantProductsHeaderListAdapter(getActivity(), mProducts, this);
			mAdapter.setBadges(mVoucherCount, mCouponCount);
			loadVoucher();
			mVoucherAdapter = new MerchantVoucherHeaderListAdapter(getActivity(), mVouchers, this);
			mVoucherAdapter.setBadges(mVoucherCount, mCouponCount);
			bindListView();
		}catch(Exception e){
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Loads all three lists before building any adapter, so each adapter gets the final voucher
	 * and coupon counts.
	 */
	protected void reloadDataWithCoupons(){
		try{
			loadProduts();
			loadVoucher();
			loadCoupons();
			mAdapter = new MerchantProductsHeaderListAdapter(getActivity(), mProducts, this);
			mAdapter.setBadges(mVoucherCount, mCouponCount);
			mVoucherAdapter = new MerchantVoucherHeaderListAdapter(getActivity(), mVouchers, this);
			mVoucherAdapter.setBadges(mVoucherCount, mCouponCount);
			mCouponsAdapter = new MerchantCouponHeaderListAdapter(getActivity(), mCoupons, this);
			mCouponsAdapter.setBadges(mVoucherCount, mCouponCount);
			bindListView();
		}catch(Exception e){
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * If no merchant is set, the exception is logged and mProducts keeps its previous value.
	 */
	protected void loadProduts(){
		try{
			mProducts = CalroTorDataSaver.loadProductsOrdered(mCurrentMerchant.getMid());
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Stamps the merchant name on each voucher and sorts the list by getPname. The finally block
	 * recounts even on an early return, using whatever mVouchers then holds.
	 */
	protected void loadVoucher(){
		try{
			if(mCurrentMerchant == null){
				return;
			}
			mVouchers = CalroTorDataSaver.loadVouchersByMerchant(mCurrentMerchant.getMid());
			if(mVouchers == null || mVouchers.size() == 0){
				return;
			}
			for(VoucherItem item : mVouchers){
				item.setMerchantName(mCurrentMerchant.getName());
			}
			sortVouchers();
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			countVouchers();
		}
	}
	
	/**
	 * Skips null items and items with a quantity of 0 or less. For example, quantities 2, 0 and 3
	 * give 5. An empty or null list gives 0. The finally block stores the total and refreshes the
	 * badges even after an exception.
	 */
	private void countVouchers(){
		int total = 0;
		try{
			if(mVouchers == null || mVouchers.size() == 0){
				return;
			}
			for(VoucherItem item : mVouchers){
				if(item == null){
					continue;
				}
				if(item.getQty() > 0){
					total += item.getQty();
				}
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			mVoucherCount = total;
			updateBadges();
		}
	}
	
	/**
	 * Sorts in ascending getPname order. A compare that throws is logged, and the list is then
	 * used in whatever order it has.
	 */
	private void sortVouchers(){
		try{
			if(mVouchers == null || mVouchers.size() == 0){
				return;
			}
			Collections.sort(mVouchers, new Comparator<VoucherItem>(){
				@Override
				public int compare(VoucherItem vItem, VoucherItem vItem2) {
					return (vItem.getPname().compareTo(vItem2.getPname()));
				}	
            });
		}catch(Exception e){
			Log.e("MerchantsFragment", e.getMessage());
		}
	}
	
	/**
	 * The finally block recounts coupons even when loading throws, for example when no merchant is
	 * set.
	 */
	private void loadCoupons(){
		try{
			mCoupons = CalroTorDataSaver.loadCouponsByMerchant(mCurrentMerchant.getMid());
		}catch(Exception e){
			Log.e("MerchantsFragment", e.getMessage());
		}finally{
			countCoupons();
		}
	}
	
	/**
	 * For example, three stored coupons give a badge of 3, whatever their individual quantities.
	 */
	private void countCoupons(){
		int total = 0;
		try{
			if(mCoupons == null || mCoupons.size() == 0){
				total = 0;
			}else{
				total = mCoupons.size();
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			mCouponCount = total;
			updateBadges();
		}
	}
	
	/**
	 * Runs after the check-in coupon download. It reloads coupons from storage, rebuilds that
	 * adapter and rebinds the current section.
	 */
	protected void reloadCoupons(){
		try{
			loadCoupons();
			mCouponsAdapter = new MerchantCouponHeaderListAdapter(getActivity(), mCoupons, this);
			mCouponsAdapter.setBadges(mVoucherCount, mCouponCount);
			bindListView();
		}catch(Exception e){
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Creates the selected section's adapter only if none exists, with the current badges, and
	 * then installs it. An existing adapter is reused as is, so fresh data must come through the
	 * reload methods, which replace adapters.
	 */
	private void bindListView(){
		try{
			if(selectedSection == MerchantSection.PRODUCTS){
				mlistProducts.setVisibility(View.VISIBLE);
				if(mAdapter == null){
					mAdapter = new MerchantProductsHeaderListAdapter(getActivity(), mProducts, this);
					mAdapter.setBadges(mVoucherCount, mCouponCount);
				}
				mlistProducts.setAdapter(mAdapter);
				if(mProducts != null && mProducts.size() <= 0){
				}
			}
			
			else if(selectedSection == MerchantSection.VOUCHER){
				mlistProducts.setVisibility(View.VISIBLE);
				if(mVoucherAdapter == null){
					mVoucherAdapter = new MerchantVoucherHeaderListAdapter(getActivity(), mVouchers, this);
					mVoucherAdapter.setBadges(mVoucherCount, mCouponCount);
				}
				mlistProducts.setAdapter(mVoucherAdapter);
				if(mVouchers != null && mVouchers.size() <= 0){
				}
			}
			
			else if(selectedSection == MerchantSection.COUPON){
				mlistProducts.setVisibility(View.VISIBLE);
				if(mCouponsAdapter == null){
					mCouponsAdapter = new MerchantCouponHeaderListAdapter(getActivity(), mCoupons, this);
					mCouponsAdapter.setBadges(mVoucherCount, mCouponCount);
				}
				mlistProducts.setAdapter(mCouponsAdapter);
				if(mCoupons != null && mCoupons.size() <= 0){
				}
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Returns early when the tapped tab is already selected, so the list is not rebound. A section
	 * value not handled here leaves selectedSection unchanged and rebinds it.
	 */
	@Override
	public void onCustomTabBarSectionChanged(CustomTabBar.CustomTabBarSections section) {
		try{
			if(section == CustomTabBar.CustomTabBarSections.SECTION_FIRST){
				if(selectedSection == MerchantSection.PRODUCTS){
					return;
				}
				selectedSection = MerchantSection.PRODUCTS;
			}
			
			else if(section == CustomTabBar.CustomTabBarSections.SECTION_SECOND){
				if(selectedSection == MerchantSection.VOUCHER){
					return;
				}
				selectedSection = MerchantSection.VOUCHER;
			}
			
			else if(section == CustomTabBar.CustomTabBarSections.SECTION_THIRD){
				if(selectedSection == MerchantSection.COUPON){
					return;
				}
				selectedSection = MerchantSection.COUPON;
			}
			bindListView();
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Keeps the badge counts the same across tabs by pushing them to every adapter already
	 * created.
	 */
	private void updateBadges(){
		try{
			if(mAdapter != null){
				mAdapter.setBadges(mVoucherCount, mCouponCount);
			}
			if(mVoucherAdapter != null){
				mVoucherAdapter.setBadges(mVoucherCount, mCouponCount);
			}
			if(mCouponsAdapter != null){
				mCouponsAdapter.setBadges(mVoucherCount, mCouponCount);
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Removes the header row from the position. For example, with the promo header present, a tap
	 * at position 3 becomes index 2, and a tap on the header becomes -1, which showProduct and
	 * showCoupon ignore. Vouchers can be redeemed only by an allowed user at a merchant they are
	 * checked in to; otherwise a toast is shown and the QR code flow opens.
	 */
	protected void onListItemClicked(int position){
		try{
			int index = position;
			if(mlistProducts.getListView().getHeaderViewsCount() > 0){
				index = index - 1;
			}
			if(selectedSection == MerchantSection.PRODUCTS){
				showProduct(index);
			}
			else if(selectedSection == MerchantSection.COUPON){
				showCoupon(index);
			}
			else if(selectedSection == MerchantSection.VOUCHER && isActionAllowedForCurrentUser()){
				if(WolleyApplication.getInstance().isMerchantCurrentCheckedIn(mCurrentMerchant)){
					redeemProduct(index);
				}else{
					WolleyUtils.showToast(getActivity(), R.string.error_invalid_checkin);
					handleQRCode();
				}
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Sets the reload flag before pushing CouponFragment, so onResume refreshes vouchers and
	 * coupons when the user returns.
	 */
	private void showCoupon(int position){
		if (position >= 0) {
			try{

				WbCouponItem selected = (WbCouponItem) mCouponsAdapter.getItem(position);
				if (selected != null) {
					setReloadNeeded(true);
					CouponFragment fm = new CouponFragment();
					fm.setCurrentCoupon(selected);
					MainActivity.getInstance().pushNavigationFragment(fm);
				}
				
			}catch(Exception e){
				Log.e("MerchantFragment", e.getMessage());
			}
		}
	}
	
	/**
	 * Mobile recharge products open ProductMobileFragment and all other products open
	 * ProductFragment. Both set the reload flag so the lists refresh on return.
	 */
	private void showProduct(int position){
		if (position >= 0) {
			try{

				// The position is mAdapter's flat position, section header included. onPromoClicked
				// derives it from mProducts, so both must keep the same order.
				WbProductItem selected = (WbProductItem) mAdapter.getItem(position);
				if (selected != null) {
					if(selected.isMobilePhoneRechargeProduct()){
						setReloadNeeded(true);
						ProductMobileFragment pfm = new ProductMobileFragment();
						pfm.setCurrentProduct(selected);
						MainActivity.getInstance().pushNavigationFragment(pfm);
					}else{
						setReloadNeeded(true);
						ProductFragment fm = new ProductFragment();
						fm.setCurrentProduct(selected);
						MainActivity.getInstance().pushNavigationFragment(fm);
					}
				}
				
			}catch(Exception e){
				Log.e("MerchantFragment", e.getMessage());
			}
		}
	}
	
	/**
	 * A quantity of 1 asks only for confirmation and redeems 1. A larger quantity offers the
	 * choices "1" to qty; because which is zero-based, one is added. For example, with qty 3,
	 * tapping the second row redeems 2. Null items and quantities of 0 or less do nothing.
	 */
	private void redeemProduct(final int position){
		try{
			final VoucherItem selectedVoucherItem = (VoucherItem) mVoucherAdapter.getItem(position);
			if(selectedVoucherItem != null && selectedVoucherItem.getQty() > 0){
				if(selectedVoucherItem.getQty() == 1){
					new AlertDialog.Builder(getActivity())
				    .setTitle(R.string.app_name)
				    .setMessage(R.string.msg_confirm_redeem_voucher)
				    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				            //continue with redeem
				        	dialog.dismiss();
				        	doRedeem(position, 1);
				        }
				     })
				    .setNegativeButton(R.string.button_cancel, null).show();
				}else{
					List<String> values = new ArrayList<String>();
				    for(int i=1; i <= selectedVoucherItem.getQty(); i++ ){
				    	 values.add(Integer.toString(i));
				    }
					new AlertDialog.Builder(getActivity())
				    .setTitle(R.string.wallet_product_select_quantity)
				    .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try{
				            	dialog.dismiss();
				            	doRedeem(position, which + 1);
			            	}catch(Exception e){}
			            }
			        }).show();
				}
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Looks the voucher up again by position when the user confirms, and needs a data connection.
	 * It sends the application's last check-in tag with the request, and the result arrives
	 * through this fragment's redeem callbacks.
	 */
	private void doRedeem(int position, int quantity) {
		try{
			final VoucherItem selectedVoucherItem = (VoucherItem) mVoucherAdapter.getItem(position);
			if(selectedVoucherItem != null && WolleyApplication.getInstance().checkDataConnection(getActivity())){
				showProgress();
				CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
				redeemManager.redeemVoucher(selectedVoucherItem, quantity, WolleyApplication.getInstance().getLastCheckInTAG(), this);
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * The finally block hides progress even if error handling throws.
	 */
	@Override
	public void RedeemManagerOnError(int errorCode, String defaultMsg) {
		try{
			WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			hideProgress();
		}
	}


	/**
	 * The raw response is saved as a RedeemItem with a timestamp before any parsing. success is
	 * set right after that save, so the toast and change notification still run if parsing or the
	 * shelf update fails. Only the first redeem entry and the first shelf row for its product are
	 * applied. For example, shelf qty 3 with a redeem of 2 saves qty 1, while a redeem of 3
	 * deletes the row. An empty response returns without a toast, but progress is still hidden.
	 */
	@Override
	public void RedeemManagerOnCallCompleted(String response, Object obj) {
		boolean success = false;
		try{
			if(WolleyUtils.isStringEmpty(response)){
				return;
			}
			
			RedeemItem newRedeem = new RedeemItem(WolleyUtils.getCurrentTimeStamp(), response);
			newRedeem.save();
			success = true;
			WbRedeemResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbRedeemResponseItem.class);
			
			if(item == null || item.getRedeems() == null || item.getRedeems().size() <= 0){
				return;
			}
			
			WbRedeemItem rdItem = item.getRedeems().get(0);
			if(rdItem == null){
				return;
			}
			
			List<WbShelfItem> sh = CalroTorDataSaver.loadShelfByProduct(rdItem.getProductid());
			if(sh == null || sh.size() <= 0){
				return;
			}
			
			WbShelfItem shitem = sh.get(0);
			shitem.subtractQuantity(rdItem.getQty());
			if(shitem.getQty() <= 0){
				shitem.delete();
			}else{
				shitem.save();
			}
			
			refreshDataAfterRedeem();
			
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			hideProgress();
			if(success){
				WolleyUtils.showToastLong(getActivity(), R.string.message_redeem_done);
				WolleyUtils.notifyVoucherMerchantChanged();
			}
		}
	}
	
	/**
	 * Delegates to reloadData, which rebuilds the products and vouchers adapters from storage that
	 * now reflects the redeem.
	 */
	private void refreshDataAfterRedeem(){
		try{
			reloadData();
		}catch(Exception e){
			Log.e("WalletFragment", e.getMessage());
		}
	}

	/*favourites*/
	private void handleToggleFavorite(){
		// Changes the icon and shows a toast only when the storage add or delete returns true.
		try{
			if(mCurrentMerchant != null){
				if(CalroTorDataSaver.isMarchantFavourite(mCurrentMerchant)){
					boolean response = CalroTorDataSaver.deleteMerchantFavourite(mCurrentMerchant);
					if(response){
						setFavouriteMenuItemIcon(mFavouriteButton, false);
						WolleyUtils.showToast(getActivity(), R.string.message_merchant_favourite_deleted);
					}
				}else{
					boolean response = CalroTorDataSaver.addMerchantToFavourites(mCurrentMerchant);
					if(response){
						setFavouriteMenuItemIcon(mFavouriteButton, true);
						WolleyUtils.showToast(getActivity(), R.string.message_merchant_favourite_added);
					}
				}
			}
		}catch(Exception e){
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/* merchant promo */

	private void handleMerchantPromo(boolean forceDownload) {
		// A forced call always downloads. Otherwise stored promos are used, and a download happens
		// only when none are stored.
		try {
			if (mCurrentMerchant != null) {
				if (forceDownload) {
					getPromos();
				} else {
					List<WbPromoItem> promos = CalroTorDataSaver
							.loadPromosByMerchant(mCurrentMerchant.getMid());
					if (promos == null || promos.size() == 0) {
						getPromos();
					} else {
						loadPromos(promos);
					}
				}
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Hides the image first so a previous promo is not shown while loading. The callback casts the
	 * response to WbPromoResponseItem, and the in-flight flag is cleared on every outcome.
	 */
	private void getPromos() {
		try {
			if (mImgMerchants != null) {
				mImgMerchants.setVisibility(View.GONE);
			}
			if (!mGettingPromos && mCurrentMerchant != null) {
				mGettingPromos = true;
				if (!WolleyApplication.getInstance().checkDataConnection(
						getActivity(), true)) {
					mGettingPromos = false;
				} else {
					CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(
							getActivity());
					dataLoader.getMerchantPromo(mCurrentMerchant.getMid(), true,
							new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {

								@Override
								public void CatalogDataManagerOnError(
										int errorCode) {
									mGettingPromos = false;
								}

								@Override
								public void CatalogDataManagerOnCallCompleted(
										Object response) {
									if (response == null) {
										mGettingPromos = false;
										return;
									}
									try {
										WbPromoResponseItem item = (WbPromoResponseItem) response;
										loadPromos(item.getPromos());
									} catch (Exception e) {
										Log.e("MerchantFragment",
												e.getMessage());
									} finally {
										mGettingPromos = false;
									}
								}
							});
				}
			}
		} catch (Exception e) {
			mGettingPromos = false;
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Only the first promo is displayed. Its height is computed before loading and truncated to
	 * int when the image succeeds, so 180.7 becomes 180. The image becomes visible only after
	 * Picasso has set a drawable; an error hides it.
	 */
	private void loadPromos(List<WbPromoItem> promos) {
		try {
			if (promos == null || promos.size() == 0) {
				if (mImgMerchants != null) {
					mImgMerchants.setVisibility(View.GONE);
				}
				return;
			}
			mCurrentPromoIndex = 0;
			WbPromoItem item = promos.get(mCurrentPromoIndex);
			currentPromoHeight = item
					.getPromoHeight(getActivity());
			if (mImgMerchants != null) {
				Picasso p = Picasso.with(getActivity());
				p.setIndicatorsEnabled(false);
				p.load(
						CalroTorURLManager.getProductImageURL(item.getImg()))
						.placeholder(R.drawable.empty)
						.error(R.drawable.empty)
						.into(mImgMerchants, new Callback() {
							@Override
							public void onSuccess() {
								if (mImgMerchants != null
										&& mImgMerchants
												.getDrawable() != null) {
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											(int) currentPromoHeight);
									mImgMerchants.setLayoutParams(layoutParams);
									mImgMerchants
											.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onError() {
								try {
									if (mImgMerchants != null) {
										mImgMerchants
												.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									Log.e("MerchantFragment",
											e.getMessage());
								}
							}
						});
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * Needs a displayed promo (index set and drawable loaded) and reads the stored promo list
	 * again. For example, with mProducts pids 4, 9 and 7 and a promo pid of 9, it calls
	 * showProduct(2). A null mProducts throws, and the exception is logged.
	 */
	protected void onPromoClicked() {
		try {
			if (mCurrentPromoIndex >= 0 && mCurrentMerchant != null && mImgMerchants.getDrawable() != null) {
				List<WbPromoItem> promos = CalroTorDataSaver
						.loadPromosByMerchant(mCurrentMerchant.getMid());
				if (promos == null || promos.size() == 0) {
					return;
				}
				WbPromoItem item = promos.get(mCurrentPromoIndex);
				int position = 0;
				for (WbProductItem product : mProducts) {
					// The adapter's section header takes flat position 0, so position is the index
					// in mProducts plus one. The first product with a matching pid is opened, and no
					// match opens nothing.
					position++;
					if (product.getPid() == item.getPid()) {
						showProduct(position);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}

	/**
	 * A missing merchant throws on purpose to reach the catch, which passes an empty string to
	 * handleActionBarCustomLogo. getSafeString keeps a null first image from reaching the URL
	 * builder.
	 */
	private void handleMerchantLogo(){
		try{
			if(getCurrentMerchant() == null){
				throw new Exception("");
			}
			
			handleActionBarColor(getCurrentMerchant().getActionBarColor());
			handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst())));
		}catch(Exception e){
			handleActionBarCustomLogo("");
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Invoked by the swipe gesture, because setUpPage registers this fragment as the listener.
	 */
	@Override
	public void onRefresh() {
		handleReloadData();
	}
	
	/**
	 * With no connection it hides progress at once, which also stops the swipe spinner. The
	 * completion handler does not read the response; productsDownloaded reloads the lists from
	 * storage.
	 */
	protected void getProducts(final boolean forceDownloadPromo){
		try{
			if(!WolleyApplication.getInstance().checkDataConnection(getActivity())){
				hideProgress();
				return;
			}
			showProgress();
			CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
			dataLoader.getProducts(mCurrentMerchant.getMid().intValue(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener(){
				@Override
				public void CatalogDataManagerOnError(int errorCode) {
					try{
						WolleyUtils.handleServiceError(getActivity(), errorCode);
					}catch(Exception e){
						Log.e("MerchantFragment", e.getMessage());
					}finally{
						hideProgress();
					}	
				}
				@Override
				public void CatalogDataManagerOnCallCompleted(Object response) {
					try{
						productsDownloaded(forceDownloadPromo);
					}catch(Exception e){
						Log.e("MerchantFragment", e.getMessage());
					}	
				}
			});
		}catch(Exception e){
			hideProgress();
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * For a logged-in, activated user the shelf download takes over and hides progress itself.
	 * Otherwise this method reloads and hides progress. The promo is handled in either case.
	 */
	protected void productsDownloaded(boolean forceDownloadPromo){
		boolean downloadShelf = false;
		try{
			if(WolleyApplication.getInstance().isLoggedInAndActivated()){
				downloadShelf = true;
				getShelfData();
			}else{
				downloadShelf = false;
				reloadData();
			}
		}catch(Exception e){
			hideProgress();
			Log.e("MerchantFragment", e.getMessage());
		}finally{
			if(!downloadShelf){
				hideProgress();
			
			}
			handleMerchantPromo(forceDownloadPromo);
		}
	}
	
	/**
	 * The user permission check comes first, and a refused user returns without clearing the
	 * check-in flag. An empty tag clears it. On success coupons are reloaded from storage; errors
	 * are reported. Both callbacks hide progress.
	 */
	protected void getCoupons(String tag) {
		try {
			if(!isActionAllowedForCurrentUser(true)){
				return;
			}
			
			if(WolleyUtils.isStringEmpty(tag)){
				setFromCheckIn(false);
				hideProgress();
				return;
			}
			
			if (!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
				hideProgress();
				return;
			}
			showProgress();
			CalroTorTransactionManager dataloader = new CalroTorTransactionManager(getActivity());
			dataloader.getCoupons(tag, true, new CalroTorTransactionManager.TransactionManagerCallListener() {

				@Override
				public void TransactionManagerOnCallCompleted(Object response) {
					try{
						reloadCoupons();
					}catch(Exception e){
						Log.e("MerchantFragment", e.getMessage());
					}finally{
						hideProgress();
					}
				}

				@Override
				public void TransactionManagerOnError(int errorCode, String defaultMsg) {
					try{
						WolleyUtils.handleServiceError(getActivity(), errorCode);
					}catch(Exception e){
						Log.e("MerchantFragment", e.getMessage());
					}finally{
						hideProgress();
					}
				}
			});

		} catch (Exception e) {
			setFromCheckIn(false);
			hideProgress();
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Also stops the pull-to-refresh animation, so every hideProgress call ends a swipe refresh.
	 */
	@Override
	public void hideProgress(){
		super.hideProgress();
		if(getSwipeRefresh() != null){
			getSwipeRefresh().setRefreshing(false);
		}
	}
	
	/**
	 * Checks login and connection again. Without them, and on a shelf error, only reloadData runs,
	 * leaving coupons as they were. Both callbacks hide progress.
	 */
	private void getShelfData(){
		try{
			if(!WolleyApplication.getInstance().isLoggedInAndActivated() || !WolleyApplication.getInstance().checkDataConnection(getActivity())){
				reloadData();
				hideProgress();
				return;
			}
			CalroTorTransactionManager tm = new CalroTorTransactionManager(getActivity());
			tm.getShelfData(true, new CalroTorTransactionManager.TransactionManagerCallListener(){

				@Override
				public void TransactionManagerOnCallCompleted(Object response) {
					try{
						shelfDownloaded(response);
					}catch(Exception e){
						Log.e("WalletFragment", e.getMessage());
					}finally{
						hideProgress();
					}
				}

				@Override
				public void TransactionManagerOnError(int errorCode, String defaultMsg) {
					try{
						reloadData();
					}catch(Exception e){
						Log.e("WalletFragment", e.getMessage());
					}finally{
						hideProgress();
					}
				}
				
			});
		}catch(Exception e){
			hideProgress();
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Reloads all three lists, including coupons. The finally block sends the voucher change
	 * notification even if the reload throws.
	 */
	protected void shelfDownloaded(Object response){
		try{
			reloadDataWithCoupons();
		}catch(Exception e){
			Log.e("WalletFragment", e.getMessage());
		}finally{
			WolleyUtils.notifyVoucherMerchantChanged();
		}
	}
	
}
