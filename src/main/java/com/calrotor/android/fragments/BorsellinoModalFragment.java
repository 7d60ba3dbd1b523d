package com.calrotor.android.fragments;

import android.os.Bundle;

/**
 * Borsellino page shown as a popup, with back navigation in the action bar.
 */
public class BorsellinoModalFragment extends BorsellinoFragment
{
  public BorsellinoModalFragment()
  {
    super();

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Replaces the DRAWER mode from the base constructor, so home calls goBack.
    mMode = BorsellinoFragmentMode.POPUP;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs after the base sets NAVIGATION_DRAWER, so back navigation wins.
    this.setActionBarMode(ActonBarModes.NAVIGATION_BACK);
  }
}
