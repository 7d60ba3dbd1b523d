/*
 * Holds the reply to a new-parking request: the rep and order codes, paid time, amount and the
 * effective start and end. WbParkingItem.setResponseData copies these into the session. The
 * default constructor marks every value unset with -1 or "", the same markers WbParkingItem uses.
 */
package com.calrotor.android.models;

public class WbParkingNewResponseItem extends WbBaseItem {

    private String RepCode;
    private String OrderCode;
    /**
     * Read by WbParkingItem as seconds, and Paidamount as hundredths of the currency unit.
     */
    private int Paidtime;
    /**
     * These strings are parsed later with WbParkingItem's date pattern, so any other format yields
     * a null date there.
     */
    private String EffectiveStart;
    private String EffectiveEnd;
    private int PaidAmount;

    public WbParkingNewResponseItem(){
        RepCode = "";
        OrderCode = "";
        Paidtime = -1;
        EffectiveStart = "";
        EffectiveEnd = "";
        PaidAmount = -1;
    }

    public WbParkingNewResponseItem(String repCode,
                                    String orderCode,
                                    int paidtime,
                                    String effectiveStart,
                                    String effectiveEnd,
                                    int paidAmount){

        RepCode             = repCode;
        OrderCode           = orderCode;
        Paidtime            = paidtime;
        EffectiveStart      = effectiveStart;
        EffectiveEnd        = effectiveEnd;
        PaidAmount          = paidAmount;
    }

    public String getRepCode() {
        return RepCode;
    }

    public void setRepCode(String repCode) {
        RepCode = repCode;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public int getPaidtime() {
        return Paidtime;
    }

    public void setPaidtime(int paidtime) {
        Paidtime = paidtime;
    }

    public String getEffectiveStart() {
        return EffectiveStart;
    }

    public void setEffectiveStart(String effectiveStart) {
        EffectiveStart = effectiveStart;
    }

    public String getEffectiveEnd() {
        return EffectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        EffectiveEnd = effectiveEnd;
    }

    public int getPaidAmount() {
        return PaidAmount;
    }

    public void setPaidAmount(int paidAmount) {
        PaidAmount = paidAmount;
    }
}
