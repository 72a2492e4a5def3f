/*
 * Base for game objects, giving them direct access to the shared game, main, asset, batch,
 * communicator and preference objects. It takes them from either the Main or the Game object and
 * also exposes them under alternate field names.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.interfaces.Communicator;

public class BaseClass {

    public boolean isTouched, justTouched;
    public float delta, x, y;

    public Game g;
    public Main m;
    public Assets a;
    public SpriteBatch b;
    public Communicator com;
    public Preferences prefs;

    // Other names that the files read the same references under.
    public Game game;
    public Main main;
    public Assets assets;
    public SpriteBatch batch;
    public Communicator ads, platform;

    /**
     * Copies the shared references out of Main.
     */
    public BaseClass(Main m) {
        this.m = m;
        g = m.g;
        b = m.b;
        a = m.a;
        com = m.communicator;
        prefs = m.prefs;
        alias();
    }

    /**
     * Copies the shared references out of Game, including the Main it points to.
     */
    public BaseClass(Game g) {
        this.g = g;
        m = g.m;
        b = g.b;
        com = g.com;
        a = g.a;
        prefs = g.prefs;
        alias();
    }

    /**
     * Copies the values the fields hold at this moment, so it must run after they are set.
     * Assigning one of the fields later does not update its other name.
     */
    private void alias() {
        game = g;
        main = m;
        assets = a;
        batch = b;
        ads = platform = com;
    }
}
