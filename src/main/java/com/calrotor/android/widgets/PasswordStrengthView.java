package com.calrotor.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Base view for the password strength indicators. It scores the password and keeps the sizes and
 * paints; subclasses such as PasswordStrengthBarView do the drawing.
 *
 * The score runs from 0 to 20 (a full indicator):
 * one point per character, counting at most 14 characters, plus 2 points for each character class
 * used (lower case, upper case, digits, other symbols), capped at 20.
 *
 * The strength requirement is a level from 0 to 2, and is met when the score reaches
 * 5 * (level + 1), the quarter notches of the guides: 0 = 5 (anything but a very short
 * password), 1 = 10 (acceptable, e.g. 8 letters, or 6 characters mixing two classes),
 * 2 = 15 (strong, e.g. "Password1").
 */
public class PasswordStrengthView extends View {

    private static final String TAG = "PasswordStrengthView";

    /** The score of a full indicator. */
    protected static final int MAX_SCORE = 20;
    /** Characters beyond this length add no more points. */
    private static final int MAX_LENGTH_SCORE = 14;
    /** Points for each character class used. */
    private static final int CLASS_SCORE = 2;
    /** Score step between requirement levels (a quarter of the indicator). */
    private static final int LEVEL_SCORE = 5;

    private static final int COLOR_FAIL = Color.parseColor("#e74c3c");
    private static final int COLOR_WEAK = Color.parseColor("#e67e22");
    private static final int COLOR_STRONG = Color.parseColor("#2ecc71");

    protected int mMinHeight = 80;
    protected int mMinWidth = 300;

    protected int mIndicatorWidth;
    protected int mIndicatorHeight;

    /** 0..20; subclasses draw a full indicator at 20. */
    protected int mCurrentScore = 0;

    protected Paint mIndicatorPaint;
    protected Paint mGuidePaint;
    protected boolean mShowGuides = true;

    /** Requirement level 0..2, see the class comment. */
    private int mStrengthRequirement = 1;

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setColor(COLOR_FAIL);

        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setStrokeWidth(2);
        mGuidePaint.setColor(Color.GRAY);
    }

    public void setShowGuides(boolean showGuides) {
        mShowGuides = showGuides;
        invalidate();
    }

    /**
     * Sets the requirement level checked by isStrengthRequirementMet. Values outside 0..2 are
     * clamped into that range.
     */
    public void setStrengthRequirement(int requiredStrength) {
        mStrengthRequirement = Math.max(0, Math.min(2, requiredStrength));
    }

    public boolean isStrengthRequirementMet() {
        return mCurrentScore >= LEVEL_SCORE * (mStrengthRequirement + 1);
    }

    /**
     * Scores the password and redraws. null or empty scores 0.
     */
    public void setPassword(String password) {
        try {
            mCurrentScore = getPasswordScore(password);
            generateIndicatorColor();
            invalidate();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private int getPasswordScore(String password) {
        if (password == null || password.length() == 0) {
            return 0;
        }

        boolean hasLower = false;
        boolean hasUpper = false;
        boolean hasDigit = false;
        boolean hasSymbol = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) {
                hasLower = true;
            } else if (Character.isUpperCase(c)) {
                hasUpper = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            } else {
                hasSymbol = true;
            }
        }

        int score = Math.min(password.length(), MAX_LENGTH_SCORE);
        if (hasLower) score += CLASS_SCORE;
        if (hasUpper) score += CLASS_SCORE;
        if (hasDigit) score += CLASS_SCORE;
        if (hasSymbol) score += CLASS_SCORE;

        return Math.min(score, MAX_SCORE);
    }

    /**
     * Red below the acceptable level (score 10), orange from 10, green from the strong level
     * (score 15).
     */
    protected void generateIndicatorColor() {
        int color = COLOR_FAIL;
        if (mCurrentScore >= LEVEL_SCORE * 3) {
            color = COLOR_STRONG;
        } else if (mCurrentScore >= LEVEL_SCORE * 2) {
            color = COLOR_WEAK;
        }
        mIndicatorPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getPaddingLeft() + getPaddingRight() + mMinWidth;
        int w = resolveSizeAndState(minw, widthMeasureSpec, 0);
        int minh = getPaddingTop() + getPaddingBottom() + mMinHeight;
        int h = resolveSizeAndState(minh, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width of a full indicator.
        mIndicatorWidth = w - getPaddingLeft() - getPaddingRight();
        // The bottom edge of the indicator: the top 3/4 of the content height, leaving the lower
        // part, where the guide notches are drawn, free.
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        mIndicatorHeight = getPaddingTop() + (contentHeight * 3 / 4);
    }

}
