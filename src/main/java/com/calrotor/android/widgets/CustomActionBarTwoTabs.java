/*
 * Shows two buttons inflated from custom_action_bar_two_tabs and reports taps as index 0 or 1 to
 * one registered listener. After inflation, setupActionBar looks up both buttons and gives them
 * one shared click listener, which forwards a tap only while the bar itself is enabled and
 * clickable. Selection lives in the buttons' selected state: setSelectedButton writes it, and
 * getSelectedButton and getSelectedSection both read it back.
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

public class CustomActionBarTwoTabs extends LinearLayout {
    /**
     * Buttons in index order 0 and 1; positions passed to and from the public methods index this
     * array.
     */
    private Button[] mButtons;
    private CustomActionBarTwoTabsButtonClickedListener mListener;

    public interface CustomActionBarTwoTabsButtonClickedListener {
        void onCustomActionBarButtonClicked(int buttonPosition);
    }

    public CustomActionBarTwoTabs(Context context) {
        this(context, null);
    }

    public CustomActionBarTwoTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBarTwoTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.custom_action_bar_two_tabs, this, true);
            setupActionBar();
        } catch (Exception ex) {
            Log.e("CustomActionBar", ex.getMessage());
        }
    }

    private void setupActionBar() {
        try {
            mButtons = new Button[2];
            mButtons[0] = (Button) findViewById(R.id.buttonSosta);
            mButtons[1] = (Button) findViewById(R.id.buttonBenefits);

            mButtons[0].setOnClickListener(mButtonClicked);
            mButtons[1].setOnClickListener(mButtonClicked);

        } catch (Exception e) {
            Log.e("CustomActionBar", e.getMessage());
        }
    }

    private OnClickListener mButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the bar's own enabled and clickable flags, not the button's, so turning
            // either flag off on the bar mutes the listener while the buttons still receive
            // touches.
            if( CustomActionBarTwoTabs.this.isEnabled() && CustomActionBarTwoTabs.this.isClickable() ) {
                int buttonPosition = -1;

                // Identity match against the stored buttons; any other view reports -1.
                if (v == mButtons[0]) buttonPosition = 0;
                else if (v == mButtons[1]) buttonPosition = 1;


                if (mListener != null) {
                    mListener.onCustomActionBarButtonClicked(buttonPosition);
                }
            }
        }
    };

    public void setCustomActionBarButtonClickedListener(CustomActionBarTwoTabsButtonClickedListener actionBarListener) {
        mListener = actionBarListener;
    }

    public void setSelectedButton(int buttonPosition) {
        // Positions outside 0 to 1 are ignored; e.g. 2 returns without touching either button.
        if( buttonPosition < 0 || buttonPosition >= mButtons.length ) return;

        for( int i = 0; i < mButtons.length; i++ ) {
            if( i == buttonPosition ) {
                mButtons[i].setSelected(true);
                // The selected button is made non-clickable so touches on it no longer reach the
                // listener; the other is made clickable again.
                mButtons[i].setClickable(false);
            } else {
                mButtons[i].setSelected(false);
                mButtons[i].setClickable(true);
            }
        }
    }

    public Integer getSelectedButton() {
        // Returns the index of the first selected button, or -1 when neither is selected or the
        // lookup throws.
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

    /*
     * Return the menu section
     */
    public Integer getSelectedSection() {
        // Same scan as getSelectedButton, so the section number equals the selected button's
        // index, with -1 for none.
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
