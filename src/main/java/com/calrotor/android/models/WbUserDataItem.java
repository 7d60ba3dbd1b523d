/*
 * Holds four user strings, checks that the two required ones are set, and serializes all four into
 * a JSON object string. Both constructors call init() before setting fields and then set resp to
 * 0.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;

public class WbUserDataItem extends WbBaseItem {
    private String email;
    private String fcard;
    private String code;
    private String cf;

    public WbUserDataItem() {
        init();
        setResp(0);
    }

    public WbUserDataItem(String email, String fcard, String code,
                          String cf) {
        init();
        this.email = email;
        this.fcard = fcard;
        this.code = code;
        this.cf = cf;
        setResp(0);
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFcard() {
        return fcard;
    }

    public void setFcard(String fcard) {
        this.fcard = fcard;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    /**
     * Only cf and fcard are checked, so email and code may be empty and the item still counts as
     * complete. Any exception is logged and reported as incomplete.
     */
    public boolean isComplete(){
        boolean r=false;
        try{
            if(WolleyUtils.isStringEmpty(this.cf))
                return r;

            if(WolleyUtils.isStringEmpty(this.fcard))
                return r;

            r=true;
        }catch (Exception e){
            Log.e("WbBaseItem", e.getMessage());
        }
        return r;
    }

    /**
     * Writes the keys email, fcard, code and cf, passing each value through
     * WolleyUtils.getSafeString. If building the object throws, the method returns the empty
     * string, so a caller sees no content rather than an error.
     */
    public String getJSONContent(){
        String r="";
        try{
            JSONObject jso=new JSONObject();
            jso.put("email", WolleyUtils.getSafeString(getEmail()));
            jso.put("fcard", WolleyUtils.getSafeString(getFcard()));
            jso.put("code", WolleyUtils.getSafeString(getCode()));
            jso.put("cf", WolleyUtils.getSafeString(getCf()));
            r = jso.toString();
        }catch (Exception e){
            Log.e("WbUserDataItem", e.getMessage());
        }
        return r;
    }
}
