/*
 * Mutable holder for one message's subject, body, address, date and type.
 */
package com.oppo.safe.smsscan;

public class SmsScanResult {

	public String subject;

	public String body;

	public String address;

	public long date;

	public int type;
}
