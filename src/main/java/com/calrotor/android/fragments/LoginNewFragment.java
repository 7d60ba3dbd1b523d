/*
 * Runs the newer login screen. It sends the phone number, password and installation id to the
 * login URL, then routes the user by the response and the stored flags. A new-device response asks
 * for confirmation and, on continue, opens the new-device registration screen with the returned
 * recovery code. Any other successful response saves the login data, and handlePostLogin chooses
 * between the home screen and the activation screen. On resume the activation group is shown only
 * when registration is done but this device's activation is not. Every handler logs its exceptions
 * and swallows them.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbLoginItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;

public class LoginNewFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener {
    @InjectView(R.id.layoutActivation)
    LinearLayout mGroupActivation;

    @InjectView(R.id.buttonRegistration)
    Button       mBtnRegistration;

    @InjectView(R.id.txtPassword)
    TextView     mTextPassword;

    @InjectView(R.id.txtPhoneNumber)
    TextView     mTextPhoneNumber;

    @InjectView(R.id.buttonLogin)
    Button       mBtnLogin;

    public LoginNewFragment () {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On any exception, null is returned and the fragment has no view.
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_login_new, container, false);
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);

            setupView();
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume () {
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
        hideKeyboard();

        handleRegistrationDone();
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.empty, menu);
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here and true is returned, so the superclass handler does not
                // see it.
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupView () {
    }

    /**
     * The group is only ever made visible here and never hidden, so its starting visibility comes
     * from the layout. Example: activation false and registration true shows it; activation true
     * leaves it unchanged.
     */
    private void handleRegistrationDone () {
        try {
            boolean deviceActivation = CalroTorPreferencesHelper.getActivationDone();
            if (!deviceActivation) {
                boolean reg_done = CalroTorPreferencesHelper.getRegistrationDone();
                if (reg_done) {
                    mGroupActivation.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
    }

    @OnClick(R.id.txtResetPasswordLink)
    protected void ResetPasswordLinkClicked () {
        try {
            MainActivity.getInstance().pushNavigationFragment(new ForgetPasswordFragment());
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonActivation)
    public void onActivationClicked (Button button) {
        try {
            MainActivity.getInstance().pushNavigationFragment(new ActivationFragment());
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonRegistration)
    public void onRegistrationClicked (Button button) {
        try {
            MainActivity.getInstance().pushNavigationFragment(new RegistrationFragment());
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonLogin)
    public void onLoginClicked (Button button) {
        try {
            hideKeyboard();
            // The connection is checked before the form, so with no connection the form is not
            // validated at all.
            if (WolleyApplication.getInstance().checkDataConnection(getActivity()) && validateForm()) {
                JSONObject jso = new JSONObject();
                jso.put("Phone", mTextPhoneNumber.getText().toString());
                jso.put("Pwd", mTextPassword.getText().toString());
                jso.put("PhoneID", WolleyApplication.getInstance().getInstallationID());

                showProgress();
                WolleyApplication.getInstance().getRestClient().doPostRequest(this, CalroTorURLManager.getLoginURL(), jso.toString());
            }
        }
        catch (Exception e) {
            hideProgress();
            Log.e("LoginNewFragment", e.getMessage());
        }
    }

    /**
     * Clears old errors, then checks phone before password; only the first empty field gets an
     * error and focus. No confirmation field exists on this form.
     */
    private boolean validateForm () {
        boolean valid = false;
        try {
            mTextPhoneNumber.setError(null);
            mTextPassword.setError(null);

            if (WolleyUtils.isStringEmpty(mTextPhoneNumber.getText().toString())) {
                mTextPhoneNumber.setError(getString(R.string.error_field_required));
                mTextPhoneNumber.requestFocus();
                return valid;
            }

            if (WolleyUtils.isStringEmpty(mTextPassword.getText().toString())) {
                mTextPassword.setError(getString(R.string.error_field_required));
                mTextPassword.requestFocus();
                return valid;
            }

            valid = true;
        }
        catch (Exception e) {
            valid = false;
            Log.e("LoginNewFragment", e.getMessage());
        }

        return valid;
    }

    @Override
    public void onError (int errorCode) {
        try {
            WolleyUtils.handleServiceError(getActivity(), null);
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
        finally {
            hideProgress();
        }
    }

    @Override
    public void onCallCompleted (String response) {
        try {
            if (WolleyUtils.isStringEmpty(response))
                return;

            // Declared final because the dialog's continue listener reads item after this method
            // has returned.
            final WbLoginItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbLoginItem.class);
            if (item != null && item.operationSuccessful()) {
                // check for new device case
                if (item.operationNewDevice()) {
                    // show message about new device
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    // For a new device the method only shows the dialog and returns, so login data
                    // is saved only on the other branch. The finally block hides the progress
                    // while the dialog is still open.
                    alert.setTitle(R.string.app_name);
                    alert.setMessage(R.string.login_new_device_message);
                    alert.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int whichButton) {
                            // Continue hands the recovery code from the response to the new-device
                            // registration screen before pushing it. Cancel only dismisses the
                            // dialog and leaves the user on this form.
                            dialog.dismiss();
                            RegistrationNewDeviceFragment f = new RegistrationNewDeviceFragment();
                            f.setRecoveryCode(item.getRcode());
                            MainActivity.getInstance().pushNavigationFragment(f);
                        }
                    });
                    alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                else {
                    // save login data to preferences
                    CalroTorPreferencesHelper.saveLoginData(item);
                    // handlePostLogin runs after the login data is saved and reads the stored
                    // activation flag to decide where to go.
                    handlePostLogin(item);
                }
            }
            else {
                // clear login status
                CalroTorPreferencesHelper.setLoginDone(false);
                // show operation error message to user
                WolleyUtils.handleServiceError(getActivity(), item);
            }
        }
        catch (Exception e) {
            Log.e("LoginNewFragment", e.getMessage());
        }
        finally {
            hideProgress();
        }
    }

    /**
     * Decides from the server's active flag and the device's stored activation flag. Server active
     * and device activated: registration and login are marked done and home is shown. Server
     * inactive, whatever the device state: registration is marked done and the activation screen
     * opens with fromRegistration false. Server active but device not activated: the outer
     * condition is false and nothing happens, so the user stays on this screen.
     */
    protected void handlePostLogin (final WbLoginItem item) {
        try {
            boolean deviceActivation = CalroTorPreferencesHelper.getActivationDone();
            boolean serverActivation = item.isActive();

            if (serverActivation == false || deviceActivation == true) {
                if (serverActivation == true && deviceActivation == true) {
                    CalroTorPreferencesHelper.setRegistrationDone(true);
                    CalroTorPreferencesHelper.setLoginDone(true);
                    MainActivity.getInstance().showHome();
                }
                else {
                    CalroTorPreferencesHelper.setRegistrationDone(true);
                    ActivationFragment f = new ActivationFragment();
                    f.setFromRegistration(false);
                    MainActivity.getInstance().pushNavigationFragment(f);
                }
            }
        }
        catch (Exception e) {
            Log.e("RegistrationFragment", e.getMessage());
        }
    }
}
