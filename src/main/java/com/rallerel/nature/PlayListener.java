/*
 * Reports playback events to the player screen; onPrepared takes its duration in seconds, but
 * onPercent works in milliseconds.
 */
package com.rallerel.nature;

/**
 * Callbacks of MediaService to the player screen.
 */
public interface PlayListener {

	/** The source is ready and playing; duration in seconds. */
	void onPrepared(int duration);

	/** Progress while playing; duration and current position in milliseconds. */
	void onPercent(int duration, int current);

	void onError(String whatmsg, String extramsg);

	void onCompletion(int duration);
}
