package com.calrotor.android.models;

import com.orm.SugarRecord;

/**
 * Store of the catalog (WbCatalogItem.Stores). It is only saved, no field of it is read, so it
 * carries no data of its own. SugarRecord needs the empty constructor to rebuild rows.
 */
public class WbStoreItem extends SugarRecord<WbStoreItem> {

	public WbStoreItem() {

	}

}
