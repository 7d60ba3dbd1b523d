/*
 * Describes one zone and its pricing rules, filled from JSON through Gson and stored through Sugar
 * ORM as a SugarRecord. getCost and canCalculateCost price a duration from Payrate, Mintimebuy and
 * Maxtimebuy. The two is...Available checks read Ztype. Getters box the int fields into Integer
 * and setters unbox them.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class WbZoneItem extends SugarRecord<WbZoneItem> {
    /**
     * Gson fills ZoneID from the JSON key ID rather than from a key named after the field.
     */
    @SerializedName("ID")
    private int ZoneID;
    private int PlaceID;
    private String Sku;
    private int Ztype;
    private String Zname;
    private String Tag;
    private String Description;
    private String Img;
    private String Paydesc;
    private String Paydesc2;
    private String Paydays;
    private String Paymonths;
    private String Payweeks;
    private String Paystime;
    private String Payetime;
    private String PayeMTime;
    private String PaysPTime;
    private int Payrate;
    private int Mintimebuy;
    private int Maxtimebuy;
    private String Payratedesc;
    private String Payratedesc2;
    private Boolean CanScale;
    private Boolean Enabled;

    /**
     * These defaults make canCalculateCost return false until Payrate and Mintimebuy are set above
     * zero. They also make both is...Available checks return false, because Ztype is -1.
     */
    public WbZoneItem() {
        super();
        ZoneID=-1;
        PlaceID=-1;
        Sku="";
        Ztype=-1;
        Zname="";
        Tag="";
        Description="";
        Img="";
        Paydesc="";
        Paydesc2="";
        Paydays="";
        Paymonths="";
        Payweeks="";
        Paystime="";
        Payetime="";
        PayeMTime="";
        PaysPTime="";
        Payrate=-1;
        Mintimebuy=-1;
        Maxtimebuy=-1;
        Payratedesc="";
        Payratedesc2="";
        CanScale=false;
        Enabled=false;
    }

    /**
     * Every Integer argument is unboxed into an int field, so passing null for any of them throws
     * NullPointerException. Boolean and String arguments are stored as given.
     */
    public WbZoneItem(Integer zoneID, Integer placeID, String sku, Integer ztype, String zname, String tag, String description, String img, String paydesc, String paydesc2, String paydays, String paymonths, String payweeks, String paystime, String payetime, String payeMTime, String paysPTime, Integer payrate, Integer mintimebuy, Integer maxtimebuy, String payratedesc, String payratedesc2, Boolean canScale, Boolean enabled) {
        ZoneID = zoneID;
        PlaceID = placeID;
        Sku = sku;
        Ztype = ztype;
        Zname = zname;
        Tag = tag;
        Description = description;
        Img = img;
        Paydesc = paydesc;
        Paydesc2 = paydesc2;
        Paydays = paydays;
        Paymonths = paymonths;
        Payweeks = payweeks;
        Paystime = paystime;
        Payetime = payetime;
        PayeMTime = payeMTime;
        PaysPTime = paysPTime;
        Payrate = payrate;
        Mintimebuy = mintimebuy;
        Maxtimebuy = maxtimebuy;
        Payratedesc = payratedesc;
        Payratedesc2 = payratedesc2;
        CanScale = canScale;
        Enabled = enabled;
    }

    /**
     * Each int getter returns a boxed Integer, and comparisons such as getZtype()==1 unbox it
     * again, so they compare values, not references.
     */
    public Integer getZoneID() {
        return ZoneID;
    }

    public void setZoneID(Integer zoneID) {
        ZoneID = zoneID;
    }

    public Integer getPlaceID() {
        return PlaceID;
    }

    public void setPlaceID(Integer placeID) {
        PlaceID = placeID;
    }

    public String getSku() {
        return Sku;
    }

    public void setSku(String sku) {
        Sku = sku;
    }

    public Integer getZtype() {
        return Ztype;
    }

    public void setZtype(Integer ztype) {
        Ztype = ztype;
    }

    public String getZname() {
        return Zname;
    }

    public void setZname(String zname) {
        Zname = zname;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getPaydesc() {
        return Paydesc;
    }

    public void setPaydesc(String paydesc) {
        Paydesc = paydesc;
    }

    public String getPaydesc2() {
        return Paydesc2;
    }

    public void setPaydesc2(String paydesc2) {
        Paydesc2 = paydesc2;
    }

    public String getPaydays() {
        return Paydays;
    }

    public void setPaydays(String paydays) {
        Paydays = paydays;
    }

    public String getPaymonths() {
        return Paymonths;
    }

    public void setPaymonths(String paymonths) {
        Paymonths = paymonths;
    }

    public String getPayweeks() {
        return Payweeks;
    }

    public void setPayweeks(String payweeks) {
        Payweeks = payweeks;
    }

    public String getPaystime() {
        return Paystime;
    }

    public void setPaystime(String paystime) {
        Paystime = paystime;
    }

    public String getPayetime() {
        return Payetime;
    }

    public void setPayetime(String payetime) {
        Payetime = payetime;
    }

    public String getPayeMTime() {
        return PayeMTime;
    }

    public void setPayeMTime(String payeMTime) {
        PayeMTime = payeMTime;
    }

    public String getPaysPTime() {
        return PaysPTime;
    }

    public void setPaysPTime(String paysPTime) {
        PaysPTime = paysPTime;
    }

    public Integer getPayrate() {
        return Payrate;
    }

    public void setPayrate(Integer payrate) {
        Payrate = payrate;
    }

    public Integer getMintimebuy() {
        return Mintimebuy;
    }

    public void setMintimebuy(Integer mintimebuy) {
        Mintimebuy = mintimebuy;
    }

    public Integer getMaxtimebuy() {
        return Maxtimebuy;
    }

    public void setMaxtimebuy(Integer maxtimebuy) {
        Maxtimebuy = maxtimebuy;
    }

    public String getPayratedesc() {
        return Payratedesc;
    }

    public void setPayratedesc(String payratedesc) {
        Payratedesc = payratedesc;
    }

    public String getPayratedesc2() {
        return Payratedesc2;
    }

    public void setPayratedesc2(String payratedesc2) {
        Payratedesc2 = payratedesc2;
    }

    public Boolean getCanScale() {
        return CanScale;
    }

    public void setCanScale(Boolean canScale) {
        CanScale = canScale;
    }

    public Boolean getEnabled() {
        return Enabled;
    }

    /**
     * True for Ztype 1 or 2. Together with isSostaAvailable, Ztype 2 enables both checks and the
     * default -1 enables neither.
     */
    public Boolean isAgevolazioneAvailable(){
        return getZtype()==1 || getZtype()==2;
    }

    /**
     * True for Ztype 0 or 2.
     */
    public Boolean isSostaAvailable(){
        return getZtype()==0 || getZtype()==2;
    }

    public void setEnabled(Boolean enabled) {
        Enabled = enabled;
    }

    /**
     * Requires both Payrate and Mintimebuy to be above zero. Mintimebuy is the divisor in getCost,
     * so this check keeps that division away from zero.
     */
    public boolean canCalculateCost(){
        boolean r=false;
        try{
            if(getPayrate()<=0 || getMintimebuy()<=0)
                return r;

            r=true;
        }catch (Exception e){
            Log.e("WbZoneItem", e.getMessage());
        }
        return r;
    }

    /**
     * Charges Payrate once for each whole block of Mintimebuy units, and integer division drops
     * any partial block. Returns -1 when pricing data is missing, and clamps longer durations to
     * Maxtimebuy first. Example with Payrate 50, Mintimebuy 30 and Maxtimebuy 120: duration 75
     * gives 50*(75/30)=50*2=100, duration 200 is cut to 120 and gives 50*4=200, and duration 20
     * gives 0.
     */
    public int getCost(int duration){
        int r=0;
        try{
            if(!canCalculateCost()){
                r=-1;
                return r;
            }

            // A duration of zero or less, or shorter than one block, yields 0 rather than -1, so
            // callers can tell a duration that is too short from a zone that cannot be priced.
            if(duration<=0 || duration<getMintimebuy()) {
                return r;
            }
            if(duration>getMaxtimebuy()){
                duration=getMaxtimebuy();
            }

            r=getPayrate()*(duration/getMintimebuy());
        }catch (Exception e){
            Log.e("WbZoneItem", e.getMessage());
        }
        return r;
    }
}
