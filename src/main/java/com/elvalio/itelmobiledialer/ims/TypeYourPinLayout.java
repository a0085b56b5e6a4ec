/*
 * Builds a PIN entry row: a horizontal, centred layout holding a zero-size EditText that takes the
 * typed digits, followed by one placeholder view per PIN position. The PIN length and input type
 * come from integer resources, and the EditText's length filter stops input beyond that length.
 * Text changes go to PinDigitTextWatcher, which is given this layout. setPlaceholderBackground and
 * setPinDrawable switch a view between the two backgrounds, and setPinListener stores the
 * callback. All three constructors run initViews, so the children exist as soon as the view is
 * created.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * For input the PIN
 */
public class TypeYourPinLayout extends LinearLayout {

   private   EditText pinEditText;
    Context context;
   /**
    * Placeholders in display order, one per PIN position; the EditText is not in this list,
    * although it is the layout's first child.
    */
   List<View> pinViews=new ArrayList<>();
   private int pinLength;

    public TypeYourPinLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TypeYourPinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TypeYourPinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    /**
     * Null until setPinListener is called.
     */
    OnPinEnteredListener listener;

    public final void setPinListener(OnPinEnteredListener listener)
    {
        this.listener=listener;
    }



    private void initViews() {

        // Read once here; it fixes both the EditText's length filter and the number of
        // placeholders.
        pinLength = getResources().getInteger(R.integer.type_your_pin_lenght);
        int input_type = getResources().getInteger(R.integer.type_your_pin_input_type);

        int margin = getResources().getDimensionPixelSize(R.dimen.type_your_pin_margins);

        int width = getResources().getDimensionPixelSize(R.dimen.type_your_pin_size);
        int height= getResources().getDimensionPixelSize(R.dimen.type_your_pin_size);


        setOrientation(HORIZONTAL);

        setGravity(Gravity.CENTER);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row takes the full width and the height
        // of its tallest child.
        setViewSize(TypeYourPinLayout.this,-1,-2);

                // binding view click with showing keyboard
        setOnClickListener(new PinLayoutClickListener(TypeYourPinLayout.this));
        /** Prevent TypeYourPinLayout to get focus*/
        setFocusableInTouchMode(false);

        /**
         * Hidden EditText of zero size that receives the typed PIN
         */

        // Add EditText
        int pinLength = this.pinLength;
        // The EditText is added before the placeholders, so it exists when showKeyboard runs
        // below.
        pinEditText = new EditText(getContext());

        setViewSize(pinEditText,0,0);

        pinEditText.setInputType(input_type);
        // Extra characters beyond pinLength are dropped by the filter, e.g. a fifth digit with a
        // length of 4.
        pinEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pinLength) });
        addView(pinEditText);

        pinEditText.addTextChangedListener(new PinDigitTextWatcher(TypeYourPinLayout.this));
        // Show keyboard
        showKeyboard();
        
        //Adding the pin views
        for (int i = 1; i <= pinLength; i++) {
            View view = new View(getContext());
            setViewSize(view,width,height);
            setPlaceholderBackground(view);

            // Each placeholder gets a left margin and the last one also a right margin, so with
            // pinLength 4 there is one margin before each of the four views and one after the
            // fourth.
            if(view.getLayoutParams() instanceof MarginLayoutParams)
            {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)view.getLayoutParams();
                setViewMargins(view,margin,marginLayoutParams.topMargin,marginLayoutParams.rightMargin,marginLayoutParams.bottomMargin);
            }

            boolean isLast = (i == pinLength);

            if (isLast)
            {
                if(view.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                    setViewMargins(view,marginLayoutParams.leftMargin,marginLayoutParams.topMargin,margin,marginLayoutParams.bottomMargin);
                }
            }

            pinViews.add(view);
            addView(view);
        }

    }
    /**
     * Shows the soft keyboard for the hidden PIN input
     */
    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the service is missing or the EditText has not been created yet; here
        // it runs during construction, before the view is attached.
        if (imm != null && pinEditText != null) {
            imm.showSoftInput(pinEditText, 0);
            pinEditText.requestFocus();
        }
    }

    /**
     * LayoutParams here is LinearLayout.LayoutParams, a MarginLayoutParams subclass, so the
     * instanceof checks hold for every view sized this way; any earlier params and margins are
     * replaced.
     */
    private static void setViewSize(View view,int width,int height)
    {
        LayoutParams params = new LayoutParams(width,height);
        view.setLayoutParams(params);
    }

    private static void setViewMargins(View view,int left,int top,int right,int bottom)
    {
        // Views whose params carry no margins are left untouched.
        if(view.getLayoutParams() instanceof MarginLayoutParams)
        {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams)view.getLayoutParams();
            marginLayoutParams.setMargins(left,top,right,bottom);

            view.requestLayout();
        }
    }

    void setPlaceholderBackground(View view) {
        view.setBackground(getResources().getDrawable(R.drawable.hidden_chat_pin_placeholder));
    }

    static void setPinDrawable(TypeYourPinLayout layout, View view) {
        // Static, so it reads the layout's stored context instead of this.
        view.setBackground(DialerUtils.getHiddenChatPinDrawable(layout.context));
    }

    static boolean isLessThan(int value, int limit) {
        // Strict comparison: equal values give false, e.g. 4 against a limit of 4.
        return value < limit;
    }
}
