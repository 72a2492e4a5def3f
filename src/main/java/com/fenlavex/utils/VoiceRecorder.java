/*
 * Records a short burst of microphone audio after a small delay and plays it back, telling a
 * listener about each stage on the main thread. start() sets a 0.1-second countdown and zeroes the
 * music volume. update(delta), called every frame, counts that down and calls recordAudio once it
 * runs out. recordAudio opens a 44100 Hz mono recorder and output device, or reports
 * failedToRecord if it can't. A background thread then captures samples, keeps every second one,
 * and plays them back. The listener must be set before the countdown runs out.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.cat.Game;
import com.fenlavex.interfaces.VoiceListener;

public class VoiceRecorder extends BaseClass{
    VoiceListener listener;

    public VoiceRecorder(Game game) {
        super(game);
    }

    public void setListener(VoiceListener listener){
        this.listener = listener;
    }

    /**
     * Seconds left before recording starts; zero or less means idle, so recordAudio fires only
     * once per start().
     */
    private float recordAudioT;
    public void update(float delta){
        if(recordAudioT > 0){
            recordAudioT -= delta; if(recordAudioT <= 0){
                recordAudio();
            }
        }
    }
    private void recordAudio(){
        // 176400 mono samples at 44100 Hz is four seconds of capture; halfData holds 88200.
        short[] data = new short[176400];
        short[] halfData = new short[data.length/2];
        AudioRecorder recorder;
        AudioDevice device;

        try {
            recorder = Gdx.audio.newAudioRecorder(44100, true);
            try {
                device = Gdx.audio.newAudioDevice(44100, true);
            } catch (RuntimeException e) {
                recorder.dispose();
                throw e;
            }
        } catch (GdxRuntimeException e) {
            listener.failedToRecord();
            return;
        } catch (IllegalStateException e) {
            listener.failedToRecord();
            return;
        } catch (IllegalArgumentException e) {
            listener.failedToRecord();
            return;
        }

        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() { // Called on main thread
                    @Override
                    public void run() {
                        listener.startRecording();
                    }
                });

                // Runs on the background thread and returns once the buffer is full, so
                // startRecording is posted before capture begins.
                recorder.read(data, 0, data.length);
                recorder.dispose();

                // Copies the even indices 0, 2, 4… into positions 0, 1, 2…, so the 176400 samples
                // fill the 88200 slots exactly. Playing them at the same 44100 Hz gives two
                // seconds, so the sound comes out faster and higher-pitched.
                for (int i = 0, j = 0; i < data.length; i++) {
                    if (i % 2 == 0) {
                        halfData[j] = data[i];
                        j++;
                    }
                }

                Gdx.app.postRunnable(new Runnable() { // Called on main thread
                    @Override
                    public void run() {
                        listener.startPlayback();
                    }
                });

                device.writeSamples(halfData, 0, halfData.length);
                device.dispose();

                // Posted only after writeSamples returns and the device is disposed.
                Gdx.app.postRunnable(new Runnable() { // Called on main thread
                    @Override
                    public void run() {
                        listener.finished();
                    }
                });
            }
        });

        recordThread.start();
    }

    public void start(){
        // Sets the delay read by update. The volume is set to zero in both places below, and
        // nothing in this class restores it.
        recordAudioT = .1f;
        a.music.setVolume(0f);
        m.MUSIC_VOLUME = 0f;
    }
}
