/*
 * Groups a catalog download: categories, merchants, stores and products, each as a list of its
 * model type. In the empty constructor the lists start as null, and every list is stored by
 * reference. Callers must therefore check for null before iterating, and any list they pass in is
 * shared.
 */
package com.calrotor.android.models;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WbCatalogItem
{

    private ArrayList<WbCategoryItem> Categories;
    private ArrayList<WbMerchantItem> Merchants;
    private ArrayList<WbStoreItem> Stores;
    private ArrayList<WbProductItem> Products;

    // Every list is null here rather than empty.
    public WbCatalogItem() {

        this.Categories = null;
        this.Merchants = null;
        this.Stores = null;
        this.Products = null;
    }

    // Each argument is kept as given, so a null list stays null and the caller's list is not
    // copied.
    public WbCatalogItem(ArrayList<WbCategoryItem> categories,
                         ArrayList<WbMerchantItem> merchants,
                         ArrayList<WbStoreItem> stores,
                         ArrayList<WbProductItem> products)
    {

        this.Categories = categories;
        this.Merchants = merchants;
        this.Stores = stores;
        this.Products = products;
    }

    public ArrayList<WbCategoryItem> getCategories() {

        return Categories;
    }

    public void setCategories(ArrayList<WbCategoryItem> categories) {

        Categories = categories;
    }

    public ArrayList<WbMerchantItem> getMerchants() {

        return Merchants;
    }

    public void setMerchants(ArrayList<WbMerchantItem> merchants) {

        Merchants = merchants;
    }

    public ArrayList<WbStoreItem> getStores() {

        return Stores;
    }

    public void setStores(ArrayList<WbStoreItem> stores) {

        Stores = stores;
    }

    public ArrayList<WbProductItem> getProducts() {

        return Products;
    }

    public void setProducts(ArrayList<WbProductItem> products) {

        Products = products;
    }
}
