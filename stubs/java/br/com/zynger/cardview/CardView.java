// A small stand-in for CardView from the zynger credit-card view library, which no registry
// serves, with only the members this project calls.
package br.com.zynger.cardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A credit-card preview. The front shows the number, the expiry (under the "valid thru" and
 * month/year labels) and the holder's name; the back shows the CVV. Each attached EditText's text
 * is copied onto its face as the user types. The card turns to its back when the CVV field gains
 * focus and to its front when focus moves from the CVV field to another attached field.
 */
public class CardView extends FrameLayout {

    private final LinearLayout front;
    private final LinearLayout back;
    private final TextView numberText;
    private final TextView nameText;
    private final TextView expirationText;
    private final TextView validThruText;
    private final TextView monthYearText;
    private final TextView cvvText;

    private EditText nameInput;
    private EditText numberInput;
    private EditText expirationInput;
    private EditText cvvInput;

    private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener =
            new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    if (newFocus != null && newFocus == cvvInput) {
                        if (isShowingFront()) {
                            toggleCardFace();
                        }
                    } else if (oldFocus != null && oldFocus == cvvInput && newFocus != null
                            && (newFocus == nameInput || newFocus == numberInput
                                || newFocus == expirationInput)) {
                        if (!isShowingFront()) {
                            toggleCardFace();
                        }
                    }
                }
            };

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(16);

        front = new LinearLayout(context);
        front.setOrientation(LinearLayout.VERTICAL);
        front.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        front.setPadding(pad, pad, pad, pad);

        numberText = label(context, 22);
        numberText.setTypeface(Typeface.MONOSPACE);
        front.addView(numberText);

        LinearLayout expiryRow = new LinearLayout(context);
        expiryRow.setOrientation(LinearLayout.HORIZONTAL);
        expiryRow.setPadding(0, dp(8), 0, dp(8));
        validThruText = label(context, 9);
        validThruText.setPadding(0, 0, dp(8), 0);
        expiryRow.addView(validThruText);
        LinearLayout expiryColumn = new LinearLayout(context);
        expiryColumn.setOrientation(LinearLayout.VERTICAL);
        monthYearText = label(context, 9);
        expiryColumn.addView(monthYearText);
        expirationText = label(context, 16);
        expirationText.setTypeface(Typeface.MONOSPACE);
        expiryColumn.addView(expirationText);
        expiryRow.addView(expiryColumn);
        front.addView(expiryRow);

        nameText = label(context, 16);
        front.addView(nameText);

        back = new LinearLayout(context);
        back.setOrientation(LinearLayout.VERTICAL);
        back.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        back.setPadding(0, pad, 0, pad);
        View stripe = new View(context);
        stripe.setBackgroundColor(Color.BLACK);
        back.addView(stripe, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        cvvText = label(context, 16);
        cvvText.setTypeface(Typeface.MONOSPACE);
        cvvText.setPadding(pad, pad, pad, pad);
        back.addView(cvvText);
        back.setVisibility(View.GONE);

        addView(front, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(back, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView label(Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return t;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Copies the input's current and future text onto the given face label. */
    private static void mirror(EditText input, final TextView target) {
        if (input == null) {
            return;
        }
        target.setText(input.getText());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.setText(s.toString());
            }
        });
    }

    /** The two lines of the small "valid thru" label beside the expiry. */
    public void setValidThruText(String firstLine, String secondLine) {
        validThruText.setText(firstLine + "\n" + secondLine);
    }

    /** The small label above the expiry, e.g. the expected month/year format. */
    public void setMonthYearText(String text) {
        monthYearText.setText(text);
    }

    public void setNameTextInput(EditText input) {
        nameInput = input;
        mirror(input, nameText);
    }

    public void setNumberTextInput(EditText input) {
        numberInput = input;
        mirror(input, numberText);
    }

    public void setExpirationTextInput(EditText input) {
        expirationInput = input;
        mirror(input, expirationText);
    }

    public void setCvvTextInput(EditText input) {
        cvvInput = input;
        mirror(input, cvvText);
    }

    public boolean isShowingFront() {
        return front.getVisibility() == View.VISIBLE;
    }

    public void toggleCardFace() {
        boolean showFront = !isShowingFront();
        front.setVisibility(showFront ? View.VISIBLE : View.GONE);
        back.setVisibility(showFront ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        super.onDetachedFromWindow();
    }
}
