/*
 * SMS data passed through the detectors: the sender number from PhoneEntity, plus body, subject
 * and date.
 */
package com.oppo.safe.block.detect;

public class MsgEntity extends PhoneEntity {

	public String body;
	public String subject;
	public long date;

	/**
	 * Sets all four fields as given, with no checks, so nulls pass through.
	 */
	public static MsgEntity creareMsgEntity(String number, String body,
			String subject, long date) {
		MsgEntity msg = new MsgEntity();
		msg.body = body;
		msg.date = date;
		msg.mPhoneNumer = number;
		msg.subject = subject;
		return msg;
	}
}
