/*
 * Draws a texture region with a sine-driven scale pulse. update advances the angle, and draw
 * applies the result.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.cat.Game;

public class ScalableObject extends BaseClass {

    float posX, posY, scaleX, scaleY, scaleAmpX, scaleAmpY, speed, deg;

    /**
     * The defaults give 100 degrees per delta unit and a 5% vertical pulse only, so scaleY runs
     * from 0.95 to 1.05 over a 3.6-unit cycle.
     */
    public ScalableObject(Game game, float x, float y){
        super(game);
        scaleX = scaleY = 1;
        posX = x;
        posY = y;
        speed = 100;
        scaleAmpY = 0.05f;
        scaleAmpX = 0;
    }

    public void setExtras(float speed, float ampX, float ampY){
        scaleAmpX = ampX; scaleAmpY = ampY;
        this.speed = speed;
    }
    public void setX(float x){posX = x;}
    public void setY(float y){posY = y;}

    public void update(float delta){
        deg += speed * delta;
        scaleX = 1 + scaleAmpX * MathUtils.cosDeg(deg);
        scaleY = 1 + scaleAmpY * MathUtils.sinDeg(deg);
    }
    public void draw(TextureRegion r){
        // x is posX minus half of a.w(r), and originX is that same half with originY 0, so the
        // scaling pivots on (posX, posY).
        b.draw(r, posX - a.w(r) / 2, posY, a.w(r) / 2, 0, a.w(r), a.h(r), scaleX, scaleY, 0);
    }
}
