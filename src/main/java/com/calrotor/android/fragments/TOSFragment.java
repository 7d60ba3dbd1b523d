/*
 * Shows a merchant's terms-of-service page in a WebView and records whether the user accepted it.
 * onCreateView calls setupPage, which installs a WebViewClient whose callbacks share the loaded
 * and loadFailed flags with onResume. onResume restyles the action bar for the merchant, syncs the
 * Accept button with the checkbox, and loads mURL until a load succeeds. The checkbox is enabled
 * only after a page finishes without error, and the button only while the checkbox is checked.
 * setURL, setMerchantID and setTOSFragmentListener must be called before the fragment resumes,
 * because onResume and onAcceptClicked read their values.
 */
package com.calrotor.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class TOSFragment extends BaseFragment {

    @InjectView(R.id.webViewContent)
    WebView wvContent;
    @InjectView(R.id.checkboxTos)
    CheckBox mCbTOS;
    @InjectView(R.id.buttonAccept)
    Button mBtnAccept;

    /**
     * Turns true only after a page finishes with no error during its load; while it is false, each
     * onResume retries loadSite and onPageStarted shows progress.
     */
    private boolean loaded = false;
    /**
     * Set by onReceivedError and cleared at every onPageStarted, so an error affects only the load
     * in which it happened.
     */
    private boolean loadFailed = false;
    private String mURL = "";

    private TOSFragmentListener mListener = null;

    /**
     * -1 means no merchant; handleMerchantLogo treats any value of 0 or less that way.
     */
    private int mMechantID = -1;

    public TOSFragmentListener getTOSFragmentListener() {
        return mListener;
    }

    public void setTOSFragmentListener(TOSFragmentListener listener) {
        this.mListener = listener;
    }

    public void setMerchantID(int value) {
        mMechantID = value;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String value) {
        this.mURL = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = null;

        // Any failure is logged and v is returned as far as it got, which is null if inflation
        // itself threw.
        try {

            v = inflater.inflate(R.layout.fragment_tos, container, false);
            ButterKnife.inject(this, v);

            setHasOptionsMenu(true);
            setupPage();
        } catch (Exception ex) {
            Log.e("TOSFragment", ex.getMessage());
        }

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
        handleMerchantLogo();

        // The checkbox can keep its checked state across a pause, so the button is re-synced here
        // as well as in checkTOSChanged.
        if (mCbTOS.isChecked())
            mBtnAccept.setEnabled(true);
        else
            mBtnAccept.setEnabled(false);

        // Retries on every resume until a load succeeds, for example after a first attempt made
        // with no connection.
        if (!loaded)
            loadSite();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.empty, menu);
        } catch (Exception ex) {
            Log.e("TOSFragment", ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = false;
        if (item.getItemId() == android.R.id.home) {
            goBack();
            retValue = true;
        } else
            retValue = super.onOptionsItemSelected(item);

        return retValue;
    }

    @OnCheckedChanged(R.id.checkboxTos)
    public void checkTOSChanged() {
        try {
            if (mCbTOS.isChecked())
                mBtnAccept.setEnabled(true);
            else
                mBtnAccept.setEnabled(false);
        } catch (Exception ex) {
            Log.e("TOSFragment", ex.getMessage());
        }
    }

    protected void loadSite() {

        try {

            // With no data connection nothing is loaded and loaded stays false, so the next
            // onResume tries again.
            if (WolleyApplication.getInstance().checkDataConnection(
                    getActivity()))
                wvContent.loadUrl(getURL());
        } catch (Exception ex) {
                Log.e("TOSFragment", ex.getMessage());
        }
    }

    @OnClick(R.id.buttonAccept)
    public void onAcceptClicked(Button btnAccept) {
        try {
            // The checkbox state is stored under the merchant ID before the listener is told; the
            // button is enabled only while the box is checked, so the stored value is normally
            // true.
            CalroTorPreferencesHelper.setMerchantTOS(mMechantID,
                    mCbTOS.isChecked());

            if (mListener != null)
                mListener.OnTosAccepted(mCbTOS.isChecked());

            goBack();
        } catch (Exception ex) {
            Log.e("TOSFragment", ex.getMessage());
        }
    }

    protected void setupPage() {
        try {

            // The checkbox stays disabled until the terms page has loaded
            mCbTOS.setEnabled(false);

            if (wvContent != null) {
                // Kept invisible until onPageFinished or onReceivedError makes it visible.
                wvContent.setVisibility(View.INVISIBLE);
                wvContent.getSettings().setJavaScriptEnabled(true);
                wvContent.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Each new load starts with no error recorded; once a page has loaded
                        // successfully, later page starts show no progress.
                        loadFailed = false;
                        try {
                            if (!loaded)
                                showProgress();
                        } catch (Exception ex) {
                                Log.e("TOSFragment", ex.getMessage());
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        try {
                            // An error during this load leaves the checkbox disabled and loaded
                            // false, but the page is still shown and progress is hidden.
                            if (!loadFailed) {
                                loaded = true;
                                mCbTOS.setEnabled(true);
                            }
                            wvContent.setVisibility(View.VISIBLE);
                            hideProgress();
                        } catch (Exception ex) {
                                Log.e("TOSFragment", ex.getMessage());
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                        try {
                            // Marks this load as failed so that an onPageFinished arriving
                            // afterwards does not enable the checkbox.
                            loadFailed = true;
                            wvContent.setVisibility(View.VISIBLE);
                            hideProgress();
                        } catch (Exception ex) {
                                Log.e("TOSFragment", ex.getMessage());
                        }

                    }
                });
            }

        } catch (Exception ex) {
                Log.e("TOSFragment", ex.getMessage());
        }
    }

    private void handleMerchantLogo() {
        try {
            // A missing ID and an unknown merchant both jump to the catch block, which clears the
            // custom logo and leaves the action bar colour unchanged.
            if (mMechantID <= 0)
                throw new Exception("");

            WbMerchantItem merchant = CalroTorDataSaver
                    .findMerchantById(mMechantID);

            if (merchant == null)
                throw new Exception("");

            handleActionBarColor(merchant.getActionBarColor());
            handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(merchant.getImgfirst())));
        } catch (Exception ex) {
            handleActionBarCustomLogo("");

            Log.e("ProductFragment", ex.getMessage());
        }
    }

    /**
     * Lets the screen that opened this page learn the result; OnTosAccepted receives the checkbox
     * state at the moment Accept was pressed.
     */
    public interface TOSFragmentListener {
       void OnTosAccepted(boolean tos);
    }

}
