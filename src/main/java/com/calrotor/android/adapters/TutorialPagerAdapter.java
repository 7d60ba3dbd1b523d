package com.calrotor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotor.android.R;

/**
 * The tutorial shown in TutorialDialog: the same six full-image pages as
 * TutorialGeneralePagerAdapter, but the last page shows both the close and the registration button.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    public interface OnPageButtonClickListener {
        void onPageButtonClicked( int page );
        void onPageRegistrationButtonClicked( int page );
    }

    private Context mContext;
    private OnPageButtonClickListener mOnPageButtonClicked;
    /**
     * This must equal the length of imgResourceIds, since position indexes that array directly.
     */
    private final int NUM_PAGES = 6;

    private int[] imgResourceIds = { R.drawable.tutorial_generale_01, R.drawable.tutorial_generale_02, R.drawable.tutorial_generale_03,
                                     R.drawable.tutorial_generale_04, R.drawable.tutorial_generale_05, R.drawable.tutorial_generale_06 };
    public TutorialPagerAdapter( Context c ) {
        mContext = c;
    }

    public void setOnPageButtonClickListener( OnPageButtonClickListener listener ) {
        mOnPageButtonClicked = listener;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        // Inflated without a parent and added to the pager below. The returned view is the key
        // object that isViewFromObject compares.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tutorial_generale_page, null, false);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        LinearLayout btnClose = (LinearLayout) v.findViewById(R.id.layoutClose);
        LinearLayout btnRegistration = (LinearLayout) v.findViewById(R.id.layoutRegistration);

        image.setBackgroundResource(imgResourceIds[position]);

        // Only the last page shows the close and registration buttons. Both report their page
        // index to the listener, which acts only on the last page.
        if( position == getCount()-1 ){
            btnClose.setVisibility(View.VISIBLE);
            btnRegistration.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.INVISIBLE);
            btnRegistration.setVisibility(View.INVISIBLE);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mOnPageButtonClicked != null ) {
                    mOnPageButtonClicked.onPageButtonClicked(position);
                }
            }
        });

        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mOnPageButtonClicked != null ) {
                    mOnPageButtonClicked.onPageRegistrationButtonClicked(position);
                }
            }
        });

        ((ViewPager) container).addView(v);

        return v;
    }

    /**
     * Removes the same view that instantiateItem added, matching the key it returned.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        (( ViewPager )container).removeView(( View )object);
    }

}
