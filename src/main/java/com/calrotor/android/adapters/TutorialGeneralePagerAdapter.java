/*
 * Supplies six fixed tutorial pages to a ViewPager, each showing an image picked from a resource
 * array by page position. Only the last page shows the close button, and its clicks go with the
 * page index to the listener set by setOnPageButtonClickListener. Pages are built when the pager
 * asks for them and removed when it discards them. The page view itself is the key object, which
 * isViewFromObject compares by identity.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotor.android.R;

public class TutorialGeneralePagerAdapter  extends PagerAdapter {

    public interface OnPageButtonClickListener {
        void onPageButtonClicked( int pageIndex );
        void onPageRegistrationButtonClicked( int pageIndex );
    }

    private Context mContext;
    private OnPageButtonClickListener mOnPageButtonClicked;
    /**
     * Must equal the length of imgResourceIds, since instantiateItem indexes that array with every
     * position below this count.
     */
    private final int NUM_PAGES = 6;

    private int[] imgResourceIds = { R.drawable.tutorial_generale_01, R.drawable.tutorial_generale_02, R.drawable.tutorial_generale_03,
                                     R.drawable.tutorial_generale_04, R.drawable.tutorial_generale_05, R.drawable.tutorial_generale_06 };
    public TutorialGeneralePagerAdapter( Context c ) {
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

        // Inflated with no parent, so the root's layout params are not applied. The view is added
        // to the pager below.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tutorial_generale_page, null, false);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        LinearLayout btnClose = (LinearLayout) v.findViewById(R.id.layoutClose);
        LinearLayout btnRegistration = (LinearLayout) v.findViewById(R.id.layoutRegistration);
        // Both buttons start hidden, and the registration button stays hidden on every page here.
        btnRegistration.setVisibility(View.INVISIBLE);
        btnClose.setVisibility(View.INVISIBLE);

        image.setBackgroundResource(imgResourceIds[position]);

        // With six pages, only position 5 shows the close button.
        if( position == getCount()-1 ){
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.INVISIBLE);
        }

        // Attached on every page, but an invisible view gets no clicks, so only the last page can
        // trigger it.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mOnPageButtonClicked != null ) {
                    mOnPageButtonClicked.onPageButtonClicked(position);
                }
            }
        });

        ((ViewPager) container).addView(v);

        // The returned view becomes the key object, which destroyItem removes and isViewFromObject
        // matches.
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        (( ViewPager )container).removeView(( View )object);
    }

}
