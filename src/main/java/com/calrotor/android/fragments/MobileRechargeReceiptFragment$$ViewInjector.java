/*
 * Copies the receipt fragment's twelve view references out of an inflated layout into its
 * package-visible fields, and clears them again. inject looks up each view by resource id through
 * the ButterKnife Finder, casts it to the field's widget type and assigns it directly. reset sets
 * the same twelve fields to null, so the fragment stops holding views it no longer shows.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class MobileRechargeReceiptFragment$$ViewInjector {
    /**
     * Each lookup is by required id. The quoted text names the field in ButterKnife's error if the
     * layout lacks that id. A view of another widget type at an id fails the cast with
     * ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final MobileRechargeReceiptFragment target, Object source) {
        // One local is reused for every lookup, since each view is cast and stored right away.
        View view;
        view = finder.findRequiredView(source, R.id.txtReceiptTitle, "field 'txtReceiptTitle'");
        target.txtReceiptTitle = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtReceiptDate, "field 'txtReceiptDate'");
        target.txtReceiptDate = (TextView)view;
        // This is the only view bound as an ImageView; all the others are TextViews.
        view = finder.findRequiredView(source, R.id.imgOperatorLogo, "field 'imgOperatorLogo'");
        target.imgOperatorLogo = (ImageView)view;
        view = finder.findRequiredView(source, R.id.txtTerminale, "field 'txtTerminale'");
        target.txtTerminale = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtCab, "field 'txtCab'");
        target.txtCab = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtNumOp, "field 'txtNumOp'");
        target.txtNumOp = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtAuthId, "field 'txtAuthId'");
        target.txtAuthId = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtTransId, "field 'txtTransId'");
        target.txtTransId = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtImporto, "field 'txtImporto'");
        target.txtImporto = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtTelefono, "field 'txtTelefono'");
        target.txtTelefono = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtNotes, "field 'txtNotes'");
        target.txtNotes = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtCallCenter, "field 'txtCallCenter'");
        target.txtCallCenter = (TextView)view;
    }

    /**
     * Nulls exactly the fields inject set, leaving the target's other state alone.
     */
    public static void reset(MobileRechargeReceiptFragment target) {
        target.txtReceiptTitle = null;
        target.txtReceiptDate = null;
        target.imgOperatorLogo = null;
        target.txtTerminale = null;
        target.txtCab = null;
        target.txtNumOp = null;
        target.txtAuthId = null;
        target.txtTransId = null;
        target.txtImporto = null;
        target.txtTelefono = null;
        target.txtNotes = null;
        target.txtCallCenter = null;
    }
}
