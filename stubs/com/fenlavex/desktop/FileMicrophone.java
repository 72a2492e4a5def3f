/*
 * Stand-in for the phone's microphone on the desktop start: a recorder that hears the WAV file
 * named by the system property cat.microphone (16-bit mono 44100 Hz is enough). read hands out the
 * file's samples at the pace a microphone records them, and silence past the file's end.
 */
package com.fenlavex.desktop;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;

class FileMicrophone implements AudioRecorder {

	final short[] samples;
	final int rate;
	int position;

	FileMicrophone(String file, int rate) {
		this.rate = rate;
		AudioFormat pcm = new AudioFormat(rate, 16, 1, true, false);
		try (AudioInputStream in = AudioSystem.getAudioInputStream(pcm, AudioSystem.getAudioInputStream(new File(file)))) {
			byte[] bytes = in.readAllBytes();
			samples = new short[bytes.length / 2];
			for (int i = 0; i < samples.length; i++)
				samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		} catch (Exception e) {
			throw new GdxRuntimeException("Can't record from " + file, e);
		}
	}

	@Override
	public void read(short[] buffer, int offset, int numSamples) {
		for (int i = 0; i < numSamples; i++, position++)
			buffer[offset + i] = position < samples.length ? samples[position] : 0;
		try {
			Thread.sleep(numSamples * 1000L / rate);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void dispose() {
	}
}
