/*
 * Application object that also serves as a process-wide store of session state. onCreate stores
 * the static instance, so getInstance returns null before the application is created. The REST
 * client, the current user and the bootstrap are loaded lazily on first access, the last two from
 * JSON in the preferences. handleReadNFCTag records the last check-in that the getLastCheckInTAG,
 * isLastCheckInVending and isMerchantCurrentCheckedIn queries read. performLogout wipes stored and
 * in-memory session data and then returns to home.
 */
package com.calrotor.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.models.CheckInItem;
import com.calrotor.android.models.UserItem;
import com.calrotor.android.models.VendingItem;
import com.calrotor.android.models.WbBootStrapItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorTagAnalyzer;
import com.calrotor.android.utils.WolleyUtils;
import com.orm.SugarApp;
import com.parse.Parse;

import java.util.UUID;

/**
 * The application: Sugar's database, the app's preferences, the REST client, the in-memory state
 * of the session (user, bootstrap, vending, parking) and the last check-in.
 */
public class WolleyApplication extends SugarApp {

	private static final String TAG = "WolleyApplication";
	private static final String PREFERENCES_NAME = "WolleyPreferences";
	/**
	 * Preference key of the generated installation id; if the stored value is removed, the next
	 * call creates a different id.
	 */
	private static final String INSTALLATION_ID_KEY = "INSTALLATION_ID_KEY";

	private static WolleyApplication instance;

	private CalroTorRestClient mRestClient;
	/**
	 * Snapshot taken in onCreate; afterwards it changes only through setHasDataConnection, not by
	 * itself when the network changes.
	 */
	private boolean mHasDataConnection;
	private UserItem mCurrentUser;
	private WbBootStrapItem mBootstrapItem;
	private VendingItem mCurrentVending;
	private WbParkingItem mCurrentParkingItem;
	private WbParkingBenefitItem mCurrentParkingBenefitItem;
	/**
	 * Starts true, so a reload is requested until something clears it through the setter.
	 */
	private boolean mShoppingReloadNeeded = true;
	/**
	 * True only while handleReadNFCTag runs the body of its try block; the finally block resets it
	 * even on an exception or on the early return for a user who is not logged in.
	 */
	private boolean mProcessingTAG = false;
	private CheckInItem mLastCheckIn;

	public static WolleyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mHasDataConnection = WolleyUtils.isConnectionAvailable(this);
		// A failure here is logged, and onCreate still completes normally.
		try {
			// the push server lives beside the first-run bootstrap service
			Parse.initialize(new Parse.Configuration.Builder(this)
					.applicationId(getString(R.string.parse_application_id))
					.server(getString(R.string.bootstrap_base_url) + "parse/")
					.build());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public CalroTorRestClient getRestClient() {
		// Created on the first request and reused afterwards.
		if (mRestClient == null) {
			mRestClient = new CalroTorRestClient(this);
		}
		return mRestClient;
	}

	public boolean checkDataConnection(Context ctx) {
		return checkDataConnection(ctx, false);
	}

	/**
	 * When not silent, an alert tells the user there is no connection.
	 */
	public boolean checkDataConnection(Context ctx, boolean silent) {
		if (!mHasDataConnection && !silent) {
			WolleyUtils.showAlert(ctx, R.string.error_no_connection_available);
		}
		return mHasDataConnection;
	}

	public void setHasDataConnection(boolean hasDataConnection) {
		mHasDataConnection = hasDataConnection;
	}

	/**
	 * Stable for the life of the installation.
	 */
	public String getInstallationID() {
		SharedPreferences preferences = getSharedPreferences();
		// An empty or absent value counts as missing. The new UUID is written with commit, which
		// is synchronous, so a second call reads it back instead of generating another.
		String id = preferences.getString(INSTALLATION_ID_KEY, "");
		if (WolleyUtils.isStringEmpty(id)) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(INSTALLATION_ID_KEY, id).commit();
		}
		return id;
	}

	public boolean isLoggedInAndActivated() {
		// Both flags are needed: a user who is logged in but not yet activated gives false.
		return CalroTorPreferencesHelper.getLoginDone() && CalroTorPreferencesHelper.getActivationDone();
	}

	public boolean isBorsellinoEnabledForCurrentUser() {
		return isLoggedInAndActivated();
	}

	public UserItem getCurrentUser() {
		// Parsed once from the stored JSON; if the parse gives null, it is tried again on every
		// call, and the result can still be null.
		if (mCurrentUser == null) {
			mCurrentUser = CalroTorModelsHelper.getObjectFromJSON(CalroTorPreferencesHelper.getUser(), UserItem.class);
		}
		return mCurrentUser;
	}

	/**
	 * The drawer shows the user, so it is rebuilt.
	 */
	public void setCurrentUser(UserItem currentUser) {
		mCurrentUser = currentUser;
		// With no MainActivity instance, only the field is updated.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().setCurrentUser(currentUser);
		}
	}

	/**
	 * The stored bootstrap, else the first-run one, whose only address is the bootstrap service.
	 */
	public WbBootStrapItem getBootstrapItem() {
		if (mBootstrapItem == null) {
			mBootstrapItem = CalroTorModelsHelper.getObjectFromJSON(CalroTorPreferencesHelper.getBootstrap(), WbBootStrapItem.class);
		}
		// With nothing stored, a new item holding only BOOTSTRAP_URL is returned on each call and
		// not cached, so a bootstrap stored later is still picked up.
		if (mBootstrapItem == null) {
			WbBootStrapItem item = new WbBootStrapItem();
			item.setBOOTSTRAP_URL(getString(R.string.bootstrap_base_url));
			return item;
		}
		return mBootstrapItem;
	}

	public void setBootstrapItem(WbBootStrapItem bootstrapItem) {
		mBootstrapItem = bootstrapItem;
	}

	public VendingItem getCurrentVending() {
		return mCurrentVending;
	}

	public void setCurrentVending(VendingItem currentVending) {
		mCurrentVending = currentVending;
	}

	public WbParkingItem getCurrentparkingItem() {
		return mCurrentParkingItem;
	}

	public void setCurrentparkingItem(WbParkingItem currentParkingItem) {
		mCurrentParkingItem = currentParkingItem;
	}

	public WbParkingBenefitItem getCurrentParkingBenefitItem() {
		return mCurrentParkingBenefitItem;
	}

	public void setCurrentParkingBenefitItem(WbParkingBenefitItem currentParkingBenefitItem) {
		mCurrentParkingBenefitItem = currentParkingBenefitItem;
	}

	/**
	 * Parking and benefit are always cleared together.
	 */
	public void resetParkingItems() {
		mCurrentParkingItem = null;
		mCurrentParkingBenefitItem = null;
	}

	public boolean getShoppingReloadNeeded() {
		return mShoppingReloadNeeded;
	}

	public void setShoppingReloadNeeded(boolean shoppingReloadNeeded) {
		mShoppingReloadNeeded = shoppingReloadNeeded;
	}

	/**
	 * Check-in from a QR code, an NFC tag or a push: an invalid tag is ignored; a logged out user
	 * is asked to log in; else the merchant's page (or the vending machine's) opens checked in.
	 */
	public void handleReadNFCTag(String tag, MainActivity activity) {
		CalroTorTagAnalyzer analyzer = new CalroTorTagAnalyzer(tag);
		// An invalid tag returns before mProcessingTAG is set, so isProcessingTAG stays false for
		// it.
		if (!analyzer.isValid()) return;
		mProcessingTAG = true;
		try {
			// On this return the previous check-in is left unchanged, and finally still clears the
			// flag.
			if (!isLoggedInAndActivated()) {
				activity.showUnauthorizedMessageOnBaseFragment();
				return;
			}
			// The new check-in replaces the old one before the merchant lookup, so it is kept even
			// if the lookup or the page opening throws.
			mLastCheckIn = new CheckInItem(analyzer);
			WbMerchantItem merchant = CalroTorDataSaver.findMerchantByCode(analyzer.getMerchant());
			if (analyzer.isaVendingTag()) {
				activity.showVendingPageAfterCheckIn(merchant);
			} else {
				activity.showMerchantPageAfterCheckIn(merchant);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			mProcessingTAG = false;
		}
	}

	public boolean isProcessingTAG() {
		return mProcessingTAG;
	}

	public String getLastCheckInTAG() {
		// Returns an empty string, not null, when there has been no check-in.
		return (mLastCheckIn != null) ? mLastCheckIn.getTagcode() : "";
	}

	public boolean isLastCheckInVending() {
		return mLastCheckIn != null && mLastCheckIn.isaVendingTag();
	}

	public boolean isMerchantCurrentCheckedIn(WbMerchantItem merchant) {
		// Compares the merchant codes without regard to case; false when there is no check-in or
		// no merchant.
		return mLastCheckIn != null && merchant != null && mLastCheckIn.getMerchant().equalsIgnoreCase(merchant.getCode());
	}

	public void resetLastCheckIn() {
		mLastCheckIn = null;
	}

	/**
	 * Local logout, once the server has confirmed it: stored login data, session state, then home.
	 */
	public void performLogout() {
		// Stored data is removed first, then the in-memory check-in, parking and vending state,
		// and home is shown last, after the session state is gone.
		CalroTorPreferencesHelper.cleanDataForLogout();
		CalroTorDataSaver.deleteOTP();
		CalroTorDataSaver.deleteShelfItems();
		CalroTorDataSaver.deleteCoupons();
		resetLastCheckIn();
		resetParkingItems();
		mCurrentVending = null;
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().showHome();
		}
	}
}
