package com.calrotor.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

/**
 * Parse's push receiver, handing the push's "pushtag" on to MainActivity, which checks in with it.
 */
public class OffersPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        try {

            // Parse copies this intent's extras onto the activity it starts.
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            intent.putExtra("pushtag", data.optString("pushtag"));

        } catch (Exception e) {

            Log.e("OffersPushReceiver", (e.getMessage() != null) ? e.getMessage() : "No message");

        }

        super.onPushOpen(context, intent);
    }

}
