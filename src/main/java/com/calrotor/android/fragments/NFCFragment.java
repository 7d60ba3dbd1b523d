/*
 * Reports whether the device has NFC and whether it is turned on, and offers a button that opens
 * the system NFC settings. onCreateView only inflates and injects the views. setupPage recomputes
 * the whole page in onResume, so the status is fresh after returning from settings. The settings
 * click arrives through the listener that NFCFragment$$ViewInjector attaches.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.WolleyUtils;

public class NFCFragment extends BaseFragment {

    @InjectView(R.id.buttonNFCSettings)
    Button mBtnSettings;
    @InjectView(R.id.txtNFCHint)
    TextView mTxtHint;
    @InjectView(R.id.txtNONFC)
    TextView txtNONFC;
    @InjectView(R.id.txtNFCStatusTitle)
    TextView txtNFCStatusTitle;
    @InjectView(R.id.txtNFCStatus)
    TextView txtNFCStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation or injection throws, and that null is returned.
        View v = null;

        try {
            // set layout
            v = inflater.inflate(R.layout.fragment_nfc, container, false);

            // Butterknife
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);

        } catch (Exception e) {
            Log.e("NFCFragment", e.getMessage());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set mode
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);

        // Runs on every resume, so an NFC change made in system settings shows once the user comes
        // back.
        setupPage();
    }

    private void setupPage() {
        try {
            // hide all
            mTxtHint.setVisibility(View.GONE);
            mBtnSettings.setVisibility(View.GONE);
            txtNONFC.setVisibility(View.GONE);
            txtNFCStatusTitle.setVisibility(View.GONE);
            txtNFCStatus.setVisibility(View.GONE);

            // Without NFC, only the no-NFC message is shown. With NFC, the hint, settings button,
            // status title and status text are shown instead.
            boolean _available = WolleyUtils.NFCAvailable(getActivity());

            if(!_available) {
                txtNONFC.setVisibility(View.VISIBLE);
            } else {
                txtNONFC.setVisibility(View.GONE);

                mTxtHint.setVisibility(View.VISIBLE);
                mBtnSettings.setVisibility(View.VISIBLE);
                txtNFCStatusTitle.setVisibility(View.VISIBLE);
                txtNFCStatus.setVisibility(View.VISIBLE);

                // set text
                if(WolleyUtils.NFCEnabled(getActivity())) {
                    txtNFCStatus.setText(getActivity().getString(R.string.nfc_status_enabled));
                } else {
                    txtNFCStatus.setText(getActivity().getString(R.string.nfc_status_disabled));
                }

            }
        } catch (Exception e) {
            Log.e("NFCFragment", e.getMessage());
        }
    }


    /**
     * The button argument is not used. The call is logged and swallowed if opening settings
     * throws.
     */
    @OnClick(R.id.buttonNFCSettings)
    protected void onSettingsClicked(Button button) {
        try {
            // open settings
            WolleyUtils.openNFCSettins(getActivity());
        } catch (Exception e) {
            Log.e("NFCFragment", e.getMessage());
        }
    }

}
