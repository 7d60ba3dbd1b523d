/*
 * Reuses ContractFragment's page, supplying the privacy URL from CalroTorURLManager and a privacy
 * title.
 */
package com.calrotor.android.fragments;

import android.util.Log;
import android.widget.TextView;

import butterknife.InjectView;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorURLManager;

public class PrivacyFragment extends ContractFragment {

    /**
     * Views UI
     */
    // Title
    @InjectView(R.id.txtContractTitle) TextView mTxtTitle;

    //********************************************************************************************
    //  SETUP
    //********************************************************************************************

    @Override
    protected void setupURL() {
        setURL(CalroTorURLManager.getPrivacyURL());
    }

    @Override
    protected void setupPage() {
        // The base page setup runs first, then the title is set. A failure while setting the title
        // is only logged.
        super.setupPage();
        try {
            mTxtTitle.setText(R.string.privacy_title);
        }
        catch (Exception e) {
            Log.e("PrivacyFragment", e.getMessage());
        }
    }

}
