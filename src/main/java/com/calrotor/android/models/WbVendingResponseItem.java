/*
 * Carries an oid and an integer balance on top of the WbBaseItem state that init() sets up. The
 * one-argument constructor sets balance to 0.
 */
package com.calrotor.android.models;

public class WbVendingResponseItem extends WbBaseItem {
    private String oid;
    private int balance;

    public WbVendingResponseItem() {
        init();
    }

    public WbVendingResponseItem(String oid){
        init();
        this.oid=oid;
        this.balance=0;
    }

    public WbVendingResponseItem(String oid, int balance) {
        init();
        this.oid = oid;
        this.balance = balance;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

}
