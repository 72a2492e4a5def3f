/*
 * Keeps six plots, each holding planted, growth and water, the last two in seconds, read from
 * prefs in the constructor and written by saveData. Plot.grow turns remaining water into growth
 * one second for one, so a plant advances only while watered. updateAlways runs it for every plot
 * with frame time, and elapseTime runs it with the minutes away. update only routes taps, each to
 * the plot under it, whose tap plants, harvests or waters depending on the plot's state.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

/**
 * Six plots. Tapping an empty plot plants a seed, tapping a growing one waters it, tapping a ripe
 * one harvests it for coins. A plant only grows while its soil is wet, in real time through
 * updateAlways (whichever room is showing) and for the time away through elapseTime.
 */
public class Garden extends AppHandler {

    static final boolean PORTRAIT = true;
    protected static final String folder = "garden";
    static final String savePrep = "garden_";
    /**
     * Seconds of wet soil a plant needs to ripen, and seconds one watering lasts, so a plant needs
     * three waterings.
     */
    static final float GROW_TIME = 30 * 60, WATER_TIME = 10 * 60;
    /**
     * STAGES is the number of plant pictures; each harvest pays HARVEST_COINS.
     */
    static final int STAGES = 4, HARVEST_COINS = 25;

    TextureRegion backgroundR, plotR, plotWetR;
    TextureRegion[] plantR = new TextureRegion[STAGES];
    Plot[] plots = new Plot[6];
    Circle exitCirc = new Circle(432, 660, 40);

    AssetManager manager;

    public Garden(Game game) {
        super(game);
        manager = new AssetManager();
        landscape = !PORTRAIT;
        // E.g. plot 3 sits at x 260, y 280; rows start at 120, 280 and 440 and leave 40 px gaps,
        // so no two plots overlap.
        for (int i = 0; i < plots.length; i++) {
            // two columns, three rows, 160x120 each
            plots[i] = new Plot(new Rectangle(i % 2 == 0 ? 60 : 260, 120 + (i / 2) * 160, 160, 120));
            plots[i].planted = prefs.getBoolean(savePrep + "planted" + i);
            plots[i].growth = prefs.getFloat(savePrep + "growth" + i);
            plots[i].water = prefs.getFloat(savePrep + "water" + i);
        }
    }

    public void saveData() {
        for (int i = 0; i < plots.length; i++) {
            prefs.putBoolean(savePrep + "planted" + i, plots[i].planted);
            prefs.putFloat(savePrep + "growth" + i, plots[i].growth);
            prefs.putFloat(savePrep + "water" + i, plots[i].water);
        }
    }

    /**
     * E.g. 45 minutes away is 2700 s, but a freshly watered plant grows only 600 s of it.
     */
    public void elapseTime(int minutes) {
        updateAlways(minutes * 60f);
    }

    public void updateAlways(float delta) {
        for (Plot plot : plots)
            plot.grow(delta);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = .5f;
            leave();
        }

        // Only new touches act, so holding a finger down doesn't repeat a tap.
        if (!justTouched) return;
        if (exitCirc.contains(x, y)) {
            leave();
            return;
        }
        // Plots don't overlap, so a tap reaches at most one.
        for (Plot plot : plots)
            if (plot.bounds.contains(x, y))
                plot.tap();
    }

    class Plot {
        Rectangle bounds;
        boolean planted;
        float growth, water;

        Plot(Rectangle bounds) {
            this.bounds = bounds;
        }

        void grow(float delta) {
            // Empty or ripe plots take no time, so their water stays as it was.
            if (!planted || ripe()) return;
            // E.g. water 100 s and delta 2700 s: growth gains 100 s and water drops to 0.
            float wet = Math.min(delta, water);
            water -= wet;
            growth = Math.min(GROW_TIME, growth + wet);
            // The ripening sound plays only when this room is the one showing.
            if (ripe() && g.app == Garden.this)
                g.playSound(a.garden_lvlS);
        }

        boolean ripe() {
            return growth >= GROW_TIME;
        }

        int stage() {
            // Growth fraction times 3, floored: 0 s gives 0, 900 s gives 1 and 1800 s gives 3, so
            // the last stage appears only once ripe; min caps the top.
            return Math.min(STAGES - 1, (int) (growth / GROW_TIME * (STAGES - 1)));
        }

        void tap() {
            // An empty plot gets planted; a ripe one pays 25 coins, sends five coins flying and
            // empties; any other gets watered.
            if (!planted) {
                planted = true;
                growth = water = 0;
                g.playSound(a.garden_plantS);
            } else if (ripe()) {
                planted = false;
                growth = water = 0;
                g.addCoins(HARVEST_COINS);
                g.playSound(a.coinS);
                for (int i = 0; i < 5; i++)
                    g.coinArray.add(new Coin(g, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 1, true));
            } else {
                // Watering sets the water rather than adding to it: a plot with 300 s left gets
                // 600, not 900.
                water = WATER_TIME;
                g.playSound(a.gardenWaterS);
            }
        }
    }

    @Override
    public void load() {
        m.setOrientation(PORTRAIT);
        g.app = this;
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            plotR = atlas.findRegion("plot");
            plotWetR = atlas.findRegion("plotWet");
            Tools.loadArray(atlas, plantR, "plant");
            loadingAssets = false;
            // The door sound plays once the room is ready, and again on leave.
            g.playSound(a.garden_doorS);
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void leave() {
        g.playSound(a.garden_doorS);
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void draw() {
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        for (Plot plot : plots) {
            float cx = plot.bounds.x + plot.bounds.width / 2;
            // Wet soil shows while any water is left.
            m.drawTexture(plot.water > 0 ? plotWetR : plotR, cx, plot.bounds.y + plot.bounds.height / 2);
            // plants stand on the middle of the plot
            if (plot.planted)
                b.draw(plantR[plot.stage()], cx - a.w(plantR[plot.stage()]) / 2, plot.bounds.y + plot.bounds.height / 2);
        }
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        // Draws the coins that a harvest sent flying.
        g.renderFlyingCoins();
        g.drawCoins(0, 160);
        b.end();
    }
}
