package com.velsavio.framework;

/**
 * An ActivityListener that ignores every event, so subclasses override only the ones they need.
 */
public abstract class AbstractActivityListener implements ActivityListener {
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
