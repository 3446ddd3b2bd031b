/*
 * Editing filter that accepts a change only if the resulting text parses as an int within the two
 * bounds, given in either order. filter rebuilds the field text as it would look after the edit
 * and judges that text as a whole. Returning null accepts the edit. Returning "" or the replaced
 * span of dest keeps the old text.
 */
package com.honeywell.tools.ssclient.settings;

import android.text.InputFilter;
import android.text.Spanned;

import timber.log.Timber;

/**
 *Numeric Range Input Filter Class
 */
public class NumericRangeInputFilter implements InputFilter {

    private int mMin;
    private int mMax;

    public NumericRangeInputFilter(int min,int max) {
        mMin = min;
        mMax = max;
    }

    public NumericRangeInputFilter(String min,String max) {
        mMin = Integer.parseInt(min);
        mMax = Integer.parseInt(max);
    }



    @Override
    public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dStart,int dEnd) {

        // dest with dStart..dEnd replaced by the typed source span gives the text the edit would
        // produce.
        String sStart   = dest.toString().substring(0,dStart);
        String sEnd     = dest.toString().substring(dEnd);
        CharSequence sInput = source.subSequence(start,end);

        String newText = sStart + sInput + sEnd;

        // A lone "-" is refused only when both bounds are non-negative; otherwise it is kept so a
        // negative number can be typed.
        if (newText.equals("-")) {
            // accepts only positive input
            if (isPositiveRange()) {
                return "";
            } else {
                return null;
            }
        } else if (newText.equals("")) {
            // Empty text is accepted, so the field can be cleared completely.
            return null;
        } else {
            try {
                int nValue = Integer.parseInt(newText);
                if (isInRange(nValue)) {
                    return null;
                }
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
            // Puts back the replaced text. For 0..8640 with "864" typed to "8641", this returns
            // the empty span, so nothing is inserted.
            return dest.subSequence(dStart,dEnd);
        }
    }
    private boolean isInRange(int nValue) {

        // Bounds work in either order: (10, 1) accepts 1 through 10, and equal bounds accept only
        // that value.
        return mMax > mMin ? nValue >= mMin && nValue <= mMax : nValue >= mMax && nValue <= mMin;
    }

    private boolean isPositiveRange() {
        return (mMin >= 0) && (mMax >= 0);
    }
}
