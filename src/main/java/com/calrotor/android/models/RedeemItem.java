/*
 * Stores a trtime and trdata pair as a database record through Sugar ORM, which needs the
 * no-argument constructor to build instances when it loads rows.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;

public class RedeemItem extends SugarRecord<RedeemItem> {

    private long trtime;
    private String trdata;

    public RedeemItem() {
    }

    public RedeemItem(long trtime, String trdata) {
        this.trtime = trtime;
        this.trdata = trdata;
    }

    public long getTrtime() {
        return trtime;
    }

    public void setTrtime(long trtime) {
        this.trtime = trtime;
    }

    public String getTrdata() {
        return trdata;
    }

    public void setTrdata(String trdata) {
        this.trdata = trdata;
    }

}
