package com.calrotor.android.models;

import com.orm.SugarRecord;

/**
 * Licence plate stored through SugarRecord, which needs the empty constructor to rebuild rows.
 * Built from the strings of WbPlatesResponseItem.plates and saved by Gson inside ParkingItem.
 */
public class WbPlateItem extends SugarRecord<WbPlateItem> {

	private String plate;

	public WbPlateItem() {

		this.plate = "";
	}

	public WbPlateItem(String plate) {

		this.plate = plate;
	}

	public String getPlate() {

		return plate;
	}

}
