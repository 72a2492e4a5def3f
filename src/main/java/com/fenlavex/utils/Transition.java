package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.cat.Game;
import com.fenlavex.interfaces.TransitionListener;

/**
 * Fades to black, calls transitionDone(id) once when fully black, holds the blackout, then fades
 * back. The listener does its switch while the screen is black.
 */
public class Transition extends BaseClass {

    static final int FADE_IN = 0, BLACKOUT = 1, FADE_OUT = 2;

    TransitionListener listener;
    float speed = 2, blackoutDuration = 0.2f, alpha, blackoutT;
    int id, phase;
    boolean active, started;

    public Transition(Game g) {
        super(g);
    }

    public Transition(Game g, TransitionListener listener) {
        super(g);
        this.listener = listener;
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    /**
     * Alpha change per second, read every frame, so it may change mid-transition.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBlackoutDuration(float seconds) {
        blackoutDuration = seconds;
    }

    public void start() {
        start(0);
    }

    /**
     * Starts it, or starts it over from the fade in while it runs (from the darkness reached, so
     * the screen does not flash), and the listener is called again with this id. Callers keep
     * their own guard against calling it every frame.
     */
    public void start(int id) {
        if (!active) alpha = 0;
        this.id = id;
        active = started = true;
        phase = FADE_IN;
    }

    public void update(float delta) {
        if (!active) return;
        switch (phase) {
            case FADE_IN:
                alpha += speed * delta;
                if (alpha >= 1) {
                    alpha = 1;
                    phase = BLACKOUT;
                    blackoutT = blackoutDuration;
                    // Called last, so a listener that resets the transition is not undone here.
                    if (listener != null) listener.transitionDone(id);
                }
                break;
            case BLACKOUT:
                blackoutT -= delta;
                if (blackoutT <= 0) phase = FADE_OUT;
                break;
            case FADE_OUT:
                alpha -= speed * delta;
                if (alpha <= 0) {
                    alpha = 0;
                    active = false;
                }
                break;
        }
    }

    public void draw() {
        // Main draws it before Assets has its regions, so nothing may be touched while inactive.
        if (!active) return;
        b.getProjectionMatrix().setToOrtho2D(0, 0, m.portrait ? 480 : 800, m.portrait ? 800 : 480);
        b.begin();
        m.drawOverlay(Color.BLACK, alpha);
        b.end();
    }

    /**
     * True until the fade back has ended.
     */
    public boolean active() {
        return active;
    }

    /**
     * True from start until reset, even after the transition has ended.
     */
    public boolean started() {
        return started;
    }

    public void reset() {
        active = started = false;
        alpha = 0;
    }
}
