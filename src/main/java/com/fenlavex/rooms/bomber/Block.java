package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * A wall (type 0) or a crate (type 1) on one tile. Bombs mark crates destroyed; Bomber then drops
 * powerupToDrop (-1 for none) and removes the block.
 */
class Block extends Entity {

    int tileX, tileY, type, variant, powerupToDrop = -1;
    boolean destroyed;
    Vector2 pos = new Vector2();

    Block(Bomber bomber, int tileX, int tileY, int type) {
        super(bomber);
        this.tileX = tileX;
        this.tileY = tileY;
        this.type = type;
        bomber.tileBlocked[tileX][tileY] = true;
        pos.set(bomber.getX(tileX), bomber.getY(tileY));
        comparableY = pos.y;
        variant = MathUtils.random(5);
        // One crate in three hides a power-up or a curse (0..7).
        if (MathUtils.random() < 0.33f) powerupToDrop = MathUtils.random(7);
    }

    @Override
    void draw() {
        m.drawTexture(type == 0 ? b.blockR[variant % b.blockR.length] : b.crateR[variant % b.crateR.length], pos.x, pos.y + 8);
    }
}
