/*
 * Passes each callback on to every added listener, in the order added, so one Detector can reach
 * several listeners through its single listener slot.
 */
package com.oppo.safe.block.detect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DetectListenerCollect implements IDetectListener {
	
	private Collection<IDetectListener> mListeners;
	
	public void addListener(IDetectListener listener) {
		// The list is created on first add, so with no listeners both callbacks do nothing.
		// Duplicates are kept, so a listener added twice is called twice.
		if (null == mListeners) {
			mListeners = new ArrayList<IDetectListener>();
		}
		mListeners.add(listener);
	}

	@Override
	public void onEndDetect(DetectResult result) {
		if (null != mListeners) {
			Iterator<IDetectListener> it = mListeners.iterator();
			while (it.hasNext()) {
				it.next().onEndDetect(result);
			}
		}
	}

	@Override
	public void onStartDetect() {
		if (null != mListeners) {
			Iterator<IDetectListener> it = mListeners.iterator();
			while (it.hasNext()) {
				it.next().onStartDetect();
			}
		}
	}

}
