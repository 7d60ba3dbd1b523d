/*
 * Extends the parent pager adapter so the registration view on the final page is usable. The
 * listener given to setOnPageButtonClickListener is passed to the parent and also kept here.
 * instantiateItem builds each page through the parent, then, on the last page only, shows
 * R.id.layoutRegistration and forwards its clicks with the page position.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.view.View;

import com.calrotor.android.R;

/**
 * The tutorial shown in TutorialDialog: the pages of TutorialGeneralePagerAdapter, whose last page
 * also shows the registration button.
 */
public class TutorialPagerAdapter extends TutorialGeneralePagerAdapter {

    public interface OnPageButtonClickListener extends TutorialGeneralePagerAdapter.OnPageButtonClickListener {
    }

    private OnPageButtonClickListener mOnPageButtonClicked;

    public TutorialPagerAdapter( Context c ) {
        super(c);
    }

    public void setOnPageButtonClickListener( OnPageButtonClickListener listener ) {
        super.setOnPageButtonClickListener(listener);
        mOnPageButtonClicked = listener;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        View v = (View) super.instantiateItem(container, position);
        // getCount()-1 is the final page: with 5 pages, only position 4 shows the button.
        if( position == getCount()-1 ){
            View btnRegistration = v.findViewById(R.id.layoutRegistration);
            btnRegistration.setVisibility(View.VISIBLE);
            btnRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the click happens, so a listener set after the page
                    // was built still gets the click; with none set, the click does nothing.
                    if( mOnPageButtonClicked != null ) {
                        mOnPageButtonClicked.onPageRegistrationButtonClicked(position);
                    }
                }
            });
        }
        return v;
    }
}
