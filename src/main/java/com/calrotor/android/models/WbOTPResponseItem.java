/*
 * Carries the result of an OTP request: the base response code and message, a list of OTP strings
 * and a few extra values. Callers check operationSuccessful, which widens success to a second
 * code, and hasOtps before reading the list.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbOTPResponseItem extends WbBaseItem {
    private ArrayList<String> otps;
    private String nda;
    private long resptime;
    private String DC;

    /**
     * init() runs first and then resp and message are set, so these arguments take effect after
     * whatever init sets.
     */
    public WbOTPResponseItem(int resp, String message, ArrayList<String> otps, String nda, long resptime, String DC) {
        init();

        this.setResp(resp);
        this.setMessage(message);
        this.otps = otps;
        this.nda = nda;
        this.resptime = resptime;
        this.DC = DC;
    }

    public WbOTPResponseItem() {
        init();
    }

    public ArrayList<String> getOtps() {
        return otps;
    }

    public void setOtps(ArrayList<String> otps) {
        this.otps = otps;
    }

    public String getNda() {
        return nda;
    }

    public void setNda(String nda) {
        this.nda = nda;
    }

    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }

    public String getDC() {
        return DC;
    }

    public void setDC(String DC) {
        this.DC = DC;
    }

    /**
     * False for a null or empty list, true for one or more codes.
     */
    public boolean hasOtps()
    {
        boolean r = false;
        try
        {
            if(getOtps() == null || getOtps().size() == 0)
                return r;

            r = true;
        }
        catch (Exception e)
        {
            Log.e("WbBuyResponseItem", e.getMessage());
        }
        return r;
    }

    /**
     * Treats both 0 and 9100 as success, so resp 9100 returns true and resp 1 returns false.
     */
    @Override
    public boolean operationSuccessful()
    {
        boolean r = false;
        try
        {
            if(getResp() != 0 && getResp() != 9100)
                return r;

            r = true;
        }
        catch (Exception e)
        {
            Log.e("WbBaseItem", e.getMessage());
        }
        return r;
    }
}
