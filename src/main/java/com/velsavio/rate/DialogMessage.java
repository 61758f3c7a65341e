package com.velsavio.rate;

/**
 * What MessageBox hands to its handler for one dialog: the id and, to show it, its contents.
 */
class DialogMessage {
	final int msgId;
	String title;
	String message;
	boolean cancelable;
	String[] buttonTitles;

	DialogMessage(int msgId) {
		this.msgId = msgId;
	}
}
