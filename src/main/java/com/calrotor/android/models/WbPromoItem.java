/*
 * Models a promotion as a Sugar ORM record: a product id, a promo code, an image, a description, a
 * merchant id, a Main flag, a type and a size. Gson maps the JSON key "ID" to promoID. The
 * constructors set the merchant id to -1 and Main to false unless they are given values for them.
 * hasMerchantID and hasProductID treat only positive ids as present, and getPromoHeight turns the
 * size code into a pixel height for layout.
 */
package com.calrotor.android.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.calrotor.android.utils.WolleyUtils;

/**
 * Promo Item model
 */

public class WbPromoItem extends SugarRecord<WbPromoItem> {

    @SerializedName("ID")
    private int promoID;
    private int Ptype;
    private int Pid;
    private String PCode;
    private String Img;
    private String Description;
    /**
     * Mid is a boxed Integer that hasMerchantID unboxes, so that check needs a non-null value.
     */
    private Integer Mid;
    private Boolean Main;
    private int Size;

    public WbPromoItem() {
        // initialize class variables
        promoID = -1;
        Pid = -1;
        PCode = "";
        Img = "";
        Description = "";
        Mid = -1;
        Main = false;
        Size = -1;
    }

    /**
     * The constructors that take arguments leave Size at Java's default 0, which getPromoHeight
     * treats the same way as the unset -1.
     */
    public WbPromoItem(int promoID,int Pid, String PCode, String Img, String Description) {
        this.promoID = promoID;
        this.Pid = Pid;
        this.PCode = PCode;
        this.Img = Img;
        this.Description = Description;
        Mid = -1;
        Main = false;
    }

    public WbPromoItem(int promoID,int Pid, String PCode, String Img, String Description, int MID) {
        this.promoID = promoID;
        this.Pid = Pid;
        this.PCode = PCode;
        this.Img = Img;
        this.Description = Description;
        this.Mid = MID;
        this.Main = false;
    }

    public WbPromoItem(int promoID,int Pid, String PCode, String Img, String Description, int MID, boolean Main) {
        this.promoID = promoID;
        this.Pid = Pid;
        this.PCode = PCode;
        this.Img = Img;
        this.Description = Description;
        this.Mid = MID;
        this.Main = Main;
    }

    public int getPromoID() {
        return promoID;
    }

    public void setPromoID(int promoID) {
        this.promoID = promoID;
    }

    public int getPtype() {
        return Ptype;
    }

    public void setPtype(int Ptype) {
        this.Ptype = Ptype;
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int pid) {
        this.Pid = pid;
    }

    public String getPCode() {
        return PCode;
    }

    public void setPCode(String Pcode) {
        this.PCode = Pcode;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Integer getMid() {
        return Mid;
    }

    public void setMid(Integer merchantID) {
        this.Mid = merchantID;
    }

    public Boolean getMain() {
        return Main;
    }

    public void setMain(Boolean main) {
        this.Main = main;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int Size) {
        this.Size = Size;
    }

    /**
     * With the -1 defaults both checks return false; for example, Mid 12 gives true and Mid 0
     * gives false.
     */
    public boolean hasMerchantID() {
        return (getMid() > 0);
    }

    public boolean hasProductID() {
        return (getPid() > 0);
    }

    /**
     * Size 1 gives 103 dp, about half of the 207 dp used for zero, negative and any other size.
     * The dp value is converted to pixels for the given Context. If the checks throw, the 207 dp
     * starting value is returned.
     */
    public float getPromoHeight(Context ctx) {
        float result = WolleyUtils.convertDpToPixels(207, ctx);

        try {
            if (getSize() <= 0) {
                // default promo size
                result = WolleyUtils.convertDpToPixels(207,ctx);
            } else if (getSize() == 1) {
                // smaller promo
                result = WolleyUtils.convertDpToPixels(103, ctx);
            } else {
                // other promo sizes
                result = WolleyUtils.convertDpToPixels(207,ctx);
            }
        } catch (Exception e) {
            Log.e("WbZoneItem", e.getMessage());
        }

        return result;
    }
}
