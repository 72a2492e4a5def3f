/*
 * Runs the bedroom room: update copies the input state, eases the sheet height and the dark sleep
 * overlay. Tapping the lamp starts sleep and any later tap ends it. While sleeping, the SLEEP stat
 * rises and dream animations play at random intervals. draw paints the floor, wall, lamp and bed.
 * drawInFront adds the sheet, the gift, the overlay and the dream. landed and leaving set the
 * target the sheet eases toward.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tweenable;

public class Bedroom extends BaseClass {

    Tweenable lampTween = new Tweenable();
    boolean sleeping;
    float dreamT;
    float sheetHeight = 0.6f;
    float sheetTarHeight = 0.6f;
    float sleepAlpha;
    Rectangle lampBounds = new Rectangle(0,336,127,224);
    SpineObject dream;

    public Bedroom(final Game g) {
        super(g);
        dream = new SpineObject(g, a.dreamD);
    }

    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;
        updateSheet();
        updateSleep();
    }

    /**
     * Any tap while asleep wakes the pet. The gift can be tapped only while awake and with the
     * menu closed.
     */
    void tap() {
        if (!sleeping && lampBounds.contains(x, y)) {
            setSleeping(true);
        } else if (sleeping) {
            setSleeping(false);
        } else if (g.mainRoom.gift.bounds.contains(x, y) && !g.menu.open()) {
            g.mainRoom.gift.onTap(2);
        }
    }

    /**
     * The overlay moves at 3 units per second, so it goes from 0 to 0.6 in about 0.2 s. It may
     * overshoot slightly, and drawInFront clamps it.
     */
    void updateSleep() {
        if (sleeping && sleepAlpha < 0.6f) {
            sleepAlpha += delta * 3;
        }
        if (!sleeping && sleepAlpha > 0) {
            sleepAlpha -= delta * 3;
        }
        if (sleeping) {
            // Added once per call rather than per second, so at 60 calls per second it adds 0.036
            // per second.
            g.stats.modifyStat(Stats.SLEEP, 0.0006f);
            // The countdown pauses while a dream is playing, so the next dream starts only after
            // the current one ends and dreamT has run out.
            if (!dream.active()) {
                dreamT -= delta;
            }
            if (dreamT <= 0) {
                onStartDreaming();
            }
        }
    }

    void onStartDreaming() {
        // MathUtils.random(3) is inclusive, so the animation is one of dream0 to dream3; the next
        // dream waits 5–10 s.
        dream.setAnimation("dream" + MathUtils.random(3), false);
        dreamT = MathUtils.random(5f, 10f);
    }

    /**
     * The switch sound plays both ways. Going to sleep closes the menu and schedules the first
     * dream within 2–5 s. The lamp tween starts only if it is at rest.
     */
    public void setSleeping(boolean to) {
        sleeping = to;
        g.playSound(a.lightSwitchS, 0.7f);
        if (to) {
            g.menu.forceCloseMenu();
            dreamT = MathUtils.random(2f, 5f);
            g.pet.spine.setAnimation("sleep_idle", true);//sleep
            if (lampTween.getValue() == 0) {
                g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.3f, 0.5f);
            }
        } else {
            dream.clearAnimations();
            if (lampTween.getValue() == 0) {
                g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.2f, -1);
            }
            g.pet.setIdle();
        }
    }

    /**
     * Moves one unit per second toward the target and snaps to it, so 0.6 to 1 takes 0.4 s.
     */
    private void updateSheet() {
        if (sheetHeight < sheetTarHeight) {
            sheetHeight += delta * 1;
            if (sheetHeight >= sheetTarHeight) {
                sheetHeight = sheetTarHeight;
            }
        } else if (sheetHeight > sheetTarHeight) {
            sheetHeight -= delta * 1;
            if (sheetHeight <= sheetTarHeight) {
                sheetHeight = sheetTarHeight;
            }
        }
    }

    //render bed
    public void draw(float deltaX, TextureRegion wall, TextureRegion floor, TextureRegion lamp, TextureRegion lampOn) {
        b.disableBlending();
        b.draw(floor, deltaX, 0);
        b.draw(wall, deltaX, 380);
        b.enableBlending();

        //lamp
        TextureRegion rend = sleeping ? lamp : lampOn;
        // The lamp shrinks by up to 10% about its bottom centre as lampTween rises.
        b.draw(rend,70 + deltaX - a.w(rend) / 2, 330,
                a.w(rend) / 2, 0,
                a.w(rend), a.h(rend),
                1 - lampTween.getValue() * 0.1f,
                1 - lampTween.getValue() * 0.1f,
                0);

        m.drawTexture(a.bedR, deltaX + 280, 350);
    }

    //raise sheet
    public void landed() {
        sheetTarHeight = 1;
    }

    public void leaving() {
        sheetTarHeight = 0.6f;
    }

    public void drawInFront(float deltaX, TextureRegion sheet) {
        // The sheet is drawn from y = 264 upward, with its height scaled by sheetHeight.
        b.draw(sheet, 280 + deltaX - a.w(sheet) / 2, 264,
                a.w(sheet), a.h(sheet) * sheetHeight);//sheet

        g.mainRoom.gift.draw(2, deltaX);

        if (sleepAlpha > 0) {
            b.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
            b.draw(a.blackR,0,0,480,800);
            b.setColor(1,1,1, 1);
        }
        if (dream.active()) {
            dream.setPosition(220,550);
            dream.render(delta);
        }
    }

    public void onLeaveRoom() {
        if (sleeping) setSleeping(false);
    }

    public void fixSleeping() {
        if (sleeping) {
            g.pet.spine.setAnimation("sleep_idle", true);
        }
    }

    /**
     * Puts the room directly into the full sleep state, with no fades, no sound and no menu close,
     * and schedules the first dream within 2–5 s.
     */
    public void continueIntroduction() {
        sheetTarHeight = 1;
        sheetHeight = 1;
        sleeping = true;
        sleepAlpha = 0.6f;
        dreamT = MathUtils.random(2f, 5f);
        g.pet.spine.setAnimation("sleep_idle", true);//sleep
    }
}
