/*
 * Keeps the data-connection flag in WolleyApplication in step with network changes. A broadcast
 * reporting no connectivity clears the flag at once. Any other broadcast starts a background task
 * that tests a URL from CalroTorURLManager and then sets the flag on the main thread, unless a
 * newer broadcast arrived in the meantime.
 */
package com.calrotor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.net.URL;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Each broadcast overwrites this field, and the task reads it when it runs, so the task uses
     * the context of the latest broadcast.
     */
    private Context mContext;

    // Bumped on every connectivity change so an older reachability check can tell it is out of date.
    private static int sCheckGeneration;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        sCheckGeneration++;

        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (noConnectivity) {

            Log.d("ConnectivityChangeReceiver", "No connectivity!");

            WolleyApplication.getInstance().setHasDataConnection(false);

        } else {

            new CheckReachabilityAsyncTask().execute();
        }

    }

    /*
     * The purpose of this inner class is to check if there is a real Internet connection.
     */

    private class CheckReachabilityAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured when the task is created, right after onReceive has bumped the counter.
         * Example: a check starts at generation 3, then a no-connectivity broadcast moves the
         * counter to 4 and clears the flag. When the check later returns true, 3 differs from 4,
         * so the stale result is dropped.
         */
        private final int mGeneration = sCheckGeneration;

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isReachable = false;

            try {

                isReachable = WolleyUtils.isReachable(mContext, new URL(CalroTorURLManager.getConnectivityURL()));

            } catch (Exception ex) {

                Log.e("ConnectivityChangeReceiver", (ex != null && ex.getMessage() != null) ? ex.getMessage() : "No message");

            }

            // Any failure, including a malformed URL, is reported as unreachable.
            return isReachable;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mGeneration != sCheckGeneration) {
                return;
            }

            if (result) {

                Log.d("ConnectivityChangeReceiver", "Connectivity && Reachable");

                WolleyApplication.getInstance().setHasDataConnection(true);

            } else {

                Log.d("ConnectivityChangeReceiver", "Connectivity && !Reachable");

                WolleyApplication.getInstance().setHasDataConnection(false);

            }

        }
    }

}
