package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.cat.Game;

/**
 * A spinning coin that bursts out from where it was earned, then flies to the coin counter and
 * fades as it gets there. Its owner drops it once alpha or scale reaches 0.
 */
public class Coin extends BaseClass {

    /**
     * Where Game.drawCoins draws the counter (coinBkR at 65 + x, 502 + y), as in the main room.
     */
    public static float counterX = 65, counterY = 672;

    static final float BURST_T = 0.4f;

    public Vector2 pos = new Vector2();
    Vector2 vel = new Vector2(), tmp = new Vector2();
    public float alpha = 1, scale;
    float time, frameT, speed, worldY;
    int frame;
    boolean flyToCounter, fade;

    public Coin(Game g, float x, float y) {
        this(g, x, y, 1);
    }

    public Coin(Game g, float x, float y, float scale) {
        this(g, x, y, scale, true);
    }

    public Coin(Game g, float x, float y, float scale, boolean flyToCounter) {
        this(g, x, y, scale, flyToCounter, true, true);
    }

    /**
     * burst throws the coin out in a random direction first. fade makes a coin that does not fly
     * to the counter fade out where it is over one second; a static coin (no flight, no burst)
     * without it stays until its owner drops it.
     */
    public Coin(Game g, float x, float y, float scale, boolean flyToCounter, boolean burst, boolean fade) {
        super(g);
        pos.set(x, y);
        this.scale = scale;
        this.flyToCounter = flyToCounter;
        this.fade = fade;
        if (burst) vel.setToRandomDirection().scl(MathUtils.random(150f, 300f));
    }

    public void update(float delta) {
        update(delta, 0);
    }

    /**
     * y is the offset the owner's world is drawn with (Frogger's scroll), so the coin still heads
     * for the counter on screen.
     */
    public void update(float delta, float y) {
        worldY = y;
        spin(delta);
        time += delta;
        if (flyToCounter && time > BURST_T) {
            // The coin speeds up as it flies, so it arrives whatever its burst did.
            speed += delta * 2000;
            tmp.set(counterX, counterY - worldY).sub(pos);
            float d = tmp.len(), step = speed * delta;
            if (d <= step) pos.add(tmp);
            else pos.mulAdd(tmp, step / d);
            // Fades over the last 60 units, reaching 0 on the counter.
            alpha = Math.min(alpha, Math.max(0, d - step) / 60);
        } else {
            pos.mulAdd(vel, delta);
            vel.scl(Math.max(0, 1 - delta * 4));
            if (fade && !flyToCounter) alpha -= delta;
        }
    }

    void spin(float delta) {
        frameT += delta;
        // 20 frames at 0.04 s each, one turn every 0.8 s.
        if (frameT >= 0.04f) {
            frameT = 0;
            if (++frame > 19) frame = 0;
        }
    }

    public void draw() {
        draw(0, 0);
    }

    public void draw(float xOff, float yOff) {
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(a.coinR[frame], pos.x + xOff, pos.y + worldY + yOff, scale, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * Spins and draws the coin in place, y above its position, without moving it.
     */
    public void render(float y, float delta) {
        render(y, delta, scale);
    }

    public void render(float y, float delta, float scale) {
        spin(delta);
        m.drawTexture(a.coinR[frame], pos.x, pos.y + y, scale, 0);
    }
}
