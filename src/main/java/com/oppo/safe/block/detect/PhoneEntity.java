/*
 * Holds a phone number in a public field that callers set directly.
 */
package com.oppo.safe.block.detect;

public class PhoneEntity {
	public String mPhoneNumer;

	public String getPhoneNumber() {
		return mPhoneNumer;
	}
}
