/*
 * A texture that drifts up at 40 units per second while fading. Its owner removes it once alpha
 * drops to 0 or below.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.cat.Game;

public class Ghost extends BaseClass {

    float posX, posY;
    public float alpha;

    TextureRegion texture;

    public Ghost(Game g, float x, float y, TextureRegion texture) {
        super(g);

        this.texture = texture;

        posX = x;
        posY = y;

        // Above 1 so it stays fully opaque for the first 0.5 s, then fades over 1 s. Alpha keeps
        // falling below 0 and is clamped only when drawn.
        alpha = 1.5f;
    }

    public void update(float delta) {
        posY += 40 * delta;

        alpha -= delta;
    }

    public void draw(float xx, float yy) {
        b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));

        // Centred horizontally on posX using half the region's width. posY is the bottom edge, and
        // xx and yy shift the drawing only.
        b.draw(texture, posX - a.w(texture)/2 + xx, posY + yy);

        b.setColor(1, 1, 1, 1);
    }
}
