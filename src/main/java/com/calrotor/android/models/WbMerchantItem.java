/*
 * Holds one merchant record that Sugar ORM persists, with plain accessors plus values derived for
 * display and classification. The image and colour lookups pick the first non-empty of two
 * alternatives and fall back to an empty string. Channel names are built from the merchant id.
 * Category flags read single digits out of spec strings. CategorySpec is never written to the
 * table, so it must be set on each instance before isMerchantParking or isMerchantVending can
 * return true. Spec is persisted and feeds isParkingBenefitsEnabled. Every derived method catches
 * exceptions, logs them and returns its default.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.calrotor.android.utils.WolleyUtils;

public class WbMerchantItem extends SugarRecord<WbMerchantItem> {

    private Integer Mid;
    private Integer  CategoryID;
    private String Code;
    private String Name;
    private String Description;
    private String Corpname;
    private String Address;
    private String City;
    private Boolean Hidden;
    private String Img;
    private String Imgfirst;
    private String Imgsecond;
    private String Colorfirst;
    private String Colorsecond;
    private Integer Pos;
    private String Spec;
    private Integer Gpos;

    @Ignore
    private String CategorySpec;

    /**
     * The defaults avoid nulls: ids start at -1, strings are empty, Hidden is false and positions
     * are 0. With these values hasActionBarColor is false and every category check returns false.
     */
    public WbMerchantItem() {
        this.Mid = -1;
        this.CategoryID = -1;
        this.Code = "";
        this.Name = "";
        this.Description = "";
        this.Corpname = "";
        this.Address = "";
        this.City = "";
        this.Hidden = false;
        this.Img = "";
        this.Imgfirst = "";
        this.Imgsecond = "";
        this.Colorfirst = "";
        this.Colorsecond = "";
        this.Pos = 0;
        this.Spec = "";
        this.Gpos = 0;
        this.CategorySpec = "";
    }

    /**
     * Arguments are stored as given with no null checks. CategorySpec is not a parameter and
     * starts empty, so it has to be set separately.
     */
    public WbMerchantItem(Integer mid, Integer categoryID, String code, String name, String description, String corpname, String address, String city, Boolean hidden, String img, String imgfirst, String imgsecond, String colorfirst, String colorsecond, Integer pos, String spec, Integer gpos) {
        this.Mid = mid;
        this.CategoryID = categoryID;
        this.Code = code;
        this.Name = name;
        this.Description = description;
        this.Corpname = corpname;
        this.Address = address;
        this.City = city;
        this.Hidden = hidden;
        this.Img = img;
        this.Imgfirst = imgfirst;
        this.Imgsecond = imgsecond;
        this.Colorfirst = colorfirst;
        this.Colorsecond = colorsecond;
        this.Pos = pos;
        this.Spec = spec;
        this.Gpos = gpos;
        this.CategorySpec = "";
    }

    public Integer getMid() {
        return Mid;
    }

    public void setMid(Integer mid) {
        Mid = mid;
    }

    public Integer getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(Integer categoryID) {
        CategoryID = categoryID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCorpname() {
        return Corpname;
    }

    public void setCorpname(String corpname) {
        Corpname = corpname;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public Boolean getHidden() {
        return Hidden;
    }

    public void setHidden(Boolean hidden) {
        Hidden = hidden;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getImgfirst() {
        return Imgfirst;
    }

    public void setImgfirst(String imgfirst) {
        Imgfirst = imgfirst;
    }

    public String getImgsecond() {
        return Imgsecond;
    }

    public void setImgsecond(String imgsecond) {
        Imgsecond = imgsecond;
    }

    public String getColorfirst() {
        return Colorfirst;
    }

    public void setColorfirst(String colorfirst) {
        Colorfirst = colorfirst;
    }

    public String getColorsecond() {
        return Colorsecond;
    }

    public void setColorsecond(String colorsecond) {
        Colorsecond = colorsecond;
    }

    public Integer getPos() {
        return Pos;
    }

    public void setPos(Integer pos) {
        Pos = pos;
    }

    public String getCategorySpec() {
        return CategorySpec;
    }

    public void setCategorySpec(String categorySpec) {
        CategorySpec = categorySpec;
    }

    public String getSpec() {
        return Spec;
    }

    public void setSpec(String spec) {
        Spec = spec;
    }

    public Integer getGpos() {
        return Gpos;
    }

    public void setGpos(Integer gpos) {
        Gpos = gpos;
    }

    /**
     * Prefers Imgfirst, then Imgsecond, and returns an empty string if both are empty. For
     * example, Imgfirst "" and Imgsecond "b.png" gives "b.png".
     */
    public String getPromotionalImage()
    {
        String r = "";
        try
        {
            if(!WolleyUtils.isStringEmpty(getImgfirst()))
                r = getImgfirst();
            else if(!WolleyUtils.isStringEmpty(getImgsecond()))
                r = getImgsecond();
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }

        return r;
    }

    /**
     * Uses the same fallback as getPromotionalImage, applied to Colorfirst and then Colorsecond.
     */
    public String getActionBarColor()
    {
        String r = "";
        try
        {
            if(!WolleyUtils.isStringEmpty(getColorfirst()))
                r = getColorfirst();
            else if(!WolleyUtils.isStringEmpty(getColorsecond()))
                r = getColorsecond();
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }

    /**
     * True only when either colour field is non-empty, since getActionBarColor returns ""
     * otherwise.
     */
    public boolean hasActionBarColor()
    {
        return !WolleyUtils.isStringEmpty(getActionBarColor());
    }

    /**
     * Builds a per-merchant channel name from Mid: Mid 42 gives "channel_42_news". The default Mid
     * of -1 yields "channel_-1_news", so the id should be set first.
     */
    public String getChannelNewsName()
    {
        String r = "";
        try
        {
            r = String.format("channel_%d_news", getMid());
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }

    /**
     * Follows the same pattern as getChannelNewsName with the offers suffix: Mid 42 gives
     * "channel_42_offers".
     */
    public String getChannelOffersName()
    {
        String r = "";
        try
        {
            r = String.format("channel_%d_offers", getMid());
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }

    /**
     * Reads the second character of CategorySpec as a digit and returns true only if it is 1. For
     * example, "01" is parking and "10" is not.
     */
    public boolean isMerchantParking()
    {
        boolean r = false;
        try
        {
            // An empty spec carries no category data, so the merchant counts as not parking.
            if(WolleyUtils.isStringEmpty(getCategorySpec()))
                return r;

            // A one-character spec makes substring throw; the catch below turns that, or a
            // non-digit character, into false.
            String pos = getCategorySpec().substring(1,2); //Parking -> 2 caratteri

            int c = Integer.parseInt(pos);
            if(c == 1)
                r = true;
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }

    /**
     * Uses the first character of CategorySpec: "10" is vending and "01" is not. One spec can mark
     * both flags, as "11" does.
     */
    public boolean isMerchantVending()
    {
        boolean r = false;
        try
        {
            if(WolleyUtils.isStringEmpty(getCategorySpec()))
                return r;

            String pos = getCategorySpec().substring(0,1); //Vending -> 1 caratteri

            int c = Integer.parseInt(pos);
            if(c == 1)
                r = true;
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }

    /**
     * Reads Spec, not CategorySpec, and here the second digit must be 2. So "02" enables parking
     * benefits and "01" does not.
     */
    public boolean isParkingBenefitsEnabled()
    {
        boolean r = false;
        try
        {
            // Any length or parse failure below is logged and leaves the result false.
            if(WolleyUtils.isStringEmpty(getSpec()))
                return r;

            String pos = getSpec().substring(1,2); //Parking -> 2 carattere

            int c = Integer.parseInt(pos);
            if(c == 2)
                r = true;
        }
        catch (Exception e)
        {
            Log.e("WbMerchantItem", e.getMessage());
        }
        return r;
    }
}
