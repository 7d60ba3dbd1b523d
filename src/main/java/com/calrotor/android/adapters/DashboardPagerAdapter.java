package com.calrotor.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calrotor.android.fragments.MerchantsFragment;
import com.calrotor.android.fragments.PreferitiFragment;
import com.calrotor.android.fragments.WalletFragment;

/**
 * Pages of the dashboard: 0 merchants, 1 wallet, 2 preferiti. The page fragments are created once
 * in the constructor and replaced by the instances the fragment manager restores, and getItem
 * returns the instance held for the page, because
 * DashboardFragment calls methods on them through getItem.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {

    private static final int NUM_PAGES = 3;

    private Fragment[] mPages;

    public DashboardPagerAdapter(FragmentManager fm) {
        super(fm);
        // The index in this array is the page index.
        mPages = new Fragment[] { new MerchantsFragment(), new WalletFragment(), new PreferitiFragment() };
    }

    /**
     * Returns the cached page, or null for an index outside 0..2.
     */
    @Override
    public Fragment getItem(int position) {
        if (position < 0 || position >= mPages.length) {
            return null;
        }
        return mPages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

}
