/*
 * Stores one agevolazione record as a SugarRecord, so instances can be kept in a local database
 * through the Sugar ORM. Each record holds a hidden flag, zone, sku, merchant, pid, price,
 * description and pname. Every field has a getter and setter. The empty constructor sets the
 * numeric ids and price to -1 and the strings to empty. WbAgevolazioniResponseItem carries lists
 * of these records.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;

@SuppressWarnings("unused")
public class WbAgevolazioneItem extends SugarRecord<WbAgevolazioneItem>
{

    /**
     * Boxed Boolean, so it holds null when the full constructor or setHidden is given null.
     * Unboxing that value into a boolean would throw.
     */
    private Boolean Hidden = false;
    private int ZoneID = -1;
    private String Sku = "";
    private int MerchantID = -1;
    private int Pid = -1;
    /**
     * -1 here and in ZoneID, MerchantID and Pid marks a value not yet set, distinct from a real 0.
     */
    private int Price = -1;
    private String Description = "";
    private String Pname = "";

    public WbAgevolazioneItem() {

        this.Hidden = false;
        this.ZoneID = -1;
        this.Sku = "";
        this.MerchantID = -1;
        this.Pid = -1;
        this.Price = -1;
        this.Description = "";
        this.Pname = "";
    }

    /**
     * Stores each argument as given with no range check, so a null sku or description stays null.
     */
    public WbAgevolazioneItem(Boolean hidden,
                              int zoneID,
                              String sku,
                              int merchantID,
                              int pid,
                              int price,
                              String description,
                              String pname)
    {

        this.Hidden = hidden;
        this.ZoneID = zoneID;
        this.Sku = sku;
        this.MerchantID = merchantID;
        this.Pid = pid;
        this.Price = price;
        this.Description = description;
        this.Pname = pname;
    }

    public Boolean getHidden() {

        return Hidden;
    }

    public void setHidden(Boolean hidden) {

        Hidden = hidden;
    }

    public int getZoneID() {

        return ZoneID;
    }

    public void setZoneID(int zoneID) {

        ZoneID = zoneID;
    }

    public String getSku() {

        return Sku;
    }

    public void setSku(String sku) {

        Sku = sku;
    }

    public int getMerchantID() {

        return MerchantID;
    }

    public void setMerchantID(int merchantID) {

        MerchantID = merchantID;
    }

    public int getPid() {

        return Pid;
    }

    public void setPid(int pid) {

        Pid = pid;
    }

    public int getPrice() {

        return Price;
    }

    public void setPrice(int price) {

        Price = price;
    }

    public String getDescription() {

        return Description;
    }

    public void setDescription(String description) {

        Description = description;
    }

    public String getPname() {

        return Pname;
    }

    public void setPname(String pname) {

        Pname = pname;
    }

}
