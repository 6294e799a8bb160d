/*
 * Callbacks that follow an SMS scan: when it starts, ends or is cancelled, the message count, and
 * the progress of each message with its result.
 */
package com.oppo.safe.smsscan;

public interface ISmsScanListener {

	public void onStartScanSms();

	public void onEndScanSms();

	public void onScanCanceled();

	public void onGetSmsNumber(int n);

	public void onScanProgress(int progress, SmsScanResult result);

}
