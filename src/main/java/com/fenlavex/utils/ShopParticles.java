/*
 * Animates 25 sprites circling a centre as a fading tail. render stores the centre, radius, scale
 * and delta in the outer fields, and each inner Particle reads them, so render must run every
 * frame with current values.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;

public class ShopParticles extends BaseClass {

    Array<Particle> particles;
    float centerX, centerY, radius, scale;

    public final static int PARTICLES = 25;

    public ShopParticles(Game game) {
        super(game);
        particles = new Array<Particle>();
        for (int i = 0; i < PARTICLES; i++) {
            // Particle here is the inner class below, which hides com.fenlavex.utils.Particle
            // inside this file.
            particles.add(new Particle(i));
        }
    }

    public void render(float delta, float centerX, float centerY, float radius, float scale) {
        this.delta = delta;

        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.scale = scale;
        for (Particle particle : particles) {
            particle.render();
        }
    }

    class Particle {

        int index;
        float deg, sizeDeg, size, sizeMult;

        Particle(int index) {
            this.index = index;
            // Index 0 starts at 0 degrees with size 1, and each next one sits 8 degrees further
            // and 0.025 smaller, so index 24 is at 192 degrees with size 0.4.
            size = 1 - index * 0.025f;
            deg = index * 8;
            sizeMult = MathUtils.random(0.5f, 1.5f);
        }

        void render() {
            // Angles decrease, so index 0 leads and the smaller, fainter ones trail behind.
            deg -= delta * 200;
            sizeDeg += delta * 200 * sizeMult;
            // The orbit radius grows with g.iconPulse. Alpha equals size, and the drawn size is
            // half of size times scale.
            float x = centerX + MathUtils.cosDeg(deg) * radius * (g.iconPulse + 1);
            float y = centerY + MathUtils.sinDeg(deg) * radius * (g.iconPulse + 1);
            b.setColor(1, 1, 1, size);
            m.drawTexture(a.statsParticleR, x, y, size * 0.5f * scale, 0);
            b.setColor(Color.WHITE);
        }
    }

}
