package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Random x, y offsets for the caller to add to what it shakes. They shrink linearly with the time
 * left and are 0 again once the shake is over.
 */
public class ObjectShaker {

    public float x, y;
    public boolean active;

    float time, duration, magnitude;

    public void shake(float duration, float magnitude) {
        this.duration = time = duration;
        this.magnitude = magnitude;
        active = true;
    }

    public void update(float delta) {
        if (!active) return;
        time -= delta;
        if (time <= 0) {
            x = y = 0;
            active = false;
            return;
        }
        float power = magnitude * time / duration;
        x = MathUtils.random(-power, power);
        y = MathUtils.random(-power, power);
    }
}
