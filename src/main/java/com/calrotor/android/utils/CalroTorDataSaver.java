/*
 * Static helpers over the Sugar ORM tables, grouped by record type: one-time codes, plates, the
 * merchant, product and category catalog, favourites, shelf entries turned into vouchers, promos,
 * redeem history, follows, coupons, places, zones and agevolazioni, parking, mobile receipts, and
 * a copy of the database file. Each method catches any exception, logs its message and returns a
 * fallback value (mostly null, false or -1), so callers see failure only through that return
 * value. Read paths often chain: merchant loads pass through getCategoryDataForMerchants to fill
 * in each merchant's category spec, and the voucher and history builders look up a product and a
 * merchant for every entry. The class keeps no state of its own; the SQLite database is the only
 * shared state, so a delete here is seen by every later load.
 */
package com.calrotor.android.utils;

import android.util.Log;

import com.orm.SugarApp;
import com.orm.SugarDb;
import com.orm.SugarRecord;
import com.calrotor.android.models.FavouriteMerchantItem;
import com.calrotor.android.models.FavouriteProductItem;
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.models.RedeemItem;
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.models.WbAgevolazioneItem;
import com.calrotor.android.models.WbCategoryItem;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.models.WbFollowItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.models.WbOtpItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.models.WbPlaceItem;
import com.calrotor.android.models.WbPlateItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.models.WbPromoItem;
import com.calrotor.android.models.WbRedeemItem;
import com.calrotor.android.models.WbRedeemResponseItem;
import com.calrotor.android.models.WbShelfItem;
import com.calrotor.android.models.WbStoreItem;
import com.calrotor.android.models.WbZoneItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalroTorDataSaver {

	/**
	 * Saves each string as its own WbOtpItem row, one save per entry, with no transaction around
	 * the loop. If the third of five saves throws, the first two stay stored and the method
	 * returns false. Null or empty input returns false without touching the database, and
	 * duplicate strings are stored as separate rows.
	 */
	public static boolean saveOTPData(List<String> data) {
		boolean result = false;
		try {
			if (data == null || data.size() == 0) {
				return result;
			}
			
			Log.d("CalroTorDataLoader:OTP", Integer.toString(data.size()));
			
			for (String val : data) {
				WbOtpItem otp = new WbOtpItem(val);
				otp.save();
			}
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Returns every OTP row, used or not; the result is null only when the query throws.
	 */
	public static List<WbOtpItem> loadAllOTP() {
		List<WbOtpItem> listAll = null; 
		try {
			listAll = WbOtpItem.listAll(WbOtpItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return listAll;
	}

	/**
	 * Unused means OTPSTATUS is zero or negative. markOTPAsUsed sets the status to 1, so any
	 * positive status counts as used.
	 */
	public static List<WbOtpItem> loadAllUnusedOTP() {
		List<WbOtpItem> listAll = null; 
		try {
			listAll = WbOtpItem.find(WbOtpItem.class, "OTPSTATUS <= 0", (String[]) null);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return listAll;
	}
	
	/**
	 * Counts unused rows by loading them all and taking the list size. The -1 result is kept for a
	 * failed query, so callers can tell an error apart from an empty pool, which gives 0.
	 */
	public static int getUnusedOTPNumber () {
		int result = -1; 
		try {
			List<WbOtpItem> listAll = WbOtpItem.find(WbOtpItem.class, "OTPSTATUS <= 0", (String[]) null);
			result = listAll.size();
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Looks the code up by exact match and sets status 1 on only the first matching row. If the
	 * same code was stored twice, the other copies stay unused. Returns false when no row matches
	 * or when the save throws.
	 */
	public static boolean markOTPAsUsed (String the_otp) {
		boolean result = false;
		try {
			List<WbOtpItem> listAll = WbOtpItem.find(WbOtpItem.class, "otp = ? ", the_otp);
			if (listAll.size() == 0) {
				return result;
			}
			WbOtpItem cur_otp = listAll.get(0);
			cur_otp.setOtpstatus(1);
			cur_otp.save();
			result = true;
		}
		catch (Exception e) {
			result = false;
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Picks one unused row with LIMIT 1. The query has no ORDER BY, so SQLite decides which unused
	 * code comes back. The row is not marked here, so two calls without markOTPAsUsed in between
	 * can return the same code.
	 */
	public static WbOtpItem getNextOTP() {
		WbOtpItem result = null; 
		try {
			List<WbOtpItem> listAll = WbOtpItem.findWithQuery(WbOtpItem.class, "select * from WB_OTP_ITEM where OTPSTATUS <= 0 limit 1", (String[]) null);
			if (listAll == null || listAll.size() == 0) {
				return result;
			}
			result = listAll.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Clears the whole OTP table, used and unused rows alike.
	 */
	public static boolean deleteOTP () {
		boolean result = false;
		try {
			WbOtpItem.deleteAll(WbOtpItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Removes only rows with a positive status, which are the rows markOTPAsUsed has touched, and
	 * leaves the unused pool as it is.
	 */
	public static boolean deleteUsedOTP () {
		boolean result = false;
		try {
			WbOtpItem.executeQuery("DELETE FROM WB_OTP_ITEM where OTPSTATUS > 0");
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Saves any Sugar record list item by item, in list order. A failure stops the loop and
	 * returns false, but the items saved before it remain stored. A null list throws inside the
	 * try and also yields false.
	 */
	public static <T extends SugarRecord<T>> boolean saveList (List<T> data) {
		boolean result = false;
		try {
			for (T item : data) {
				item.save();
			}
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static boolean deletePlates () {
		boolean result = false;
		try {
			WbPlateItem.deleteAll(WbPlateItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbPlateItem> loadAllPlates() {
		List<WbPlateItem> listAll = null; 
		try {
			listAll = WbPlateItem.listAll(WbPlateItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return listAll;
	}

	/**
	 * Clears merchants, products, categories, stores and promos together, but leaves favourites,
	 * shelf entries, coupons and places in place. Favourite rows whose merchant or product is gone
	 * drop out of the joined favourite loads until matching rows are saved again. If one deleteAll
	 * throws, the tables cleared before it stay empty and the method returns false.
	 */
	public static boolean deleteCatalog () {
		boolean result = false;
		try {
			WbMerchantItem.deleteAll(WbMerchantItem.class);
			WbProductItem.deleteAll(WbProductItem.class);
			WbCategoryItem.deleteAll(WbCategoryItem.class);
			WbStoreItem.deleteAll(WbStoreItem.class);
			
			WbPromoItem.deleteAll(WbPromoItem.class);
			
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	

	/**
	 * Fills in each merchant's category spec in place and returns the same list object, not a
	 * copy. Merchants with a categoryID of 0 or below are skipped, and each remaining merchant
	 * costs one category query. When several categories share an ID, only the first is used.
	 * Example: a merchant with categoryID 7 gets the spec of the first WB_CATEGORY_ITEM row whose
	 * CATEGORY_ID is 7. An exception partway through leaves the earlier merchants already updated.
	 */
	public static List<WbMerchantItem> getCategoryDataForMerchants (List<WbMerchantItem> data) {
		List<WbMerchantItem> result = data;
		try {
			if (data == null || data.size() == 0) {
				return result;
			}

			for (WbMerchantItem item : result) {
				if (item != null && item.getCategoryID() > 0 ) {
					List<WbCategoryItem> c_find = WbCategoryItem.find(WbCategoryItem.class, "CATEGORY_ID  = ?", Integer.toString(item.getCategoryID()));
					if (c_find == null || c_find.size() == 0) {
						continue;
					}
					WbCategoryItem _cat = c_find.get(0);
					if (_cat != null) {
						item.setCategorySpec(_cat.getSpec());
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns visible merchants only (hidden = 0), ordered by Pos ascending.
	 */
	public static List<WbMerchantItem> loadAllActiveMerchants () {
		List<WbMerchantItem> result = null;
		try {
			result = WbMerchantItem.findWithQuery(WbMerchantItem.class, "SELECT * FROM WB_MERCHANT_ITEM WHERE hidden = 0 ORDER BY Pos ASC", (String[]) null);
			result = getCategoryDataForMerchants(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * The home ordering sorts by Gpos first, then by Pos, both descending. Merchants with (Gpos,
	 * Pos) of (2,1), (2,5) and (0,9) come out as (2,5), (2,1), (0,9).
	 */
	public static List<WbMerchantItem> loadAllActiveMerchantsForHome () {
		List<WbMerchantItem> result = null;
		try {
			result = WbMerchantItem.findWithQuery(WbMerchantItem.class, "SELECT * FROM WB_MERCHANT_ITEM WHERE hidden = 0 ORDER BY Gpos DESC, Pos DESC", (String[]) null);
			result = getCategoryDataForMerchants(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Includes hidden merchants and otherwise uses the same Pos order as loadAllActiveMerchants.
	 */
	public static List<WbMerchantItem> loadAllMerchants () {
		List<WbMerchantItem> result = null;
		try {
			result = WbMerchantItem.findWithQuery(WbMerchantItem.class, "SELECT * from WB_MERCHANT_ITEM ORDER BY Pos ASC", (String[]) null);
			result = getCategoryDataForMerchants(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * The where clause goes to Sugar exactly as written, and its '?' placeholders are filled from
	 * params in order. The result is then enriched with category specs. Returns null if the query
	 * throws.
	 */
	public static List<WbMerchantItem> findMerchants (String where_clause, String... params) {
    	List<WbMerchantItem> result = null;
    	try {
    		result = WbMerchantItem.find(WbMerchantItem.class, where_clause, params);
    		result = getCategoryDataForMerchants(result);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
    
	/**
	 * Ids of 0 or below return null without running a query. When several rows share the Mid, only
	 * the first match is returned.
	 */
	public static WbMerchantItem findMerchantById (int mid) {
		WbMerchantItem result = null;
		if (mid <= 0) {
			return result;
		}
    	try {
        	List<WbMerchantItem> merch = findMerchants("Mid = ?", Integer.toString(mid));
        	if (merch == null || merch.size() == 0) {
        		result = null;
        		return result;
        	}
        	
    		merch = getCategoryDataForMerchants(merch);
    		result = merch.get(0);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
	
	/**
	 * Codes that WolleyUtils.isStringEmpty rejects return null without a query. Otherwise the
	 * method returns the first merchant whose Code equals the argument exactly.
	 */
	public static WbMerchantItem findMerchantByCode (String code) {
		WbMerchantItem result = null;
    	try {
    		if (WolleyUtils.isStringEmpty(code)) {
    			return result;
    		}

        	List<WbMerchantItem> merch = findMerchants("Code = ?", code);
        	if (merch == null || merch.size() == 0) {
        		result = null;
        		return result;
        	}
        	
    		merch = getCategoryDataForMerchants(merch);
    		result = merch.get(0);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
	
	/**
	 * Works like findMerchants but skips the category step. The callers below append ORDER BY to
	 * the where text; that text ends up after WHERE in the built SQL, so it sorts the result.
	 */
	public static List<WbProductItem> findProducts (String where_clause, String... params) {
    	List<WbProductItem> result = null;
    	try {
    		result = WbProductItem.find(WbProductItem.class, where_clause, params);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
	
	public static List<WbProductItem> loadAllProducts() {
		List<WbProductItem> result = null;
		try {
			result = WbProductItem.listAll(WbProductItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}
	
	/**
	 * Returns the visible products of one merchant, sorted by Pname. A mid of 0 or below returns
	 * null without a query.
	 */
	public static List<WbProductItem> loadProducts (int mid) {
		List<WbProductItem> result = null;
		if (mid <= 0) {
			return result;
		}
		try {
			result = findProducts("merchant_id = ? and hidden = ? ORDER BY Pname ASC", Integer.toString(mid), "0");
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}

	/**
	 * Uses the same filter as loadProducts but orders by Gpos, then Pos, both descending, matching
	 * the merchant home order.
	 */
	public static List<WbProductItem> loadProductsOrdered (int mid) {
		List<WbProductItem> result = null;
		if (mid <= 0) {
			return result;
		}
		try {
			result = findProducts("merchant_id = ? and hidden = ? ORDER BY Gpos DESC, Pos DESC", Integer.toString(mid), "0");
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}

	/**
	 * Returns the first product with the given Pid, or null. The voucher and history builders call
	 * this once per entry, so a missing product reaches their item constructors as null.
	 */
	public static WbProductItem findProductById (int pid) {
		WbProductItem result = null;
		if (pid <= 0) {
			return result;
		}
		try {
			List<WbProductItem> products = findProducts("Pid = ?", Integer.toString(pid));
			if (products == null || products.size() == 0) {
				result = null;
				return result;
			}
			result = products.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}

	/**
	 * Deletes every product of the merchant, hidden or not. Favourite and shelf rows that point at
	 * those Pids are left in place.
	 */
	public static boolean deleteProducts (int mid) {
		boolean result = false;
		if (mid <= 0) {
			return result;
		}
		try {
			WbProductItem.executeQuery("DELETE FROM WB_PRODUCT_ITEM where merchant_id = ?", Integer.toString(mid));
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * The inner join on Mid returns only merchants that have both a favourite row and a matching
	 * merchant row. Results come in Pos order with category specs filled in, and hidden merchants
	 * are not filtered out here.
	 */
	public static List<WbMerchantItem> loadAllMerchantFavourites() {
		List<WbMerchantItem> result = null;
		try {
			result = WbMerchantItem.findWithQuery(WbMerchantItem.class, "SELECT A.* FROM WB_MERCHANT_ITEM A INNER JOIN FAVOURITE_MERCHANT_ITEM B ON A.Mid = B.Mid ORDER BY A.Pos ASC", (String[]) null);
			result = getCategoryDataForMerchants(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}
	
	public static List<FavouriteMerchantItem> findMerchantFavourites (String where_clause, String... params) {
    	List<FavouriteMerchantItem> result = null;
    	try {
    		result = FavouriteMerchantItem.find(FavouriteMerchantItem.class, where_clause, params);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
	
	/**
	 * Returns true when at least one favourite row has the merchant's Mid. A null item, a Mid of 0
	 * or below, or a failed query gives false.
	 */
	public static boolean isMarchantFavourite (WbMerchantItem item) {
		boolean result = false;
		try {
			if (item == null || item.getMid() <= 0) {
				return result;
			}
			
			List<FavouriteMerchantItem> data = findMerchantFavourites("Mid = ?", Integer.toString(item.getMid()));
			if (data == null || data.size() == 0) {
				result = false;
				return result;
			}
			
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Adds at most one favourite per Mid: an existing row makes this return true without saving.
	 * This keeps the inner join in loadAllMerchantFavourites from listing a merchant twice. The
	 * new row stores the Mid together with WolleyUtils.getCurrentTimeStamp().
	 */
	public static boolean addMerchantToFavourites (WbMerchantItem item) {
		boolean result = false;
		try {
			if (item == null || item.getMid() <= 0) {
				return result;
			}
			
			List<FavouriteMerchantItem> data = findMerchantFavourites("Mid = ?", Integer.toString(item.getMid()));
			if (data != null && data.size() != 0) {
				result = true;
				return result;
			}
			
			FavouriteMerchantItem fav = new FavouriteMerchantItem(item.getMid(), WolleyUtils.getCurrentTimeStamp());
			fav.save();
			
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Deletes only the first favourite row for the Mid. It returns false when no row exists, so
	 * removing a merchant that is not a favourite reports false rather than success.
	 */
	public static boolean deleteMerchantFavourite (WbMerchantItem item) {
		boolean result = false;
		try {
			if (item == null || item.getMid() <= 0) {
				return result;
			}

			List<FavouriteMerchantItem> data = findMerchantFavourites("Mid = ?", Integer.toString(item.getMid()));
			if (data == null || data.size() == 0) {
				result = false;
				return result;
			}

			FavouriteMerchantItem fav = data.get(0);
			if ( fav != null ) {
				fav.delete();
				result = true;
			}
			
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Joins on Pid and sorts by product name. Products are not filtered by hidden, and no category
	 * step runs.
	 */
	public static List<WbProductItem> loadAllProductFavourites() {
		List<WbProductItem> result = null;
		try {
			result = WbProductItem.findWithQuery(WbProductItem.class, "SELECT A.* FROM WB_PRODUCT_ITEM A INNER JOIN FAVOURITE_PRODUCT_ITEM B ON A.Pid = B.Pid ORDER BY A.Pname ASC", (String[]) null);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}	
		return result;
	}
	
	public static List<FavouriteProductItem> findProductFavourites (String where_clause, String... params) {
    	List<FavouriteProductItem> result = null;
    	try {
    		result = FavouriteProductItem.find(FavouriteProductItem.class, where_clause, params);
    	}
    	catch (Exception e) {
    		Log.e("CalroTorDataSaver", e.getMessage());
    	}
    	return result;
    }
	
	/**
	 * Mirrors isMarchantFavourite but is keyed on Pid: a null item or a Pid of 0 or below gives
	 * false.
	 */
	public static boolean isProductFavourite (WbProductItem item) {
		boolean result = false;
		try {
			if (item == null || item.getPid() <= 0) {
				return result;
			}
			
			List<FavouriteProductItem> data = findProductFavourites("Pid = ?", Integer.toString(item.getPid()));
			if (data == null || data.size() == 0) {
				result = false;
				return result;
			}
			
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * As with merchants, an existing row for the Pid makes this a no-op that returns true, so at
	 * most one favourite is stored per product.
	 */
	public static boolean addProductToFavourites (WbProductItem item) {
		boolean result = false;
		try {
			if (item == null || item.getPid() <= 0) {
				return result;
			}
			
			List<FavouriteProductItem> data = findProductFavourites("Pid = ?", Integer.toString(item.getPid()));
			if (data != null && data.size() != 0) {
				result = true;
				return result;
			}
			
			FavouriteProductItem fav = new FavouriteProductItem(Integer.valueOf(item.getPid()), WolleyUtils.getCurrentTimeStamp());
			fav.save();
			
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Removes only the first favourite row for the Pid and returns false when there is none.
	 */
	public static boolean deleteProductFavourite (WbProductItem item) {
		boolean result = false;
		try {
			if (item == null || item.getPid() <= 0) {
				return result;
			}

			List<FavouriteProductItem> data = findProductFavourites("Pid = ?", Integer.toString(item.getPid()));
			if (data == null || data.size() == 0) {
				result = false;
				return result;
			}

			FavouriteProductItem fav = data.get(0);
			if ( fav != null ) {
				fav.delete();
				result = true;
			}
			
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	
	
	/**
	 * Removes every shelf entry, which leaves both voucher loaders with nothing to build from.
	 */
	public static boolean deleteShelfItems () {
		boolean result = false;
		try {
			WbShelfItem.deleteAll(WbShelfItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Orders by Sugar's autoincrement row Id, descending, so rows saved later come first.
	 */
	public static List<WbShelfItem> loadShelf () {
		List<WbShelfItem> result = null;
		try {
			result = WbShelfItem.findWithQuery(WbShelfItem.class, "SELECT * from WB_SHELF_ITEM ORDER BY Id DESC", (String[]) null);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Joins shelf rows to products on Pid in order to filter by the product's merchant_id. Shelf
	 * entries whose product row is missing are dropped. MerchantID is not checked, so 0 matches
	 * products whose merchant_id is 0.
	 */
	public static List<WbShelfItem> loadShelfByMerchant (int MerchantID) {
		List<WbShelfItem> result = null;
		try {
			result = WbShelfItem.findWithQuery(WbShelfItem.class, "SELECT A.* FROM WB_SHELF_ITEM A INNER JOIN WB_PRODUCT_ITEM B ON A.Pid = B.Pid WHERE B.merchant_id=? ORDER BY A.Id DESC", Integer.toString(MerchantID));
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches shelf rows by Pid alone, without the product join, and does not check productID.
	 */
	public static List<WbShelfItem> loadShelfByProduct (int productID) {
		List<WbShelfItem> result = null;
		try {
			result = WbShelfItem.find(WbShelfItem.class, "Pid = ?", Integer.toString(productID));		
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	
	/**
	 * Builds vouchers from shelf entries with a quantity above 0, newest first; entries at 0 or
	 * below are skipped. Each voucher costs one product lookup and one merchant lookup, and the
	 * merchant lookup runs its own category query. The merchant name is set only when the merchant
	 * is found. Returns an empty list when the shelf is empty, and null only when loading the
	 * shelf fails.
	 */
	public static List<VoucherItem> loadAllVouchers () {
		List<VoucherItem> result = null;
		try {
			List<WbShelfItem> sh = loadShelf ();
			if (sh != null ) {
				result = new ArrayList<VoucherItem> ();
				
				for ( WbShelfItem shelf : sh ) {
					if (shelf.getQty()> 0) {
						WbProductItem product = findProductById (shelf.getPid());
						VoucherItem v = new VoucherItem (shelf, product);

						WbMerchantItem merchant = findMerchantById (v.getMerchantID());
						if ( merchant != null) {
							v.setMerchantName (merchant.getName());
						}
					
						result.add(v);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Works like loadAllVouchers but restricts entries through the product join. setMerchantName
	 * is never called here, so these vouchers carry only what VoucherItem's constructor sets.
	 */
	public static List<VoucherItem> loadVouchersByMerchant (int MerchantID) {
		List<VoucherItem> result = null;
		try {
			List<WbShelfItem> sh = loadShelfByMerchant(MerchantID);
			if (sh != null ) {
				result = new ArrayList<VoucherItem> ();
				
				for ( WbShelfItem shelf : sh ) {
					if (shelf.getQty()> 0) {
						WbProductItem product = findProductById (shelf.getPid());
						VoucherItem v = new VoucherItem (shelf, product);

						result.add(v);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns all promos for the merchant, including those with Main above 0.
	 */
	public static List<WbPromoItem> loadPromosVending (int MerchantID) {
		List<WbPromoItem> result = null;
		try {
			if (MerchantID <= 0) {
				return result;
			}
			result = WbPromoItem.find(WbPromoItem.class, "Mid = ?", Integer.toString(MerchantID));		
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Excludes first-page promos (Main above 0), which are the rows loadFirstPagePromos returns.
	 */
	public static List<WbPromoItem> loadPromosByMerchant (int MerchantID) {
		List<WbPromoItem> result = null;
		try {
			if (MerchantID <= 0) {
				return result;
			}
			result = WbPromoItem.find(WbPromoItem.class, "Mid = ? AND Main <= 0", Integer.toString(MerchantID));		
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Deletes the same set of rows that loadPromosByMerchant reads, so the merchant's first-page
	 * promos survive.
	 */
	public static boolean deletePromos (int MerchantID) {
		boolean result = false;
		if (MerchantID <= 0) {
			return result;
		}
		try {
			WbPromoItem.executeQuery("DELETE FROM WB_PROMO_ITEM where Mid = ? AND Main <= 0", Integer.toString(MerchantID));
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	/**
	 * Deletes every promo of the merchant, first-page ones included, matching what
	 * loadPromosVending reads.
	 */
	public static boolean deletePromosVending (int MerchantID) {
		boolean result = false;
		if (MerchantID <= 0) {
			return result;
		}
		try {
			WbPromoItem.executeQuery("DELETE FROM WB_PROMO_ITEM where Mid = ?", Integer.toString(MerchantID));
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Any positive Main marks a first-page promo, whatever its merchant.
	 */
	public static List<WbPromoItem> loadFirstPagePromos () {
		List<WbPromoItem> result = null;
		try {
			result = WbPromoItem.find(WbPromoItem.class, "Main > 0", (String[]) null);		
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Removes only rows whose Main is exactly 1; the value is bound as the string "1".
	 */
	public static boolean deleteFirstPagePromos () {
		boolean result = false;
		try {
			WbPromoItem.executeQuery("DELETE FROM WB_PROMO_ITEM WHERE Main = ?", Integer.toString(1));
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns redeem rows newest first, by trtime.
	 */
	public static List<RedeemItem> loadAllRedeem () {
		List<RedeemItem> result = null;
		try {
			result = RedeemItem.findWithQuery(RedeemItem.class, "SELECT * from REDEEM_ITEM ORDER BY trtime DESC", (String[]) null);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches trdata by exact text, so the caller must pass the stored string unchanged. The first
	 * match is returned.
	 */
	public static RedeemItem loadRedeemByData (String data) {
		RedeemItem result = null;
		try {
			List<RedeemItem> l = RedeemItem.findWithQuery(RedeemItem.class, "SELECT * from REDEEM_ITEM WHERE trdata = ?", data);
			if ( l != null && l.size() != 0 ) {
				result = l.get(0);
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Expands each stored redeem: its trdata JSON is parsed into a WbRedeemResponseItem, and every
	 * inner redeem becomes one HistoryItem. A single row holding three redeems yields three
	 * entries, and rows keep their trtime order. Each entry also costs a product lookup and a
	 * merchant lookup. Returns null, not an empty list, when there are no redeem rows.
	 */
	public static List<HistoryItem> loadHistory () {
		List<HistoryItem> result = null;
		try {
			
			List<RedeemItem> list = loadAllRedeem();
			if (list == null || list.size() == 0) {
				return result;
			}
			
			result = new ArrayList<HistoryItem> ();
			
			for (RedeemItem ritem : list) {
				WbRedeemResponseItem objResponse = CalroTorModelsHelper.getObjectFromJSON(ritem.getTrdata(), WbRedeemResponseItem.class);

				// A null parse result, or a redeem list that is missing or empty, adds nothing for
				// that row.
				if (objResponse != null && objResponse.getRedeems() != null && objResponse.getRedeems().size() > 0) {
					for ( WbRedeemItem item: objResponse.getRedeems() ) {
						WbProductItem product = findProductById (item.getProductid());
						HistoryItem v = new HistoryItem (item, product, ritem.getTrdata());

						WbMerchantItem merchant = findMerchantById (v.getMerchantID());
						if ( merchant != null) {
							v.setMerchantName (merchant.getName());
						}
					
						result.add(v);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Builds a HistoryItem from the redeem row whose trdata equals data. Returns null when no row
	 * matches or when its redeem list is empty.
	 */
	public static HistoryItem loadHistoryByData (String data) {
		HistoryItem result = null;
		try {
			RedeemItem ritem = loadRedeemByData (data);
			if ( ritem != null ) {
				WbRedeemResponseItem objResponse = CalroTorModelsHelper.getObjectFromJSON(ritem.getTrdata(), WbRedeemResponseItem.class);

				if (objResponse.getRedeems() != null && objResponse.getRedeems().size() > 0) {
					// only the first redeem entry is used
					for ( WbRedeemItem item: objResponse.getRedeems() ) {
						WbProductItem product = findProductById (item.getProductid());
						HistoryItem v = new HistoryItem (item, product, ritem.getTrdata());

						WbMerchantItem merchant = findMerchantById (v.getMerchantID());
						if ( merchant != null) {
							v.setMerchantName (merchant.getName());
						}
					
						result = v;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbFollowItem> loadAllFollows () {
		List<WbFollowItem> result = null;
		try {
			result = WbFollowItem.listAll(WbFollowItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}

	public static boolean deleteFollows () {
		boolean result = false;
		try {
			WbFollowItem.deleteAll(WbFollowItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Lists every coupon and then drops the expired ones through filterValidCoupons; expired rows
	 * stay in the table.
	 */
	public static List<WbCouponItem> loadAllCoupons () {
		List<WbCouponItem> result = null;
		try {
			result = WbCouponItem.listAll(WbCouponItem.class);
			result = filterValidCoupons(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * The call goes through WbPromoItem, but the class argument makes Sugar read the coupon table,
	 * matched on merchant_id. A MerchantID of 0 or below returns null.
	 */
	public static List<WbCouponItem> loadCouponsByMerchant (int MerchantID) {
		List<WbCouponItem> result = null;
		try {
			if ( MerchantID <= 0 ) {
				return result;
			}
			
			result = WbPromoItem.find(WbCouponItem.class, "merchant_id = ?", Integer.toString(MerchantID));		
			
			result = filterValidCoupons(result);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Keeps coupons whose valid-to date is strictly after the current time, which is read once
	 * before the loop. A coupon ending one second from now is kept, and one that ended one second
	 * ago is dropped. Null input returns null, and an empty list is returned as the same object;
	 * otherwise a new list is built. If a coupon's date check throws, the loop stops and the list
	 * built so far is returned.
	 */
	private static List<WbCouponItem> filterValidCoupons (List<WbCouponItem> all) {
		List<WbCouponItem> result = null;
		if ( all == null ) {
			return all;
		}
		try {
			if ( all.size() <= 0 ) {
				return all;
			}
			
			Date today = new Date ();
			result = new ArrayList<WbCouponItem> ();
			
			for (WbCouponItem item: all) {
				if ( today.before(item.getValidToDateAsDate()) ) {
					result.add(item);
				}
			}
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;		
	}

	public static boolean deleteCoupons () {
		boolean result = false;
		try {
			WbCouponItem.deleteAll(WbCouponItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * A merchantID of 0 or below clears every place rather than none; a positive id deletes only
	 * that merchant's places. Zones belonging to deleted places are not touched.
	 */
	public static boolean deletePlaces (int merchantID) {
		boolean result = false;
		try {
			if (merchantID <= 0) {
				WbPlaceItem.deleteAll(WbPlaceItem.class);
			}
			else {
				WbPlaceItem.executeQuery("DELETE FROM WB_PLACE_ITEM where merchant_id = ?", Integer.toString(merchantID));
			}
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbPlaceItem> loadAllPlaces () {
		List<WbPlaceItem> result = null;
		try {
			result = WbPlaceItem.listAll(WbPlaceItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns only enabled places (enabled above 0), sorted by Pname.
	 */
	public static List<WbPlaceItem> loadPlaces (int merchantID) {
		List<WbPlaceItem> result = null;
		if (merchantID <= 0) {
			return result;
		}
		try {
			result = WbPlaceItem.find(WbPlaceItem.class, "merchant_id = ? and enabled > ? ORDER BY Pname ASC", Integer.toString(merchantID), "0");
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches the place_id column, not Sugar's row Id that findById uses.
	 */
	public static WbPlaceItem findPlaceById (int placeID) {
		WbPlaceItem result = null;
		if (placeID <= 0) {
			return result;
		}
		try {
			List<WbPlaceItem> data = WbPlaceItem.find(WbPlaceItem.class, "place_id = ?", Integer.toString(placeID));
			if (data == null || data.size() == 0) {
				result = null;
				return result;
			}
			result = data.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Follows the same rule as deletePlaces: a placeID of 0 or below clears every zone, otherwise
	 * only the zones of that place are removed. The raw DELETE names WB_ZONE_ITEM itself, so it
	 * does not depend on the record class used to run it.
	 */
	public static boolean deleteZones (int placeID) {
		boolean result = false;
		try {
			if (placeID <= 0) {
				WbZoneItem.deleteAll(WbZoneItem.class);
			}
			else {
				WbPlaceItem.executeQuery("DELETE FROM WB_ZONE_ITEM where place_id = ?", Integer.toString(placeID));
			}
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbZoneItem> loadAllZones () {
		List<WbZoneItem> result = null;
		try {
			result = WbZoneItem.listAll(WbZoneItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns the enabled zones of one place, sorted by Zname.
	 */
	public static List<WbZoneItem> loadZones (int placeID) {
		List<WbZoneItem> result = null;
		if (placeID <= 0) {
			return result;
		}
		try {
			result = WbZoneItem.find(WbZoneItem.class, "place_id = ? and enabled > ? ORDER BY Zname ASC", Integer.toString(placeID), "0");
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches the zone_id column; an id of 0 or below returns null without a query.
	 */
	public static WbZoneItem findZoneById (int zoneID) {
		WbZoneItem result = null;
		if (zoneID <= 0) {
			return result;
		}
		try {
			List<WbZoneItem> data = WbZoneItem.find(WbZoneItem.class, "zone_id = ?", Integer.toString(zoneID));
			if (data == null || data.size() == 0) {
				result = null;
				return result;
			}
			result = data.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * A zoneID of 0 or below clears every agevolazione row; a positive id removes only that zone's
	 * rows.
	 */
	public static boolean deleteAgevolazioni (int zoneID) {
		boolean result = false;
		try {
			if (zoneID <= 0) {
				WbAgevolazioneItem.deleteAll(WbAgevolazioneItem.class);
			}
			else {
				WbPlaceItem.executeQuery("DELETE FROM WB_AGEVOLAZIONE_ITEM where zone_id = ?", Integer.toString(zoneID));
			}
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbAgevolazioneItem> loadAllAgevolazioni () {
		List<WbAgevolazioneItem> result = null;
		try {
			result = WbAgevolazioneItem.listAll(WbAgevolazioneItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns the visible rows (hidden = 0) of one zone, ordered by the Zname column.
	 */
	public static List<WbAgevolazioneItem> loadAgevolazioni (int zoneID) {
		List<WbAgevolazioneItem> result = null;
		if (zoneID <= 0) {
			return result;
		}
		try {
			result = WbAgevolazioneItem.find(WbAgevolazioneItem.class, "zone_id = ? and hidden = ? ORDER BY Zname ASC", Integer.toString(zoneID), "0");
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Looks rows up by the pid column and returns the first match. A pID of 0 or below returns
	 * null.
	 */
	public static WbAgevolazioneItem findAgevolazioneById (int pID) {
		WbAgevolazioneItem result = null;
		if (pID <= 0) {
			return result;
		}
		try {
			List<WbAgevolazioneItem> data = WbAgevolazioneItem.find(WbAgevolazioneItem.class, "pid = ?", Integer.toString(pID));
			if (data == null || data.size() == 0) {
				result = null;
				return result;
			}
			result = data.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbParkingBenefitItem> loadAllParkingBenefits () {
		List<WbParkingBenefitItem> result = null;
		try {
			result = WbParkingBenefitItem.listAll(WbParkingBenefitItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}	
	
	/**
	 * A merchantID of 0 or below returns null without running a query.
	 */
	public static List<WbParkingBenefitItem> loadParkingBenefitsByMerchant (int merchantID) {
		List<WbParkingBenefitItem> result = null;
		if (merchantID <= 0) {
			return result;
		}
		try {
			result = WbParkingBenefitItem.find(WbParkingBenefitItem.class, "merchant_id = ?", Integer.toString(merchantID));
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}	
	
	/**
	 * Uses Sugar's own row Id through findById, so the guard lets 0 through and rejects only
	 * negative ids. An Id with no row gives null.
	 */
	public static WbParkingBenefitItem findParkingBenefitById (long pbid) {
		WbParkingBenefitItem result = null;
		if (pbid < 0) {
			return result;
		}
		try {
			result = WbParkingBenefitItem.findById(WbParkingBenefitItem.class, pbid);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}	

	public static List<WbParkingItem> loadAllParking () {
		List<WbParkingItem> result = null;
		try {
			result = WbParkingItem.listAll(WbParkingItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static List<WbParkingItem> loadParkingByMerchant (int merchantID) {
		List<WbParkingItem> result = null;
		if (merchantID <= 0) {
			return result;
		}
		try {
			result = WbParkingItem.find(WbParkingItem.class, "merchant_id = ?", Integer.toString(merchantID));
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns the first parking row whose rep_code equals repcode exactly. Empty codes return null
	 * without a query.
	 */
	public static WbParkingItem findParkingByRepCode (String repcode) {
		WbParkingItem result = null;
		try {
			if (WolleyUtils.isStringEmpty(repcode)) {
				return result;
			}
			List<WbParkingItem> data = WbParkingItem.find(WbParkingItem.class, "rep_code = ?", repcode);
			if (data == null || data.size() == 0) {
				result = null;
				return result;
			}
			result = data.get(0);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	// MOBILE RECHARGES
	public static List<WbMobileReceiptItem> loadAllMobileRecharges () {
		List<WbMobileReceiptItem> result = null;
		try {
			result = WbMobileReceiptItem.listAll(WbMobileReceiptItem.class);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	public static boolean deleteMobileRecharges () {
		boolean result = false;
		try {
			WbMobileReceiptItem.deleteAll(WbMobileReceiptItem.class);
			result = true;
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Uses the same row-Id lookup as findParkingBenefitById: negative ids return null, and 0 is
	 * still queried.
	 */
	public static WbMobileReceiptItem findMobileRechargeById (long rid) {
		WbMobileReceiptItem result = null;
		if (rid < 0) {
			return result;
		}
		try {
			result = WbMobileReceiptItem.findById(WbMobileReceiptItem.class, rid);
		}
		catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
		}
		return result;
	}
	
	// COPY DB
	public static void copyDB() {
        // Copies the Sugar database file byte for byte into /sdcard/Download and names the copy
        // v<version>_<name>. For a version-3 database named app.db, the copy is v3_app.db. If the
        // source file does not exist, nothing is written.
        try {
        	
            SugarDb db = new SugarDb(SugarApp.getSugarContext());
            String name = db.getDatabaseName();
            Log.d("DB:", name);
            
            // The source path is built from the package name and SugarDb's database name rather
            // than obtained from the context.
            String path = String.format("/data/data/%s/databases/%s", "com.calrotor.android", name);
            
            File f = new File(path);
        	
            if (f.exists()) {
            	
        		File dest = new File("/sdcard/Download");
        			
                if (!dest.exists()) {
                    // mkdirs also creates any missing parent folders of the target directory.
                    dest.mkdirs();
                }
                
                // getReadableDatabase opens the database so its schema version can go into the
                // file name.
                String fin = "v"+ db.getReadableDatabase().getVersion() + "_" + db.getDatabaseName();

                FileInputStream inStream = new FileInputStream(f);
                FileOutputStream outStream = new FileOutputStream(dest.getPath()+"/"+fin);
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                // transferTo copies the whole file, channel to channel, from offset 0 for its full
                // size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inStream.close();
                outStream.close();

            }
        } catch (Exception e) {
			Log.e("CalroTorDataSaver", e.getMessage());
        }
    }
}
