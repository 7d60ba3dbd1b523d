/*
 * Runs the wallet screen. onCreateView inflates and injects the views, sets up the tab bar, loads
 * every list from CalroTorDataSaver and registers two local broadcast receivers. The receivers
 * only mark the data as stale, and the reload waits for onResume. A swipe or reloadPageData
 * fetches shelf data through CalroTorTransactionManager and reloads when the fetch answers. Tab
 * changes go through setSelectedSection to bindListView, which attaches the adapter for the chosen
 * tab or shows an empty message. A voucher tap leads through a dialog to CalroTorRedeemManager,
 * whose callbacks update the local shelf and reload; archive taps open a detail activity.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.activities.ParkingActivity;
import com.calrotor.android.activities.WalletProductActivity;
import com.calrotor.android.adapters.HistoryExpandableListAdapter;
import com.calrotor.android.adapters.MerchantCouponAdapter;
import com.calrotor.android.adapters.VoucherAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.models.RedeemItem;
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.models.WbRedeemItem;
import com.calrotor.android.models.WbRedeemResponseItem;
import com.calrotor.android.models.WbShelfItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorTransactionManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomTabBar;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.calrotor.android.R;

/**
 * Wallet screen with three tabs: vouchers, coupons and archive. Lists are always read from local
 * storage through CalroTorDataSaver, and a network refresh ends by reloading from there. Each
 * step catches and logs its own exceptions, so one failing load does not stop the others.
 */
public class WalletFragment extends BaseFragment implements
		CalroTorRedeemManager.RedeemManagerCallListener,
		SwipeRefreshLayout.OnRefreshListener,
		ExpandableListView.OnChildClickListener,
		CustomTabBar.CustomTabBarSectionChangedListener {

	/**
	 * The tab bar's first, second and third sections map to these values in this order in
	 * onCustomTabBarSectionChanged.
	 */
	private enum WalletSection { VOUCHER, COUPON, ARCHIVIO }
	
	/**
	 * Written only by setSelectedSection, and both bindListView and onListItemClicked branch on
	 * it. It stays null until setUpPage runs, and while it is null neither method does anything.
	 */
	private WalletSection selectedSection;
	
	/**
	 * These views are filled by ButterKnife.inject in onCreateView and are null before that call.
	 */
	@InjectView(R.id.customTabBar) CustomTabBar mCustomTabBar;
	@InjectView(R.id.listHistory) ExpandableListView mListHistory;
	@InjectView(R.id.listWallet) ListView mListWallet;
	@InjectView(R.id.txtSelectVoice) TextView mTextSelect;
	@InjectView(R.id.textEmptyList) TextView mTextEmpty;
	@InjectView(R.id.swipeRefresh) SwipeRefreshLayout mSwipeRefresh;
	
	/**
	 * Set by either broadcast receiver. checkReloadData reloads once and then clears it, even when
	 * the reload throws.
	 */
	private boolean reloadNeeded = false;
	/**
	 * Replaced on every loadVoucher and sorted in place by product name. If the load throws, the
	 * assignment never happens, so the previous list stays.
	 */
	private List<VoucherItem> mVouchers = null;
	private List<WbCouponItem> mCoupons = null;
	/**
	 * Keyed by the merchant mid written as decimal text. Each value holds that merchant's mixed
	 * history objects, and loadHistory rebuilds the whole map.
	 */
	private HashMap<String, List<Object>> mHistory;
	/**
	 * The archive's group list: one merchant per distinct mid, sorted by name.
	 */
	private List<WbMerchantItem> mHistoryHeaders = null;

	/**
	 * All three adapters are rebuilt on each reloadAllData. bindListView creates one only when it
	 * is still null.
	 */
	private MerchantCouponAdapter mCouponsAdapter;
	private VoucherAdapter mVoucherAdapter;
	private HistoryExpandableListAdapter mHistoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		try {
			v =inflater.inflate(R.layout.fragment_wallet, container, false);
			// Has to run before setUpPage, which uses every injected view straight away.
			ButterKnife.inject(this, v);
			
			setHasOptionsMenu(true);
			// setUpPage already binds once, through setSelectedSection, before any data is loaded.
			// reloadAllData below loads the lists and binds them with new adapters, since the
			// adapters kept from an earlier view still hold the old lists.
			setUpPage();
			reloadAllData();
			
			// Pairs with onDestroyView, which unregisters both receivers, so each created view
			// holds one registration of each.
			registerReceivers();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
		return v;
	}
	
	
	/**
	 * Only marks the data as stale. A change shows on the next onResume through checkReloadData,
	 * not at once.
	 */
	private BroadcastReceiver mVoucherChangedReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadNeeded = true;
		}
	};
	
	private BroadcastReceiver mCouponChangedReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadNeeded = true;
		}
	};
	
	private void registerReceivers() {
		try {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			
    		// Each action string has to match the one the sender broadcasts. LocalBroadcastManager
    		// delivers only broadcasts sent within this app process.
    		IntentFilter voucherFilter = new IntentFilter("local_merchant_voucher_changed");
			localBroadcastManager.registerReceiver(mVoucherChangedReceiver, voucherFilter);

    		IntentFilter couponFilter = new IntentFilter("local_merchant_coupon_changed");
			localBroadcastManager.registerReceiver(mCouponChangedReceiver, couponFilter);
			
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	@Override
	public void onDestroyView() {
		try {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.unregisterReceiver(mVoucherChangedReceiver);
			localBroadcastManager.unregisterReceiver(mCouponChangedReceiver);
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		checkReloadData();	
	}
	
	/**
	 * Reloads at most once per pending change. The finally clears the flag even when the reload
	 * throws, so a failed reload waits for the next broadcast.
	 */
	public void checkReloadData() {
		try {
			if (reloadNeeded) reloadAllData();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			reloadNeeded = false;
		}
	}
	
	/**
	 * Each of the first two loads updates its own tab badge (vouchers on the first section,
	 * coupons on the second); loadHistory sets no badge.
	 */
	protected void loadData() {
		try {
			loadVoucher();
			loadCoupon();
			loadHistory();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}

	/**
	 * New adapters are built on every call so that they wrap the freshly loaded lists, and
	 * bindListView then attaches only the one for the selected tab. The finally always stops the
	 * swipe spinner and hides progress.
	 */
	protected void reloadAllData() {
		try {
			showProgress();
			loadData();
			mVoucherAdapter = new VoucherAdapter(getActivity(), mVouchers);
			mCouponsAdapter = new MerchantCouponAdapter(getActivity(), mCoupons);
			mHistoryAdapter = new HistoryExpandableListAdapter(this.getActivity(), this.mHistoryHeaders, this.mHistory);
			
			bindListView();			
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			mSwipeRefresh.setRefreshing(false);
			hideProgress();
		}
	}

	/**
	 * With a connection it starts the network fetch, whose callback does the reload. Offline it
	 * reloads from local storage, and only that path shows the done toast. Because reloadAllData
	 * catches its own exceptions, the toast appears even when that reload logged an error.
	 */
	public void reloadPageData() {
		boolean usedLocal = false;
		try {
		   if (WolleyApplication.getInstance().checkDataConnection(getActivity(), true)) {
			    usedLocal = false;
			    getShelfData();
		   }
		   else {
			    usedLocal = true;
			    reloadAllData();   
		   }
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			if (usedLocal)
				WolleyUtils.showToast(getActivity(), R.string.message_reload_data_done);
		}
	}
	
	/**
	 * Does nothing while mCustomTabBar is still null, that is, before the views are injected.
	 */
	public void showArchive() {
		try {
			if (mCustomTabBar != null) mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_THIRD);
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * countVouchers runs in finally, so the voucher badge is updated even when the load or sort
	 * fails, from whatever mVouchers holds at that point.
	 */
	private void loadVoucher() {
		try {
			mVouchers = CalroTorDataSaver.loadAllVouchers();
			sortVouchers();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			countVouchers();
		}
	}
	
	/**
	 * Sums quantities instead of counting rows, skipping null items and quantities of zero or
	 * less. For example, quantities 2, 0 and 3 give a badge of 5. A null or empty list returns
	 * early, but the finally still sets the badge to 0.
	 */
	private void countVouchers() {
		int total = 0;
		try {
			if ((this.mVouchers ==null) || (this.mVouchers.size() == 0)) return;
			
			for (VoucherItem item : this.mVouchers) {
				if ((item != null) && (item.getQty()>0)) total = total + item.getQty();
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			mCustomTabBar.setBadgeValue(total, CustomTabBarSections.SECTION_FIRST);
		}
	}
	
	/**
	 * Compares names with String.compareTo, so the order is case-sensitive and uppercase letters
	 * sort before lowercase. A null product name throws NullPointerException, which the catch
	 * logs.
	 */
	private void sortVouchers() {
		try {
			if ((this.mVouchers ==null) || (this.mVouchers.size() == 0)) 
				return;
			
			Collections.sort(this.mVouchers, new Comparator<VoucherItem>() {
				@Override
				public int compare(VoucherItem vItem, VoucherItem vItem2) {
					return vItem.getPname().compareTo(vItem2.getPname());
				}
			});
			
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
		
		
	}
	
	/**
	 * countCoupons runs in finally, as countVouchers does for vouchers. Coupons are not sorted and
	 * keep the order they have in storage.
	 */
	private void loadCoupon() {
		try {
			mCoupons = CalroTorDataSaver.loadAllCoupons();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			countCoupons();
		}
	}
	
	/**
	 * The badge counts coupon rows, not quantities, and is 0 for a null or empty list.
	 */
	private void countCoupons() {
		try {
			if ((mCoupons != null) && (mCoupons.size() != 0)) {
				mCustomTabBar.setBadgeValue(mCoupons.size(), CustomTabBarSections.SECTION_SECOND);
			} else {
				mCustomTabBar.setBadgeValue(0, CustomTabBarSections.SECTION_SECOND);
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} 
	}
	
	/**
	 * Works in two passes. The first collects one header for each distinct merchant found in any
	 * of the four sources. The second sorts the headers by name and gives each one its children
	 * through getObjectsForMerchant.
	 */
	private void loadHistory() {
		
		try {
			// Both fields are reset before loading, so a throw partway through leaves an empty or
			// partial archive rather than the previous one.
			mHistoryHeaders = new ArrayList<WbMerchantItem>();
			mHistory = new HashMap<String, List<Object>>();
			List<HistoryItem> _items = CalroTorDataSaver.loadHistory();
			List<WbParkingItem> _parkings = CalroTorDataSaver.loadAllParking();
			List<WbParkingBenefitItem> _benefits = CalroTorDataSaver.loadAllParkingBenefits();
			List<WbMobileReceiptItem> _recharges = CalroTorDataSaver.loadAllMobileRecharges();
		
			if ((_items != null) && (_items.size()>0)) {
				Collections.sort(_items, new Comparator<HistoryItem>() {
					@Override
					public int compare(HistoryItem vItem, HistoryItem vItem2) {
						return vItem.getMerchantName().compareTo(vItem2.getMerchantName());
					}
				});
				
				for (HistoryItem h : _items) {
					// findMerchantById can give null for an unknown id.
					// historyHeadersContainsMerchant counts null as already present, so no null
					// header is added.
					WbMerchantItem mi = CalroTorDataSaver.findMerchantById(h.getMerchantID());
					if (!historyHeadersContainsMerchant(mi)) mHistoryHeaders.add(mi);
				}
			}
				
			if ((_parkings != null) && (_parkings.size()>0)) {
				// Parkings, benefits and recharges are sorted newest first, because the second
				// item's orderDate is compared to the first's. getObjectsForMerchant keeps this
				// order, so a parking merchant's children list all its parkings and then all its
				// benefits, each block newest first.
				Collections.sort(_parkings, new Comparator<WbParkingItem>() {
					@Override
					public int compare(WbParkingItem vItem, WbParkingItem vItem2) {
						return vItem2.orderDate().compareTo(vItem.orderDate());
					}
				});
				
				for (WbParkingItem pitem : _parkings) {
				   // Null items and items without a merchant id add no header.
				   if ((pitem != null) && (pitem.hasMerchantID())) {
					   WbMerchantItem mi = CalroTorDataSaver.findMerchantById(pitem.getMerchantID());
					   if (!historyHeadersContainsMerchant(mi)) mHistoryHeaders.add(mi);
				   }
				}
			}
				
			if ((_benefits != null) && (_benefits.size()>0)) {
				Collections.sort(_benefits, new Comparator<WbParkingBenefitItem>() {
					@Override
					public int compare(WbParkingBenefitItem vItem, WbParkingBenefitItem vItem2) {
						return vItem2.orderDate().compareTo(vItem.orderDate());
					}
				});
				
				for (WbParkingBenefitItem pitem : _benefits) {
				   if ((pitem != null) && (pitem.hasMerchantID())) {
					   WbMerchantItem mi = CalroTorDataSaver.findMerchantById(pitem.getMerchantID());
					   if (!historyHeadersContainsMerchant(mi)) mHistoryHeaders.add(mi);
				   }
				}
			}
			
			if ((_recharges != null) && (_recharges.size()>0)) {
				Collections.sort(_recharges, new Comparator<WbMobileReceiptItem>() {
					@Override
					public int compare(WbMobileReceiptItem vItem, WbMobileReceiptItem vItem2) {
						return vItem2.orderDate().compareTo(vItem.orderDate());
					}
				});
				
				for (WbMobileReceiptItem pitem : _recharges) {
				   if ((pitem != null) && (pitem.hasMerchantID())) {
					   if ((pitem != null) && (pitem.hasMerchantID())) {
						   // Recharges give their merchant through getMid, which is also the value
						   // getObjectsForMerchant matches on.
						   WbMerchantItem mi = CalroTorDataSaver.findMerchantById(pitem.getMid());
						   if (!historyHeadersContainsMerchant(mi)) mHistoryHeaders.add(mi);
					   }
				   }
				}
			}
				
			// Group order comes from this sort: alphabetical by merchant name using
			// String.compareTo, whatever order the headers were added in.
			if ((mHistoryHeaders !=null) && (mHistoryHeaders.size()>0)) {
				Collections.sort(mHistoryHeaders, new Comparator<WbMerchantItem>() {
					@Override
					public int compare(WbMerchantItem vItem, WbMerchantItem vItem2) {
						return vItem.getName().compareTo(vItem2.getName());
					}
				});
					
				for (WbMerchantItem mitem : mHistoryHeaders) {
					// For example, mid 42 becomes the key "42". Any lookup into mHistory has to
					// use the same decimal form.
					mHistory.put(String.format("%d", mitem.getMid()), 
							getObjectsForMerchant(mitem, _items, _parkings, _benefits, _recharges));
				}
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Parking merchants get only parkings and benefits, and other merchants get only history items
	 * and recharges. An item whose type does not match its merchant's kind is left out, though
	 * that merchant still has a header. A null merchant gives an empty list, and a throw returns
	 * whatever had been gathered by then.
	 */
	private List<Object> getObjectsForMerchant(WbMerchantItem merchant, 
			List<HistoryItem> values, List<WbParkingItem> parkings, List<WbParkingBenefitItem> benefits, List<WbMobileReceiptItem> recharges) {
		List<Object> r = new ArrayList<Object>();
		
		if (merchant != null) { 
			try {
				if (merchant.isMerchantParking()) {
					if ((parkings != null) && (parkings.size()>0)) {
						for (WbParkingItem p : parkings) {
							if (p.getMerchantID() == merchant.getMid().intValue()) r.add(p);
						}
					}
					
					if ((benefits != null) && (benefits.size()>0)) {
						for (WbParkingBenefitItem p : benefits) {
							if (p.getMerchantID()  == merchant.getMid().intValue())  r.add(p);
						}
					}
				} else {
					if ((values != null) && (values.size()>0)) {
						for (HistoryItem h : values) {
							 if (h.getMerchantID() == merchant.getMid().intValue())
									r.add(h);
						}
					}
					
					if ((recharges != null) && (recharges.size()>0)) {
						for (WbMobileReceiptItem m : recharges) {
							if (m.getMid()  == merchant.getMid().intValue())  r.add(m);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WalletFragment", e.getMessage());
			}
		}
			
		return r;	
	}
	
	/**
	 * Matches merchants by mid with equals, with two null mids counting as equal. The scan is
	 * linear, so building the headers takes time quadratic in the number of distinct merchants.
	 */
	private boolean historyHeadersContainsMerchant(WbMerchantItem mitem) {
	
		// a null list or merchant counts as contained so nothing gets added
		boolean contained = true;
		try {
			if ((this.mHistoryHeaders == null) || (mitem == null)) return contained;
			// An empty list holds nothing, so the first non-null merchant is always added.
			if (this.mHistoryHeaders.size() == 0) { contained = false; return contained; }
			
			contained = false;
			for (WbMerchantItem item : this.mHistoryHeaders) {
				if ((item.getMid() == null) ? (mitem.getMid() == null) : item.getMid().equals(mitem.getMid())) { contained = true; break; }
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
		
		return contained;
	}
	
	private void setUpPage() {
		try {
			mListHistory.setOnChildClickListener(this);
			
			mListWallet.setVisibility(View.VISIBLE);
			mListHistory.setVisibility(View.GONE);
			setSelectedSection(WalletSection.VOUCHER);
			
			// Hides whatever empty text the bind inside setSelectedSection just showed, until
			// reloadAllData binds again.
			mTextEmpty.setVisibility(View.GONE);
			mTextEmpty.setText(R.string.message_no_wallet_voucher);
			
			mSwipeRefresh.setOnRefreshListener(this);
			mSwipeRefresh.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
					R.color.swipe_color_3, R.color.swipe_color_4);
			
			this.mCustomTabBar.setButtonText(R.string.button_voucher, CustomTabBarSections.SECTION_FIRST);
			this.mCustomTabBar.setButtonText(R.string.button_coupon, CustomTabBarSections.SECTION_SECOND);
			this.mCustomTabBar.setButtonText(R.string.button_archivio, CustomTabBarSections.SECTION_THIRD);
			this.mCustomTabBar.setCustomTabBarSectionChangedListener(this);
			if (selectedSection == WalletSection.VOUCHER)
				this.mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_FIRST);
			else if (selectedSection == WalletSection.COUPON)
				this.mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_SECOND);
			else if (selectedSection == WalletSection.ARCHIVIO)
				this.mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_THIRD);
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Shows either the selected tab's list or mTextEmpty with that tab's message.
	 * setSelectedSection has already chosen which list is visible, and this method hides that list
	 * again when it is empty. An adapter is created here only if reloadAllData has not yet made
	 * one.
	 */
	private void bindListView() {
		
		try {
			if (selectedSection == WalletSection.VOUCHER) {
				if ((mVouchers != null) && (mVouchers.size() > 0)) {
					mTextEmpty.setVisibility(View.GONE);
					if (mVoucherAdapter == null) {
						mVoucherAdapter = new VoucherAdapter(getActivity(), mVouchers);
					}
					mListWallet.setAdapter(mVoucherAdapter);
					mListWallet.setVisibility(View.VISIBLE);
				}
				else {
					mListWallet.setVisibility(View.GONE);
					mTextEmpty.setText(R.string.message_no_wallet_voucher);
					mTextEmpty.setVisibility(View.VISIBLE);
				}
			} else 	if (selectedSection == WalletSection.COUPON) {
				if ((mCoupons != null) && (mCoupons.size() > 0)) {
					mTextEmpty.setVisibility(View.GONE);
					if (mCouponsAdapter == null)
						mCouponsAdapter = new MerchantCouponAdapter(getActivity(), mCoupons);
					mListWallet.setAdapter(mCouponsAdapter);
					mListWallet.setVisibility(View.VISIBLE);
				} else {
					mListWallet.setVisibility(View.GONE);
					mTextEmpty.setText(R.string.message_no_wallet_coupon);
					mTextEmpty.setVisibility(View.VISIBLE);
				}
			} else if (selectedSection == WalletSection.ARCHIVIO) {
				// Whether the archive is empty is judged from the map, which holds one entry per
				// header.
				if ((mHistory != null) && (mHistory.size() > 0)) {
					 mTextEmpty.setVisibility(View.GONE);
					 
					 if (mHistoryAdapter == null) {
					     mHistoryAdapter = new HistoryExpandableListAdapter(this
							.getActivity(), this.mHistoryHeaders, this.mHistory);
					 }
				     mListHistory.setAdapter(mHistoryAdapter);
				     mListHistory.setVisibility(View.VISIBLE);
				} else {
					mListHistory.setVisibility(View.GONE);
					mTextEmpty.setText(R.string.message_no_wallet_archivio);
					mTextEmpty.setVisibility(View.VISIBLE);
				}								
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * A section outside the three leaves the tab unchanged. Switching tabs loads nothing new; it
	 * only rebinds data that is already loaded.
	 */
	@Override
	public void onCustomTabBarSectionChanged(CustomTabBarSections section) {
		
		try {
			if (section == CustomTabBarSections.SECTION_FIRST) {
				setSelectedSection(WalletSection.VOUCHER);
			} else if (section == CustomTabBarSections.SECTION_SECOND) {
				setSelectedSection(WalletSection.COUPON);
			} else if (section == CustomTabBarSections.SECTION_THIRD) {
				setSelectedSection(WalletSection.ARCHIVIO);			
			}
			
		} catch (Exception e) {
			Log.e("MerchantFragment", e.getMessage());
		}
	}
	
	/**
	 * Pull-to-refresh is hidden on the archive tab, so a swipe refresh is only possible from the
	 * voucher and coupon tabs. Visibility is set before bindListView, which may then swap in the
	 * empty text.
	 */
	private void setSelectedSection(WalletSection section) {
		try {
			this.selectedSection = section;
			if (this.selectedSection == WalletSection.VOUCHER) {
				mTextSelect.setText(R.string.wallet_seleziona_voucher);
				mSwipeRefresh.setVisibility(View.VISIBLE);
				mListWallet.setVisibility(View.VISIBLE);
				mListHistory.setVisibility(View.GONE);
			} else if (this.selectedSection == WalletSection.COUPON) {
				mTextSelect.setText(R.string.wallet_seleziona_coupon);
				mSwipeRefresh.setVisibility(View.VISIBLE);
				mListWallet.setVisibility(View.VISIBLE);
				mListHistory.setVisibility(View.GONE);				
			} else if (this.selectedSection == WalletSection.ARCHIVIO) {
				mTextSelect.setText(R.string.wallet_seleziona_archivio);
				mSwipeRefresh.setVisibility(View.GONE);
				mListWallet.setVisibility(View.GONE);
				mListHistory.setVisibility(View.VISIBLE);				
			}
			this.bindListView();
		} catch (Exception e) {
			Log.e("PreferitiFragment", e.getMessage());
		}		
	}
	
	
	/**
	 * Reached from the listener that the view injector puts on mListWallet. Archive taps come
	 * through onChildClick instead.
	 */
	@SuppressWarnings("unused")
	@OnItemClick(R.id.listWallet)
	protected void onListItemClicked(int position) {
		
		int index = position;
		try {
			// remove header position
			if (mListWallet.getHeaderViewsCount() > 0) index = position - 1;
			
			if (selectedSection == WalletSection.VOUCHER) {	
				// Redeeming needs an allowed user and a current check-in at the voucher's
				// merchant. Without the check-in the user gets an error toast and handleQRCode is
				// called.
				if (!isActionAllowedForCurrentUser()) return;							
				VoucherItem voucher = (VoucherItem) mVoucherAdapter.getItem(index);
				if (voucher != null) {
					WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(voucher.getMerchantID());
					if (merchant != null) {
						if (WolleyApplication.getInstance().isMerchantCurrentCheckedIn(merchant)) {
					          redeemProduct(index);
						} else {
							WolleyUtils.showToast(getActivity(), R.string.error_invalid_checkin);
							handleQRCode();
						}
					}
				}
			} else if  (selectedSection == WalletSection.COUPON) {			
				showCoupon(index);
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Negative positions, such as a tapped header shifted to -1, are ignored.
	 */
	private void showCoupon(int position) {

		if (position >= 0) {
			try {
				WbCouponItem selected = (WbCouponItem) mCouponsAdapter.getItem(position);
				if (selected != null) {
					setReloadNeeded(true);
		            CouponFragment fm = new CouponFragment();
		            fm.setCurrentCoupon(selected);
					MainActivity.getInstance().pushNavigationFragment(fm);
				}
			} catch (Exception e) {
				Log.e("MerchantFragment", e.getMessage());
			}
		}
	}
	
	/**
	 * A quantity of 1 asks for a yes/cancel confirmation, and a quantity of zero or less does
	 * nothing. A larger quantity opens a picker from 1 to qty, and the amount is the picked row
	 * plus one. For example, qty 3 lists "1","2","3", and tapping the third row (which = 2)
	 * redeems 3.
	 */
	private void redeemProduct(final int position) {
		try {
			final VoucherItem selectedVoucherItem = (VoucherItem) mVoucherAdapter.getItem(position);
			if ((selectedVoucherItem != null) && (selectedVoucherItem.getQty()>0)) {
				if (selectedVoucherItem.getQty() == 1) {
					new AlertDialog.Builder(getActivity())
			         .setTitle(R.string.app_name)
			         .setMessage(R.string.msg_confirm_redeem_voucher)
			         .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					    @Override
						  public void onClick(DialogInterface dialog, int which) {
					    	dialog.dismiss();
					        // doRedeem reads the voucher again from mVoucherAdapter at the same
					        // position when the button is tapped.
					        doRedeem(position, 1);
					    }})
					 .setNegativeButton(R.string.button_cancel, null)
				     .show();	
				} else {
					List<String> _values = new ArrayList<String>(); 
					for (int i = 1; i <=selectedVoucherItem.getQty(); i++) {
						_values.add(Integer.toString(i));
					}
					
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.wallet_product_select_quantity)
					.setAdapter(new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1, _values), 
							new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int which) {
								  try {
										dialog.dismiss();
										doRedeem(position, which+1);
									}  catch (Exception e) {
								}
						      }
						    } )
						    .show();
				}
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}
	
	/**
	 * Without a data connection nothing is sent and no progress is shown. Otherwise progress stays
	 * up until RedeemManagerOnError or RedeemManagerOnCallCompleted hides it. The request carries
	 * the voucher, the quantity and the last check-in tag, with this fragment as listener.
	 */
	private void doRedeem(int position, int quantity) {
		try {
		
			VoucherItem selectedVoucherItem = (VoucherItem) mVoucherAdapter.getItem(position);
			if (selectedVoucherItem != null) {
	   	     	if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {		
	   	     	  showProgress();
	 		      CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
	 		      redeemManager.redeemVoucher(selectedVoucherItem, quantity, WolleyApplication.getInstance().getLastCheckInTAG(), this);
	   	     	}
	 		}		
		} catch (Exception e) {
			hideProgress();
			Log.e("WalletFragment", e.getMessage());
		} 
	}
	
	/**
	 * Hides progress in finally, so the spinner goes away even if showing the error fails.
	 */
	@Override
	public void RedeemManagerOnError(int errorCode, String defaultMsg) {
		try {
			WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			hideProgress();
		}
	}

	/**
	 * The raw response is saved as a RedeemItem first, and success is set right after. The done
	 * toast therefore appears whenever that save works, even if parsing or the shelf update then
	 * stops early. The lists are reloaded only when the shelf step completes; any earlier return
	 * leaves them as they were.
	 */
	@Override
	public void RedeemManagerOnCallCompleted(String response, Object obj) {
		
		boolean success = false;
		try {
			// An empty response ends here, with progress hidden and no toast.
			if (WolleyUtils.isStringEmpty(response)) return;
			
			RedeemItem newRedeem = new RedeemItem(WolleyUtils.getCurrentTimeStamp(), response);
			newRedeem.save();
			success = true;
		
			
			WbRedeemResponseItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbRedeemResponseItem.class);
			if (item == null) return;
			if (item.getRedeems() == null) return;
			if ((item.getRedeems() == null) || (item.getRedeems().size()<=0)) return;
			
			WbRedeemItem rdItem = item.getRedeems().get(0);
			if (rdItem == null) return;
			
			List<WbShelfItem> sh = CalroTorDataSaver.loadShelfByProduct(rdItem.getProductid());
			if ((sh == null) || (sh.size()<=0)) return;
			
			// Only the first redeem and the first shelf entry for its product count. For example,
			// shelf qty 3 redeemed by 1 is saved as 2, while redeeming 3 deletes the entry.
			WbShelfItem shitem = sh.get(0);
			shitem.subtractQuantity(rdItem.getQty());
			if (shitem.getQty()<=0) shitem.delete(); else shitem.save();
			
			refreshDataAfterRedeem();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		} finally {
			hideProgress();
			if (success)
				WolleyUtils.showToastLong(getActivity(), R.string.message_redeem_done);
		}
	}	
	
	private void refreshDataAfterRedeem() {
		try {
			this.reloadAllData();
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
	}

	/**
	 * A swipe goes straight to the network fetch, without reloadPageData's offline fallback.
	 */
	@Override
	public void onRefresh() { getShelfData(); }
	
	/**
	 * Every path stops the swipe spinner: the early returns for a user who is not allowed or for
	 * no connection, and both callbacks after the fetch. Progress shown before the fetch is hidden
	 * by whichever callback runs.
	 */
	private void getShelfData() {
		try {
			if (!isActionAllowedForCurrentUser(true)) {
				this.mSwipeRefresh.setRefreshing(false);
				return;
			}
			
   	     	if (!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
   	     		mSwipeRefresh.setRefreshing(false);
   	     		return;
   	     	}

 		    showProgress();
			CalroTorTransactionManager tm = new CalroTorTransactionManager(getActivity());
	        tm.getShelfData(true, new CalroTorTransactionManager.TransactionManagerCallListener() {

				@Override
				public void TransactionManagerOnCallCompleted(Object response) {
					// A null response stops the spinner and hides progress without reloading.
					if (response == null) {
						mSwipeRefresh.setRefreshing(false);
						hideProgress();
						return;
					}
					
					try {
						reloadAllData();
					} catch (Exception e) {
						mSwipeRefresh.setRefreshing(false);
						Log.e("WalletFragment", e.getMessage());
					}
					finally {
						hideProgress();
					}
				}

				@Override
				public void TransactionManagerOnError(int errorCode, String defaultMsg) {
					try {
						WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
					} catch (Exception e) {
						Log.e("WalletFragment", e.getMessage());
					} finally {
						mSwipeRefresh.setRefreshing(false);
						hideProgress();
					}
				}
	        });
		} catch (Exception e) {
			hideProgress();
			Log.e("WalletFragment", e.getMessage());
		}
	}

	/**
	 * Returning true tells ExpandableListView the click was handled. Parking merchants return true
	 * for any child, even one that is neither a parking nor a benefit; other merchants return true
	 * only for a history item or a recharge.
	 */
	@Override
	public boolean onChildClick(ExpandableListView expandableListView,
			View view, int groupPosition, int childPosition, long id) {
		
		boolean r = false;
		try {
			final WbMerchantItem _merchant = (WbMerchantItem) mHistoryAdapter.getGroup(groupPosition);
			Object history = mHistoryAdapter.getChild(groupPosition, childPosition);
			if ((_merchant == null) || (history ==null)) return r;
			
			if (_merchant.isMerchantParking()) {
				if (history instanceof WbParkingItem) {
					// get parking rep
					Intent intent = new Intent(getActivity(), ParkingActivity.class);
					// ParkingActivity gets either a "prepcode" extra with the parking's rep code
					// or a "benefitid" extra with the benefit id as decimal text, never both.
					intent.putExtra("prepcode", ((WbParkingItem) history).getRepCode());
					WolleyUtils.pushActivity(getActivity(), intent);
				} else if (history instanceof WbParkingBenefitItem) {
					// get parking benefit
					Intent intent = new Intent(getActivity(), ParkingActivity.class);
					intent.putExtra("benefitid", String.format("%d", ((WbParkingBenefitItem) history).getId()));
					WolleyUtils.pushActivity(getActivity(), intent);
				}

				r = true;
			} else {
				if (history instanceof HistoryItem) {
					HistoryItem hitem = (HistoryItem) history;
					Intent intent = new Intent(getActivity(), WalletProductActivity.class);
					// WalletProductActivity gets the item's getTrdata value under "redeem" for a
					// history item, or the receipt id as text under "mobilereceiptid" for a
					// recharge.
					intent.putExtra("redeem", hitem.getTrdata());
					WolleyUtils.pushActivity(getActivity(), intent);
					r = true;
				} else if (history instanceof WbMobileReceiptItem) {
					// recharge
					Intent intent = new Intent(getActivity(), WalletProductActivity.class);
					intent.putExtra("mobilereceiptid", String.format("%d", ((WbMobileReceiptItem) history).getId()));
					WolleyUtils.pushActivity(getActivity(), intent);
					r = true;
				}
			}
		} catch (Exception e) {
			Log.e("WalletFragment", e.getMessage());
		}
		return r;
	}
}
