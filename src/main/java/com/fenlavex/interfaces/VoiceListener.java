/*
 * Callbacks for each stage of recording and playback, and for failure.
 */
package com.fenlavex.interfaces;

public interface VoiceListener {

	void startRecording();

	void startPlayback();

	void finished();

	void failedToRecord();
}
