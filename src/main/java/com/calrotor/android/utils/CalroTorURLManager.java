/*
 * Builds the endpoint strings the app requests by joining a base address, read from the bootstrap
 * item held by the application singleton, with a fixed path segment and, for some endpoints, a
 * trailing id or value. Each getter picks one base getter (activation, bootstrap, catalog,
 * transaction, or one of the two image bases) and hands it with its segment to the two-argument
 * composeServiceURL; the one-argument form always uses the activation base. Bases are re-read on
 * every call, so the bootstrap item must be loaded first. Until then, composed getters return an
 * empty string, and those that append a value return only a slash and that value.
 */
package com.calrotor.android.utils;

import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBootStrapItem;

public class CalroTorURLManager {

	// =========================================================================
	// Bootstrap URL
	// =========================================================================
	private static final String mBOOTSTRAP_URL = "bootstrap";
	
	
	// =========================================================================
	// Activation URL
	// =========================================================================
	private static final String mACTIVATION_URL = "activation";
	
	
	// =========================================================================
	// Catalog URL
	// =========================================================================
	private static final String mCHUPDATE_URL = "chupdate";
	/**
	 * Most segments in this section are joined to the catalog base; the user-data segment is the
	 * exception, since getUserDataURL passes it through the one-argument form and so lands on the
	 * activation base.
	 */
	private static final String mCATALOG_URL = "catalog";
	private static final String mMERCHANT_TOS_URL = "policies";
	/**
	 * Contract and privacy sit under the same "policies" segment that getMerchantTOSURL extends
	 * with a merchant id.
	 */
	private static final String mWOLLEY_CONTRACT_URL = "policies/contract";
    private static final String mWOLLEY_PRIVACY_URL = "policies/privacy";
	private static final String mProduct_URL = "products";
    private static final String mTARGHE_URL = "plates";
	private static final String mBALANCE_URL = "balance";
	private static final String mUSERDATA_URL = "pdata";
	private static final String mFOLLOW_URL = "follow";
	private static final String mCHECKIN_URL = "checkin";
	private static final String mMERCHANTPROMO_URL = "promos";
    private static final String mFIRSTPAGEPROMO_URL = "firstpage";
    private static final String mPLACES_URL = "places";
    private static final String mZONES_URL = "zones";
    private static final String mAGEVOLAZIONI_URL = "agevolazioni";
	
	
	// =========================================================================
	// Buy/Redeem
	// =========================================================================
	private static final String mCOUPONS_URL = "coupons";
	/**
	 * Every buy, redeem, charge and top-up segment here is joined to the transaction base.
	 */
	private static final String mTOPUPMOBILE_URL = "topupmobile";
	private static final String mBUY_URL = "buy";
    private static final String mREDEEM_URL = "redeem";
    private static final String mBUY_REDEEM_URL = "buyredeem";
    private static final String mADDBALANCE_URL = "addbalance";
    private static final String mCHARGE_URL = "chargerequest";

    /**
     * The vending key segments are also joined to the transaction base, with no id appended.
     */
    private static final String mVENDING_INSERT_URL = "insertkey";
    private static final String mVENDING_RETRIEVE_URL = "retrievekey";
	
	
	// =========================================================================
	// Login/Logout/changepwd
	// =========================================================================
	private static final String mLOGIN_URL = "login";
	/**
	 * These account segments go through the one-argument composeServiceURL, so they resolve
	 * against the activation base, not the catalog or transaction base.
	 */
	private static final String mLOGOUT_URL = "logout";
	private static final String mCHANGEPASSWORD_URL = "changepwd";
	private static final String mREGISTRATION_URL = "registration";
	
	
	// =========================================================================
	// OTP
	// =========================================================================
	private static final String mOTP_URL = "otp";
	/**
	 * getOtpCheckURL appends the code as one more path segment after this one.
	 */
	private static final String mOTP_CHECK_URL = "checkotp";

	
	// =========================================================================
	// Shelf
	// =========================================================================
	private static final String mSHELF_URL = "data";
    /**
     * Segments that hold their own slash, such as "parking/stop", are appended unchanged, so they
     * add two path levels under the transaction base.
     */
    private static final String mPARKING_START_URL = "parking";
    private static final String mPARKING_STOP_URL = "parking/stop";
    private static final String mPARKING_EXTEND_URL = "parking/extend";
    private static final String mTOKENIZZAZIONE_URL = "paydata";
    private static final String mCCCHARGE_URL = "cccharge";
    private static final String mOCCHARGE_URL = "occharge";

    /**
     * Like login, these two resolve against the activation base.
     */
    private static final String mNEWDEVICE_URL = "newdevice";
    private static final String mCHECKCREDENTIAL_URL = "checkcredentials";

    /**
     * These parking segments use the transaction base; none takes an appended value.
     */
    private static final String mPARKING_INFO_AGEVOLAZIONE_URL = "parking/infoAgevolazione";
    private static final String mPARKING_INFO_SOSTA_URL = "parking/richiediInfoSosta";
    private static final String mPARKING_AVVIO_SOSTA_URL = "parking/avviaSosta";
    private static final String mPARKING_AGGIORNA_SOSTA_URL = "parking/aggiornaSosta";
    private static final String mPARKING_TERMINA_SOSTA_URL = "parking/terminaSosta";

    // =========================================================================
	// Support email address
	// =========================================================================
	private static final String mSupportEmail = "support@buyapp.example";

    /**
     * Resolves against the catalog base, e.g. base "C" gives "C/policies/contract".
     */
    public static String getContractURL() {
        return composeServiceURL(getBaseCatalogServiceURL(),mWOLLEY_CONTRACT_URL);
    }
    public static String getPrivacyURL() {
        return composeServiceURL(getBaseCatalogServiceURL(),mWOLLEY_PRIVACY_URL);
    }

	// =========================================================================
	// Methods
	// =========================================================================
	public static String getTokenInfoURL() {
		// A fixed local asset path, so it works before any bootstrap item exists.
		return "file:///android_asset/token.htm";
	}

	public static String getResetPasswordURL() {
		// A fixed address, not derived from the bootstrap item, so it does not change with the
		// loaded configuration.
		return "https://secure.buyapp.example:8443/password";
	}

	public static String getSupportEmailAddress() {
		return mSupportEmail;
	}
	
	public static String getActivationURL() {
		// Uses the activation base, e.g. base "A" gives "A/activation"; empty when no bootstrap
		// item is loaded.
		return composeServiceURL(mACTIVATION_URL);
	}
	
	public static String getBootstrapURL() {
		// The bootstrap endpoint is built from the bootstrap item's own bootstrap base, so it can
		// only be produced once an item is already held.
		return composeServiceURL(getBaseBootStrapServiceURL(), mBOOTSTRAP_URL);
	}
	
	public static String getCatalogCheckUpdateURL(String timestamp) {		
		// The timestamp is appended after composition, e.g. base "C/" and "T" give "C/chupdate/T";
		// with an empty base the result is just "/T".
		return String.format("%s/%s",composeServiceURL(getBaseCatalogServiceURL(), mCHUPDATE_URL), timestamp);
	}
	
	public static String getCatalogURL() {
		return composeServiceURL(getBaseCatalogServiceURL(),mCATALOG_URL);
	}
	
	public static String getMerchantTOSURL(int merchantID) {
		// Integer.toString renders the id in decimal, e.g. 42 gives "C/policies/42", and a
		// negative id keeps its minus sign.
		return String.format("%s/%s",composeServiceURL(getBaseCatalogServiceURL(), mMERCHANT_TOS_URL), Integer.toString(merchantID));
	}
	
	public static String getProductURL() {
		return composeServiceURL(getBaseCatalogServiceURL(),mProduct_URL);
	}

	/**
	 * Same "products" path as the no-argument overload, with the merchant id added as a final
	 * segment.
	 */
	public static String getProductURL(int merchantID) {
		return String.format("%s/%s",composeServiceURL(getBaseCatalogServiceURL(),mProduct_URL), Integer.toString(merchantID));
	}

    public static String getTargaURL(String targa) {
        // The plate value is appended as-is; a null value becomes the text "null" through
        // String.format.
        return String.format("%s/%s",composeServiceURL(getBaseCatalogServiceURL(),mTARGHE_URL), targa);
    }

    public static String getTargheURL() {
        return composeServiceURL(getBaseCatalogServiceURL(),mTARGHE_URL);
    }

	public static String getBalanceURL() {
		return composeServiceURL(getBaseCatalogServiceURL(),mBALANCE_URL);
	}

	public static String getUserDataURL() {
		// Unlike the other catalog-section getters, this uses the activation base.
		return composeServiceURL(mUSERDATA_URL);
	}

    public static String getFollowURL() {
        return composeServiceURL(getBaseCatalogServiceURL(), mFOLLOW_URL);
    }

	public static String getCheckInURL() {
		return composeServiceURL(getBaseCatalogServiceURL(), mCHECKIN_URL);
	}

	public static String getCheckOutURL(String mid) {
		// Reuses the check-in segment and adds the id, so check-in and check-out differ only by
		// that last segment.
		return String.format("%s/%s", composeServiceURL(getBaseCatalogServiceURL(), mCHECKIN_URL), mid);
	}

    public static String getFirstPagePromoURL() {
        return composeServiceURL(getBaseCatalogServiceURL(),mFIRSTPAGEPROMO_URL);
    }

    public static String getMerchantPromoURL(String mid) {
        // Appends the id and then a fixed "0" segment, e.g. mid "7" gives "C/promos/7/0".
        return String.format("%s/%s/%s", composeServiceURL(getBaseCatalogServiceURL(), mMERCHANTPROMO_URL), mid,"0");
    }

	public static String getPlacesURL(int mid) {
		// %d formats the int id, e.g. 5 gives "C/places/5"; the no-argument overload returns the
		// bare places path.
		return String.format("%s/%d", composeServiceURL(getBaseCatalogServiceURL(), mPLACES_URL), mid);
	}
    public static String getPlacesURL() {
        return composeServiceURL(getBaseCatalogServiceURL(),mPLACES_URL);
    }
    public static String getZonesURL(int pid) {
        return String.format("%s/%d", composeServiceURL(getBaseCatalogServiceURL(), mZONES_URL), pid);
    }
    public static String getAgevolazioniURL(int zid) {
        return String.format("%s/%d", composeServiceURL(getBaseCatalogServiceURL(), mAGEVOLAZIONI_URL), zid);
    }
    public static String getCouponsURL(String tag) {
        // The tag follows the coupons segment on the transaction base; getRedeemCouponsURL uses
        // the same segment with no tag.
        return String.format("%s/%s",composeServiceURL(getBaseTransactionServiceURL(),mCOUPONS_URL), tag);
    }
    public static String getChargeURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mCHARGE_URL);
    }
    public static String getVendingInsertURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mVENDING_INSERT_URL);
    }
    public static String getVendingRetrieveURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mVENDING_RETRIEVE_URL);
    }
	public static String getRedeemCouponsURL() {
		return composeServiceURL(getBaseTransactionServiceURL(),mCOUPONS_URL);
	}
    public static String getAddBalanceURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mADDBALANCE_URL);
    }
    public static String getBuyURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mBUY_URL);
    }
    public static String getRedeemURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mREDEEM_URL);
    }
    public static String getBuyRedeemURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mBUY_REDEEM_URL);
    }
	
	public static String getOtpURL() {
		return composeServiceURL(getBaseTransactionServiceURL(),mOTP_URL);
	}
	
	public static String getOtpCheckURL(String otp) {
		// The code is appended after composition, e.g. "123" gives "T/checkotp/123", or "/123"
		// when the base is empty.
		return String.format("%s/%s", composeServiceURL(getBaseTransactionServiceURL(),mOTP_CHECK_URL), otp);
	}

	public static String getShelfURL() {
		return composeServiceURL(getBaseTransactionServiceURL(),mSHELF_URL);
	}

    public static String getParkingStartURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mPARKING_START_URL);
    }
    public static String getParkingStopURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mPARKING_STOP_URL);
    }
    public static String getParkingExtendURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mPARKING_EXTEND_URL);
    }
    public static String getTokenizzazioneURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mTOKENIZZAZIONE_URL);
    }
    public static String getCCChargeURL() {
        return composeServiceURL(getBaseTransactionServiceURL(),mCCCHARGE_URL);
    }
    public static String getOCChargeURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mOCCHARGE_URL);
    }
    public static String getParkingInfoAgevolazioneURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mPARKING_INFO_AGEVOLAZIONE_URL);
    }
    public static String getParkingInfoSostaURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mPARKING_INFO_SOSTA_URL);
    }
    public static String getParkingAvvioSostaURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mPARKING_AVVIO_SOSTA_URL);
    }
    public static String getParkingAggiornaSostaURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mPARKING_AGGIORNA_SOSTA_URL);
    }

    public static String getParkingTerminaSostaURL() {
        return composeServiceURL(getBaseTransactionServiceURL(), mPARKING_TERMINA_SOSTA_URL);
    }

	public static String getMobilePhoneRechargeURL() {
		return composeServiceURL(getBaseTransactionServiceURL(), mTOPUPMOBILE_URL);
	}
	
	public static String getConnectivityURL() {
		// Returns the activation base itself with no segment appended, or an empty string when no
		// bootstrap item is loaded.
		return getBaseServiceURL();
	}
	
	public static String getLoginURL() {
		return composeServiceURL(mLOGIN_URL);
	}
	
	public static String getLogoutURL() {
		return composeServiceURL(mLOGOUT_URL);
	}
	
	public static String getChangePasswordURL() {
		return composeServiceURL(mCHANGEPASSWORD_URL);
	}
	
	public static String getRegistrationURL() {
		return composeServiceURL(mREGISTRATION_URL);
	}

    public static String getRegistrationNewDeviceURL() {
        return composeServiceURL(mNEWDEVICE_URL);
    }
	
	public static String getCheckCredentialsURL() {
        return composeServiceURL(mCHECKCREDENTIAL_URL);
    }
	
	public static String getMerchantImageURL(String mImgUrl) {
		// The image path is trimmed and joined to the merchant image base; an empty base yields an
		// empty string.
		return composeServiceURL(getBaseMerchantsImageServiceURL(),mImgUrl);
	}
	
	public static String getProductImageURL(String pImgUrl) {
		return composeServiceURL(getBaseProductsImageServiceURL(),pImgUrl);
	}
	
	/**
	 * Reads the activation base and composes only when it is non-empty; any exception is logged
	 * and an empty string returned.
	 */
	public static String composeServiceURL(String serviceName) {
		String r = "";
		try {
			String base = getBaseServiceURL();
			if (!WolleyUtils.isStringEmpty(base))
				r = composeServiceURL(base, serviceName);
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}		
		return r;
	}
	
	// Joins base and service with a single slash; empty base yields an empty string
	public static String composeServiceURL(String baseURL,String serviceName) {
		String r = "";
		try {			
			// Both parts are trimmed before joining, e.g. " B/ " with " x " gives "B/x", and "B"
			// with "x" gives "B/x". A null serviceName throws inside the try, is logged, and
			// leaves the empty result.
			if (!WolleyUtils.isStringEmpty(baseURL)) {
				if (baseURL.trim().endsWith("/"))
					r = String.format("%s%s",baseURL.trim(),serviceName.trim());
				else
					r = String.format("%s/%s",baseURL.trim(),serviceName.trim());
			}
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}		
		return r;
	}
	
	/**
	 * Every base getter follows this pattern: empty string when the application holds no bootstrap
	 * item, and an exception is logged with an empty string returned instead of propagating.
	 */
	public static String getBaseServiceURL() {
		String r = "";
		try {
			// Read fresh on each call, so a bootstrap item replaced later takes effect on the next
			// URL built.
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getACTIVATION_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}
		return r;
	}
	
	/**
	 * Returns the item's bootstrap base, used only by getBootstrapURL.
	 */
	public static String getBaseBootStrapServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getBOOTSTRAP_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}		
		return r;
	}

	/**
	 * Returns the item's catalog base, shared by the catalog, places, plates, policies and promo
	 * getters.
	 */
	public static String getBaseCatalogServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getCATALOGS_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}
		return r;
	}
	
	/**
	 * Returns the item's contracts base under the same empty-on-failure rule.
	 */
	public static String getBaseContractsServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getCONTRACTS_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}		
		return r;		
	}
	
	/**
	 * Returns the item's transaction base, shared by the payment, coupon, OTP, shelf and parking
	 * getters.
	 */
	public static String getBaseTransactionServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getTRANSACTION_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}
		return r;
	}
	
	/**
	 * Returns the item's product image base, joined to relative paths by getProductImageURL.
	 */
	public static String getBaseProductsImageServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getPRODUCTS_IMG_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}
		return r;
	}
	
	/**
	 * Returns the item's merchant image base, joined to relative paths by getMerchantImageURL.
	 */
	public static String getBaseMerchantsImageServiceURL() {
		String r = "";
		try {
			WbBootStrapItem b = WolleyApplication.getInstance().getBootstrapItem();
			if (b != null)
				r = b.getMERCHANTS_IMG_URL();
		} catch (Exception e) {
			Log.e("CalroTorURLManager", e.getMessage());
		}
		return r;
	}


}
