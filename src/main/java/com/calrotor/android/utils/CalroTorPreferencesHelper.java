/*
 * Keeps the app's persistent settings, credentials, flags and per-shop parking choices as
 * key-value pairs in the one SharedPreferences instance that
 * WolleyApplication.getInstance().getSharedPreferences() returns. Each setter opens an editor,
 * writes one key and commits it. Each getter returns a fixed default when the key is absent, and
 * also when any exception is thrown, which is logged rather than passed to the caller. Per-shop
 * keys are built by putting a shop ID into a format template. saveActivationData and saveLoginData
 * store credentials and a serialized user and set the application's in-memory current user.
 * cleanData and cleanDataForLogout reset two different subsets of these keys.
 */
package com.calrotor.android.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.UserItem;
import com.calrotor.android.models.WbActivationItem;
import com.calrotor.android.models.WbLoginItem;

/**
 * All members are static and the class holds no state of its own, so any value written here can be
 * read back through the same key by any other code that uses this preferences instance.
 */
public class CalroTorPreferencesHelper {

    // bollini tutorial
    private static final String tutorial_shown_key  = "tutorialShown";

    /**
     * commit() writes to storage on the calling thread before it returns. Its boolean result is
     * not used, so the caller gets no signal about whether the write succeeded.
     */
    public static void setTutorialShown (boolean value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putBoolean(tutorial_shown_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns false both when the flag was never written and when reading the preferences throws,
     * so a caller cannot tell these cases apart.
     */
    public static boolean getTutorialShown () {
        boolean return_value = false;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getBoolean(tutorial_shown_key, false);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    // keys
    private static final String registration_done_key  = "RegistrationDone";
    /**
     * Written only by setActivationDone. cleanData resets it to false, but cleanDataForLogout
     * leaves it unchanged, so a logout keeps the activation state.
     */
    private static final String activation_done_key    = "ActivationDone";
    /**
     * Written only by setLoginDone. cleanDataForLogout resets it to false, while cleanData does
     * not touch it.
     */
    private static final String login_done_key         = "LoginDone";

    // user
    private static final String user_data_key       = "USER_DATA_KEY";
    /**
     * Holds the string that setUser receives. The save methods fill it with UserItem JSON.
     * user_data_key above is a separate entry that only setUserData writes and only
     * cleanDataForLogout clears.
     */
    private static final String user_key            = "USER_KEY";

    /**
     * Writes an empty string instead of removing the key. Because getUser also defaults to "", a
     * deleted user and one that was never written read the same.
     */
    public static void deleteUser() {
        setUser("");
    }

    //Vending Machine
    private static final String vending_amount_key   = "VENDING_AMOUNT_KEY";
    /**
     * Stores the value as given, with no range check.
     */
    public static void setVendingAmount (int value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(vending_amount_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * The default 3 is used both in the initializer and in getInt. A missing key and a failed read
     * therefore give the same result.
     */
    public static int getVendingAmount () {
        int return_value = 3;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(vending_amount_key, 3);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Passing null to putString removes the key, so a later getUser returns the "" default.
     */
    public static void setUser (String value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(user_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns the raw stored string. Parsing the JSON back into a user is left to the caller.
     */
    public static String getUser () {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(user_key, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Separate from the key setUser writes. The save methods never write it, so its content comes
     * only from callers of this setter.
     */
    public static void setUserData (String value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(user_data_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getUserData () {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(user_data_key, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes an empty string instead of removing the key. Only cleanDataForLogout calls this, so
     * cleanData keeps user data.
     */
    public static void deleteUserData() {
        setUserData("");
    }

    // balance
    private static final String balance_key              = "BALANCE_KEY";
    /**
     * Writes "" instead of removing the key. Both cleanData and cleanDataForLogout call it.
     */
    public static void deleteBalance() {
        setBalance("");
    }

    /**
     * The balance is kept as an opaque string. Nothing here parses it or checks that it is a
     * number.
     */
    public static void setBalance (String value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(balance_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when no balance is stored. Callers that parse the value need to handle the empty
     * case.
     */
    public static String getBalance () {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(balance_key, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    // tokenizzazione
    private static final String tokenizzazione_key              = "TOKENIZZAZIONE_KEY";
    /**
     * Called only by cleanDataForLogout, so cleanData leaves this value in place.
     */
    public static void deleteTokenizzazione () {
        setTokenizzazione("");
    }
    /**
     * Gets the preferences object first and then its editor. The effect is the same as the
     * one-line editor pattern the other setters use.
     */
    public static void setTokenizzazione (String valore) {
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor  = preferences.edit();
            editor.putString(tokenizzazione_key, valore);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getTokenizzazione() {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(tokenizzazione_key, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    // bootstrap
    private static final String WB_BOOTSTRAP_KEY        = "BOOTSTRAP_KEY";

    /**
     * Neither clean method touches this key, so the value survives both reset and logout.
     */
    public static void setBootstrap (String value) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(WB_BOOTSTRAP_KEY, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getBootstrap () {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(WB_BOOTSTRAP_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Filled by saveActivationData and saveLoginData from the response items. Both clean methods
     * write "" to it.
     */
    private static final String  WB_XAPI_KEY_KEY  = "WB_XAPI_KEY";
    public static void setXAPIKEY (String value)
    {
        try
        {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(WB_XAPI_KEY_KEY, value);
            editor.commit();
        }
        catch (Exception exep)
        {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when no key is stored. This is the same value the clean methods leave behind.
     */
    public static String getXAPIKEY ()
    {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(WB_XAPI_KEY_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    /**
     * Written with the same lifecycle as the key above. Both save methods set it, and both clean
     * methods blank it.
     */
    private static final String  WB_XAPI_ID_KEY  = "WB_XAPI_ID";
    public static void setXAPIID (String value)
    {
        try
        {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(WB_XAPI_ID_KEY, value);
            editor.commit();
        }
        catch (Exception exep)
        {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }


    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getXAPIID ()
    {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(WB_XAPI_ID_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    /**
     * saveActivationData fills it from getCcode(), and saveLoginData sets it to "". Neither clean
     * method resets it.
     */
    private static final String  WBCUSTOMERCODE_KEY  = "WBCUSTOMERCODE";

    public static void setCustomerCode (String value)
    {
        try
        {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(WBCUSTOMERCODE_KEY, value);
            editor.commit();
        }
        catch (Exception exep)
        {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when no customer code is stored, which is also the value saveLoginData writes.
     */
    public static String getCustomerCode ()
    {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(WBCUSTOMERCODE_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    /**
     * Writes only the activation flag. saveActivationData does not call this, so the flag is set
     * separately from the stored credentials.
     */
    public static void setActivationDone (boolean value)
    {
        try
        {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putBoolean(activation_done_key, value);
            editor.commit();
        }
        catch (Exception exep)
        {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns false when unset or when the read fails.
     */
    public static boolean getActivationDone () {
        boolean return_value = false;
        try
        {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  =  preferences.getBoolean(activation_done_key, false);
        } catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes only the login flag. saveLoginData does not call this.
     */
    public static void setLoginDone (boolean value)
    {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putBoolean(login_done_key, value);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns false when unset or when the read fails.
     */
    public static boolean getLoginDone () {
        boolean return_value = false;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  =  preferences.getBoolean(login_done_key, false);
        } catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    /**
     * Both clean methods reset this flag to false.
     */
    public static void setRegistrationDone (boolean value)
    {
        try
        {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putBoolean(registration_done_key, value);
            editor.commit();
        }
        catch (Exception exep)
        {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns false when unset or when the read fails.
     */
    public static boolean getRegistrationDone () {
        boolean return_value = false;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value    =  preferences.getBoolean(registration_done_key, false);
        } catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }


    //operative PIN
    private static final String WB_OPERATIVE_PIN_KEY = "WB_OPERATIVE_PIN_KEY";
    /**
     * An empty string is how "no PIN" is represented. isOperativePINSet treats an empty stored
     * value as not set.
     */
    public static void setOperativePIN(String pin) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(WB_OPERATIVE_PIN_KEY, pin);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getOperativePIN() {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(WB_OPERATIVE_PIN_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Returns true only when getOperativePIN gives a value that WolleyUtils.isStringEmpty does not
     * treat as empty. getOperativePIN turns read errors into "", so a failed read also counts as
     * not set. After deleteOperativePIN the stored value is "", so this returns false.
     */
    public static boolean isOperativePINSet() {
        boolean value = false;
        try {
            if (WolleyUtils.isStringEmpty(CalroTorPreferencesHelper.getOperativePIN()) == false) value = true;
            else  value = false;
        }
        catch (Exception exp) {
            Log.e("WBPreferencesHelper", exp.getMessage());
        }
        return value;
    }

    /**
     * Writes "" instead of removing the key. Both clean methods call this.
     */
    public static void deleteOperativePIN() {
        CalroTorPreferencesHelper.setOperativePIN("");
    }

    // Parking negozio
    private static final String PARKING_PLACE_KEY            = "MERCHANT_PARKING_PLACE_KEY_%d";
    /**
     * Both templates get the shop ID through %d. For example, shopID 42 gives the key
     * MERCHANT_PARKING_ZONE_KEY_42, so each shop keeps its own last place and zone.
     */
    private static final String PARKING_ZONE_KEY             = "MERCHANT_PARKING_ZONE_KEY_%d";
    /**
     * Unlike the place and zone keys, the plate key has no shop ID, so one plate is shared across
     * all shops.
     */
    private static final String PARKING_PLATE_KEY            = "PARKING_PLATE_KEY";

    /**
     * The value comes first and the shop ID second, and only shopID decides the key. Swapping the
     * two arguments would store the value under another shop's key.
     */
    public static void setParkingLastPlace(int placeID, int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(String.format(PARKING_PLACE_KEY, shopID), placeID);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * A result of -1 means no place is stored. This covers a missing key, a failed read and a
     * value cleared by deleteParkingLastPlace.
     */
    public static int getParkingLastPlace(int shopID) {
        int return_value = -1;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(String.format(PARKING_PLACE_KEY, shopID), -1);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes the -1 sentinel instead of removing the key, so the getter reads it the same way as a
     * missing key.
     */
    public static void deleteParkingLastPlace(int shopID) {
        CalroTorPreferencesHelper.setParkingLastPlace(-1, shopID);
    }

    /**
     * The value comes first and the shop ID second, the same order as setParkingLastPlace.
     */
    public static void setParkingLastZone(int zoneID, int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(String.format(PARKING_ZONE_KEY, shopID), zoneID);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * A result of -1 means no zone is stored. This covers a missing key, a failed read and a
     * cleared value.
     */
    public static int getParkingLastZone(int shopID) {
        int return_value = -1;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(String.format(PARKING_ZONE_KEY, shopID), -1);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes the -1 sentinel instead of removing the key.
     */
    public static void deleteParkingLastZone(int shopID) {
        CalroTorPreferencesHelper.setParkingLastZone(-1, shopID);
    }

    /**
     * Overwrites the single shared plate key. Neither clean method clears it.
     */
    public static void setLastParkingPlate(String plate) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(PARKING_PLATE_KEY, plate);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when no plate has been stored.
     */
    public static String getLastParkingPlate() {
        String return_value = "";
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(PARKING_PLATE_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    // Parking benfits
    private static final String PARKING_BENEFIT_PLACE_KEY            = "MERCHANT_PARKING_BENEFIT_PLACE_KEY_%d";
    /**
     * These templates have their own prefix, so a shop's benefit place and zone are kept apart
     * from its plain parking place and zone. Reading one never returns the other.
     */
    private static final String PARKING_BENEFIT_ZONE_KEY             = "MERCHANT_PARKING_BENEFIT_ZONE_KEY_%d";
    /**
     * The type key follows the same per-shop pattern. For example, shopID 7 gives
     * MERCHANT_PARKING_BENEFIT_TYPE_KEY_7.
     */
    private static final String PARKING_BENEFIT_TYPE_KEY             = "MERCHANT_PARKING_BENEFIT_TYPE_KEY_%d";

    /**
     * The value comes first and the shop ID second, and only shopID decides the key.
     */
    public static void setParkingBenefitLastPlace(int placeID, int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(String.format(PARKING_BENEFIT_PLACE_KEY, shopID), placeID);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns -1 when nothing is stored for this shop or when the read fails.
     */
    public static int getParkingBenfitLastPlace(int shopID) {
        int return_value = -1;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(String.format(PARKING_BENEFIT_PLACE_KEY, shopID), -1);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes the -1 sentinel instead of removing the key.
     */
    public static void deleteParkingBenefitLastPlace(int shopID) {
        CalroTorPreferencesHelper.setParkingBenefitLastPlace(-1, shopID);
    }

    /**
     * The value comes first and the shop ID second.
     */
    public static void setParkingBenefitLastZone(int zoneID, int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(String.format(PARKING_BENEFIT_ZONE_KEY, shopID), zoneID);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns -1 when nothing is stored for this shop or when the read fails.
     */
    public static int getParkingBenefitLastZone(int shopID) {
        int return_value = -1;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(String.format(PARKING_BENEFIT_ZONE_KEY, shopID), -1);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes the -1 sentinel instead of removing the key.
     */
    public static void deleteParkingBenefitLastZone(int shopID) {
        CalroTorPreferencesHelper.setParkingBenefitLastZone(-1, shopID);
    }

    /**
     * The value comes first and the shop ID second.
     */
    public static void setParkingBenefitLastType(int typeID, int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putInt(String.format(PARKING_BENEFIT_TYPE_KEY, shopID), typeID);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns -1 when nothing is stored for this shop or when the read fails.
     */
    public static int getParkingBeneiftLastType(int shopID) {
        int return_value = -1;
        try {
            SharedPreferences preferences       = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getInt(String.format(PARKING_BENEFIT_TYPE_KEY, shopID), -1);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes the -1 sentinel instead of removing the key.
     */
    public static void deleteParkingBenefitLastType(int shopID) {
        CalroTorPreferencesHelper.setParkingBenefitLastType(-1, shopID);
    }

    // last mobile phone number
    private static final String LAST_MOBILE_PHONE_NUMBER_KEY  = "LAST_MOBILE_PHONE_NUMBER_KEY";

    /**
     * Holds a single number that each call overwrites.
     */
    public static void setLastRechargedPhoneNumber(String newValue) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString(LAST_MOBILE_PHONE_NUMBER_KEY, newValue);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when unset or when the read fails.
     */
    public static String getLastRechargedPhoneNumber() {
        String return_value = "";
        try {
            SharedPreferences preferences = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString(LAST_MOBILE_PHONE_NUMBER_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Only cleanDataForLogout calls this, so cleanData keeps the number.
     */
    public static void deleteLastRechargedPhoneNumber() {
        CalroTorPreferencesHelper.setLastRechargedPhoneNumber("");
    }

    // last catalog download
    private static final String LAST_CATALOG_DOWNLOAD_TIMESTAMP_KEY  = "LAST_CATALOG_DOWNLOAD_TIMESTAMP_KEY";

    /**
     * Stores the timestamp as whatever string the caller gives. Nothing here parses or checks its
     * format.
     */
    public static void setLastCatalogDownloadTimeStamp (String newValue) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putString (LAST_CATALOG_DOWNLOAD_TIMESTAMP_KEY, newValue);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns "" when no download has been recorded. Callers that compare timestamps need to
     * handle that case.
     */
    public static String getLastCatalogDownloadTimeStamp() {
        String return_value = "";
        try {
            SharedPreferences preferences = WolleyApplication.getInstance().getSharedPreferences();
            return_value  = preferences.getString( LAST_CATALOG_DOWNLOAD_TIMESTAMP_KEY, "");
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return return_value;
    }

    /**
     * Writes "" instead of removing the key. Neither clean method calls it.
     */
    public static void deleteLastCatalogDownloadTimeStamp() {
        CalroTorPreferencesHelper.setLastCatalogDownloadTimeStamp("");
    }

    /**
     * Resets the activation and registration flags, the API id and key, the PIN, the balance and
     * the stored user. It leaves the login flag, user data, token, customer code and in-memory
     * current user in place. Each call catches its own exceptions and commits on its own, so a
     * failed write does not stop the later ones and the reset is not a single atomic write.
     */
    public static void cleanData () {
        try {
            CalroTorPreferencesHelper.setActivationDone(false);

            CalroTorPreferencesHelper.setRegistrationDone(false);

            setXAPIID("");
            setXAPIKEY("");

            setOperativePIN("");

            deleteBalance();

            deleteUser();

            CalroTorPreferencesHelper.deleteOperativePIN();
        } catch (Exception e) {
            Log.e("WbResponseItem", e.getMessage());
        }
    }

    /**
     * Resets the login and registration flags, the API id and key, the balance, the token, the
     * user and user data, the PIN and the last recharged number, then drops the in-memory user.
     * The activation flag and customer code are kept.
     */
    public static void cleanDataForLogout () {
        try {
            CalroTorPreferencesHelper.setLoginDone(false);

            CalroTorPreferencesHelper.setRegistrationDone(false);

            setXAPIID("");
            setXAPIKEY("");

            deleteBalance();

            deleteTokenizzazione();

            deleteUser();
            deleteUserData();

            CalroTorPreferencesHelper.deleteOperativePIN();

            CalroTorPreferencesHelper.deleteLastRechargedPhoneNumber();

            // This is the only step that does not catch its own exceptions, so the outer catch is
            // what guards it. The stored user is already blanked before the in-memory reference is
            // cleared.
            WolleyApplication.getInstance().setCurrentUser(null);

        } catch (Exception e) {
            Log.e("WbResponseItem", e.getMessage());
        }
    }

    /**
     * Returns true only when the item is non-null and reports success. Otherwise nothing is
     * written and false is returned. If building the UserItem or its JSON throws, the three
     * credential values are already committed but the method returns false. The ActivationDone
     * flag is not changed here.
     */
    public static boolean saveActivationData (WbActivationItem activation_data_item) {
        boolean value = false;
        try {
            if (activation_data_item != null) {
                if (activation_data_item.operationSuccessful() == true) {

                    CalroTorPreferencesHelper.setCustomerCode(activation_data_item.getCcode());
                    CalroTorPreferencesHelper.setXAPIID(activation_data_item.getXApiId());
                    CalroTorPreferencesHelper.setXAPIKEY(activation_data_item.getXApiKey());

                    // genera lo user
                    UserItem user = new UserItem(activation_data_item);
                    // setUser catches its own errors, so the in-memory current user is still set
                    // even if persisting its JSON failed.
                    CalroTorPreferencesHelper.setUser(user.getJSONContent());
                    WolleyApplication.getInstance().setCurrentUser(user);

                    value = true;
                }
            }
        }
        catch (Exception e) {
            Log.e("WbResponseItem", e.getMessage());
        }
        return value;
    }

    /**
     * Follows the same path as saveActivationData but takes its credentials from the login item.
     * It returns true only for a non-null, successful item and does not change the LoginDone flag.
     */
    public static boolean saveLoginData (WbLoginItem login_data_item) {
        boolean value = false;
        try {
            if (login_data_item != null) {
                if (login_data_item.operationSuccessful() == true) {

                    // Blanks any customer code left by an earlier activation, because the login
                    // item supplies none.
                    CalroTorPreferencesHelper.setCustomerCode("");
                    CalroTorPreferencesHelper.setXAPIID(login_data_item.getApiid());
                    CalroTorPreferencesHelper.setXAPIKEY(login_data_item.getApikey());

                    // genera lo user
                    UserItem user = new UserItem(login_data_item);
                    CalroTorPreferencesHelper.setUser(user.getJSONContent());
                    WolleyApplication.getInstance().setCurrentUser(user);
                    value = true;
                }
            }
        }
        catch (Exception e) {
            Log.e("WbResponseItem", e.getMessage());
        }
        return value;
    }

    // Merchant TOS
    private static final String MERCHANT_TOS_KEY             = "MERCHANT_TOS_KEY_%d";

    /**
     * Unlike the other delete methods, this removes the key. getMerchantTOS then falls back to its
     * false default, which reads the same as never accepted.
     */
    public static void deleteMerchantTOS(int shopID) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.remove(String.format(MERCHANT_TOS_KEY, shopID));
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Stores an explicit true or false per shop. For example, shopID 3 writes MERCHANT_TOS_KEY_3.
     */
    public static void setMerchantTOS (int shopID, boolean acceptance) {
        try {
            SharedPreferences.Editor editor  = WolleyApplication.getInstance().getSharedPreferences().edit();
            editor.putBoolean(String.format(MERCHANT_TOS_KEY, shopID), acceptance);
            editor.commit();
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
    }

    /**
     * Returns false for a shop with no stored answer, for one explicitly set to false, and when
     * the read fails.
     */
    public static boolean getMerchantTOS (int shopID) {
        boolean acceptance = false;
        try {
            SharedPreferences preferences = WolleyApplication.getInstance().getSharedPreferences();
            acceptance = preferences.getBoolean(String.format(MERCHANT_TOS_KEY, shopID), false);
        }
        catch (Exception exep) {
            Log.e("WBPreferencesHelper", exep.getMessage());
        }
        return acceptance;
    }
}
