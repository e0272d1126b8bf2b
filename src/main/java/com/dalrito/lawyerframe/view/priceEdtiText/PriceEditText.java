package com.dalrito.lawyerframe.view.priceEdtiText;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for an amount of money: digits with at most two decimals. A leading "." becomes
 * "0.", so the text always parses as a number once it is not empty.
 */
public class PriceEditText extends EditText {

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new PriceFilter();
        setFilters(filters);
    }

    private static class PriceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String input = source.subSequence(start, end).toString();
            String result = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
            if (result.equals(".") || (dstart == 0 && input.startsWith(".") && result.matches("\\.\\d{0,2}"))) {
                return "0" + input;
            }
            if (result.matches("\\d*(\\.\\d{0,2})?")) {
                return null;
            }
            // Refused: keep what was there.
            return dest.subSequence(dstart, dend);
        }
    }
}
