/*
 * Shows a paged tutorial with a circle indicator under a back-navigation action bar, and leaves it
 * when a button on the last page is pressed. onCreateView inflates the layout, binds the pager and
 * indicator, and wires in an adapter that reports page button presses back to this fragment. Each
 * click callback first checks that the press came from the final page, then notifies the optional
 * dialog listener and navigates back.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.viewpagerindicator.CirclePageIndicator;
import com.calrotor.android.R;
import com.calrotor.android.adapters.TutorialGeneralePagerAdapter;
import com.calrotor.android.dialogs.TutorialGeneraleDialog;

public class TutorialGeneralFragment extends BaseFragment implements  TutorialGeneralePagerAdapter.OnPageButtonClickListener {
    @InjectView(R.id.pagerTutorial)
    ViewPager mPager;
    @InjectView(R.id.indicator)
    CirclePageIndicator mIndicator;

    /**
     * Created in onCreateView; its page count decides which position counts as the last page in
     * both click callbacks.
     */
    private TutorialGeneralePagerAdapter mAdapter;

    /**
     * Optional: each callback checks it for null before notifying it, and navigates back in either
     * case.
     */
    private TutorialGeneraleDialog.TutorialGeneraleDialogClickListener mTutorialDialogClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            // Any failure while inflating or wiring is logged and swallowed, so this can return
            // null or a partly set-up view.
            v = inflater.inflate(R.layout.dialog_tutorial, container, false);
            ButterKnife.inject(this, v);

            setHasOptionsMenu(true);

            mAdapter = new TutorialGeneralePagerAdapter(getActivity());
            mAdapter.setOnPageButtonClickListener(this);
            // The indicator's setViewPager needs the pager to already have an adapter, so the
            // adapter must be set before the indicator is attached.
            mPager.setAdapter(mAdapter);

            mIndicator.setPageColor(getActivity().getResources().getColor(R.color.gray_light_color));
            mIndicator.setFillColor(getActivity().getResources().getColor(R.color.blue_color));
            mIndicator.setViewPager(mPager);
        } catch (Exception e) {
            Log.e("TutorialGeneralFragment", e.getMessage());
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
        // The home item navigates back and consumes the event; every other item is passed to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            r = true;
        } else
            r = super.onOptionsItemSelected(item);

        return r;
    }

    @Override
    public void onPageButtonClicked(int position) {
        // With four pages, for example, only position 3 reacts; presses on earlier pages do
        // nothing.
        try {
            // the close button sits on the last page
            if (position == mAdapter.getCount() - 1) {
                // handle close button
                if (mTutorialDialogClickListener != null)
                    mTutorialDialogClickListener.onCloseButtonClicked();
                goBack();
            }
        } catch (Exception e) {
            Log.e("TutorialGeneralFragment", e.getMessage());
        }
    }

    /**
     * Uses the same last-page rule as onPageButtonClicked, but notifies the registration callback
     * instead of the close one before going back.
     */
    @Override
    public void onPageRegistrationButtonClicked(int position) {
        try {
            // the registration button sits on the last page
            if (position == mAdapter.getCount() - 1) {
                // handle registration button
                if (mTutorialDialogClickListener != null)
                    mTutorialDialogClickListener.onRegistrationButtonClicked();
                goBack();
            }
        } catch (Exception e) {
            Log.e("TutorialGeneralFragment", e.getMessage());
        }
    }
}
