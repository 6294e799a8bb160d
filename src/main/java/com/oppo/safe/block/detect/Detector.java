/*
 * Runs one detection: detect() tells the listener it is starting, runs the subclass's doDetect,
 * then passes the result to onEndDetect. A null result means nothing matched.
 */
package com.oppo.safe.block.detect;

public abstract class Detector {
	/**
	 * Holds only one listener; DetectListenerCollect fans out to more.
	 */
	private IDetectListener mListener;
	
	public void setDetectListener(IDetectListener listener) {
		mListener = listener;
	}
	
	public void detect() {
		start();
		end(doDetect());
	}
	
	protected void start() {
		if (null != mListener) {
			mListener.onStartDetect();
		}
	}
	
	protected void end(DetectResult result) {
		if (null != mListener) {
			mListener.onEndDetect(result);
		}
	}
	
	protected abstract DetectResult doDetect();
}
