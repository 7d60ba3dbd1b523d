/*
 * Carries a purchase response on top of WbBaseItem: a list of WbShelfItem entries, an nda string,
 * a response time and a DC string. The full constructor routes resp and message through the base
 * setters, so both resp spellings are set.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WbBuyResponseItem extends WbBaseItem
{

    private ArrayList<WbShelfItem> data;
    private String nda;
    private long resptime;
    private String DC;

    public WbBuyResponseItem(int resp, String message, ArrayList<WbShelfItem> data, String nda, long resptime, String DC) {

        super();

        // Resets the base fields to empty strings and -696969 before setResp and setMessage fill
        // them.
        this.init();

        this.setResp(resp);
        this.setMessage(message);
        this.data = data;
        this.nda = nda;
        this.resptime = resptime;
        this.DC = DC;
    }

    // Leaves data null, so hasData stays false until setData is called.
    public WbBuyResponseItem() {

        this.init();
    }


    public ArrayList<WbShelfItem> getData() {

        return data;
    }

    public void setData(ArrayList<WbShelfItem> data) {

        this.data = data;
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

    public void setResptime(long restptime) {

        this.resptime = restptime;
    }

    public String getDC() {

        return DC;
    }

    public void setDC(String DC) {

        this.DC = DC;
    }

    // True only for a non-null list with at least one entry.
    public boolean hasData() {

        boolean r = false;

        try {

            r = !(this.getData() == null || this.getData().size() == 0);

        } catch (Exception e) {

            Log.e("WbBuyResponseItem", e.getMessage());
        }

        return r;
    }

}
