/*
 * Runs a merge aquarium. Level-0 fish keep spawning and swim across the screen, and dropping a
 * fish onto another fish of the same level turns it into the next stage. The highest stage reached
 * is tracked, and a catalogue slides up from the bottom and scrolls sideways, with a tutorial
 * overlay on top. The constructor restores pets from prefs, load() builds assets, spines and
 * gesture input, then update() and draw() run each frame, with dispose() undoing load(). The touch
 * position copied in update() is shared by the gesture callbacks and every Fish, and
 * fishBeingDragged limits dragging to one fish at a time.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class PetEvolutionWater extends AppHandler
{
    /**
     * Sets both the number of pet stages (the length of petR) and the cap on level-0 fish:
     * spawning pauses while ten of them swim.
     */
    public static final int EVOLUTIONS_MADE = 10;
    float delta;
    /**
     * shownInstructions is persisted, so the tutorial opens by itself only on the first visit for
     * each prefs prefix.
     */
    boolean isTouched, justTouched, shownInstructions;
    /**
     * Touch position copied each update; the gesture callbacks and every Fish read these shared
     * values instead of their own coordinates.
     */
    float x, y;

    TextureRegion backgroundR, menuR, petopediaR, separatorR, poopR, button_tutorialR, questionMarkR;
    TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];
    TextureAtlas atlas, smokeA, evolutionA, tutorialA;
    Sound bubbleS;

    public Array<Fish> pets = new Array<>();
    Array<Bubble> bubbles = new Array<>();

    Fish fishBeingDragged;
    /**
     * Highest level any fish has reached, saved between sessions; it decides which catalogue
     * entries show as silhouettes and which image the evolution overlay shows.
     */
    int evolutionsUnlocked;
    /**
     * Seconds until the next level-0 fish; since it starts at zero, the first update that gets
     * past the overlays spawns one at once.
     */
    float spawnCD;
    float yOffset = 0;

    /**
     * Tap targets centred on the buttons' draw positions; the radius sets the touch tolerance.
     */
    Circle tutorialCirc = new Circle(352, 634, 40), exitCirc = new Circle(432, 634, 40), petopediaCirc = new Circle(48, 634, 40),
        closePetopedia = new Circle(443, 185, 35), closeTutorial = new Circle(392, 562, 45);
    /**
     * Fully open value of the tutorial tween, and also how many pixels the tutorial slides up from
     * below the screen.
     */
    final static float TUTORIAL_DST = 800;
    Circle promptDeclineCirc = new Circle(367, 484, 45), promptCoinsCirc = new Circle(313, 244, 50), promptDiamondsCirc = new Circle(167, 244, 50);

    /**
     * savePrep prefixes every prefs key and folder roots every asset path, so one class can serve
     * several rooms.
     */
    String savePrep, folder;

    public PetEvolutionWater(Game g)
    {
        this(g, "pet_evolve_water", "waterEvolution");
    }

    // PetEvolution, the land twin, runs this room with its own folder and prefs prefix.
    protected PetEvolutionWater(Game g, String folder, String savePrep)
    {
        super(g);
        this.folder = folder;
        this.savePrep = savePrep;
        // Pets are restored here so they exist before load(); these fish get no size or spine
        // until load() runs.
        loadData();
    }

    /**
     * Per-pet keys are prefix + "petLevel"/"petX"/"petY" + index, with petSize as the count,
     * matching loadData. Swim direction, speed and bob are not saved.
     */
    public void saveData()
    {
        prefs.putBoolean(savePrep + "shownInstructions", shownInstructions);
        prefs.putInteger(savePrep + "evolutionsUnlocked", evolutionsUnlocked);
        prefs.putInteger(savePrep + "petSize", pets.size);
        for(int i = 0; i < pets.size; i++)
        {
            Fish fish = pets.get(i);
            prefs.putInteger(savePrep + "petLevel" + i, fish.level);
            prefs.putFloat(savePrep + "petX" + i, fish.bounds.x);
            prefs.putFloat(savePrep + "petY" + i, fish.bounds.y);
        }
    }

    public void loadData()
    {
        shownInstructions = prefs.getBoolean(savePrep + "shownInstructions");
        evolutionsUnlocked = prefs.getInteger(savePrep + "evolutionsUnlocked");
        // A missing key reads as zero, so a first visit starts with no pets.
        int petSize = prefs.getInteger(savePrep + "petSize");
        for(int i = 0; i < petSize; i++)
        {
            // Built as not-new so no spine is made yet; setSavedValues then replaces the random
            // spawn position from resetPosition.
            Fish fish = new Fish(false);
            fish.setSavedValues(prefs.getInteger(savePrep + "petLevel" + i), prefs.getFloat(savePrep + "petX" + i), prefs.getFloat(savePrep + "petY" + i));
            pets.add(fish);
        }
    }

    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter()
    {
        // Taps reach fish only when clear of the open catalogue and with no tutorial showing; only
        // the first fish in list order under the touch blows a bubble.
        public boolean tap(float x, float y, int count, int button)
        {
            if(outsidePetopedia() && !promptTutorial())
            {
                for(Fish fish : pets)
                {
                    if(fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y))
                    {
                        fish.tap();
                        break;
                    }
                }
            }

            return false;
        }

        // Picks up the first fish under the touch when none is held. While the catalogue is fully
        // open and the touch is in its strip, horizontal motion scrolls it, divided by Tools.Sx.
        public boolean pan(float x, float y, float deltaX, float deltaY)
        {
            if(outsidePetopedia() && !promptTutorial())
            {
                for(Fish fish : pets)
                {
                    if(fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y) && fishBeingDragged == null)
                    {
                        fish.dragable.startDraging();
                        fishBeingDragged = fish;
                        break;
                    }
                }
            }

            if(petopediaActive())
            {
                menuPos += deltaX / Tools.Sx;
            }

            return false;
        }

        public boolean fling(float velocityX, float velocityY, int button)
        {
            if(petopediaActive())
            {
                // Fling speed divided by 35 and by Tools.Sx becomes the per-frame scroll step that
                // updateSwipe applies and decays.
                flingVel = velocityX / 35 / Tools.Sx;
            }

            return false;
        }

        public boolean touchDown(float x, float y, int pointer, int button)
        {
            if(petopediaActive())
            {
                // Putting a finger on the strip stops any running fling.
                flingVel = 0;
            }

            return false;
        }
    };

    GestureDetector detector = new GestureDetector(adapter);
    Tweenable petopediaTween = new Tweenable(), promptTween = new Tweenable(), promptTutorial = new Tweenable();

    /**
     * The order matters. A visible tutorial swallows all input except its close button, then the
     * evolution overlay does the same, and only after both do fish, bubbles, spawning and buttons
     * run.
     */
    public void update(float delta)
    {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        this.x = g.m.x;
        this.y = g.m.y;

        if(promptTutorial.getValue() > 0)
        {
            // Closing is accepted only once the slide-in has ended exactly at TUTORIAL_DST.
            if(justTouched && closeTutorial.contains(x, y) && promptTutorial.getValue() == TUTORIAL_DST)
            {
                toggleTutorial();
            }
            return;
        }

        if(evolution.active())
        {
            // A tap once the evolve animation has reached its looping idle clears its animations
            // to dismiss the overlay.
            if(evolution.isAnimationActive("idle") && justTouched)
            {
                evolution.clearAnimations();
            }
            return;
        }

        // Waits for the app transition, so the tutorial opens once the room is on screen.
        if(!shownInstructions && !g.appTransition.active())
        {
            toggleTutorial();
            shownInstructions = true;
        }

        updateSwipe();

        // Reverse loops let removeIndex drop merged fish and faded bubbles without skipping the
        // next element.
        for(int i = pets.size-1; i >= 0; i--)
        {
            Fish fish = pets.get(i);
            fish.update();

            if(fish.inActive)
            {
                pets.removeIndex(i);
            }
        }

        for(int i = bubbles.size-1; i >= 0; i--)
        {
            Bubble bubble = bubbles.get(i);
            bubble.update();

            // Bubbles start at alpha 3 and lose 0.7 per second, so each lasts about 4.3 seconds
            // and is drawn fully opaque for the first 2.9.
            if(bubble.alpha <= 0)
            {
                bubbles.removeIndex(i);
            }
        }

        // Draw order is re-sorted once a second rather than every frame.
        sortT -= delta;
        if(sortT < 0)
        {
            sortT = 1;
            arrangeDrawOrder();
        }

        // The timer freezes instead of resetting while ten level-0 fish exist, and resumes from
        // its stored value once a merge lowers the count.
        if(noobPetCount() < EVOLUTIONS_MADE)
        {
            spawnCD -= delta;
        }

        if(spawnCD < 0)
        {
            spawnCD = MathUtils.random(2.8f, 3.6f);
            pets.add(new Fish(true));
        }

        // backInputT debounces the back key for half a second.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0)
        {
            g.backInputT = 0.5f;
            leave();
        }

        if(justTouched)
        {
            if(exitCirc.contains(x, y))
            {
                leave();
            }
            else if(tutorialCirc.contains(x, y))
            {
                toggleTutorial();
            }
            else if(petopediaCirc.contains(x, y))
            {
                // Opens only from fully closed; the return stops the close check below from seeing
                // this same tap.
                if(petopediaTween.getValue() <= 0)
                {
                    Tween.to(petopediaTween, 0, 1).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
                    return;
                }
            }

            // Closing needs the menu fully open (value 1), so taps during its animation are
            // ignored.
            if((closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) && petopediaTween.getValue() == 1)
            {
                Tween.to(petopediaTween, 0, 1).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
            }
        }
    }

    float sortT;

    // Fish lower on the screen are drawn last so they appear in front
    void arrangeDrawOrder()
    {
        // Descending y: a fish at y 300 comes before one at y 120. Differences are cast to int, so
        // fish less than a pixel apart compare as equal.
        sorter.sort(pets, new Comparator<Fish>()
        {
            @Override
            public int compare(Fish o1, Fish o2)
            {
                return (int)(o2.bounds.y - o1.bounds.y);
            }
        });
    }

    Sort sorter = new Sort();

    public void load()
    {
        // Marks this room as the active app and installs the gesture detector, which receives
        // input until leave() or dispose() clears it.
        g.m.setOrientation(true);
        g.app = this;

        loadTextures();
        Gdx.input.setInputProcessor(detector);

        // Restored fish get their size and merge spine here, once images and skeleton data exist;
        // dispose() nulls these spines, so load() must run again before the next draw.
        for(Fish fish : pets)
        {
            fish.setSize();
            fish.setSpine(true);
        }
    }

    private void loadTextures()
    {
        atlas = new TextureAtlas(Gdx.files.internal(folder + "/items.atlas"));
        smokeA = new TextureAtlas(Gdx.files.internal(folder + "/animations/skeleton.atlas"));
        // smokeD backs every fish's merge animation; evolution and tutorial are room-wide overlays
        // centred on screen.
        smokeD = a.createSkeletonData(smokeA, folder + "/animations", 1);
        evolutionA = new TextureAtlas(Gdx.files.internal(folder + "/evolution/skeleton.atlas"));
        evolutionD = a.createSkeletonData(evolutionA, folder + "/evolution", 1);
        tutorialA = new TextureAtlas(Gdx.files.internal(folder + "/tutorial/skeleton.atlas"));
        tutorialD = a.createSkeletonData(tutorialA, folder + "/tutorial", 1);

        evolution = new SpineObject(g, evolutionD);
        evolution.setPosition(240, 400);

        tutorial = new SpineObject(g, tutorialD);
        tutorial.setPosition(240, 400);
        tutorial.setAnimation("animation", true);

        backgroundR = atlas.findRegion("background");
        menuR = atlas.findRegion("menu");
        petopediaR = atlas.findRegion("petopedia");
        separatorR = atlas.findRegion("separator");
        poopR = atlas.findRegion("poop");
        bubbleS = Gdx.audio.newSound(Gdx.files.internal(folder + "/bubble.mp3"));
        questionMarkR = atlas.findRegion("questionMark");
        button_tutorialR = atlas.findRegion("button_tutorial");
        Tools.loadArray(atlas, petR, "pet");
    }

    public void dispose()
    {
        Gdx.input.setInputProcessor(null);
        atlas.dispose();
        smokeA.dispose();
        evolutionA.dispose();
        tutorialA.dispose();
        bubbleS.dispose();
        // Dropping the overlays and each fish's spine releases what depended on the disposed
        // atlases, while the fish stay in pets for the next load().
        evolution = null;
        tutorial = null;
        for(Fish fish : pets)
        {
            fish.setSpine(false);
        }
    }

    public void leave()
    {
        g.appTransition.start(Game.APP_TO_MAIN);
        // Input is detached at once so no gesture reaches the room while it transitions out.
        Gdx.input.setInputProcessor(null);
    }

    public void draw()
    {
        b.begin();
        // The background covers the whole 480x800 screen opaquely, so blending is off for it
        // alone.
        b.disableBlending();
        b.draw(backgroundR, 0, 0, 480, 800);
        b.enableBlending();

        for(Bubble bubble : bubbles)
        {
            bubble.draw();
        }

        // The dragged fish is skipped here and drawn after the loop so it appears above every
        // other fish.
        for(Fish fish : pets)
        {
            if(fish != fishBeingDragged)
            {
                fish.draw();
            }
        }
        if(fishBeingDragged != null)
        {
            fishBeingDragged.draw();
        }

        float petopediaRotation = petopediaTween.getValue();

        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
        b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR)/2, tutorialCirc.y - a.h(button_tutorialR)/2);
        // The catalogue button spins one full turn as its tween runs from 0 to 1.
        m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, petopediaRotation * 360);
        drawMenu();
        drawPromptTutorial();

        if(evolution.active())
        {
            b.setColor(1, 1, 1, 0.7f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(Color.WHITE);
            evolution.render(delta);
            // The unlocked pet is scaled by the evolve skeleton's "Text_Evolution" bone, so it
            // grows and shrinks with that animation.
            m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false, evolution.getSkel().findBone("Text_Evolution").getScaleY(), 0);
        }

        b.end();
    }

    private void drawPromptTutorial()
    {
        if(promptTutorial.getValue() > 0)
        {
            // offset runs from -800 when closed to 0 when open, sliding the tutorial from y -400
            // to screen centre at 400 while the dim rises from 0 to 0.7 alpha.
            float offset = -TUTORIAL_DST + promptTutorial.getValue();

            b.setColor(1, 1, 1, promptTutorial.getValue()/TUTORIAL_DST * 0.7f);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(Color.WHITE);
            tutorial.setPosition(250, offset + 400);

            // The tutorial animation advances only while fully open; during the slide it is drawn
            // frozen.
            if(promptTutorial.getValue() == TUTORIAL_DST)
            {
                tutorial.update(delta);
            }
            tutorial.draw();
        }
    }

    int noobPetCount()
    {
        int i = 0;
        for(Fish fish : pets)
        {
            if(fish.level == 0)
            {
                i++;
            }
        }
        return i;
    }

    private void drawMenu()
    {
        if(petopediaTween.getValue() != 0)
        {
            // At tween 0 the 212-pixel menu sits just below the screen at -212; at 1 it rests at y
            // 0.
            float offset = -212 + 212 * petopediaTween.getValue();
            b.draw(menuR, 0, offset);

            for(int i = 0; i < petR.length; i++)
            {
                // Stages above evolutionsUnlocked get a question mark and are drawn in black as
                // silhouettes. Entry i is centred at 60 + 120i + menuPos, so entry 2 sits at 300
                // when unscrolled.
                if(evolutionsUnlocked < i)
                {
                    b.setColor(Color.BLACK);
                    b.draw(questionMarkR, 90 + i * 120 + menuPos, 115 + offset);
                }
                b.draw(petR[i], 60 + i * 120 - a.w(petR[i])/2 + menuPos, 45 + offset);
                b.setColor(Color.WHITE);
            }
        }
    }

    boolean petopediaActive()
    {
        // True only when the catalogue is fully open, the touch is in its bottom 144-pixel strip
        // and no tutorial shows; this gates scrolling and flinging.
        return petopediaTween.getValue() == 1 && y <= 144 && !promptTutorial();
    }

    private boolean outsidePetopedia()
    {
        // False while any part of the catalogue shows and the touch is below y 170; Fish.update
        // clamps drags at the same line.
        return !(petopediaTween.getValue() > 0 && y < 170);
    }

    float menuPos, flingVel;

    /**
     * A fling scrolls only above 3.5 pixels per frame and loses 7% each frame. A speed of 10
     * becomes 9.3, then 8.65, and moves the menu on 15 frames.
     */
    void updateSwipe()
    {
        if(flingVel > 3.5f || flingVel < -3.5f)
        {
            menuPos += flingVel;
        }
        flingVel *= 0.93f;

        if(menuPos > 0)
        {
            menuPos = 0;
            flingVel = 0;
        }
        // Ten 120-pixel entries with four fitting the 480-pixel width allow scrolling to -720;
        // reaching either end also stops the fling.
        if(menuPos < -(petR.length-4) * 120)
        {
            menuPos = -(petR.length-4) * 120;
            flingVel = 0;
        }
    }

    private void toggleTutorial()
    {
        g.playSound(a.swoshS, 1);

        // Any visible amount, even mid-open, counts as open and closes it. easeOutBack overshoots
        // on the way in, and easeInBack pulls back before leaving.
        boolean close = promptTutorial.getValue() > 0;
        Tween.to(promptTutorial, 0, 0.6f).target(close ? 0 : TUTORIAL_DST).ease(close ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
    }

    private boolean promptTutorial()
    {
        return promptTutorial.getValue() > 0;
    }

    /**
     * Size and degMult scale both climb speed and sway rate; with both at 1, a bubble rises 70
     * pixels and turns 140 degrees per second.
     */
    class Bubble
    {
        float posX, posY;
        float alpha;
        float deg;
        float size;
        float degMult;

        Bubble(float x, float y)
        {
            posX = x;
            posY = y;
            alpha = 3;
            size = MathUtils.random(0.8f, 1);
            degMult = MathUtils.random(0.7f, 1.3f);
        }

        void update()
        {
            deg += delta * 140 * size * degMult;
            posY += delta * 70 * size * degMult;
            alpha -= delta * 0.7f;
        }

        void draw()
        {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            // The horizontal sway is a sine of deg with an amplitude of 60 times size.
            m.drawTexture(a.bubbleR, posX + MathUtils.sinDeg(deg) * 60 * size, posY, false, false, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    SpineObject evolution, tutorial;
    SkeletonData evolutionD, tutorialD, smokeD;

    class Fish
    {
        /**
         * Index into petR, from 0 up to petR.length-1.
         */
        int level;
        boolean fromLeft;
        float spdMult;
        float deg, yOff, yDiff;
        float degSpd;
        boolean inActive;
        float width, height;
        float minX, maxX, minY, maxY;
        float touchedT;
        Tweenable tween = new Tweenable();
        Circle bounds = new Circle();
        DragableObject dragable;
        DragableListener listener = new DragableListener()
        {
            // Called on release; clearing fishBeingDragged first lets another fish be picked up.
            public void releasedObject(float x, float y)
            {
                fishBeingDragged = null;
                checkForEvolution(x, y);
            }
        };
        SpineObject spine;

        /**
         * New fish are sized and given a spine at once, while restored ones wait for load(); the
         * drag helper starts at the spawn point.
         */
        Fish(boolean newPet)
        {
            if(newPet)
            {
                setSize();
                setSpine(true);
            }
            resetPosition();
            startAnimation();
            dragable = new DragableObject(g, bounds.x, bounds.y);
            dragable.setListener(listener);
        }

        void setSpine(boolean setSpawn)
        {
            if(setSpawn)
            {
                spine = new SpineObject(g, smokeD);
                spine.setListener(new SpineListener()
                {
                    public void onEvent(String eventName)
                    {
                        // The level rises only when the levelUp animation fires "change", not when
                        // the merge is detected, so the image swap lines up with the smoke.
                        if(eventName.equals("change"))
                        {
                            level++;
                            setSize();
                            startAnimation();
                            // A new record grants 50 experience, raises evolutionsUnlocked and
                            // plays the evolve overlay, which then loops idle until update() sees
                            // a tap.
                            if(level > evolutionsUnlocked)
                            {
                                g.stats.addExperience(50);
                                evolutionsUnlocked = level;
                                if(evolutionsUnlocked > 0)
                                {
                                    g.playSound(a.evolve_stageS, 1);
                                    evolution.setAnimation("evolve", false);
                                    evolution.addAnimation("idle", true);
                                }
                            }
                        }
                    }
                });
            }
            else
            {
                spine = null;
            }
        }

        void setSavedValues(int level, float x, float y)
        {
            this.level = level;
            startAnimation();

            bounds.x = x;
            bounds.y = y;
        }

        void startAnimation()
        {
            // Killing the old tween first keeps two yoyo tweens from driving the same value after
            // a level change.
            m.tweenManager.killTarget(tween);
            tween.setValue(0);
            // Repeats forever, out and back, from 0 to a random peak between 0.8 and 1.2, with
            // each leg lasting 0.4 to 0.8 seconds.
            Tween.to(tween, 0, MathUtils.random(0.4f, 0.8f)).target(MathUtils.random(0.8f, 1.2f)).repeatYoyo(-1, 0).ease(TweenEquations.easeOutBack).start(m.tweenManager);
        }

        void setSize()
        {
            width = a.w(petR[level]);
            height = a.h(petR[level]);

            minX = width/2;
            maxX = 480 - width/2;
            minY = height/2;
            maxY = 570;

            // The touch radius pads half the larger side by 25, so a 100x80 image gets 75.
            bounds.radius = Math.max(width, height)/2 + 25;
        }

        void update()
        {
            // Keep a dragged fish out of the open menu and below the top limit
            float modY = y;
            if(petopediaTween.getValue() > 0 && y < 170)
            {
                modY = 170;
            }
            else if(y > maxY)
            {
                modY = maxY;
            }
            // The drag helper receives the clamped y rather than the raw touch y; x passes through
            // unchanged.
            dragable.update(delta, x, modY, isTouched);

            if(dragable.draging())
            {
                bounds.x = dragable.getX();
                bounds.y = dragable.getY();
            }

            if(!dragable.draging())
            {
                move();
            }
        }

        private void move()
        {
            // speedFactor = 3(0.8 - t) + 1.8, so a fish is fastest when squashed: t 0 gives 4.2, t
            // 1 gives 0.6, and any t of 1.4 or more stops it through the clamp.
            float speedFactor = 0.8f - tween.getValue();
            speedFactor *= 3;
            speedFactor += 1.8f;
            if(speedFactor < 0)
            {
                speedFactor = 0;
            }
            // With speedFactor 4.2 and spdMult 1, a fish covers 252 pixels per second; the sign
            // follows fromLeft.
            bounds.x += (delta * 60) * speedFactor * spdMult * (fromLeft ? 1 : -1);
            // Once fully past the far edge, the fish respawns with a new side, row and speed.
            if(fromLeft && bounds.x > width + 480)
            {
                resetPosition();
            }
            if(!fromLeft && bounds.x < -width)
            {
                resetPosition();
            }
        }

        private void resetPosition()
        {
            fromLeft = MathUtils.randomBoolean();
            // Starts just outside the chosen edge, at a height between minY + 50 and maxY.
            bounds.x = fromLeft ? -width : width + 480;
            bounds.y = MathUtils.random(minY + 50, maxY);
            spdMult = MathUtils.random(0.6f, 1.2f);
            yDiff = MathUtils.random(10, 30);
            degSpd = MathUtils.random(80, 120);
        }

        private void tap()
        {
            // The bubble starts at the fish's drawn centre, bob included.
            bubbles.add(new Bubble(bounds.x, bounds.y + yOff));
            g.playSound(bubbleS);
        }

        void checkForEvolution(float dx, float dy)
        {
            for(Fish fish : pets)
            {
                if(fish != this && fish.bounds.contains(dx, dy))
                {
                    // Only another fish of the same level below the final stage counts, so level
                    // never exceeds petR.length-1. Smoke plays at this fish's spot, and the target
                    // is marked inActive so the next update removes it.
                    if(fish.level == level && level < petR.length-1)
                    {
                        spine.clearAnimations();
                        spine.setPosition(bounds.x, bounds.y);
                        spine.setAnimation("levelUp", false);
                        g.playSound(a.evolveS, 1);
                        fish.inActive = true;
                        break;
                    }
                }
            }
        }

        void draw()
        {
            // The bob phase advances in draw, so yOff swings within ±yDiff; the tilt is -yOff *
            // 0.2, so a yOff of 20 gives -4 degrees.
            deg += delta * degSpd;
            yOff = MathUtils.sinDeg(deg) * yDiff;
            // Scaled about the bottom centre. scaleX goes from 1 at t 0 to 0.8 at t 1, negated for
            // fish swimming from the right, while scaleY goes from 0.4 to 0.8.
            b.draw(petR[level], bounds.x - width/2, bounds.y - height/2 + yOff, width/2, 0, width, height, ((1-tween.getValue()) * 0.2f + 0.8f) * (fromLeft ? 1 : -1), 0.4f + tween.getValue() * 0.4f, -yOff * 0.2f);

            // The merge smoke is drawn over its fish only while it is active.
            if(spine.active())
            {
                spine.render(delta);
            }
        }
    }
}
