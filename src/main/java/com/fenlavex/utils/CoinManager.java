/*
 * Keeps a list of coins for one Game. The add methods spawn n coins at a point or scattered inside
 * a rectangle, and update advances each coin and drops those that have faded out. isComplete
 * reports when none are left.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;

public class CoinManager {

    Game g;

    Array<Coin> coins = new Array<>();

    public CoinManager(Game g) {
        this.g = g;
    }

    public void addCoins(int n, float x, float y) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x, y));
        }
    }

    public void addCoins(int n, float x, float y, float scale) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x, y, scale));
        }
    }

    /**
     * Each coin is offset at random inside the rectangle, so x = 100 with width = 50 places it
     * between 100 and 150.
     */
    public void addCoins(int n, float x, float y, float width, float height) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x + MathUtils.random(width), y + MathUtils.random(height)));
        }
    }

    public void addStaticCoins(int n, float x, float y, float scale) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x, y, scale, false, false, true));
        }
    }

    /**
     * Returns the live list, so changes the caller makes affect this manager.
     */
    public Array<Coin> getCoins() {
        return coins;
    }

    /**
     * Runs update before draw, so coins removed this frame are not drawn.
     */
    public void render(float delta) {
        update(delta);
        draw();
    }

    /**
     * Shifts every coin's stored position for good, unlike the offset given to draw.
     */
    public void move(float x, float y) {
        for (Coin c : coins) {
            c.pos.x += x;
            c.pos.y += y;
        }
    }

    public void draw() {
        draw(0, 0);
    }

    public void draw(float x, float y) {
        for (Coin c : coins) {
            c.draw(x, y);
        }
    }

    public void update(float delta) {
        // Walks backwards so that removeIndex does not move an unvisited coin into the slot just
        // checked. A forward loop would skip that coin.
        for (int i = coins.size-1; i >= 0; i--) {
            Coin c = coins.get(i);
            c.update(delta);
            if (c.alpha <= 0) {
                coins.removeIndex(i);
            }
        }
    }

    public void clear() {
        coins.clear();
    }

    public boolean isComplete() {
        return coins.size == 0;
    }

}
