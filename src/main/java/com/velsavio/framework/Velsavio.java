package com.velsavio.framework;

import android.app.Activity;

/**
 * Static entry to the framework: hands every call on to the facilitator the host has set.
 */
public class Velsavio {
	private static VelsavioFacilitator facilitator = null;

	public static void setFacilitator(VelsavioFacilitator velsavioFacilitator) {
		facilitator = velsavioFacilitator;
	}

	/**
	 * Null while no facilitator is set.
	 */
	public static Activity getActivity() {
		return facilitator == null ? null : facilitator.getActivity();
	}

	public static boolean addListener(ActivityListener listener) {
		return facilitator.addListener(listener);
	}

	public static void queueEvent(ThreadingContext threadingContext, Runnable command) {
		facilitator.queueEvent(threadingContext, command);
	}
}
