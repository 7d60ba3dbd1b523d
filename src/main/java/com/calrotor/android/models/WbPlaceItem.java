/*
 * Describes a place belonging to a merchant, with a name, a description and an enabled flag,
 * stored as a Sugar ORM record and filled from JSON. The Gson @SerializedName annotation reads the
 * JSON key "ID" into placeID, while the other fields are matched by their own capitalised names.
 */
package com.calrotor.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class WbPlaceItem extends SugarRecord<WbPlaceItem> {

    @SerializedName("ID")
    private int placeID;

    private int MerchantID;
    private String Pname,Description;
    private Boolean Enabled;

    /**
     * Defaults of -1 for both ids, empty strings and false give every field a value before any
     * data is set.
     */
    public WbPlaceItem() {
        // initialize class variables
        placeID = -1;
        MerchantID = -1;
        Pname = "";
        Description = "";
        Enabled = false;
    }

    /**
     * Item constructor with parameters
     * @param placeID
     * @param MerchantID
     * @param Pname
     * @param Description
     * @param Enabled
     */
    public WbPlaceItem(int placeID,int MerchantID, String Pname, String Description, Boolean Enabled) {
        this.placeID = placeID;
        this.MerchantID = MerchantID;
        this.Pname = Pname;
        this.Description = Description;
        this.Enabled = Enabled;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public int getMerchantID() {
        return MerchantID;
    }

    public void setMerchantID(int MerchantID) {
        this.MerchantID = MerchantID;
    }

    public String getPname() {
        return Pname;
    }

    public void setPname(String Pname) {
        this.Pname = Pname;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Boolean getEnabled() {
        return Enabled;
    }

    public void setEnabled(Boolean Enabled) {
        this.Enabled = Enabled;
    }

}
