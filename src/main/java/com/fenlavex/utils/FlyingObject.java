/*
 * A textured particle launched with a random velocity. It falls under constant gravity, spins when
 * asked to and fades until it marks itself inactive, so its owner can drop it.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.cat.Game;

import java.util.Random;

public class FlyingObject extends BaseClass {
    Random gen = new Random();
    Vector2 pos = new Vector2(), vel = new Vector2();

    TextureRegion texture;
    /**
     * gravity is multiplied by 50 in update, which gives a downward pull of 450 units per second
     * squared.
     */
    float rotation, rotationSpeed, gravity = 9, alpha, scale, delta;

    public boolean active = true;

    public FlyingObject(Game g, TextureRegion texture, float x, float y,
                        float scale, float alpha, boolean rotate, float spread) {
        super(g);

        this.texture = texture;
        this.scale = scale;
        this.alpha = alpha;
        if (rotate) {
            // Spins at 200 to 400 units per second in a random direction. The other constructor
            // leaves rotationSpeed at 0, so those objects do not spin.
            rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
        }
        pos.set(x, y);

        setVelocity(spread);
    }

    public FlyingObject(Game g, TextureRegion texture, float x, float y,
                        float scale, float alpha) {
        super(g);

        this.texture = texture;
        this.scale = scale;
        this.alpha = alpha;
        pos.set(x, y);

        setVelocity(1);
    }

    /**
     * Horizontal speed is 30 to 170 in a random direction, and vertical speed is 220 to 320
     * upward, both times spread. With spread 0.5 these become 15 to 85 and 110 to 160.
     */
    void setVelocity(float spread) {
        vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * spread;
        vel.y = MathUtils.random(220, 320) * spread;
    }

    public void update(float delta) {
        this.delta = delta;

        // At a delta of 1/60 this takes 7.5 off the vertical speed each frame.
        vel.y -= gravity * delta * 50;

        rotation += rotationSpeed * delta;

        // Caps the fall speed at 600.
        if (vel.y < -600) {
            vel.y = -600;
        }

        // Fades 1 per second. A starting alpha above 1 keeps the object fully opaque for longer,
        // so 1.5 stays solid for 0.5 s and then fades over 1 s.
        alpha -= delta;
        if (alpha < 0) {
            alpha = 0;
            active = false;
        }

        pos.x += vel.x * delta;
        pos.y += vel.y * delta;
    }

    public void draw() {
        // The colour alpha is limited to 1 because the stored alpha may start higher.
        b.setColor(1, 1, 1, alpha > 1 ? 1 : alpha);

        m.drawTexture(texture, pos.x, pos.y, false, false, scale, rotation);

        b.setColor(1, 1, 1, 1);
    }
}
