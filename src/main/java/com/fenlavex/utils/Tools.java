package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Pet;

public class Tools {

    /**
     * Screen pixels per virtual unit, for calls that work in real pixels such as glScissor.
     */
    public static float Sx = 1, Sy = 1;

    static float gearRotation;

    public static void setScaling(boolean portrait) {
        Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
        Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
    }

    /**
     * Fills the array with the regions prefix0 to prefixN-1, N being the array length.
     */
    public static void loadArray(TextureAtlas atlas, TextureRegion[] array, String prefix) {
        for (int i = 0; i < array.length; i++) {
            array[i] = atlas.findRegion(prefix + i);
        }
    }

    /**
     * The pet walks on the loading screen at half size. Game has already reset its pose, and
     * restores its level size with setLevelSize when the app is left.
     */
    public static void setupLoadingScreen(Pet pet) {
        pet.setSize(0.5f);
        pet.setAnimation("walk", true);
    }

    /**
     * Called after the batch has ended. Draws over the whole screen: the background, the pet
     * walking above the bar, the bar filled to progress (0..1) and a spinning gear beside it.
     */
    public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
        Assets a = m.a;
        SpriteBatch b = m.b;
        float w = landscape ? 800 : 480, h = landscape ? 480 : 800;
        float barX = w / 2 - a.w(a.loading_barR) / 2, barY = h / 2 - 130;
        gearRotation -= m.delta * 180;

        b.getProjectionMatrix().setToOrtho2D(0, 0, w, h);
        b.begin();
        b.draw(a.loading_bkR, 0, 0, w, h);
        m.g.pet.draw(w / 2, h / 2 - 70, m.delta);
        // The shadow is the empty bar; the bar is stretched over it with the progress.
        b.draw(a.loading_shadowR, barX, barY);
        b.draw(a.loading_barR, barX, barY, a.w(a.loading_barR) * MathUtils.clamp(progress, 0, 1), a.h(a.loading_barR));
        m.drawTexture(a.loading_gearR, barX + a.w(a.loading_barR) + 30, barY + a.h(a.loading_barR) / 2, 1, gearRotation);
        b.end();
    }

    /**
     * Degrees in [0, 360) of the direction from point 1 to point 2, 0 pointing right and counting
     * anticlockwise.
     */
    public static float getAngle(float x1, float y1, float x2, float y2) {
        float angle = MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees;
        return angle < 0 ? angle + 360 : angle;
    }

    public static float dst(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public static boolean arrayContainsValue(int[] array, int value) {
        return getPositionInArray(array, value) != -1;
    }

    public static boolean arrayContainsValue(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) return true;
        }
        return false;
    }

    /**
     * Index of the first match, or -1 when absent.
     */
    public static int getPositionInArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }
}
