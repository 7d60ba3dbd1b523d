/*
 * Holds the configuration URLs from a bootstrap call, plus a USIGNATURE string. The URLs cover
 * activation, bootstrap, catalogs, transaction, contracts, and image bases for categories,
 * merchants and products. All ten fields start as empty strings and are read and written only
 * through getters and setters, so an unset URL reads as "" rather than null until a setter stores
 * null.
 */
package com.calrotor.android.models;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WbBootStrapItem
{

    // Each field keeps its upper-case, underscore spelling, and its getter and setter names repeat
    // that spelling exactly.
    private String ACTIVATION_URL = "";
    private String BOOTSTRAP_URL = "";
    private String CATALOGS_URL = "";
    private String TRANSACTION_URL = "";
    // The three image URLs, CATEGORIES, MERCHANTS and PRODUCTS, sit beside BASE_IMG_URL. Nothing
    // here joins any of them to a file name.
    private String CATEGORIES_IMG_URL = "";
    private String CONTRACTS_URL = "";
    private String MERCHANTS_IMG_URL = "";
    private String PRODUCTS_IMG_URL = "";
    private String BASE_IMG_URL = "";
    // Stored and returned as given; nothing in this class reads or checks it.
    private String USIGNATURE = "";

    public String getUSIGNATURE() {

        return USIGNATURE;
    }

    public void setUSIGNATURE(String USIGNATURE) {

        this.USIGNATURE = USIGNATURE;
    }

    public String getACTIVATION_URL() {

        return ACTIVATION_URL;
    }

    public void setACTIVATION_URL(String ACTIVATION_URL) {

        this.ACTIVATION_URL = ACTIVATION_URL;
    }

    public String getBOOTSTRAP_URL() {

        return BOOTSTRAP_URL;
    }

    public void setBOOTSTRAP_URL(String BOOTSTRAP_URL) {

        this.BOOTSTRAP_URL = BOOTSTRAP_URL;
    }

    public String getCATALOGS_URL() {

        return CATALOGS_URL;
    }

    public void setCATALOGS_URL(String CATALOGS_URL) {

        this.CATALOGS_URL = CATALOGS_URL;
    }

    public String getTRANSACTION_URL() {

        return TRANSACTION_URL;
    }

    public void setTRANSACTION_URL(String TRANSACTION_URL) {

        this.TRANSACTION_URL = TRANSACTION_URL;
    }

    public String getCATEGORIES_IMG_URL() {

        return CATEGORIES_IMG_URL;
    }

    public void setCATEGORIES_IMG_URL(String CATEGORIES_IMG_URL) {

        this.CATEGORIES_IMG_URL = CATEGORIES_IMG_URL;
    }

    public String getMERCHANTS_IMG_URL() {

        return MERCHANTS_IMG_URL;
    }

    public void setMERCHANTS_IMG_URL(String MERCHANTS_IMG_URL) {

        this.MERCHANTS_IMG_URL = MERCHANTS_IMG_URL;
    }

    public String getPRODUCTS_IMG_URL() {

        return PRODUCTS_IMG_URL;
    }

    public void setPRODUCTS_IMG_URL(String PRODUCTS_IMG_URL) {

        this.PRODUCTS_IMG_URL = PRODUCTS_IMG_URL;
    }

    public String getCONTRACTS_URL() {

        return CONTRACTS_URL;
    }

    public void setCONTRACTS_URL(String CONTRACTS_URL) {

        this.CONTRACTS_URL = CONTRACTS_URL;
    }

    public String getBASE_IMG_URL() {

        return BASE_IMG_URL;
    }

    // Plain assignment like the other setters, so a null argument replaces the empty default with
    // null.
    public void setBASE_IMG_URL(String url) {

        BASE_IMG_URL = url;
    }

}
