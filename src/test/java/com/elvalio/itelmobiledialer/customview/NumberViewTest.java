package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial pad's number field: keys type and delete at the caret, not at the end. */
@RunWith(RobolectricTestRunner.class)
public class NumberViewTest {
    @Test
    public void keysEditAtTheCaretOrSelection() {
        NumberView view = new NumberView(RuntimeEnvironment.getApplication());
        view.setText("12345");
        view.setSelection(2);
        view.insertText("9");
        assertEquals("129345", view.getText().toString());
        assertEquals(3, view.getSelectionStart());

        view.deleteChar();
        assertEquals("12345", view.getText().toString());

        view.setSelection(4, 1);
        view.insertText("0");
        assertEquals("105", view.getText().toString());

        view.setSelection(0);
        view.deleteChar();
        assertEquals("105", view.getText().toString());
    }
}
