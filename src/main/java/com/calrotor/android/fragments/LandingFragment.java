/*
 * Shows the landing screen. Its three buttons push the activation, registration or login screen,
 * and its checkbox decides which of the registration and activation buttons is enabled. On each
 * resume the checkbox rule is applied first and then overridden by the stored registration flag.
 * Once registration is done, the registration group is hidden, activation is enabled and the
 * checkbox is locked in the checked state. The view fields exist only after onCreateView binds
 * them, so every handler depends on that step having succeeded. Each handler logs its exceptions
 * and swallows them.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

public class LandingFragment extends BaseFragment {
    @InjectView(R.id.buttonActivation)
    Button                            mBtnActivation;

    @InjectView(R.id.buttonNewActivation)
    Button                            mBtnNewActivation;

    @InjectView(R.id.buttonRegistration)
    Button                            mBtnRegistration;

    @InjectView(R.id.already_subscribed)
    CheckBox                          cbx_already_subscribed;

    public LandingFragment () {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation or binding throws, null is returned and the fragment has no view; the error
        // is only logged.
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_landing, container, false);
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume () {
        super.onResume();
        setActionBarMode(ActonBarModes.NORMAL);
        // Order matters: handleRegistrationDone runs after this and can overwrite both buttons and
        // the checkbox, so the stored flag wins over whatever state the checkbox was left in.
        actionAlreadySubscribed();
        handleRegistrationDone();
        hideKeyboard();
    }

    @OnClick(R.id.buttonActivation)
    public void onActivationClicked (Button button) {
        try {
            MainActivity.getInstance().pushNavigationFragment(new ActivationFragment());
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonRegistration)
    public void onRegistrationClicked (Button button) {
        try {
            MainActivity.getInstance().pushNavigationFragment(new RegistrationFragment());
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonNewActivation)
    public void onNewActivationClicked (Button button) {
        try {
            MainActivity.getInstance().pushNavigationFragment(new LoginFragment());
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }

    /**
     * Enables exactly one of the two buttons: checked enables activation and disables
     * registration, unchecked does the reverse. It reads the checkbox itself, so calling it
     * directly from onResume gives the same result as a real change event.
     */
    @OnCheckedChanged(R.id.already_subscribed)
    public void actionAlreadySubscribed () {
        try {
            boolean status = this.cbx_already_subscribed.isChecked();
            if (status) {
                mBtnRegistration.setEnabled(false);
                mBtnActivation.setEnabled(true);
            }
            else {
                mBtnRegistration.setEnabled(true);
                mBtnActivation.setEnabled(false);
            }
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }

    /**
     * When the checked state actually changes, setChecked fires the checked-change listener, which
     * reapplies the same button states, so the buttons end up consistent either way. Example: with
     * the flag true, checking the box disables registration and enables activation, exactly as set
     * just above. Disabling the box in that branch keeps the user from unchecking it to re-enable
     * registration.
     */
    private void handleRegistrationDone () {
        try {
            boolean rdone = CalroTorPreferencesHelper.getRegistrationDone();
            if (rdone) {
                setRegistrationGroupVisible(false);

                mBtnRegistration.setEnabled(false);
                mBtnActivation.setEnabled(true);

                cbx_already_subscribed.setChecked(true);
                cbx_already_subscribed.setEnabled(false);
            }
            else {
                setRegistrationGroupVisible(true);
                mBtnRegistration.setEnabled(true);
                mBtnActivation.setEnabled(false);

                cbx_already_subscribed.setChecked(false);
                cbx_already_subscribed.setEnabled(true);
            }
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }

    /**
     * Hides or shows the whole parent layout of the registration button, not only the button, so
     * any sibling views in that container go with it. A button with no parent is left as it is.
     */
    private void setRegistrationGroupVisible (boolean visible) {
        try {
            ViewGroup layout = (ViewGroup) mBtnRegistration.getParent();
            if (layout != null) {
                if (visible)
                    layout.setVisibility(View.VISIBLE);
                else
                    layout.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("LandingFragment", e.getMessage());
        }
    }
}
