/*
 * Extends the card request fields of TokenizzazioneRequestItem with an amount and an otp, and
 * sends them in a payload of its own. Amount defaults to 0 and otp to "".
 */
package com.calrotor.android.models;

import android.util.Log;

import org.json.JSONObject;

public class RechargeRequestItem extends TokenizzazioneRequestItem {

    private int amount;
    private String otp;

    public RechargeRequestItem() {
        super();
        this.amount = 0;
        this.otp = "";
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Replaces the parent payload: the same card keys, with expy cut to its last two digits,
     * followed by amount and otp; scope is not included. The fields are private in the parent, so
     * they are read through the getters.
     */
    @Override
    public String getPayload() {

        String r = "";
        try {

            JSONObject jso = new JSONObject();
            jso.put("pan", getPan());
            jso.put("expm", getExpm());
            jso.put("expy", getYearLastTwoDigits());
            jso.put("cvv", getCvv());
            jso.put("owner", getOwner());
            jso.put("email", getEmail());
            jso.put("amount", this.getAmount());
            jso.put("otp", this.getOtp());
            r = jso.toString();

        } catch (Exception ex) {
            Log.e("WbBalanceResponseItem", ex.getMessage());
        }
        return r;
    }
}
