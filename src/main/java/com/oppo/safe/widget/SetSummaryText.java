/*
 * A Preference whose row uses summary_text_layout and always shows the same help text in its
 * summary view.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.oppo.safe.R;

public class SetSummaryText extends Preference {
    private TextView mText = null;

    public SetSummaryText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.summary_text_layout);
    }

    public SetSummaryText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The layout must hold a TextView with id summary; on every bind the fixed string replaces
        // any summary set on the preference.
        mText = (TextView) view.findViewById(R.id.summary);
        mText.setText(R.string.oppo_app_protect_help_info);
    }
}
