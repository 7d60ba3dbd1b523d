/*
 * Lists the tutorials under a drawer-style action bar and opens the tutorial activity when the
 * entry is clicked, passing the general tutorial as the selection.
 */
package com.calrotor.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.TutorialActivity;
import com.calrotor.android.utils.WolleyUtils;

public class TutorialsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_tutorials, container, false);
            ButterKnife.inject(this, v);

            setHasOptionsMenu(true);
        } catch (Exception e) {
            Log.e("TutorialsFragment", e.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
    }


    @OnClick(R.id.layoutTutorial)
    protected void onTutorialClicked() {
        try {
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            // The choice is passed under the key selected_tutorial, and the intent is started
            // through the helper's pushActivity rather than by calling startActivity directly.
            intent.putExtra("selected_tutorial", TutorialActivity.TutorialNumber.GENERAL);
            WolleyUtils.pushActivity(getActivity(), intent);
        } catch (Exception e) {
            Log.e("TutorialsFragment", e.getMessage());
        }
    }

}
