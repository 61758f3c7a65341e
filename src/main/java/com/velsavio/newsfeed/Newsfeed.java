package com.velsavio.newsfeed;

/**
 * Holds the newsfeed GUI and reports its events to the game's native side.
 */
public class Newsfeed {
	private static Newsfeed instance = null;

	NewsfeedGUI gui;

	private Newsfeed() {
		gui = new NewsfeedGUI();
	}

	public static Newsfeed instance() {
		if (instance == null) {
			instance = new Newsfeed();
		}
		return instance;
	}

	native void newsfeedMessageLoaded(int messageID);

	native void newsfeedBoardWillAppear();

	native void newsfeedBoardDidAppear();

	native void newsfeedMessageDisplayed(int messageID);

	native void newsfeedMessageGetItPressed(int messageID);

	native void newsfeedBoardWillDisappear();

	native void newsfeedBoardDidDisappear();
}
