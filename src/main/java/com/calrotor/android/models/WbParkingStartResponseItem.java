/*
 * Holds the reply to a start-parking request: a rep code plus prepaid time and amount, with -1 or
 * "" marking values the reply did not fill.
 */
package com.calrotor.android.models;

public class WbParkingStartResponseItem extends WbBaseItem {

    private String Repcode;
    private int Prepaidtime;
    private int Prepaidamount;

    /**
     * init from WbBaseItem runs first, so these field values are set after whatever it assigns.
     */
    public WbParkingStartResponseItem(){
        init();
        Repcode = "";
        Prepaidtime = -1;
        Prepaidamount = -1;
    }

    public WbParkingStartResponseItem(String repcode, int prepaidtime, int prepaidamount){
        init();
        Repcode = repcode;
        Prepaidtime = prepaidtime;
        Prepaidamount = prepaidamount;
    }

    public String getRepcode() {
        return Repcode;
    }

    public void setRepcode(String repcode) {
        Repcode = repcode;
    }

    public int getPrepaidtime() {
        return Prepaidtime;
    }

    public void setPrepaidtime(int prepaidtime) {
        Prepaidtime = prepaidtime;
    }

    public int getPrepaidamount() {
        return Prepaidamount;
    }

    public void setPrepaidamount(int prepaidamount) {
        Prepaidamount = prepaidamount;
    }
}
