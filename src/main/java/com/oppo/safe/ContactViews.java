/*
 * Holds the name and number text views that a contact loader fills.
 */
package com.oppo.safe;

import android.widget.TextView;

public class ContactViews {
	public TextView nameView;
	public TextView numberView;
}
