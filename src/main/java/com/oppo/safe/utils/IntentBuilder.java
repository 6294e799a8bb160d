/*
 * Non-instantiable helper for building phone intents.
 */
package com.oppo.safe.utils;

import android.content.Intent;
import android.net.Uri;

public class IntentBuilder {

	private IntentBuilder() {
		
	}
	
	public static final String SCHEME_TEL = "tel";
	
	/**
	 * ACTION_CALL places the call directly, so the caller needs the CALL_PHONE permission.
	 */
	public static Intent buildDialIntent(String phone){
		return new Intent(Intent.ACTION_CALL, Uri.fromParts(SCHEME_TEL, phone, null));
	}

}
