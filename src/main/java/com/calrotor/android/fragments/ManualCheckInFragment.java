/*
 * Lets a user check in by scanning a QR code instead of reading a tag. A click on the check-in
 * button clears the result text and, if the current user may act, starts a scan limited to QR
 * formats through the ZXing IntentIntegrator bound to this fragment. The scanner's answer comes
 * back through onActivityResult, which parses it and hands the contents to processScan.
 * processScan passes only contents that the tag analyzer accepts to the application's
 * handleReadNFCTag, along with the main activity. Each step logs and swallows its own exceptions
 * rather than letting them reach the caller.
 */
package com.calrotor.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.utils.CalroTorTagAnalyzer;
import com.calrotor.android.utils.WolleyUtils;

public class ManualCheckInFragment extends BaseFragment
{
    @InjectView(R.id.txtDebugResult)
    TextView mTxtDebug;

    /**
     * When true, the raw scanned text is written into the debug view before it is processed.
     */
    private boolean mShowScanResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = null;

        try {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.fragment_manualcheckin, container, false);
            // Binding must follow inflation because mTxtDebug is looked up in the inflated view,
            // and the setText below relies on it.
            ButterKnife.inject(this, v);
            setHasOptionsMenu(false);

            mTxtDebug.setText("");
        }
        catch (Exception e) {
            Log.e("ManualCheckInFragment", e.getMessage());
        }

        // If inflation throws, v is still null and null is returned.
        return v;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }


    //------------------------------------------------------------------------------------------------------------------
    // menu
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean r = false;

        // The home (up) item navigates back and is consumed; every other item is left to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            r = true;
        }
        else
            r = super.onOptionsItemSelected(item);               // select menu item

        return r;
    }


    @OnClick(R.id.buttonMakeCheckIn)
    protected void onScanClicked()
    {
        try {
            if (isActionAllowedForCurrentUser()) {
                mTxtDebug.setText("");

                // forSupportFragment makes the scanner's result come back to this fragment's
                // onActivityResult rather than only to the activity's.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt(getActivity().getString(R.string.checkin_qrcode_scan_prompt));
                integrator.initiateScan();
            }
        }
        catch (Exception e) {
            Log.e("ManualCheckInFragment", e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            mTxtDebug.setText("");

            // parseActivityResult returns null for request codes that are not the scanner's, so
            // unrelated results skip processing and only reach super.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                if (mShowScanResult)
                    mTxtDebug.setText(scanResult.getContents());

                processScan(scanResult.getContents());
            }
        }
        catch (Exception e) {
            Log.e("ManualCheckInFragment", e.getMessage());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processScan(String scanResult)
    {
        try {
            // Contents that isStringEmpty rejects, as a cancelled scan may produce, are dropped
            // here.
            if (!WolleyUtils.isStringEmpty(scanResult)) {
                CalroTorTagAnalyzer analyzer = new CalroTorTagAnalyzer(scanResult);
                // Only tags that the analyzer marks valid reach the application's handler; any
                // other text is dropped without feedback.
                if ((analyzer != null) && (analyzer.isValid()))
                    WolleyApplication.getInstance().handleReadNFCTag(scanResult, MainActivity.getInstance());
            }
        }
        catch (Exception e) {
            Log.e("ManualCheckInFragment", e.getMessage());
        }
    }
}
