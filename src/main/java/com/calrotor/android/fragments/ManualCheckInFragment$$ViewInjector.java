/*
 * Wires the check-in layout into a ManualCheckInFragment: inject stores the debug text view in the
 * fragment's field and sends clicks on the check-in button to its scan handler, and reset clears
 * the stored view reference.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class ManualCheckInFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.fragments.ManualCheckInFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtDebugResult, "field 'mTxtDebug'");
    target.mTxtDebug = (TextView) view;
    view = finder.findRequiredView(source, R.id.buttonMakeCheckIn, "method 'onScanClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
                target.onScanClicked();
        }
      });
  }

  /**
   * Only the field is cleared here; the click listener set in inject stays on the button view.
   */
  public static void reset(com.calrotor.android.fragments.ManualCheckInFragment target) {
    target.mTxtDebug = null;
  }
}
