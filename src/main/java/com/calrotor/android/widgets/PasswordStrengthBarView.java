package com.calrotor.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Displays password strength in a bar style view.
 */

public class PasswordStrengthBarView extends PasswordStrengthView {
    public PasswordStrengthBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super(...) so these values replace any minimum set by the base
        // constructor.
        mMinHeight = 80;
        mMinWidth = 300;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // determine indicator color
        generateIndicatorColor();

        // scale the indicator width by the current score (full width from a score of 20)
        int indWidth = mIndicatorWidth;
        if (mCurrentScore < MAX_SCORE) {
            // Integer arithmetic divides before it multiplies. With mIndicatorWidth 310 and score
            // 10, 310 / 20 = 15, and 15 × 10 = 150. A score of 20 or more uses the full width.
            indWidth = mIndicatorWidth / MAX_SCORE * mCurrentScore;
        }

        // draw the indicator to the canvas
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), indWidth, mIndicatorHeight, mIndicatorPaint);

        // Draw guide lines
        if (mShowGuides) {
            float positionY = getHeight() - getPaddingBottom() - getPaddingTop();
            // The notches run from positionY up to 80% of it. For example, positionY 100 gives
            // lines from 100 up to 80.
            float notchHeight = (float) (positionY * .8);

            // draw x axis
            canvas.drawLine(getPaddingLeft(), positionY, getWidth() - getPaddingRight(), positionY, mGuidePaint);
            //draw y axis
            canvas.drawLine(getPaddingLeft(), positionY, getPaddingLeft(), notchHeight, mGuidePaint);

            // draw guide line at a quarter of the indicator
            canvas.drawLine(getPaddingLeft() + (float) (mIndicatorWidth * 0.25), positionY, getPaddingLeft() + (float) (mIndicatorWidth * 0.25), notchHeight, mGuidePaint);
            // draw guide line at half of the indicator
            canvas.drawLine(getPaddingLeft() + (float) (mIndicatorWidth * 0.50), positionY, getPaddingLeft() + (float) (mIndicatorWidth * 0.50), notchHeight, mGuidePaint);
            // draw guide line at three quarters of the indicator
            canvas.drawLine(getPaddingLeft() + (float) (mIndicatorWidth * 0.75), positionY, getPaddingLeft() + (float) (mIndicatorWidth * 0.75), notchHeight, mGuidePaint);
            // draw guide line at the end of the indicator
            canvas.drawLine(mIndicatorWidth + getPaddingLeft(), positionY, mIndicatorWidth + getPaddingLeft(), notchHeight, mGuidePaint);
        }
    }

}
