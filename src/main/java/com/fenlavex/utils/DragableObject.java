package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.cat.Game;
import com.fenlavex.interfaces.DragableListener;

/**
 * Follows the touch while dragged. When let go it tells its listener where, then glides back to
 * its origin unless the listener moved or reset it.
 */
public class DragableObject extends BaseClass {

    static final float NUDGE = 8;

    Vector2 pos = new Vector2(), orig = new Vector2(), tmp = new Vector2();
    float returnSpeed = 1200, minReturnSpeed;
    boolean draging, active;
    DragableListener listener;

    public DragableObject(Game g) {
        super(g);
    }

    public DragableObject(Game g, float origX, float origY) {
        super(g);
        forcePosition(origX, origY);
    }

    public void setListener(DragableListener listener) {
        this.listener = listener;
    }

    public void update(float delta, float x, float y, boolean isTouched) {
        if (draging) {
            if (isTouched) {
                pos.set(x, y);
            } else {
                draging = false;
                if (listener != null) listener.releasedObject(pos.x, pos.y);
            }
        } else {
            tmp.set(orig).sub(pos);
            float d = tmp.len(), step = Math.max(returnSpeed, minReturnSpeed) * delta;
            // Snaps once the origin is within one step.
            if (d <= step) pos.set(orig);
            else pos.mulAdd(tmp, step / d);
        }
    }

    public void startDraging() {
        draging = true;
    }

    public boolean draging() {
        return draging;
    }

    /**
     * True while it rests at its origin, also when its owner nudges it there by a few pixels (a
     * bob); false while dragged or gliding back.
     */
    public boolean atOrigin() {
        return !draging && pos.dst(orig) <= NUDGE;
    }

    public void reset() {
        draging = false;
        pos.set(orig);
    }

    public void setPosition(float x, float y) {
        pos.set(x, y);
    }

    public void setOrig(float x, float y) {
        orig.set(x, y);
    }

    /**
     * Moves both the object and its origin, so it does not glide there.
     */
    public void forcePosition(float x, float y) {
        pos.set(x, y);
        orig.set(x, y);
    }

    public float getX() {
        return pos.x;
    }

    public float getY() {
        return pos.y;
    }

    public float getOrigX() {
        return orig.x;
    }

    public float getOrigY() {
        return orig.y;
    }

    public void setReturnSpeed(float speed) {
        returnSpeed = speed;
    }

    public void setMinReturnSpeed(float speed) {
        minReturnSpeed = speed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean active() {
        return active;
    }

    public void draw(TextureRegion r, float scale, float rotation) {
        draw(r, 0, 0, scale, rotation);
    }

    public void draw(TextureRegion r, float offX, float offY, float scale, float rotation) {
        m.drawTexture(r, pos.x + offX, pos.y + offY, scale, rotation);
    }
}
