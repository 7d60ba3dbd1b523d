/*
 * Presents the user security menu with a back button. Tapping a row opens the PIN screen or the
 * change-password screen. Each screen is pushed as a fresh fragment through the main activity's
 * shared instance, while the home item handles going back.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;

public class UserSecurityFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_user_security, container, false);
            ButterKnife.inject(this, v);

            // Required for the home item to reach onOptionsItemSelected.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            Log.e("UserSecurityFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;
        // Returns true for home after going back, so the event stops here; other items are left to
        // the base class.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            r = true;
        } else
            r = super.onOptionsItemSelected(item);

        return r;
    }

    @OnClick(R.id.layoutPIN)
    protected void onPINClicked(){
        try {
            // A new fragment instance is built for each tap; any exception is logged and the tap
            // has no effect.
            MainActivity.getInstance().pushNavigationFragment(new SecurityFragment());
        } catch (Exception e) {
            Log.e("UserSecurityFragment", e.getMessage());
        }
    }

    @OnClick(R.id.layoutChangePassword)
    protected void onChangePasswordClicked(){
        try {
            MainActivity.getInstance().pushNavigationFragment(new ChangePasswordFragment());
        } catch (Exception e) {
            Log.e("UserSecurityFragment", e.getMessage());
        }
    }
}
