/*
 * Holds a redeem reply: a response time, the USIGNATURE, nda, kver and DC strings, a list of
 * WbRedeemItem entries and a sourceData string. The message and resp values are not stored here;
 * they are passed to the WbBaseItem setters.
 */
package com.calrotor.android.models;

import java.util.ArrayList;

public class WbRedeemResponseItem extends WbBaseItem {
    private long resptime;
    private String USIGNATURE;
    private String nda;
    private String kver;
    private String DC;
    private String sourceData;
    private ArrayList<WbRedeemItem> redeems;

    /**
     * sourceData starts empty and is not among the constructor arguments; it is filled only
     * through setSourceData.
     */
    public WbRedeemResponseItem() {
        sourceData = "";
        init();
    }

    public WbRedeemResponseItem(String message, long resptime, String USIGNATURE, String nda,
                                String kver, int resp, String DC, ArrayList<WbRedeemItem> redeems) {
        sourceData = "";
        init();
        // setMessage and setResp run after init(), so the passed values are not overwritten by
        // whatever init() assigns.
        setMessage(message);
        this.resptime = resptime;
        this.USIGNATURE = USIGNATURE;
        this.nda = nda;
        this.kver = kver;
        setResp(resp);
        this.DC = DC;
        // The redeems list is kept as passed, without a copy, so changes the caller makes to it
        // show here.
        this.redeems = redeems;
    }
    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }

    public String getUSIGNATURE() {
        return USIGNATURE;
    }

    public void setUSIGNATURE(String USIGNATURE) {
        this.USIGNATURE = USIGNATURE;
    }

    public String getNda() {
        return nda;
    }

    public void setNda(String nda) {
        this.nda = nda;
    }

    public String getKver() {
        return kver;
    }

    public void setKver(String kver) {
        this.kver = kver;
    }

    public String getDC() {
        return DC;
    }

    public void setDC(String DC) {
        this.DC = DC;
    }

    public ArrayList<WbRedeemItem> getRedeems() {
        return redeems;
    }

    public void setRedeems(ArrayList<WbRedeemItem> redeems) {
        this.redeems = redeems;
    }

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }
}
