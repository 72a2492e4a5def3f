package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

/**
 * Moves up and down between its start height and range above it, carrying the player standing
 * on it. Sideways it blocks like a wall (Player.platformCollision).
 */
public class Platform extends DynamicObject {

    static final float SPEED = 80;
    float bottom, top, dir = 1;

    public Platform(Terraria terraria, Rectangle boundingBox, float range) {
        super(terraria, boundingBox);
        bottom = boundingBox.y;
        top = bottom + range;
    }

    @Override
    public void update(float delta) {
        boundingBox.y += dir * SPEED * delta;
        if (boundingBox.y > top || boundingBox.y < bottom) {
            boundingBox.y = MathUtils.clamp(boundingBox.y, bottom, top);
            dir = -dir;
        }
        // Runs after the player moved: feet near the top while not rising land on it, which also
        // catches the player when gravity or the platform moved them apart this frame.
        Player p = terraria.player;
        float surface = boundingBox.y + boundingBox.height;
        if (p.velocityY <= 0 && Math.abs(p.bounds.y - surface) < 20
                && p.bounds.x + p.bounds.width > boundingBox.x && p.bounds.x < boundingBox.x + boundingBox.width) {
            p.bounds.y = surface;
            p.velocityY = 0;
            p.playerOnGround();
            // Player pins its feet to a platform going down, so gravity does not lift them off it.
            if (dir < 0) p.platformGoingDown = this;
        }
    }

    @Override
    public void draw() {
        terraria.b.draw(terraria.platformR, boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
