/*
 * Preference whose summary shows the first occurrence of the cooperative_information_qq string
 * resource in a fixed ARGB color.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.oppo.safe.R;

public class CooperativePreference extends Preference {
    
    
    private static final boolean DEBUG = true;
    private static final String TAG = "CooperativePreference";
    

    public CooperativePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CooperativePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#getSummary()
     */
    @Override
    public CharSequence getSummary() {
        String cooperativeText = getContext().getString(R.string.cooperative_information_qq);
        
        // A null or empty summary makes getSummary return null.
        String text = (String) super.getSummary();
        
        SpannableString string = null;
        
        if (!(text == null || text.length() == 0)) {
            // indexOf finds only the first match; when it is absent, start is -1 and the text
            // comes back uncolored. For example, a 4-character match at index 10 colors characters
            // 10 to 13, with span end 14.
            int start = text.indexOf(cooperativeText);
            int end = start + cooperativeText.length();
            
            string = new SpannableString(text);
            if (start >= 0) {
                // SPAN_INCLUSIVE_INCLUSIVE also extends the color to text later inserted at either
                // edge of the span.
                string.setSpan(new ForegroundColorSpan(0xff00B2DF), start, end, 
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        
        return string;
    }
    
    
    
}
