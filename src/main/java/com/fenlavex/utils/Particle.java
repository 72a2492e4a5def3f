/*
 * Wraps one libGDX ParticleEffect loaded from the internal particles folder and forwards position,
 * flip, update, draw and dispose calls to it. Callers run update before draw and call dispose when
 * finished.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.fenlavex.cat.Game;

public class Particle extends BaseClass {

    ParticleEffect effect;

    /**
     * Loads particles/<name> and looks up its images in the same folder.
     */
    public Particle(Game game, String name){
        super(game);
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particles/" + name), Gdx.files.internal("particles/"));
    }

    public Particle(Game game, String name, float x, float y){
        super(game);
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particles/" + name), Gdx.files.internal("particles/"));
        setPosition(x, y);
    }

    /**
     * Sets the upper transparency of every emitter, and anything under 0.1 snaps to 0: 0.05 hides
     * the particles, while 0.5 stays 0.5.
     */
    public void setAlpha(float alpha) {
        for(int i = 0; i < effect.getEmitters().size; i ++){
            effect.getEmitters().get(i).getTransparency().setHigh(alpha < 0.1f ? 0 : alpha);
        }
    }

    public void setFlip(boolean x, boolean y){
        effect.setFlip(x, y);
    }
    public void setPosition(float x, float y){
        effect.setPosition(x, y);
    }
    public void dispose(){effect.dispose();}

    public void update(float delta){
        effect.update(delta);
    }
    public void draw(){
        effect.draw(b);
    }
}
