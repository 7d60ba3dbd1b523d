/*
 * Shows a row of three buttons inflated from custom_action_bar and reports taps to one registered
 * listener as the index 0, 1 or 2. setupActionBar looks the buttons up only after inflation and
 * gives all of them one shared click listener, which matches the tapped view by reference.
 * Selection lives in the buttons' own selected state: setSelectedButton writes it and
 * getSelectedButton reads it back.
 */
package com.calrotor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrotor.android.R;

public class CustomActionBar extends LinearLayout {
    /**
     * Buttons in index order 0 to 2; positions reported to the listener and accepted by
     * setSelectedButton index this array.
     */
    private Button[] mButtons;
    private CustomActionBarButtonClickedListener mListener;

    public interface CustomActionBarButtonClickedListener {
        void onCustomActionBarButtonClicked(int buttonPosition);
    }

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Attaching to this as root makes the buttons children of the bar, which findViewById
            // in setupActionBar relies on.
            inflater.inflate(R.layout.custom_action_bar, this, true);
            setupActionBar();
        } catch (Exception ex) {
            Log.e("CustomActionBar", ex.getMessage());
        }
    }

    private void setupActionBar() {
        try {
            mButtons = new Button[3];
            mButtons[0] = (Button) findViewById(R.id.buttonMerchant);
            mButtons[1] = (Button) findViewById(R.id.buttonWallet);
            mButtons[2] = (Button) findViewById(R.id.buttonPreferiti);

            mButtons[0].setOnClickListener(mButtonClicked);
            mButtons[1].setOnClickListener(mButtonClicked);
            mButtons[2].setOnClickListener(mButtonClicked);

        } catch (Exception e) {
            Log.e("CustomActionBar", e.getMessage());
        }
    }

    private OnClickListener mButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int buttonPosition = -1;

            // Compares by reference against the stored buttons; any other view leaves the position
            // at -1.
            if( v == mButtons[0] ) buttonPosition = 0;
            else if( v == mButtons[1] ) buttonPosition = 1;
            else if( v == mButtons[2] ) buttonPosition = 2;

            if( mListener != null ) {
                mListener.onCustomActionBarButtonClicked(buttonPosition);
            }
        }
    };

    public void setCustomActionBarButtonClickedListener(CustomActionBarButtonClickedListener actionBarListener) {
        mListener = actionBarListener;
    }

    public void setSelectedButton(int buttonPosition) {
        // Out-of-range positions are ignored without change, e.g. 3 on this three-button bar
        // returns at once.
        if( buttonPosition < 0 || buttonPosition >= mButtons.length ) return;

        for( int i = 0; i < mButtons.length; i++ ) {
            if( i == buttonPosition ) {
                mButtons[i].setSelected(true);
                // The chosen button becomes non-clickable so touches on it no longer reach the
                // click listener, while every other button is made clickable again.
                mButtons[i].setClickable(false);
            } else {
                mButtons[i].setSelected(false);
                mButtons[i].setClickable(true);
            }
        }
    }

    public Integer getSelectedButton() {
        // Scans from index 0 and returns the first selected button, or -1 if none is selected or
        // the scan throws.
        Integer r = -1;
        try {
            for(int i = 0; i < mButtons.length; i++) {
                if( mButtons[i].isSelected() ) {
                    r = i;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("CustomActionBar", e.getMessage());
        }
        return r;
    }

}
