/*
 * Holds card fields (pan, expm, expy, cvv, owner, email) and a scope, and builds a JSON payload
 * from them with expy cut to its last two digits. The default constructor marks the numeric fields
 * with -1 and the text fields with "". RechargeRequestItem extends this class and overrides the
 * payload.
 */
package com.calrotor.android.models;

import android.util.Log;

import org.json.JSONObject;

public class TokenizzazioneRequestItem {

    private String pan;
    private int expm;
    private int expy;
    private int cvv;
    private String owner;
    private String email;
    private int scope;

    public TokenizzazioneRequestItem() {
        this.pan = "";
        this.expm = -1;
        this.expy = -1;
        this.cvv = -1;
        this.owner = "";
        this.email = "";
        this.scope = -1;
    }

    public TokenizzazioneRequestItem(String pan, int expm, int expy, int cvv, String owner, String email, int scope) {
        this.pan = pan;
        this.expm = expm;
        this.expy = expy;
        this.cvv = cvv;
        this.owner = owner;
        this.email = email;
        this.scope = scope;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public int getExpm() {
        return expm;
    }

    public void setExpm(int expm) {
        this.expm = expm;
    }

    public int getExpy() {
        return expy;
    }

    public void setExpy(int expy) {
        this.expy = expy;
    }

    public int getCvv() {
        return cvv;
    }

    public void setCvv(int cvv) {
        this.cvv = cvv;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Keeps the last two characters of the decimal text of expy when it is longer than two: 1234
     * gives "34", so 34. A value such as 5 stays 5, and the default -1 has only two characters and
     * parses back as -1. A parse failure leaves 0.
     */
    public int getYearLastTwoDigits() {
        int r = 0;
        try {

            String source = String.format("%d", this.getExpy());
            String val = String.format("%d", this.getExpy());
            if (source.length() > 2) {
                val = source.substring(source.length() - 2);
            }
            try {

                r = Integer.parseInt(val);

            } catch (NumberFormatException ex) {
                Log.e("WbBalanceResponseItem", ex.getMessage());
            }
        } catch (Exception ex) {
            Log.e("WbBalanceResponseItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Sends expm and cvv as numbers exactly as stored and expy as two digits; null text fields are
     * left out, because org.json drops a key whose value is null.
     */
    public String getPayload() {

        String r = "";
        try {

            JSONObject jso = new JSONObject();
            jso.put("pan", this.getPan());
            jso.put("expm", this.getExpm());
            jso.put("expy", this.getYearLastTwoDigits());
            jso.put("cvv", this.getCvv());
            jso.put("owner", this.getOwner());
            jso.put("email", this.getEmail());
            jso.put("scope", this.getScope());
            r = jso.toString();

        } catch (Exception ex) {
            Log.e("WbBalanceResponseItem", ex.getMessage());
        }
        return r;
    }
}
