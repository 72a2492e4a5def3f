package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.Rectangle;

/**
 * Lies on the tile of a destroyed crate until a living player walks over it. Types 0..4 are
 * power-ups, 5..7 curses, which all look like powerupR[5].
 */
class PowerUp extends Entity {

    int tileX, tileY, type;
    boolean collected;
    Rectangle bounds = new Rectangle();

    PowerUp(Bomber bomber, int tileX, int tileY, int type) {
        super(bomber);
        this.tileX = tileX;
        this.tileY = tileY;
        this.type = type;
        bounds.set(bomber.getX(tileX) - 20, bomber.getY(tileY) - 20, 40, 40);
        comparableY = bomber.getY(tileY);
    }

    @Override
    void update(float delta) {
        this.delta = delta;
        for (Player p : b.players) {
            if (p.active && !p.dead && p.bounds.overlaps(bounds)) {
                p.activatePowerup(type);
                collected = true;
                return;
            }
        }
    }

    @Override
    void draw() {
        m.drawTexture(b.powerupR[Math.min(type, 5)], bounds.x + 20, bounds.y + 20);
    }
}
