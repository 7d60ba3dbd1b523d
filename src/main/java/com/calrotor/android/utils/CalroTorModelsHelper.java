package com.calrotor.android.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson helpers for the models. Field names are the JSON keys (no naming policy); @SerializedName
 * maps the keys that differ. No method throws: failures are logged and give null.
 */
public class CalroTorModelsHelper {

	private static final String TAG = "CalroTorModelsHelper";

	private static Gson mGson = null;

	private static synchronized Gson getGson() {

		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}

	/**
	 * Parses json into cls, which may also be an array class such as CountryItem[].class. null
	 * when json is null or empty or cannot be parsed.
	 */
	public static <T> T getObjectFromJSON(String json, Class<T> cls) {

		T r = null;

		try {

			if (json == null || json.length() == 0 || cls == null)
				return r;

			r = getGson().fromJson(json, cls);

		} catch (Exception e) {

			r = null;
			Log.e(TAG, e.getMessage());
		}

		return r;
	}

	/**
	 * Parses a JSON array into a mutable ArrayList, so callers may add to it. null when json is
	 * null or empty or cannot be parsed.
	 */
	public static <T> List<T> getListFromJSON(String json, Class<T[]> cls) {

		List<T> r = null;

		try {

			T[] items = getObjectFromJSON(json, cls);
			if (items == null)
				return r;

			r = new ArrayList<T>(Arrays.asList(items));

		} catch (Exception e) {

			r = null;
			Log.e(TAG, e.getMessage());
		}

		return r;
	}

	/**
	 * Serialises o with the field names as keys. null when it cannot be serialised.
	 */
	public static String serializeObject(Object o) {

		String r = null;

		try {

			r = getGson().toJson(o);

		} catch (Exception e) {

			r = null;
			Log.e(TAG, e.getMessage());
		}

		return r;
	}

}
