package com.velsavio.framework;

/**
 * Where a queued event is to run: the Android UI thread or the game's main thread.
 */
public enum ThreadingContext {
	AndroidUi,
	Main
}
