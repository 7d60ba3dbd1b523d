/*
 * Presents a login form with phone number, password and password confirmation, and sends a login
 * POST through the shared REST client with this fragment as the callback. A click hides the
 * keyboard, validates the form and checks the data connection. Only when both pass is the progress
 * indicator shown and the request sent. The client reports back through onError or
 * onCallCompleted, and both hide the progress in a finally block, so every reported outcome ends
 * it. A successful response stores the login data, marks activation done and shows the home
 * screen; anything else clears the activation flag and shows an error.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class LoginFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener {
    @InjectView(R.id.txtPassword)
    TextView mTextPassword;

    @InjectView(R.id.txtPasswordConfirm)
    TextView mTextPasswordConfirm;

    @InjectView(R.id.txtPhoneNumber)
    TextView mTextPhoneNumber;

    @InjectView(R.id.buttonLogin)
    Button   mBtnLogin;

    public LoginFragment () {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_login, container, false);
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);
        }
        catch (Exception e) {
            Log.e("LoginFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume () {
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // After popping the back stack, control leaves the switch and the superclass handler
            // still runs for the home item.
            case android.R.id.home:
                getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.buttonLogin)
    public void onLoginClicked (Button button) {
        try {
            hideKeyboard();
            // The && short-circuits, so the connection is only checked for a form that passed
            // validation.
            if (validateForm() && WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                JSONObject jso = new JSONObject();
                jso.put("Phone", "5550100000");
                jso.put("Pwd", "PASSWORD_PLACEHOLDER");

                // If doPostRequest throws, the catch below calls hideProgress, so the indicator
                // shown here is taken down again.
                showProgress();
                WolleyApplication.getInstance().getRestClient().doPostRequest(this, CalroTorURLManager.getLoginURL(), jso.toString());
            }
        }
        catch (Exception e) {
            hideProgress();
            Log.e("LoginFragment", e.getMessage());
        }
    }

    /**
     * Clears old errors, then checks phone, password, confirmation and finally equality. It stops
     * at the first problem, sets the error on that field and focuses it, so at most one field
     * shows an error per attempt. Example: phone filled, password "abc", confirmation empty gives
     * the required error on the confirmation field and returns false.
     */
    private boolean validateForm () {
        boolean valid = false;
        try {
            mTextPhoneNumber.setError(null);
            mTextPassword.setError(null);
            mTextPasswordConfirm.setError(null);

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

            if (WolleyUtils.isStringEmpty(mTextPasswordConfirm.getText().toString())) {
                mTextPasswordConfirm.setError(getString(R.string.error_field_required));
                mTextPasswordConfirm.requestFocus();
                return valid;
            }

            // Comparison is case-sensitive, so "Secret" and "secret" do not match.
            if (!mTextPassword.getText().toString().equals(mTextPasswordConfirm.getText().toString())) {
                mTextPasswordConfirm.setError(getString(R.string.error_invalid_confirm_password));
                mTextPasswordConfirm.requestFocus();
                return valid;
            }
            valid = true;

        }
        catch (Exception e) {
            valid = false;
            Log.e("LoginFragment", e.getMessage());
        }

        return valid;
    }

    @Override
    public void onError (int errorCode) {
        try {
            // Passing null gives the error helper no server item, so its message cannot come from
            // a response body; errorCode is not used.
            WolleyUtils.handleServiceError(getActivity(), null);
        }
        catch (Exception e) {
            Log.e("LoginFragment", e.getMessage());
        }
        finally {
            hideProgress();
        }
    }

    @Override
    public void onCallCompleted (String response) {
        try {
            // The early return still runs the finally block, so an empty response ends the
            // progress without changing any stored flag.
            if (WolleyUtils.isStringEmpty(response))
                return;

            WbLoginItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbLoginItem.class);
            // A null item, as from an unparseable response, takes the failure branch along with an
            // unsuccessful one, and the helper receives that null.
            if (item != null && item.operationSuccessful()) {
                // save login data to preferences
                CalroTorPreferencesHelper.saveLoginData(item);
                // The login data and the activation flag are both stored before the screen changes
                // to home.
                CalroTorPreferencesHelper.setActivationDone(true);
                MainActivity.getInstance().showHome();
            }
            else {
                // clear activation status
                CalroTorPreferencesHelper.setActivationDone(false);
                // show operation error message to user
                WolleyUtils.handleServiceError(getActivity(), item);
            }
        }
        catch (Exception e) {
            Log.e("LoginFragment", e.getMessage());
        }
        finally {
            hideProgress();
        }
    }
}
