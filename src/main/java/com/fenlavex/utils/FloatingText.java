/*
 * Draws a message that rises and fades at a given position.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Main;

public class FloatingText {

    Main m;
    Assets a;
    String msg;

    public float posX, posY, alpha;
    private float timer, duration;

    public FloatingText(Main m, float x, float y, String msg, float duration) {
        this.m = m;

        a = m.a;

        this.msg = msg;

        posX = x;
        posY = y;

        alpha = 1;

        // The countdown starts from the duration argument. The duration field is not assigned
        // here.
        timer = duration;
    }

    public void update(float delta) {
        // While timer is above the duration field, the text rises 100 units per second. In its
        // last 0.4 s alpha falls delta / 0.4 per frame, so it goes from 1 to 0 over those 0.4 s.
        if (timer > duration) {
            timer -= delta;

            posY += 100 * delta;

            if (timer <= 0.40f) {
                alpha -= delta / 0.4f;
            }

            if (timer <= duration) {
                timer = 0;
            }

            if (alpha < 0) {
                alpha = 0;
            }
        }
    }

    public void draw() {
        a.font.getData().setScale(0.5f);
        a.font.setColor(1, 1, 1, alpha);

        // The 400-wide box starts at posX - 200, so the text is centred on posX and wraps inside
        // that box. Colour is set back to opaque white afterwards so later text is not tinted.
        a.font.draw(m.b, msg, posX - 200, posY, 400, Align.center, true);

        a.font.setColor(1, 1, 1, 1);
    }
}
