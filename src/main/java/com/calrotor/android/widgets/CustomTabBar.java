/*
 * Runs a three-tab bar in which each tab has a button, a surrounding segment, a badge and an
 * indicator view, and a tap on any of them leads to the same tab index. The constructor inflates
 * custom_tab_bar, binds the views with ButterKnife.inject and then calls setup, which must come
 * last because it copies the bound fields into the index-ordered arrays mButtons, mViews and
 * mBadges. handleChangePosition is the single place that shows the chosen indicator, updates
 * mCurrentSection and notifies the listener, whether the change comes from a tap or from
 * setSelectedSection. Labels and badges are set per section through the remaining public methods.
 */
package com.calrotor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;

public class CustomTabBar extends LinearLayout {
    /**
     * Fields are package-private so the injector in this package can assign them; each id must be
     * present in the layout or injection stops.
     */
    @InjectView(R.id.buttonTabBar1) Button mButton1;
    @InjectView(R.id.buttonTabBar2) Button mButton2;
    @InjectView(R.id.buttonTabBar3) Button mButton3;
    @InjectView(R.id.viewTabBar1) View mViewTabBar1;
    @InjectView(R.id.viewTabBar2) View mViewTabBar2;
    @InjectView(R.id.viewTabBar3) View mViewTabBar3;
    @InjectView(R.id.viewLine3) View mViewLine3;
    @InjectView(R.id.tabBarSegment1) LinearLayout mTabBarSegment1;
    @InjectView(R.id.tabBarSegment2) LinearLayout mTabBarSegment2;
    @InjectView(R.id.tabBarSegment3) LinearLayout mTabBarSegment3;
    @InjectView(R.id.txtBadgeTabBar1) TextView mTxtBadgeTabBar1;
    @InjectView(R.id.txtBadgeTabBar2) TextView mTxtBadgeTabBar2;
    @InjectView(R.id.txtBadgeTabBar3) TextView mTxtBadgeTabBar3;

    /**
     * Indicator views by tab index; setup fills them, and hideThirdSegment and
     * handleChangePosition need them filled.
     */
    private View[] mViews;
    private Button[] mButtons;
    private TextView[] mBadges;
    private CustomTabBarSectionChangedListener mListener;
    /**
     * Set to SECTION_FIRST in setup to match the first indicator being visible; afterwards changed
     * only by handleChangePosition.
     */
    private CustomTabBarSections mCurrentSection;

    public enum CustomTabBarSections {
        SECTION_FIRST, SECTION_SECOND, SECTION_THIRD
    }

    public interface CustomTabBarSectionChangedListener {
        void onCustomTabBarSectionChanged(CustomTabBarSections section);
    }

    public void setCustomTabBarSectionChangedListener(CustomTabBarSectionChangedListener tabBarListener) {
        mListener = tabBarListener;
    }

    /**
     * Returns the stored section rather than reading the views, so it reflects the last accepted
     * handleChangePosition call.
     */
    public CustomTabBarSections getSelectedSection() {
        return mCurrentSection;
    }

    /**
     * Goes through handleChangePosition like a tap, so the listener is notified even for a change
     * made in code; a null section matches no branch and changes nothing.
     */
    public void setSelectedSection(CustomTabBarSections section) {
        try {

            if( section == CustomTabBarSections.SECTION_FIRST ) {
                handleChangePosition(0);
            } else if( section == CustomTabBarSections.SECTION_SECOND ) {
                handleChangePosition(1);
            } else if( section == CustomTabBarSections.SECTION_THIRD ) {
                handleChangePosition(2);
            }

        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    /**
     * Hides the divider, the segment and the third indicator. Setting the indicator to GONE keeps
     * handleChangePosition from switching it to INVISIBLE later, but choosing position 2 still
     * makes it VISIBLE.
     */
    public void hideThirdSegment() {
        try {
            mViewLine3.setVisibility(View.GONE);
            mTabBarSegment3.setVisibility(View.GONE);
            mViews[2].setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    public CustomTabBar(Context context) {
        this(context, null);
    }

    public CustomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.custom_tab_bar, this, true);
            // Must follow inflation because the injector finds the views among this view's
            // children; a missing id throws to the catch below and skips setup.
            ButterKnife.inject(this);
            setup();
        } catch (Exception ex) {
            Log.e("CustomTabBar", ex.getMessage());
        }
    }

    private void setup() {
        try {
            mCurrentSection = CustomTabBarSections.SECTION_FIRST;

            mButtons = new Button[3];
            mViews = new View[3];
            mBadges = new TextView[3];

            mButtons[0] = mButton1;
            mButtons[1] = mButton2;
            mButtons[2] = mButton3;

            // Badges start empty and GONE, the same state setBadgeValue uses for zero or negative
            // values.
            mTxtBadgeTabBar1.setText("");
            mTxtBadgeTabBar1.setVisibility(View.GONE);
            mTxtBadgeTabBar2.setText("");
            mTxtBadgeTabBar2.setVisibility(View.GONE);
            mTxtBadgeTabBar3.setText("");
            mTxtBadgeTabBar3.setVisibility(View.GONE);

            mBadges[0] = mTxtBadgeTabBar1;
            mBadges[1] = mTxtBadgeTabBar2;
            mBadges[2] = mTxtBadgeTabBar3;

            // All indicators share one color; only the first starts VISIBLE, and the others are
            // INVISIBLE so they still keep their space in the layout.
            mViewTabBar1.setBackgroundResource(R.color.tabbar_blue_color);
            mViewTabBar2.setBackgroundResource(R.color.tabbar_blue_color);
            mViewTabBar3.setBackgroundResource(R.color.tabbar_blue_color);

            mViewTabBar1.setVisibility(View.VISIBLE);
            mViewTabBar2.setVisibility(View.INVISIBLE);
            mViewTabBar3.setVisibility(View.INVISIBLE);

            mViews[0] = mViewTabBar1;
            mViews[1] = mViewTabBar2;
            mViews[2] = mViewTabBar3;
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    @OnClick({R.id.txtBadgeTabBar1, R.id.txtBadgeTabBar2, R.id.txtBadgeTabBar3})
    public void onBadgeClicked(TextView txt) {
        try {
            // Maps the badge to its tab index by reference; an unknown view gives -1, which
            // handleChangePosition ignores.
            int position = -1;

            if (txt == mTxtBadgeTabBar1) position = 0;
            else if (txt == mTxtBadgeTabBar2) position = 1;
            else if (txt == mTxtBadgeTabBar3) position = 2;

            handleChangePosition(position);
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    @OnClick({R.id.buttonTabBar1, R.id.buttonTabBar2, R.id.buttonTabBar3})
    public void onButtonClicked(Button button) {
        try {
            int position = -1;

            if (button == mButton1) position = 0;
            else if (button == mButton2) position = 1;
            else if (button == mButton3) position = 2;

            handleChangePosition(position);
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    @OnClick({R.id.tabBarSegment1, R.id.tabBarSegment2, R.id.tabBarSegment3})
    public void onSegmentClicked(LinearLayout seg) {
        try {
            int position = -1;

            if( seg == mTabBarSegment1 ) position = 0;
            else if( seg == mTabBarSegment2 ) position = 1;
            else if( seg == mTabBarSegment3 ) position = 2;

            handleChangePosition(position);
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    private void handleChangePosition(int position) {
        try {
            // Rejects -1 and anything past the three tabs before any view changes, so unmatched
            // taps have no effect.
            if( position < 0 || position >= mButtons.length ) return;

            // show the indicator of the chosen tab; hidden (GONE) tabs stay hidden
            for( int i = 0; i < mViews.length; i++ ) {
                if( i == position ) {
                    mViews[i].setVisibility(View.VISIBLE);
                } else {
                    if( mViews[i].getVisibility() != View.GONE ) {
                        mViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Converts the index to the enum; the range check above guarantees that one branch
            // matches.
            if( position == 0 ) {
                mCurrentSection = CustomTabBarSections.SECTION_FIRST;
            } else if( position == 1 ) {
                mCurrentSection = CustomTabBarSections.SECTION_SECOND;
            } else if( position == 2 ) {
                mCurrentSection = CustomTabBarSections.SECTION_THIRD;
            }

            // Fires on every accepted position, including a tap on the tab already selected, so
            // listeners can receive repeats.
            if( mListener != null ) {
                mListener.onCustomTabBarSectionChanged(mCurrentSection);
            }
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    public void setButtonText(int stringResourceID, CustomTabBarSections section) {
        try {
            // Resolves the resource through the view's context and hands the string to the String
            // overload; an unknown id ends in the catch.
            setButtonText(getContext().getString(stringResourceID), section);
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    /**
     * Only the button label changes; selection, badges and indicators stay as they are, and a null
     * section leaves every label unchanged.
     */
    public void setButtonText(String buttonText, CustomTabBarSections section) {
        try {
            if( section == CustomTabBarSections.SECTION_FIRST ) {
                mButtons[0].setText(buttonText);
            } else if( section == CustomTabBarSections.SECTION_SECOND ) {
                mButtons[1].setText(buttonText);
            } else if( section == CustomTabBarSections.SECTION_THIRD ) {
                mButtons[2].setText(buttonText);
            }
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    public void setBadgeValue(int value, CustomTabBarSections section) {
        try {

            if( section == CustomTabBarSections.SECTION_FIRST ) {
                // Zero and negatives hide the badge, e.g. 0 gives empty text and GONE, while 5
                // shows "5" and VISIBLE.
                if( value <= 0 ) {
                    mBadges[0].setText("");
                    mBadges[0].setVisibility(View.GONE);
                } else {
                    mBadges[0].setText(String.format("%d", value));
                    mBadges[0].setVisibility(View.VISIBLE);
                }
            } else if( section == CustomTabBarSections.SECTION_SECOND ) {
                if( value <= 0 ) {
                    mBadges[1].setText("");
                    mBadges[1].setVisibility(View.GONE);
                } else {
                    mBadges[1].setText(String.format("%d", value));
                    mBadges[1].setVisibility(View.VISIBLE);
                }
            } else if( section == CustomTabBarSections.SECTION_THIRD ) {
                if( value <= 0 ) {
                    mBadges[2].setText("");
                    mBadges[2].setVisibility(View.GONE);
                } else {
                    mBadges[2].setText(String.format("%d", value));
                    mBadges[2].setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

    /**
     * Returns all three badges to the empty, hidden state that setup gives them.
     */
    public void resetBadges() {
        try {
            for( int i = 0; i < mBadges.length; i++ ) {
                mBadges[i].setText("");
                mBadges[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("CustomTabBar", e.getMessage());
        }
    }

}
