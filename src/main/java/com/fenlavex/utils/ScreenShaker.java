/*
 * Shakes an orthographic camera by placing it at random points around a fixed centre. The offset
 * shrinks linearly to zero over the shake, and then the camera is put back. The centre is (240,
 * 400) by default or in portrait, and (400, 240) in landscape.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker {

    private Random gen;
    private float rumbleT;
    private float rumblePower, totalRumbleT, screenOrigX, screenOrigY;

    private boolean resetScreen;

    private OrthographicCamera cam;

    public ScreenShaker(OrthographicCamera cam) {
        gen = new Random();
        this.cam = cam;
        screenOrigX = 240;
        screenOrigY = 400;
    }

    public ScreenShaker(OrthographicCamera cam, boolean portrait) {
        gen = new Random();
        this.cam = cam;
        screenOrigX = portrait ? 240 : 400;
        screenOrigY = portrait ? 400 : 240;
    }

    public void update(float delta) {
        float newX, newY;
        if (rumbleT > 0) {
            // Example: power 10 over 0.5 with 0.25 left gives powerMod 5, so each axis moves
            // within ±5, truncated to whole units.
            float powerMod = rumblePower * (rumbleT / totalRumbleT);
            newX = screenOrigX + (gen.nextFloat() - 0.5f) * 2 * powerMod;
            newY = screenOrigY + (gen.nextFloat() - 0.5f) * 2 * powerMod;
            cam.position.x = (int) newX;
            cam.position.y = (int) newY;
            cam.update();

            rumbleT -= delta;
            if (rumbleT <= 0) {
                // The restore happens on the next update after the time runs out.
                resetScreen = true;
            }
        } else if (resetScreen) {
            reset();
        }
    }

    /**
     * A request shorter than the remaining shake is ignored. A longer or equal one restarts the
     * shake with the new power.
     */
    public void rumbleScreen(float t, float power) {
        if (t < rumbleT) {
            return;
        }

        rumblePower = power;
        totalRumbleT = rumbleT = t;
    }

    public void reset() {
        rumbleT = 0;
        resetScreen = false;
        cam.position.x = screenOrigX;
        cam.position.y = screenOrigY;
        cam.update();
    }
}
