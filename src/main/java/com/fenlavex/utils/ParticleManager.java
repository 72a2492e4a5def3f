/*
 * Loads one particle effect template from particles/<name> and builds a libGDX ParticleEffectPool
 * around it, next to a list of Particle wrappers.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;

public class ParticleManager extends BaseClass {

    Array<Particle> particles;
    ParticleEffectPool fxPool;

    public ParticleManager(Game game, String particleName, int maxSize) {
        super(game);
        particles = new Array<Particle>();
        ParticleEffect effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particles/" + particleName), Gdx.files.internal("particles"));
        // The pool starts with room for 5 free effects and keeps at most maxSize freed ones, and
        // each obtained effect is a copy of this template.
        fxPool = new ParticleEffectPool(effect, 5, maxSize);

    }

    public void update(float delta) {
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
        }
    }
}
