/*
 * Binds the views of CustomTabBar. inject looks up each required view by id in source through the
 * ButterKnife finder and stores it in the matching field of target. For buttons, segments and
 * badges it also attaches a click listener that casts the clicked view back to its type and
 * forwards it to the target's handler. ButterKnife.inject in CustomTabBar's constructor reaches
 * this after the layout is inflated, so every id must already exist in that hierarchy. reset
 * clears the same fields so the target stops holding the views.
 */
package com.calrotor.android.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class CustomTabBar$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomTabBar target, Object source) {
    // One local is reused for each lookup; every field is assigned before its listener is
    // attached.
    View view;
    // The description names the field and handler, and findRequiredView uses it in the error
    // raised when the id is missing. That error stops injection there, and CustomTabBar's
    // constructor catch then leaves the later fields null and skips setup.
    view = finder.findRequiredView(source, R.id.buttonTabBar1, "field 'mButton1' and method 'onButtonClicked'");
    target.mButton1 = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The cast is to Button because onButtonClicked takes a Button; the target compares this
          // instance with its fields to get the position.
          target.onButtonClicked((android.widget.Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonTabBar2, "field 'mButton2' and method 'onButtonClicked'");
    target.mButton2 = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonClicked((android.widget.Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonTabBar3, "field 'mButton3' and method 'onButtonClicked'");
    target.mButton3 = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonClicked((android.widget.Button) p0);
        }
      });
    // Indicator and divider views are only stored, with no listener, since CustomTabBar changes
    // only their visibility and background.
    view = finder.findRequiredView(source, R.id.viewTabBar1, "field 'mViewTabBar1'");
    target.mViewTabBar1 = view;
    view = finder.findRequiredView(source, R.id.viewTabBar2, "field 'mViewTabBar2'");
    target.mViewTabBar2 = view;
    view = finder.findRequiredView(source, R.id.viewTabBar3, "field 'mViewTabBar3'");
    target.mViewTabBar3 = view;
    view = finder.findRequiredView(source, R.id.viewLine3, "field 'mViewLine3'");
    target.mViewLine3 = view;
    view = finder.findRequiredView(source, R.id.tabBarSegment1, "field 'mTabBarSegment1' and method 'onSegmentClicked'");
    target.mTabBarSegment1 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // All three segments share onSegmentClicked; the target tells them apart by reference.
          target.onSegmentClicked((android.widget.LinearLayout) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tabBarSegment2, "field 'mTabBarSegment2' and method 'onSegmentClicked'");
    target.mTabBarSegment2 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSegmentClicked((android.widget.LinearLayout) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tabBarSegment3, "field 'mTabBarSegment3' and method 'onSegmentClicked'");
    target.mTabBarSegment3 = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSegmentClicked((android.widget.LinearLayout) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtBadgeTabBar1, "field 'mTxtBadgeTabBar1' and method 'onBadgeClicked'");
    target.mTxtBadgeTabBar1 = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // Badges are clickable too, so tapping a badge selects its tab just like the button
          // does.
          target.onBadgeClicked((android.widget.TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtBadgeTabBar2, "field 'mTxtBadgeTabBar2' and method 'onBadgeClicked'");
    target.mTxtBadgeTabBar2 = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBadgeClicked((android.widget.TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtBadgeTabBar3, "field 'mTxtBadgeTabBar3' and method 'onBadgeClicked'");
    target.mTxtBadgeTabBar3 = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBadgeClicked((android.widget.TextView) p0);
        }
      });
  }

  public static void reset(CustomTabBar target) {
    // After reset the listeners stay on the views, but the target's identity checks then compare
    // against null and fall through to -1, which handleChangePosition ignores.
    target.mButton1 = null;
    target.mButton2 = null;
    target.mButton3 = null;
    target.mViewTabBar1 = null;
    target.mViewTabBar2 = null;
    target.mViewTabBar3 = null;
    target.mViewLine3 = null;
    target.mTabBarSegment1 = null;
    target.mTabBarSegment2 = null;
    target.mTabBarSegment3 = null;
    target.mTxtBadgeTabBar1 = null;
    target.mTxtBadgeTabBar2 = null;
    target.mTxtBadgeTabBar3 = null;
  }
}
