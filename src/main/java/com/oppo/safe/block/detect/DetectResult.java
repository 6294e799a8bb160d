/*
 * Outcome of a positive detection; the implementations here log the blocked item and supply
 * notification data.
 */
package com.oppo.safe.block.detect;

import android.content.Intent;

public interface DetectResult {
	boolean deal();
	String getTitle();
	String getDescribe();
	Intent getIntent();
}
