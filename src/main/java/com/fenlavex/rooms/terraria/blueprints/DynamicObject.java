package com.fenlavex.rooms.terraria.blueprints;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.screens.Terraria;

/**
 * A moving thing in the world, updated after the player and drawn in world coordinates.
 */
public abstract class DynamicObject {

    public Rectangle boundingBox;
    protected Terraria terraria;

    public DynamicObject(Terraria terraria, Rectangle boundingBox) {
        this.terraria = terraria;
        this.boundingBox = boundingBox;
    }

    public abstract void update(float delta);

    public abstract void draw();
}
