package com.velsavio.framework;

import android.app.Activity;

/**
 * Gives the framework the host activity, its listeners and a way to run events on its threads.
 */
public interface VelsavioFacilitator {
	Activity getActivity();

	boolean addListener(ActivityListener listener);

	boolean removeListener(ActivityListener listener);

	void queueEvent(ThreadingContext threadingContext, Runnable command);
}
