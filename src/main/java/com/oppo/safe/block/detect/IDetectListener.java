/*
 * Callbacks around a detection run; onEndDetect gets null when nothing matched.
 */
package com.oppo.safe.block.detect;

public interface IDetectListener {
	void onStartDetect();
	void onEndDetect(DetectResult result);
}
