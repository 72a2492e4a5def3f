/*
 * Runs the introduction room, which takes the pet through four stages in a fixed order: tap the
 * egg until it hatches and is named, wash it with sponge and shower, feed it twice, then switch
 * off the lamp so it sleeps. Each update copies the touch state into fields, advances the
 * transition, then switches on stage; draw renders from the same fields and tweens. Stages advance
 * through the setName flag, tween callbacks or stat values reaching 1, and once sleep is full the
 * transition's listener calls leave. The bubble and drop lists are advanced inside their render
 * methods, so their motion happens during draw.
 */
package com.fenlavex.rooms;

import com.fenlavex.cat.Main;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Pet;
import com.fenlavex.cat.Stats;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

/**
 * Room subclass of AppHandler; dispose stores introductionCompleted as true in prefs and resets
 * the pet.
 */
public class Introduction extends AppHandler {
    /**
     * load passes this to setOrientation, while the constructor and the transition listener use
     * its negation for landscape and loadIntroduction.
     */
    static final boolean PORTRAIT = true;
    /**
     * Fraction of the remaining distance handPos covers per frame; at 100 px away the hand moves 5
     * px.
     */
    static final float LERP_SPEED = 0.05f;
    static final int TEST_STAGE = 0;

    //instance vars
    int stage;
    /**
     * Makes sure setName() is requested only once after the egg animation ends.
     */
    boolean shownNamePrompt;
    /**
     * Set through onSetName; stage 0 moves on only after it becomes true.
     */
    boolean setName;
    /**
     * Snapshot of the touch state taken in update, so listeners and inner classes read the same
     * values for the whole frame.
     */
    boolean isTouched, justTouched;
    float x, y;
    /**
     * Kept so that code running from draw (bubbles, drops, pet and spine rendering) uses the last
     * update's frame time.
     */
    float delta;
    SpineObject egg, dream, hand, toy;
    DragableObject dragableFood, sponge, shower;
    float bucketBubbleT;
    float spawnShowerDropT;
    float petSize = 0.5f;

    Transition transition;
    boolean leaveTransitionStarted;

    /**
     * Set by the egg's "spawn" event; it gates drawing the pet and its name, poking, and the name
     * prompt.
     */
    boolean hatched;
    boolean startedEvolution;
    /**
     * Chooses drawEvolutionStage over drawNormalStages in draw, which then uses backgroundR and
     * frontR.
     */
    boolean evolutionStage;
    boolean evolved;
    boolean drawHand;
    /**
     * 0 waits for the hand's drag_idle, 1 moves it to the end point, 2 moves it back to the start.
     */
    int handPhase;
    float bubbleT, dreamT;

    //cleaning instance vars
    Array<Bubble> bubbles = new Array<Bubble>();
    Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
    /**
     * Caps only the sponge's rising bubbles; bucket bubbles and static bubbles are added without
     * this check.
     */
    static final int MAX_BUBBLES = 40;
    Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();
    /**
     * Hygiene stat copied each stage-1 frame; renderStaticBubbles and updateCleaning compare it
     * with 0.5.
     */
    float hygiene;
    /**
     * Column in a.foodR[0]; goes 2, then 9 after the first chew, then -1 after the second, and -1
     * means the plate is empty.
     */
    int foodType = 2;
    /**
     * Seconds of chewing left; while it is positive, updateFood raises hunger.
     */
    float chewDuration;
    float evolutionDuration;
    /**
     * Alpha of the black overlay in stage 3; grows by delta and is capped at 0.6.
     */
    float sleepAlpha;
    boolean lampOn = true;
    /**
     * Stays true until the sponge has taken hygiene to 0.5 and laid 20 static bubbles; after that
     * the hint hand points at the shower.
     */
    boolean needSponge = true;
    /**
     * Loop ids from Sound.loop; -1 means no loop has been started.
     */
    long spongeSound = -1, showerSound = -1;
    /**
     * Both tweens run from 0 to 1 to slide props in and back to 0 to slide them out; stage logic
     * acts only at exactly 0 or exactly 1.
     */
    Tweenable cleanTween = new Tweenable();
    Tweenable foodTween = new Tweenable();

    //evolution instance vars
    TextureRegion backgroundR, frontR;

    //position vars
    Circle spongeBounds = new Circle(96, 131, 45);
    Circle showerBounds = new Circle(240, 600, 50);
    Circle foodCircle = new Circle(240, 86, 45);
    Circle mouthCircle = new Circle(240, 266, 45);
    Circle lampBounds = new Circle(381, 160, 80);
    Circle eggBounds = new Circle(240, 304, 120);
    /**
     * Tapping inside this box pokes the hatched pet while the lamp is on.
     */
    Rectangle pokeBounds = new Rectangle(175, 202, 117, 147);
    Vector2 handPos = new Vector2(), target = new Vector2();
    /**
     * Outline of the pet's body as x,y vertex pairs; the sponge makes bubbles only while the touch
     * is inside it.
     */
    Polygon BOUNDS = new Polygon(new float[]{205, 241, 215, 219, 262, 217, 276, 247, 276, 313, 204, 318});

    //class utils
    DragableListener foodListener = new DragableListener(){
        @Override
        public void releasedObject(float xRelease, float yRelease){
            // Tests the touch position saved by update against the mouth area.
            if(mouthCircle.contains(x, y)){
                // Eating is allowed only while hunger is below 1; otherwise the pet plays
                // food_refuse.
                if(g.stats.stat[Stats.HUNGER] < 1){
                    // Skips a second bite while the chew animation runs, so one chew uses up one
                    // food item.
                    if(!g.pet.isAnimationActive("food_chew")){
                        // Mood-prefixed animation length, so hunger keeps rising for exactly as
                        // long as the chew plays.
                        chewDuration = g.pet.spine.getAnimationDuration(Pet.moodPrepend[g.pet.mood] + "_food_chew");
                        g.pet.setAnimation("food_chew", false);
                        g.pet.queueIdle();
                        g.playSound(a.eatS, 1);
                        dragableFood.reset();

                        // Steps the plate from the first food to 9, then to -1, which empties it.
                        if(foodType == 9){
                            foodType = -1;
                        }else{
                            foodType = 9;
                        }
                    }
                }else{
                    g.pet.setAnimation("food_refuse", false);
                    g.pet.queueIdle();
                }
            }else{
                // A drop outside the mouth sends the pet back to idle unless it is still chewing.
                if(!g.pet.isAnimationActive("food_chew"))
                    g.pet.setIdle();
            }
        }
    };

    //constructor
    public Introduction(Game game){
        super(game);

        g.stats.bottomStats();

        bubbleT = 0;

        // Created at their circle centers, which atOrigin later treats as their resting place.
        sponge = new DragableObject(g, spongeBounds.x, spongeBounds.y);
        shower = new DragableObject(g, showerBounds.x, showerBounds.y);

        //transition
        transition = new Transition(g);
        transition.setBlackoutDuration(1);
        transition.setSpeed(0.6f);
        // Runs when the blackout started in stage 3 ends, then hands control back through leave.
        transition.setListener(new TransitionListener(){
            @Override
            public void transitionDone(int type) {
                setIdle();
                a.loadIntroduction(!PORTRAIT);
                leave();
            }
        });

        //spines utils
        hand = new SpineObject(g, a.tutorialD);
        dream = new SpineObject(g, a.dreamD);

        landscape = !PORTRAIT;
        egg = new SpineObject(g, a.eggD);
        // Enter plays once, then idle loops; stage 0 only starts "break" from idle.
        egg.setAnimation("enter", false);
        egg.addAnimation("idle", true);
        egg.setPosition(240, 220);
        egg.setListener(new SpineListener() {
            @Override
            public void onEvent(String string) {
                // Spine events on the egg trigger sounds; "spawn" also marks the pet as hatched.
                if(string.equals("spawn")){
                    hatched = true;
                    playSound(a.introSpawnS, 1);
                    playSound(a.introPickNameS, 1);
                }else if(string.equals("question")){
                    playSound(a.introQuestionS, 1);
                }else if(string.equals("slide")){
                    playSound(a.introSlideS, 1);
                }else if(string.equals("crate_thud")){
                    playSound(a.introThudS, 1);
                }
                // An event named scratch0 up to scratch(length-1) plays one of the first three
                // scratch sounds at random (MathUtils.random(2) gives 0 to 2).
                for(int i = 0; i < a.introScratchS.length; i ++){
                    if(string.equals("scratch" + i)){
                        playSound(a.introScratchS[MathUtils.random(2)], 1);
                    }
                }
            }
        });

        dragableFood = new DragableObject(g, 240, 75);
        dragableFood.setListener(foodListener);

        toy = new SpineObject(g, a.toyD, "idle");
        toy.setPosition(340, 320);
    }

    private void setName() {
        g.setName(true);
    }

    void playSound(Sound sound, float vol){
        g.playSound(sound, vol);
    }

    private void setIdle() {
        g.pet.setIdle();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        this.x = m.x;
        this.y = m.y;
        this.justTouched = m.justTouched;
        this.isTouched = m.isTouched;

        // Updated before the stage logic so that a transition started this frame begins counting
        // next update.
        transition.update(delta);

        updateNormalStages();
    }

    private void updateNormalStages(){
        if(isTouched){
            g.pet.lookAt(x, y);
        }else{
            g.pet.moveEyesRandomly(delta);
        }

        toy.update(delta);

        // Poking needs the lamp on and the egg hatched.
        if(lampOn){
            if(justTouched){
                if(hatched){
                    if(pokeBounds.contains(x, y)){
                        g.pet.poke();
                    }
                }
            }
        }

        updateStages();
    }

    private void updateStages() {
        switch(stage){
            case 0:
                if(!hatched){
                    if(justTouched){
                        if(eggBounds.contains(x, y)){
                            // Every tap on the egg plays the tap sound, but the break starts only
                            // from idle, so taps during enter or break don't restart it.
                            if(egg.isAnimationActive("idle")){
                                egg.setAnimation("break", false);
                            }
                            g.playSound(a.introTapEggS);
                        }
                    }
                }
                // Waits until the egg animation is no longer active before asking for the name.
                if(hatched){
                    if(!egg.active()){
                        if(!shownNamePrompt){
                            setName();
                            shownNamePrompt = true;
                        }
                    }
                }

                if(setName){
                    stage++;
                }
                break;
            case 1:
                // First frame of stage 1: slide the bucket, sponge and shower in.
                if(cleanTween.getValue() == 0){
                    if(setName){
                        g.playSound(a.swoshS);
                        Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeOutBack).target(1).start(m.tweenManager);
                    }
                }
                if(cleanTween.getValue() == 1){
                    updateCleaning();

                    hygiene = g.stats.stat[Stats.HYGIENE];

                    if(needSponge){
                        if(sponge.draging()){
                           hideHand();
                        }else{
                            moveHand(94, 131, 239, 265);
                        }
                    }else{
                        if(shower.draging()){
                            hideHand();
                        }else{
                            // The shower hint keeps going while hygiene is below 1 or bubbles
                            // remain; once both are done the props slide out and the callback
                            // moves on to stage 2.
                            if(hygiene < 1 || staticBubbles.size > 0){
                                moveHand(240, 595, 240, 478);
                            }else{
                                Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeInBack).target(0).setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        stage ++;
                                        g.pet.setIdle();
                                    }
                                }).start(m.tweenManager);
                            }
                        }
                    }
                }
                break;
            case 2:
                if(foodTween.getValue() == 0){
                    g.playSound(a.swoshS);
                    // Places the hand on the plate before the tray slides in.
                    handPos.set(240, 96);
                    Tween.to(foodTween, 0, 1).target(1).ease(TweenEquations.easeOutBack).start(m.tweenManager);
                }
                if(foodTween.getValue() == 1){
                    updateFood();
                    // Hides the hint while food is dragged, gone, being chewed or not yet back on
                    // the plate.
                    if(dragableFood.draging() || foodType == -1 || chewDuration > 0 || !dragableFood.atOrigin()){
                        hideHand();
                    }else{
                        moveHand(240, 96, 240, 250);
                    }

                    // Leaves only when the plate is empty, chewing has ended and hunger is full.
                    if(foodType == -1 && chewDuration <= 0 && g.stats.stat[Stats.HUNGER] == 1){
                        Tween.to(foodTween, 0, 1).target(0).ease(TweenEquations.easeInBack).setCallback(new TweenCallback(){
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                stage ++;
                            }
                        }).start(m.tweenManager);
                    }
                }
                break;
            case 3:
                if(lampOn){
                    // Points the hand a little above and right of the lamp center.
                    drawHandPush((int) lampBounds.x + 10, (int) lampBounds.y + 20);
                    if(justTouched){
                        if(lampBounds.contains(x, y)){
                            lampOn = false;
                            g.playSound(a.lightSwitchS);
                            g.pet.spine.setAnimation("sleep_idle", true);
                            dreamT = 0.5f;
                        }
                    }
                }
                if(!lampOn){
                    hideHand();
                    // 0.14285715 is 1/7, so sleep goes from 0 to 1 in about 7 seconds.
                    g.stats.modifyStat(Stats.SLEEP, delta * 0.14285715f);
                    // The countdown runs only while no dream plays; when it reaches 0
                    // onStartDreaming plays a dream and resets it.
                    if(!dream.active()){
                        dreamT -= delta;
                    }
                    if(dreamT <= 0){
                        onStartDreaming();
                    }
                    sleepAlpha += delta;
                    sleepAlpha = Math.min(0.6f, sleepAlpha);

                    if(g.stats.stat[Stats.SLEEP] == 1){
                        // Keeps the transition from restarting on later frames while sleep stays
                        // at 1.
                        if(!leaveTransitionStarted){
                            transition.start(0);
                            leaveTransitionStarted = true;
                        }
                    }
                }
                break;

        }
    }

    /**
     * Shows the looping push animation at a fixed point, used for the lamp hint.
     */
    private void drawHandPush(int x, int y) {
        drawHand = true;
        handPos.set(x, y);
        hand.setAnimation("push", true);
    }

    void onStartDreaming() {
        // MathUtils.random(3) picks 0 to 3, so one of dream0 to dream3; the next gap is 1 to 3
        // seconds.
        dream.setAnimation("dream" + MathUtils.random(3), false);
        dreamT = MathUtils.random(1f, 3f);
    }

    /**
     * Resetting handPhase means the drag hint starts again from its first point when moveHand is
     * next called.
     */
    private void hideHand() {
        handPhase = 0;
        drawHand = false;
    }

    @Override
    public void load() {
        com.showBanners(true);
        g.app = this;
        // Sets portrait orientation and the pet's size and shirt before the room is shown.
        g.m.setOrientation(PORTRAIT);
        g.pet.setSize(petSize);

        g.pet.shirtVisible = true;
        g.pet.shirt = 15;
        g.pet.equipShirt(g.pet.shirt);
    }

    @Override
    public void leave() {
        // Starts the app transition to the main room and lets it continue the introduction.
        g.appTransition.start(Game.APP_TO_MAIN);
        g.mainRoom.continueIntroduction();
    }

    @Override
    public void draw() {
        b.begin();

        // Everything is drawn inside one batch; the transition is drawn after the batch ends so it
        // covers the room.
        if(evolutionStage){
            drawEvolutionStage();
        }else{
            drawNormalStages();
        }

        b.end();
        
        transition.draw();
    }

    private void drawEvolutionStage(){
        // The opaque background is drawn without blending, which is turned back on for the
        // sprites.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        g.pet.draw(240, 220, delta);

        b.draw(frontR, 0, 640);
    }

    private void drawNormalStages(){
        // Layers are drawn back to front: background, pet and egg, name, lamp, props, hand, dark
        // overlay, dream.
        b.disableBlending();
        b.draw(a.introductionR, 0, 0);
        b.enableBlending();

        //egg
        if(hatched){
            g.pet.draw(240, 220, delta);
        }
        if(egg.active())egg.render(delta);

        //name
        if(hatched){
            if(g.name.length() > 0){
                a.font.getData().setScale(0.4f);
                a.font.setColor(Color.WHITE);
                // Name drawn at 0.4 scale, centered across the 480-wide screen at y 375.
                a.font.draw(b, g.name, 0, 375, 480, Align.center, false);
            }
        }

        //lamp
        float lampScl = 0.8f;
        // Lamp is centered on x 381 and drawn at 0.8 scale, using the lit image's size for width
        // and height.
        b.draw(lampOn ? a.introLampOnR : a.introLampR, 381 - a.w(a.introLampR) * lampScl / 2, 144,
                a.w(a.introLampOnR) * lampScl, a.h(a.introLampOnR) * lampScl);

        if(cleanTween.getValue() > 0){
            //bucket
            float xOff = -140 + 140 * cleanTween.getValue();
            b.draw(a.bucketR, 10 + xOff, 130);
            renderBubbles(xOff);
            renderStaticBubbles();
            renderShowerDrops();

            //sponge
            sponge.draw(a.spongeR, xOff, 0, 1f, 0);
            //shower
            shower.draw(a.showerR, 300 - 300 * cleanTween.getValue(), 240, 1f, 0);
        }

        if(foodTween.getValue() > 0){
            // Food tray slides from 320 px left at tween 0 to its place at 1.
            drawFood(-320 + 320 * foodTween.getValue());
        }

        // The hand sprite is drawn 30 px right of handPos so the fingertip lines up with the
        // target.
        hand.setPosition(handPos.x + 30, handPos.y);

        if(drawHand){
            hand.render(delta);
        }

        // Dark overlay whose alpha is sleepAlpha, zero until the lamp is switched off.
        b.setColor(1, 1, 1, sleepAlpha);
        b.draw(a.blackR, 0, 0, 480, 800);
        b.setColor(Color.WHITE);

        if(dream.active()){
            dream.setPosition(200, 328);
            dream.render(delta);
        }
    }

    /**
     * Called when the name is confirmed; stage 0 moves on during the next update.
     */
    public void onSetName() {
        setName = true;
    }

    @Override
    public void dispose() {
        // Restores music settings and clears m.introduction before the pet is reset.
        m.musicIntermissionT = 3;
        m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
        m.introduction = false;
        g.pet.reset();
        prefs.putBoolean("introductionCompleted", true);
        prefs.flush();
    }

    /**
     * Plate at 240,77; food drawn centered on the draggable's x with its bottom at its y, shifted
     * by the slide offset.
     */
    void drawFood(float xOff){
        m.drawTexture(a.plateR, 240 + xOff, 77);
        if(foodType > -1){
            TextureRegion r = a.foodR[0][foodType];
            b.draw(r, dragableFood.getX() - a.w(r) / 2 + xOff, dragableFood.getY(), a.w(r) / 2, 0, a.w(r), a.h(r), 1, 1, 0);
        }
    }

    private void updateFood() {
        // Hunger rises by 0.3 per second while chewing lasts.
        if(chewDuration > 0){
            chewDuration -= delta;
            g.stats.modifyStat(Stats.HUNGER, delta * 0.29999998f);
        }
        dragableFood.update(delta, x, y, isTouched);
        if(justTouched){
            // A drag can start only on the plate circle and only while food is left; the pet opens
            // its mouth unless it is chewing.
            if(foodCircle.contains(x, y) && foodType > -1){
                dragableFood.startDraging();
                if(!g.pet.isAnimationActive("food_chew")){
                    g.pet.setAnimation("food_open", false);
                    g.pet.queueAnimation("food_idle", true);
                }
            }
        }
    }

    void renderBubbles(float xOff){
        // Walks the list backwards so removeIndex doesn't skip the next element.
        for(int i = bubbles.size - 1; i >= 0; i --){
            Bubble bubble = bubbles.get(i);
            bubble.update();
            bubble.draw(xOff);
            if(bubble.alpha <= 0){
                bubbles.removeIndex(i);
            }
        }
    }

    void renderStaticBubbles(){
        for(int i = staticBubbles.size - 1; i >= 0; i --){
            StaticBubble bubble = staticBubbles.get(i);
            bubble.update();
            bubble.draw();
            if(bubble.alpha <= 0){
                staticBubbles.removeIndex(i);
                // Each popped bubble adds 1/40 hygiene once hygiene is at least 0.5, so 20 bubbles
                // take it from 0.5 to 1.
                if(hygiene >= 0.5f)
                    g.stats.modifyStat(Stats.HYGIENE, 1f/40f);
            }
        }
    }

    void renderShowerDrops(){
        for(int i = showerDrops.size - 1; i >= 0; i --){
            ShowerDrop showerDrop = showerDrops.get(i);
            showerDrop.update();
            showerDrop.draw();

            // Each overlap on a frame takes 0.3 from the bubble's target alpha and from the drop;
            // a 0.8 drop is gone after three hits.
            for(StaticBubble bubble : staticBubbles){
                if(Intersector.overlaps(bubble.bounds, showerDrop.bounds)){
                    float bubbleLoss = 0.3f;
                    bubble.tarAlpha -= bubbleLoss;
                    showerDrop.alpha -= bubbleLoss;
                }
            }

            // Drops are removed below y -30 or once they are fully faded.
            if(showerDrop.bounds.y < -30 || showerDrop.alpha <= 0){
                showerDrops.removeIndex(i);
            }
        }
    }

    void updateCleaning(){
        // The sponge can be picked up only from its origin, and picking it up resets the pet to
        // idle.
        if(sponge.atOrigin()){
            if(justTouched){
                if(spongeBounds.contains(x, y)){
                    sponge.startDraging();
                    g.pet.setIdle();
                }
            }
        }

        sponge.update(delta, x, y, isTouched);
        if(sponge.draging()){
            if(BOUNDS.contains(x, y)){
                bubbleT -= delta;
                if(bubbleT < 0){
                    // The timer resets only below the cap, so at the cap it stays negative and
                    // static bubbles are tried on every frame.
                    if(bubbles.size < MAX_BUBBLES){
                        bubbleT = MathUtils.random(0.05f, 0.1f);
                        bubbles.add(new Bubble(x, y, 30, 0));
                    }
                    for(int i = 0; i < 4; i ++){
                        // Integer offsets from -28 to 18; a spot is used only if it lies outside
                        // existing bubbles and inside the body outline.
                        float px = x + MathUtils.random(-28, 18), py = y + MathUtils.random(-28, 18);
                        if(bubbleFreeSpot(px, py)){
                            if(BOUNDS.contains(px, py))
                                staticBubbles.add(new StaticBubble(px, py));
                        }
                    }
                }

                // Below 0.5, scrubbing adds 0.2 hygiene per second, so from 0 it takes 2.5 s;
                // above that, 20 static bubbles end sponge use.
                if(hygiene < 0.5f){
                    g.stats.modifyStat(Stats.HYGIENE, delta * 0.2f);
                }else{
                    if(staticBubbles.size >= 20){
                        needSponge = false;
                    }
                }
            }
            if(g.soundOn){
                if(spongeSound == -1){
                    spongeSound = a.soap_bubblesS.loop();
                }
            }
        }else{
            // Stops the sponge loop once dragging ends so it can start again on the next drag.
            if(spongeSound != -1){
                a.soap_bubblesS.stop(spongeSound);
                spongeSound = -1;
            }
        }

        bucketBubbleT -= delta;
        // The bucket gives off a bubble every 0.15 to 0.35 s while cleaning is active.
        if(bucketBubbleT < 0){
            bucketBubbleT = MathUtils.random(0.15f, 0.35f);
            bubbles.add(new Bubble(56, 227, 30, 5));
        }

        //shower
        if(shower.atOrigin()){
            if(justTouched){
                if(showerBounds.contains(x, y)){
                    shower.startDraging();
                }
            }
        }

        // The y passed to the shower is never below 478, so it can't be dragged lower than that.
        shower.update(delta, x, Math.max(478, y), isTouched);

        if(shower.draging()){
            spawnShowerDropT -= delta;
            if(spawnShowerDropT < 0){
                spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
                if(g.soundOn){
                    if(showerSound == -1){
                        showerSound = a.showerS.loop();
                    }
                }
                // Each 0.05 to 0.1 s burst adds 3 to 6 drops spread 40 px either side of the
                // shower.
                int amount = MathUtils.random(3, 6);
                for(int i = 0; i < amount; i ++){
                    showerDrops.add(new ShowerDrop(shower.getX() + MathUtils.random(-40, 40), shower.getY() + MathUtils.random(-10, 10) - 20));
                }
            }
        }else{
            a.showerS.stop();
            showerSound = -1;
        }
    }

    /**
     * A point is free only if no static bubble's circle contains it.
     */
    private boolean bubbleFreeSpot(float x, float y){
        for(StaticBubble bubble: staticBubbles){
            if(bubble.bounds.contains(x, y))return false;
        }
        return true;
    }

    /**
     * Drives the drag hint: it shows the hand at x,y, waits for drag_idle, moves it to endX,endY,
     * plays drag_up, then moves it back unseen and starts over.
     */
    void moveHand(float x, float y, float endX, float endY){
        if(handPhase == 0){
            if(!drawHand){
                handPos.set(x, y);
                target.set(handPos.cpy());
                drawHand = true;
                hand.setAnimation("drag_down", false);
                hand.addAnimation("drag_idle", true);
            }
            if(hand.isAnimationActive("drag_idle")){
                handPhase ++;
                target.set(endX, endY);
            }
        }else if(handPhase == 1){
            // Moves 5% of the remaining distance each frame and counts as arrived within 5 px.
            if(handPos.dst(target) > 5){
                handPos.lerp(target, LERP_SPEED);
            }else{
                hand.setAnimation("drag_up", false);
                if(hand.isComplete()){
                    handPhase ++;
                    target.set(x, y);
                    drawHand = false;
                    hand.clearAnimations();
                }
            }
        }else if(handPhase == 2){
            if(handPos.dst(target) > 5){
                handPos.lerp(target, LERP_SPEED);
            }else{
                handPhase = 0;
            }
        }
    }

    /**
     * Rising bubble that sways sideways and fades out.
     */
    class Bubble{
        float posX, posY, alpha, size, deg;

        Bubble(float x, float y, float maxXOff, float maxYOff){
            alpha = 1;
            size = MathUtils.random(0.5f, 1f);
            deg = MathUtils.random(360);
            this.posX = x + MathUtils.random(-maxXOff, maxXOff);
            this.posY = y + MathUtils.random(-maxYOff, maxYOff);
        }

        void update(){
            // Larger bubbles rise and sway faster; alpha falls 0.7 per second, so each lasts about
            // 1.4 s.
            deg += delta * 80 * size;
            posY += delta * 70 * size;
            alpha -= 0.7f * delta;
        }

        void draw(float xOff){
            b.setColor(1, 1, 1, Math.max(alpha, 0));
            m.drawTexture(a.bubbleR, posX + 10 * MathUtils.sinDeg(deg) * size + xOff, posY, false, false, size, 0);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Foam left on the pet; the shower lowers tarAlpha and alpha follows it down.
     */
    class StaticBubble{
        Circle bounds = new Circle();
        float alpha = 1, tarAlpha = 1;
        float size, rotation;

        StaticBubble(float x, float y){
            float size = MathUtils.random(0.3f, 0.6f);
            this.size = size;
            // Radius is size*14.5 - size*5 = 9.5*size; a size of 0.4 gives 3.8.
            bounds.set(x, y, size / 2 * 29 - size * 5);
            rotation = MathUtils.random(-20, 20);
        }

        void update(){
            // Fades 5 per second toward tarAlpha and may pass it in one frame.
            if(alpha > tarAlpha){
                alpha -= 5 * delta;
            }
        }

        void draw(){
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.bubbleR, bounds.x, bounds.y, size, rotation);
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Falling water drop with a 5 px hit circle, random alpha and speed.
     */
    class ShowerDrop{
        Circle bounds = new Circle();
        float alpha;
        float speedMult;

        ShowerDrop(float x, float y){
            bounds.set(x, y, 5);
            alpha = MathUtils.random(0.3f, 0.8f);
            speedMult = MathUtils.random(0.7f, 1.3f);
        }

        void update(){
            // Falls 400 px per second times a 0.7 to 1.3 speed factor.
            bounds.y -= delta * 400 * speedMult;
        }

        void draw(){
            b.setColor(1, 1, 1, Math.max(0, alpha));
            m.drawTexture(a.waterDropR, bounds.x, bounds.y);
            b.setColor(Color.WHITE);
        }
    }
}
