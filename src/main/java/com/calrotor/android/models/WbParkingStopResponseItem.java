/*
 * Holds the reply to a stop-parking request: the charged amount and prepaid time, both -1 until
 * set.
 */
package com.calrotor.android.models;

public class WbParkingStopResponseItem extends WbBaseItem {

    private int Amount;
    private int Prepaidtime;

    public WbParkingStopResponseItem(){
        init();
        Amount = -1;
        Prepaidtime = -1;
    }

    /**
     * init runs before the two fields are assigned, matching the default constructor.
     */
    public WbParkingStopResponseItem(int amount, int prepaidtime){
        init();
        Amount = amount;
        Prepaidtime = prepaidtime;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public int getPrepaidtime() {
        return Prepaidtime;
    }

    public void setPrepaidtime(int prepaidtime) {
        Prepaidtime = prepaidtime;
    }
}
