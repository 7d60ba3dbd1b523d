/*
 * Binds BeamActivity's views after inflation. It stores the progress bar in mProgress and wires
 * the cancel button so a click calls onCancelClicked with that button. findRequiredView fails if
 * either view id is missing from the layout. reset clears only the progress field.
 */
package com.calrotor.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class BeamActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrotor.android.activities.BeamActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBeam, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.buttonBeamCancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.onCancelClicked(
            (Button) view
          );
        }
      });
  }

  public static void reset(com.calrotor.android.activities.BeamActivity target) {
    target.mProgress = null;
  }
}
