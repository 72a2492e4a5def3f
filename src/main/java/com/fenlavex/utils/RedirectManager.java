package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.cat.Main;

public class RedirectManager extends BaseClass {

    public static final boolean PORTRAIT = true;
    private static final float WIDTH = 480;
    private static final float HEIGHT = 800;
    public RedirectDownloader downloader;
    private Circle closeBounds;
    private int frameCounter;
    private float chanceToShow;
    private boolean redirectReady, toBeActivated;

    public boolean active;

    public RedirectManager(Main main) {
        super(main);
        closeBounds = new Circle();

        downloader = new RedirectDownloader(main, this);

        closeBounds.set(436, 762, 45);
    }

    public void update() {
        if (frameCounter > 0) {
            // active changes only when the countdown reaches zero. If update runs in the same
            // frame as showRedirect, a touch in that frame is not taken as a tap on the image.
            if (--frameCounter <= 0) {
                active = toBeActivated;
            }
        }
        if (redirectReady && active && Gdx.input.justTouched()) {
            if (closeBounds.contains(m.x, m.y)) {
                hideRedirect();
            } else {
                prefs.putBoolean(downloader.packageName, true);
                com.openURL("market://details?id=" + downloader.packageName);
                hideRedirect();
            }
        }
    }

    private void hideRedirect() {
        toBeActivated = false;
        frameCounter = 5;
    }

    public void showRedirect() {
        com.showBanners(false);
        toBeActivated = true;
        frameCounter = 5;
    }

    public void draw() {
        // Needs both flags. In portrait it resets the projection to a 480x800 view and stretches
        // houseAdT over it, with its own begin/end pair.
        if (active && redirectReady) {
            b.setColor(Color.WHITE);
            if (PORTRAIT) {
                b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
            }
            b.begin();
            if (PORTRAIT) {
                b.draw(downloader.houseAdT, 0, 0, WIDTH, HEIGHT);
            }
            b.end();
        }
    }

    /**
     * Readiness gates drawing, touch handling and shouldShowRedirect.
     */
    void setRedirectReady(boolean r) {
        redirectReady = r;
    }

    void setChance(float chance) {
        chanceToShow = chance;
    }

    /**
     * Returns true with probability chanceToShow, and only when ready. With 0.25, about one call
     * in four is true.
     */
    public boolean shouldShowRedirect() {
        return redirectReady && MathUtils.randomBoolean(chanceToShow);
    }

}
