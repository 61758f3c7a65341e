package com.velsavio.framework;

/**
 * Receives the host activity's lifecycle and permission events, relayed by the facilitator.
 */
public interface ActivityListener {
	void onStart();

	void onStop();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
