/*
 * Copies the NFC fragment's five view references from its layout and wires the settings button's
 * click to the fragment's handler. reset clears the same five fields.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class NFCFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NFCFragment target, Object source) {
        View view;
        // The quoted text names both the field and the method, because this one view is both
        // stored and given a click listener.
        view = finder.findRequiredView(source, R.id.buttonNFCSettings, "field 'mBtnSettings' and method 'onSettingsClicked'");
        target.mBtnSettings = (Button)view;
        // The anonymous listener captures the final target and casts the clicked view to Button
        // before calling onSettingsClicked.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onSettingsClicked(
                                (android.widget.Button) p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.txtNFCHint, "field 'mTxtHint'");
        target.mTxtHint = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtNONFC, "field 'txtNONFC'");
        target.txtNONFC = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtNFCStatusTitle, "field 'txtNFCStatusTitle'");
        target.txtNFCStatusTitle = (TextView)view;
        view = finder.findRequiredView(source, R.id.txtNFCStatus, "field 'txtNFCStatus'");
        target.txtNFCStatus = (TextView)view;
    }

    /**
     * Only the fields are nulled. The click listener set in inject stays on the button and still
     * refers to the target.
     */
    public static void reset(NFCFragment target) {
        target.mBtnSettings = null;
        target.mTxtHint = null;
        target.txtNONFC = null;
        target.txtNFCStatusTitle = null;
        target.txtNFCStatus = null;
    }
}
