package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Number field of the dial pads: keys type into it at the caret, replacing any selection, and
 * the delete key removes the selection or the character before the caret. The soft keyboard
 * stays down; the pad is the keyboard.
 */
public class NumberView extends AppCompatEditText {

    public NumberView(Context context) {
        super(context);
        setShowSoftInputOnFocus(false);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShowSoftInputOnFocus(false);
    }

    /** Inserts text at the caret (at the end when there is none), replacing the selection. */
    public void insertText(String text) {
        Editable editable = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0) {
            start = end = editable.length();
        }
        editable.replace(start, end, text);
    }

    /** Deletes the selection, or else the character before the caret. */
    public void deleteChar() {
        Editable editable = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0) {
            start = end = editable.length();
        }
        if (start != end) {
            editable.delete(start, end);
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }
}
