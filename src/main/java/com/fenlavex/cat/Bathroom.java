/*
 * Runs the bathroom room. Each frame, update copies the input state from m and then advances poop,
 * the washing machine and the sponge/shower cleaning. draw paints the back layer: wall, floor,
 * back poop, toilet, washer and smoke. drawInFront paints the front layer and also updates the
 * bubbles and drops, since those update inside their render loops. Hygiene rises from sponging
 * over Pet.BOUNDS, from each static bubble that fully fades, and while the washer runs with
 * clothes shown. Poop slots persist through prefs, and updateAlways spawns them from poopT.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Poop;
import com.fenlavex.utils.Tweenable;

public class Bathroom extends BaseClass {

    /**
     * updateAlways spawns one poop for each full multiple of this value held in poopT, up to three
     * at a time.
     */
    static final float POOP_CD = 2 * 3600;//spawn poop every 2 hours
    /**
     * Caps only the rising sponge bubbles; bucket bubbles and static bubbles are added without
     * checking it.
     */
    protected static final int MAX_BUBBLES = 40;

    //particle effects
    float bubbleT;
    /**
     * Prefix shared by every prefs key written in saveData and read in loadData.
     */
    static final String savePrep = "bathroom_";
    Array<Bubble> bubbles = new Array<>();
    Array<StaticBubble> staticBubbles = new Array<>();
    Array<ShowerDrop> showerDrops = new Array<>();
    /**
     * Holds the id returned by loop() while the sponge sound plays, or -1 when none is playing, so
     * the loop is started and stopped once per drag.
     */
    long spongeSound = -1;
    float bucketBubbleT;
    float spawnShowerDropT;
    long showerSound = -1;
    /**
     * Grab area around the sponge's resting place; the constructor places the sponge's
     * DragableObject at this circle's centre.
     */
    Circle spongeBounds = new Circle(96, 171, 45);
    Circle showerBounds = new Circle(346, 632, 50);

    //sponge / shower
    DragableObject sponge, shower;
    Tweenable washerTween = new Tweenable();
    Tweenable toiletTween = new Tweenable();

    //washer
    boolean washerInitiated, washerActive;
    /**
     * 1 means the pet's clothes are fully visible and 0 means they are hidden while the washer
     * runs.
     */
    float clothesAlpha = 1;

    //washer activity
    ParticleEffect washerSmoke = new ParticleEffect();
    static final float[] SMOKE_X = {393, 388, 386, 386, 390, 387, 390, 387, 388, 393, 390, 405, 388};
    static final float[] SMOKE_Y = {328, 312, 420, 309, 327, 327, 319, 310, 312, 328, 327, 325, 313};

    //time based poop
    ShapeRenderer debug = new ShapeRenderer();
    Rectangle washerBounds = new Rectangle(329, 254, 147, 202);
    Rectangle toiletRect = new Rectangle(108, 342, 134, 244);
    Array<Poop> poop = new Array<>();
    float poopT;

    /**
     * The sponge starts at spongeBounds' centre and the shower at showerBounds' centre, so both
     * grab circles match the resting spots.
     */
    public Bathroom(final Game g) {
        super(g);
        sponge = new DragableObject(g, spongeBounds.x, spongeBounds.y);
        shower = new DragableObject(g, 346, 632);
        washerSmoke.load(Gdx.files.internal("particles/washer"), Gdx.files.internal("particles"));
    }

    /**
     * Stores the count and then each slot index under numbered keys, which loadData reads back in
     * the same order.
     */
    public void saveData() {
        prefs.putFloat(savePrep + "poopT", poopT);
        prefs.putInteger(savePrep + "poopSize", poop.size);
        for (int i = 0; i < poop.size; i++) {
            prefs.putInteger(savePrep + "poopIndex" + i, poop.get(i).index);
        }
    }

    /**
     * Appends one Poop per saved index; with no saved keys the count reads as 0 and nothing is
     * added.
     */
    public void loadData() {
        poopT = prefs.getFloat(savePrep + "poopT");
        for (int i = 0; i < prefs.getInteger(savePrep + "poopSize"); i++) {
            poop.add(new Poop(g, prefs.getInteger(savePrep + "poopIndex" + i)));
        }
    }

    /**
     * The input snapshot is copied first so that every subsystem sees the same touch state for
     * this frame.
     */
    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        x = m.x;
        y = m.y;
        updatePoop();
        updateWasher();
        updateCleaning();
    }

    /**
     * Checks run in priority order: washer, then gift, then toilet. The washer starts only when
     * the shop tween is at rest, the clothes are fully shown and the menu is closed. A tap that
     * also hits Pet.BOUNDS, or one made while the toilet tween is still running, is ignored.
     */
    void tap() {
        if (washerBounds.contains(x, y) && g.mainRoomShop.tween.getValue() == 0 && clothesAlpha == 1 && !g.menu.open()) {
            washerInitiated = true;
            return;
        }
        if (g.mainRoom.gift.bounds.contains(x, y)) {
            g.mainRoom.gift.onTap(1);
            return;
        }
        if (toiletRect.contains(x, y) && !Pet.BOUNDS.contains(x, y) && toiletTween.getValue() == 0) {
            g.startItemTween(toiletTween, TweenEquations.easeOutBack, 1.5f);
            g.playSound(a.toiletS);
        }
    }

    /**
     * Clothes fade at one unit per second, so a fade from 1 to 0 takes about one second before
     * startWasher runs. If the pet wears neither a shirt nor a hat, the washer starts on the first
     * frame. Once the washer stops, the clothes fade back in at the same rate.
     */
    public void updateWasher() {
        //fade out clothes
        if (washerInitiated && clothesAlpha > 0 && !washerActive) {
            clothesAlpha -= delta * 1;
            if (clothesAlpha <= 0 || (!g.pet.shirtVisible && !g.pet.hatVisible)) {
                washerInitiated = false;
                clothesAlpha = 0;
                startWasher();
            }
            g.pet.setClothesAlpha(clothesAlpha);
        } else if (!washerActive && clothesAlpha < 1) {
            clothesAlpha += delta * 1;
            if (clothesAlpha >= 1) {
                clothesAlpha = 1;
            }
            g.pet.setClothesAlpha(clothesAlpha);
        }

        if (washerActive && (g.pet.shirtVisible || g.pet.hatVisible)) {
            g.stats.modifyStat(Stats.HYGIENE, delta * 0.07f);
        }
    }

    /**
     * The tween plays 14 times (the first run plus 13 yoyo repeats) at 0.45 s each, about 6.3 s in
     * all, and ends back at 0. Its completion callback stops the loop sound, clears washerActive
     * so the clothes fade back in, and restarts the smoke.
     */
    public void startWasher() {
        if (washerActive) return;
        g.playSound(a.washingMachineS);
        washerActive = true;
        Tween.to(washerTween, 0, 0.45f).target(1).repeatYoyo(13, 0).ease(TweenEquations.easeInOutBounce).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                a.washingMachineS.stop();
                g.playSound(a.washerCompleteS);
                washerActive = false;
                washerSmoke.reset();
                washerSmoke.start();
            }
        }).start(m.tweenManager);
    }

    /**
     * Iterates backwards so that removeIndex does not skip the element that follows a removed one.
     */
    private void updatePoop() {
        for (int i = poop.size - 1; i >= 0; i--) {
            Poop p = poop.get(i);
            p.update();
            if (p.scale <= 0) {
                poop.removeIndex(i);
            }
        }
    }

    //render wash
    public void draw(float deltaX, TextureRegion wall, TextureRegion floor, int toiletIndex, TextureRegion washerR, TextureRegion washerActiveR) {
        // Only the wall is drawn with blending off; the floor and everything after it are blended.
        b.disableBlending();
        b.draw(wall, deltaX, 400);
        b.enableBlending();
        b.draw(floor, deltaX, 0);

        for (Poop p : poop) {
            if (!p.inFront) p.draw(deltaX);
        }

        //toilet
        TextureRegion rend = a.bathroomLeftR[toiletIndex];
        // Scales about the bottom centre, so the toilet squashes down by up to 20% when
        // toiletTween reaches 1.
        b.draw(rend, 180 + deltaX - a.w(rend) / 2, 330, a.w(rend) / 2, 0, a.w(rend), a.h(rend),
                1, 1 - toiletTween.getValue() * 0.2f, 0);

        //washer
        rend = washerActive ? washerActiveR : washerR;
        // Size and origin come from washerR even when washerActiveR is drawn. The washer hops up
        // to 80 px, widens and flattens by 10%, and its rotation is sin(t*360)*20: 0 at both ends
        // of the tween and ±20 degrees at t = 0.25 and t = 0.75.
        b.draw(rend,
                390 + deltaX - a.w(washerR) / 2,
                245 + washerTween.getValue() * 80,
                a.w(washerR) / 2, 0,
                a.w(washerR), a.h(washerR),
                1 + washerTween.getValue() * 0.1f,
                1 - washerTween.getValue() * 0.1f,
                MathUtils.sinDeg(washerTween.getValue() * 360) * 20);

        //smoke
        if (!washerSmoke.isComplete()) {
            // Smoke position follows the washer variant in the bathroom's RIGHT item; with 13 entries that
            // value must stay within 0..12.
            washerSmoke.setPosition(SMOKE_X[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.RIGHT]] + deltaX, SMOKE_Y[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.RIGHT]]);
            // The effect advances by the room's delta while it draws.
            washerSmoke.draw(b, delta);
        }
    }

    /**
     * Each bubble loses 0.7 alpha per second, so it lives about 1.43 s before removal.
     */
    void renderBubbles(float deltaX) {
        for (int i = bubbles.size - 1; i >= 0; i--) {
            Bubble bubble = bubbles.get(i);
            bubble.update();
            bubble.draw(deltaX);
            if (bubble.alpha <= 0) {
                bubbles.removeIndex(i);
            }
        }
    }

    /**
     * A static bubble fades only after shower drops lower its tarAlpha. Each one that reaches zero
     * alpha adds a small fixed amount to hygiene.
     */
    void renderStaticBubbles(float deltaX) {
        for (int i = staticBubbles.size - 1; i >= 0; i--) {
            StaticBubble bubble = staticBubbles.get(i);
            bubble.update();
            bubble.draw(deltaX);
            if (bubble.alpha <= 0) {
                staticBubbles.removeIndex(i);
                g.stats.modifyStat(Stats.HYGIENE, 0.0033333336f);
            }
        }
    }

    /**
     * Each overlap takes 0.3 off both the bubble's target and the drop's alpha. A bubble at 1
     * needs four hits to go to -0.2 and vanish, because three hits leave it held at 0.1. A drop
     * starting at 0.3–0.8 survives one to three hits.
     */
    void renderShowerDrops(float deltaX) {
        for (int i = showerDrops.size - 1; i >= 0; i--) {
            ShowerDrop dr = showerDrops.get(i);
            dr.update();
            dr.draw(deltaX);
            for (StaticBubble bubble : staticBubbles) {//pop by shower
                if (Intersector.overlaps(bubble.bounds, dr.bounds)) {
                    bubble.tarAlpha -= 0.3f;
                    dr.alpha -= 0.3f;
                }
            }
            // Drops are also removed once they fall below y = -30.
            if (dr.bounds.y < -30 || dr.alpha <= 0) {
                showerDrops.removeIndex(i);
            }
        }
    }

    /**
     * Either tool can be grabbed only when it rests at its origin and the touch begins inside its
     * grab circle.
     */
    void updateCleaning() {
        if (sponge.atOrigin() && justTouched && spongeBounds.contains(x, y)) {
            sponge.startDraging();
            g.pet.setIdle();
        }
        sponge.update(delta, x, y, isTouched);

        if (sponge.draging()) {
            if (Pet.BOUNDS.contains(x, y)) {//clean pet
                bubbleT -= delta;
                if (bubbleT < 0) {
                    // When bubbles is full, bubbleT is not reset, so the four static-bubble
                    // attempts below repeat every frame until a rising bubble is removed.
                    if (bubbles.size < MAX_BUBBLES) {
                        bubbleT = MathUtils.random(0.05f, 0.1f);
                        bubbles.add(new Bubble(x, y, 30, 0));
                    }
                    for (int i = 0; i < 4; i++) {
                        // Offsets are random in the range -28..18, so spawns lean toward the lower
                        // left of the touch point.
                        float randX = x + MathUtils.random(-28, 18);
                        float randY = y + MathUtils.random(-28, 18);
                        // A candidate point is kept only if no existing static bubble covers it
                        // and it lies inside the pet's bounds.
                        if (bubbleFreeSpot(randX, randY)) {//don't spawn on top of other bubble
                            if (Pet.BOUNDS.contains(randX, randY)) {
                                staticBubbles.add(new StaticBubble(randX, randY));
                            }
                        }
                    }
                }
                // Adds 0.15 hygiene per second while the sponge is over the pet, whether or not
                // any bubbles spawned.
                g.stats.modifyStat(Stats.HYGIENE, 0.15f * delta);
            }
            if (g.soundOn && spongeSound == -1) {
                spongeSound = a.soap_bubblesS.loop();
            }
        } else if (spongeSound != -1) {
            a.soap_bubblesS.stop();
            spongeSound = -1;
        }

        // Bucket bubbles appear every 0.15–0.35 s around (56, 257), spread ±30 horizontally and ±5
        // vertically.
        bucketBubbleT -= delta;
        if (bucketBubbleT < 0) {
            bucketBubbleT = MathUtils.random(0.15f, 0.35f);
            bubbles.add(new Bubble(56, 257, 30, 5));
        }

        //shower
        if (shower.atOrigin() && justTouched && showerBounds.contains(x, y)) {
            shower.startDraging();
        }
        // The y value passed in is clamped to at least 478, so the dragged shower stays in the
        // upper part of the screen.
        shower.update(delta, x, Math.max(478, y), isTouched);
        if (shower.draging()) {//drag shower
            spawnShowerDropT -= delta;
            if (g.soundOn && showerSound == -1) {
                showerSound = a.showerS.loop();
            }
            if (spawnShowerDropT < 0) {//showerDrops
                // Every 0.05–0.1 s, three to six drops spawn within ±40 horizontally of the shower
                // head and slightly below it.
                spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
                int loops = MathUtils.random(3, 6);
                for (int i = 0; i < loops; i++) {
                    showerDrops.add(new ShowerDrop(
                            shower.getX() + MathUtils.random(-40, 40),
                            shower.getY() + MathUtils.random(-10, 10) - 20)
                    );
                }
            }
        } else {
            a.showerS.stop();
            showerSound = -1;
        }
    }

    /**
     * Returns false as soon as the point lies inside any static bubble's circle.
     */
    private boolean bubbleFreeSpot(float randX, float randY) {
        for (StaticBubble bubble : staticBubbles) {
            if (bubble.bounds.contains(randX, randY)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draw order sets the layering: shower drops come last so they appear on top. The bubble and
     * drop collections only move while this method runs.
     */
    public void drawInFront(float deltaX) {
        b.draw(a.bucketR, 10 + deltaX, 170);
        renderStaticBubbles(deltaX);
        renderBubbles(deltaX);
        sponge.draw(a.spongeR, deltaX, 0, 1, 0);
        shower.draw(a.showerR, deltaX, 240, 1, 0);
        g.mainRoom.gift.draw(1, deltaX);

        //poop in front
        for (Poop p : poop) {
            if (p.inFront) p.draw(deltaX);
        }

        renderShowerDrops(deltaX);
    }

    /**
     * Ends the batch, outlines Pet.BOUNDS in translucent red using its own 480x800 projection, and
     * then restarts the batch. Because of that, it must run between b.begin and b.end.
     */
    private void drawDebug() {
        b.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Line);
        debug.polygon(Pet.BOUNDS.getTransformedVertices());
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        b.begin();
    }

    //time based poop
    public void updateAlways(float delta) {
        // For example, a poopT of 18000 floors to 2, which adds two poops in free slots 0–2. If a
        // slot is taken, the labelled continue picks a new random slot. poopT resets to 0 even
        // when all three slots were already full, and any remainder is dropped.
        if (poopT >= POOP_CD) {//spawn poop
            int maxPoop = MathUtils.floor(poopT / POOP_CD);
            maxPoop = Math.min(maxPoop, 3);
            slot:
            while (maxPoop > 0 && poop.size < 3) {
                int slot = MathUtils.random(2);
                for (Poop p : poop) {
                    if (p.index == slot) {
                        continue slot;
                    }
                }
                poop.add(new Poop(g, slot));
                maxPoop--;
            }
            poopT = 0;
        }
    }

    /**
     * Reports true during the clothes fade-out, the wash itself and the fade back in.
     */
    public boolean washerActive() {
        return washerInitiated || clothesAlpha < 1 || washerActive;
    }


    /**
     * Clearing the static bubbles on leaving means no hygiene is granted for them later.
     */
    public void onLeaveRoom() {
        staticBubbles.clear();
    }

    /**
     * Radius is 0.5*29*size - 5, so it ranges from 2.25 at size 0.5 to 9.5 at size 1. Alpha falls
     * at 5 per second only while it is above tarAlpha, and draw clamps negative values to 0.
     */
    class StaticBubble {
        float size;
        Circle bounds = new Circle();
        float alpha = 1, tarAlpha = 1;
        float rotation;

        StaticBubble(float x, float y) {
            size = MathUtils.random(0.5f, 1.0f);
            bounds.set(x, y, 0.5f * 29 * size - 5);
            rotation = MathUtils.random(-20, 20);
        }

        void update() {
            if (alpha > tarAlpha) {
                alpha -= delta * 5;
            }
        }

        void draw(float deltaX) {
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.bubbleR, bounds.x + deltaX, bounds.y, size, rotation);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Rises at 70*size px/s and sways sideways by sin(deg)*10*size, with deg advancing 80*size
     * degrees per second.
     */
    class Bubble {
        float size;
        float deg;
        float alpha = 1;
        float posX, posY;

        Bubble(float x, float y, float radX, float radY) {//spawn spread on x and y
            size = MathUtils.random(0.5f, 1.0f);
            deg = MathUtils.random(360);
            posX = x + MathUtils.random(-radX, radX);
            posY = y + MathUtils.random(-radY, radY);
        }

        void update() {
            deg += delta * 80 * size;
            posY += delta * 70 * size;
            alpha -= delta * 0.7f;
        }

        void draw(float deltaX) {
            b.setColor(1, 1, 1, Math.max(alpha, 0));
            m.drawTexture(a.bubbleR, posX + MathUtils.sinDeg(deg) * 10 * size + deltaX, posY, false, false, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Falls at 400*speedMult px/s, which gives 280–520 px/s.
     */
    class ShowerDrop {
        Circle bounds = new Circle();
        float alpha;
        float speedMult;

        ShowerDrop(float x, float y) {
            bounds.set(x, y, 5);
            alpha = MathUtils.random(0.3f, 0.8f);
            speedMult = MathUtils.random(0.7f, 1.3f);
        }

        void update() {
            bounds.y -= delta * 400 * speedMult;
        }

        void draw(float deltaX) {
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.waterDropR, bounds.x + deltaX, bounds.y);
            b.setColor(Color.WHITE);
        }
    }
}
