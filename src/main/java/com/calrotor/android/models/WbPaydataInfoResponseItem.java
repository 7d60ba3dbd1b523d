/*
 * Holds a payment card record parsed from a server reply: enable and active flags, expiry month
 * and year, a card id, a scope code and an expiry string. Besides plain accessors it derives
 * display text in getFormattedExpiry, a JSON form of all seven fields in getJSONContent, a
 * validity check on the card id, and two scope tests. Each derived method wraps its work in
 * try/catch, logs the exception message and falls back to its starting result, so callers get an
 * empty string or false rather than an exception.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;

public class WbPaydataInfoResponseItem extends WbBaseItem {
    // result booleans
    private Boolean enable;
    private Boolean active;

    // expiration year and month
    private int expm;
    private String cardid;
    private int scope;
    private int expy;
    private String expdate;

    /**
     * The -1 values for expm, expy and scope mark a value as not set: getFormattedExpiry returns
     * an empty string for them and neither scope test matches -1.
     */
    public WbPaydataInfoResponseItem() {
        // initialize class variables
        enable = false;
        active = false;
        expm = -1;
        cardid = "";
        scope = -1;
        expy = -1;
        expdate = "";
    }

    public WbPaydataInfoResponseItem(Boolean enable, Boolean active, int expm,
                                     String cardid, int scope, int expy, String expdate) {
        this.enable = enable;
        this.active = active;
        this.expm = expm;
        this.cardid = cardid;
        this.scope = scope;
        this.expy = expy;
        this.expdate = expdate;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public int getExpm() {
        return expm;
    }

    public void setExpm(int expm) {
        this.expm = expm;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getExpy() {
        return expy;
    }

    public void setExpy(int expy) {
        this.expy = expy;
    }

    public String getExpdate() {
        return expdate;
    }

    public void setExpdate(String expdate) {
        this.expdate = expdate;
    }

    public String getFormattedExpiry() {
        String result = "";

        try {
            // A negative month or year means there is no expiry to show. For example, expm 3 and
            // expy 27 give "03 / 27", while expy 2027 gives "03 / 2027", because %02d only pads
            // and does not cut digits.
            if (expm >= 0 && expy >= 0) {
                result = String.format("%02d / %02d", expm, expy);
            }
        } catch (Exception e) {
            Log.e("WbPaydataResponseItem", e.getMessage());
        }

        return result;
    }

    public String getJSONContent() {
        String result = "";

        try {
            JSONObject jso = new JSONObject();

            jso.put("enable", enable);
            jso.put("active", active);
            jso.put("expm", expm);
            jso.put("cardid", cardid);
            jso.put("scope", scope);
            jso.put("expy", expy);
            jso.put("expdate", expdate);

            // The keys mirror the field names, so the JSON maps back field for field. On any
            // exception the empty string is returned instead.
            result = jso.toString();
        } catch (Exception e) {
            Log.e("WbPaydataResponseItem", e.getMessage());
        }

        return result;
    }

    public boolean isValid() {
        boolean result = false;

        try {
            // Only the card id decides validity; expiry, flags and scope are not checked.
            if (WolleyUtils.isStringEmpty(getCardid())) {
                return result;
            }

            result = true;
        } catch (Exception e) {
            Log.e("WbPaydataResponseItem", e.getMessage());
        }

        return result;
    }

    public boolean isScopeAcquisto() {
        boolean result = false;

        try {
            if (scope == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("WbPaydataResponseItem", e.getMessage());
        }

        return result;
    }

    public boolean isScopeRicarica() {
        boolean result = false;

        try {
            if (scope == 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("WbPaydataResponseItem", e.getMessage());
        }

        return result;
    }
}
