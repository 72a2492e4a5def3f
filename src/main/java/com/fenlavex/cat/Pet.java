/*
 * Drives an on-screen pet drawn as a Spine skeleton. It plays mood-prefixed animations with a
 * single queued follow-up, moves the pupils toward the touch point or at random, shows dirt spots
 * and clothing attachments, and reacts to animation events with sounds and game actions. Each
 * frame, update() decides on pokes and timed special animations, and draw() starts any queued
 * animation once the current one completes, then renders. Clothing indices, colors, visibility
 * flags and a dirt timer round-trip through prefs. resetClothes() pushes those fields onto the
 * skeleton's slots.
 */
package com.fenlavex.cat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.shop.Colored;
import com.fenlavex.utils.shop.Helper;

import java.util.Random;

public class Pet extends BaseClass implements SpineListener
{
    /**
     * Prefix for the dirt timer's prefs key, giving "chickenDirtT".
     */
    final static String savePrep = "chicken";

    /**
     * Assigned by setLevelSize from Helper.PET_BOUNDS; update() tests touches against it, so
     * setLevelSize must have run before the first touch check.
     */
    public static Polygon BOUNDS;

    /**
     * Full animation names, mood prefix included, matched exactly by specificAnimation; the list
     * below is matched under every mood prefix instead.
     */
    public static String[] specificMoveEyesAnims = new String[]{"glad_poked0", "glad_poked1", "glad_poked2", "neutral_poked0", "sad_special1", "sad_special2", "sad_special3", "glad_special3"};
    public static String[] moveEyesAnims = new String[]{"idle0", "food_chew", "food_idle", "food_open", "talking", "walk", "jump0", "jump1", "jump2", "jump3"};
    public static String[] idleAnimations = new String[]{"idle0"};
    public static String[] jumpingAnimations = new String[]{"jump0", "jump1", "jump2", "jump3", "jump_mouth0", "jump_mouth1", "jump_mouth2", "jump_mouth3"};
    public static String[] pokeAnimations = new String[]{"poked0", "poked1", "poked2", "poked3"};

    /**
     * MathUtils.random(int) is inclusive, so 5 yields special0 to special5 (six choices) and
     * POKED_ANIMATIONS 3 yields poked0 to poked3.
     */
    private static final int SPECIAL_ANIMATIONS = 5;
    private static final int POKED_ANIMATIONS = 3;
    public static final int ANIMS_JUMP = 4;

    public static final int DIRT_SPOTS = 3;

    /**
     * Largest pupil offset from its rest point; EYE_DISTANCE is the fixed y offset of the second
     * pupil bone from the first.
     */
    public static final float EYE_RAD = 6.19f;
    private static final float EYE_DISTANCE = 56.62f;

    public float size;

    Random gen = new Random();
    /**
     * Glasses indices listed here are drawn in the Eyelashes slot rather than the Glasses slot.
     */
    static final int[] EYELASHES = {6};

    float delta;
    /**
     * eyeT counts up to eyeCD before a new random eye target is picked; specialT counts down to
     * the next special animation, starting at 15 in dt units.
     */
    float eyeT, eyeCD, specialT = 15;
    float dirtT;
    /**
     * Index into moodPrepend: 0 is sad, 1 neutral, 2 glad.
     */
    public int mood;

    public static final String[] moodPrepend = { "sad", "neutral", "glad"};

    public SpineObject spine;

    public int shirt, hat, glasses, beard, skin, pupils;
    public boolean shirtVisible, hatVisible, beardVisible, glassesVisible;

    /**
     * Random starting tints; loadData replaces them when an outfit was saved.
     */
    public Color shirtColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color hatColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color glassesColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);
    public Color beardColor = new Color(Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)]);

    /**
     * eye is the current pupil offset, eye_target the point it eases toward, and eye_origin the
     * rest position captured in the constructor.
     */
    Vector2 eye = new Vector2();
    Vector2 eye_target = new Vector2();
    Vector2 eye_origin = new Vector2();
    Bone pupilLeftBone, pupilRightBone, eyeCenter;

    /**
     * One pending animation, consumed by draw() when the current animation completes.
     */
    boolean queuedAnim;
    boolean queuedAnimLoop;
    String queuedAnimName;

    /**
     * Time since the screen was last touched; below 3, eyesLookAt tracks the given point instead
     * of wandering.
     */
    float eyeTouchedT;

    public Pet(Game g, boolean load) {
        super(g);
        spine = new SpineObject(g, a.moyD, "glad_idle0", 0, null);
        spine.setListener(this);

        // pupilLeftBone holds the bone named "Pupil_Right" and pupilRightBone holds "Pupil_Left";
        // updateEyePosition adds EYE_DISTANCE to the latter.
        pupilLeftBone = spine.getSkel().findBone("Pupil_Right");
        pupilRightBone = spine.getSkel().findBone("Pupil_Left");
        eyeCenter = spine.getSkel().findBone("Eye");

        // Records the pupil bone's rest position as eye_origin and starts eye there, so all later
        // targets are offsets around it.
        eye.x = eye_target.y = eye_origin.x = pupilLeftBone.getX();
        eye_target.y = eye_origin.y = eye.y = pupilLeftBone.getY();

        // Loading first lets equipDefaultSkin apply the saved skin index; without loading, skin
        // stays 0.
        if(load) loadData();
        equipDefaultSkin();
    }

    public void loadData()
    {
        // The "shirt" key marks a saved outfit; if it is absent, the fields keep their defaults
        // and the random colors. The dirt timer is read either way.
        if(prefs.contains("shirt"))
        {
            shirt = prefs.getInteger("shirt");
            shirtColor.set(tryToLoadColor("shirtColor"));

            hat = prefs.getInteger("hat");
            hatColor.set(tryToLoadColor("hatColor"));

            glasses = prefs.getInteger("glasses");
            glassesColor.set(tryToLoadColor("glassesColor"));

            // Unlike the other keys, beard falls back to its current value when missing.
            beard = prefs.getInteger("beard", beard);
            beardColor.set(tryToLoadColor("beardColor"));

            skin = prefs.getInteger("skin");
            pupils = prefs.getInteger("pupils");

            shirtVisible = prefs.getBoolean("shirtVisible");
            hatVisible = prefs.getBoolean("hatVisible");
            beardVisible = prefs.getBoolean("beardVisible");
            glassesVisible = prefs.getBoolean("glassesVisible");

            // Applies the just-loaded indices, colors and visibility flags to the skeleton.
            resetClothes();
        }

        dirtT = prefs.getFloat(savePrep + "DirtT");
    }

    /**
     * saveData stores Color.toString hex strings; an empty string or a parse exception falls back
     * to a random clothes color.
     */
    Color tryToLoadColor(String key) {
        try {
            String str = prefs.getString(key);
            if(str.length() > 0) return Color.valueOf(str);
        } catch (Exception e) {}
        return Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
    }

    /**
     * Writes the same keys loadData reads, so both must change together.
     */
    public void saveData()
    {
        prefs.putInteger("shirt", shirt);
        prefs.putString("shirtColor", shirtColor.toString());
        prefs.putInteger("hat", hat);
        prefs.putString("hatColor", hatColor.toString());
        prefs.putInteger("glasses", glasses);
        prefs.putString("glassesColor", glassesColor.toString());
        prefs.putInteger("beard", beard);
        prefs.putString("beardColor", beardColor.toString());
        prefs.putInteger("skin", skin);
        prefs.putInteger("pupils", pupils);

        prefs.putBoolean("shirtVisible", shirtVisible);
        prefs.putBoolean("hatVisible", hatVisible);
        prefs.putBoolean("beardVisible", beardVisible);
        prefs.putBoolean("glassesVisible", glassesVisible);

        prefs.putFloat(savePrep + "DirtT", dirtT);
    }

    /**
     * Converts minutes to seconds: 10 minutes adds 600 to dirtT.
     */
    public void elapseTime(int minutes)
    {
        dirtT += minutes * 60;
    }

    /**
     * Each name is checked under all three mood prefixes through isAnimationActive.
     */
    public boolean isAnimationTypeActive(String[] animations)
    {
        for(int i = 0; i < animations.length; i++)
            if(isAnimationActive(animations[i]))
                return true;
        return false;
    }

    /**
     * Ignored while chewing or while a poke is already playing. setAnimation clears any queue, so
     * queueIdle must come after it for the return to idle to stick.
     */
    public void poke()
    {
        if(!isAnimationActive("food_chew") && !isAnimationTypeActive(pokeAnimations)) {
            setAnimation("poked" + MathUtils.random(POKED_ANIMATIONS), false);
            queueIdle();
        }
    }

    /**
     * When the cooldown runs out, it picks a random angle from 0 to 360 degrees and a distance up
     * to EYE_RAD, then sets a new cooldown in [1.5, 4). Each call moves eye 5% of the remaining
     * gap toward the target.
     */
    public void moveEyesRandomly(float deltaTime)
    {
        eyeT += deltaTime;
        if(eyeT > eyeCD)
        {
            eyeT = 0;
            eyeCD = gen.nextFloat() * 2.5f + 1.5f;
            int dir = MathUtils.random(360);
            float dist = MathUtils.random(EYE_RAD);

            eye_target.set(eye_origin.x + MathUtils.cosDeg(dir) * dist, eye_origin.y + MathUtils.sinDeg(dir) * dist);
        }

        eye.lerp(eye_target, 0.05f);
        updateEyePosition();
    }

    public void setIdle()
    {
        setAnimation("idle0", true);
    }

    public void setShadowActive(boolean shadowActive)
    {
        spine.getSkel().findSlot("shadow").setAttachment(
                shadowActive ? spine.getSkel().getAttachment("shadow", "body/shadow") : null);
    }

    public void update(float dt)
    {
        // Stored for eyesLookAt and moveEyesRandomly, which lookAt calls without passing dt.
        delta = dt;
        lookAt(g.x, g.y);

        specialT -= dt;
        // A special fires only from idle, outside the bedroom, with the sponge inactive and no
        // static bubbles; otherwise specialT stays negative and the check repeats each frame.
        if(specialT < 0 && isAnimationTypeActive(idleAnimations) && g.mainRoom.room != MainRoom.BEDROOM && !g.mainRoom.bathroom.sponge.active() && g.mainRoom.bathroom.staticBubbles.size == 0)
        {
            // The next special is scheduled 18 to 35 units later.
            specialT = MathUtils.random(18f, 35f);
            setAnimation("special" + MathUtils.random(SPECIAL_ANIMATIONS), false);
            queueIdle();
        }

        // A fresh touch inside BOUNDS pokes the pet only from idle, outside the bedroom, with the
        // fridge closed and no app window open.
        if(m.justTouched && isAnimationTypeActive(idleAnimations) && (BOUNDS.contains(m.x, m.y)) && g.mainRoom.room != MainRoom.BEDROOM && !g.mainRoom.kitchen.fridgeOpen && !g.menu.appWindowOpen)
        {
            poke();
        }
    }

    /**
     * dirtLevel is a hygiene value. Below 0.8 each spot is attached with alpha 1 - level / 0.8, so
     * 0.4 gives 0.5 and 0 gives full opacity. At 0.8 or above the spots are detached.
     */
    public void setDirt(float dirtLevel)
    {
        for(int i = 0; i < DIRT_SPOTS; i++) {
            Skeleton skel = spine.getSkel();
            if(dirtLevel < 0.8f){
                skel.findSlot("dirt" + i).setAttachment(skel.getAttachment("dirt" + i, "body/dirt" + i));
                skel.findSlot("dirt" + i).getColor().a = 1f - dirtLevel / 0.8f;
            }else{
                if(skel.findSlot("dirt" + i).getAttachment() != null) {
                    skel.findSlot("dirt" + i).setAttachment(null);
                }
            }
        }
    }

    public float getHygiene()
    {
        return g.stats.stat[Stats.HYGIENE];
    }

    public void setAnimation(String anim, boolean loop)
    {
        setAnimation(anim, 0, loop);
    }

    /**
     * With variants above 0, a random suffix from 0 to variants - 1 is appended; at mood 2,
     * ("jump", 4) gives glad_jump0 to glad_jump3. Clearing queuedAnim means an explicit animation
     * cancels any pending one.
     */
    public void setAnimation(String anim, int variants, boolean loop)
    {
        queuedAnim = false;
        spine.setAnimation(moodPrepend[mood] + "_" + anim + (variants > 0 ? MathUtils.random(variants - 1) : ""), loop);
    }

    public void addAnimation(String anim, boolean loop)
    {
        addAnimation(anim, 0, loop);
    }

    /**
     * Appends to the Spine queue and leaves queuedAnim untouched.
     */
    public void addAnimation(String anim, int variants, boolean loop)
    {
        spine.addAnimation(moodPrepend[mood] + "_" + anim + (variants > 0 ? MathUtils.random(variants - 1) : ""), loop);
    }

    /**
     * While an eye-moving animation plays, the pupils follow (x, y). Otherwise eye is synced to
     * where the animation put the bone, so tracking later resumes from there without a jump.
     */
    public void lookAt(float x, float y)
    {
        if(isAnimationTypeActive(moveEyesAnims) || specificAnimation(specificMoveEyesAnims))
        {
            eyesLookAt(x, y);
        }else{
            eye.x = (pupilLeftBone.getX());
            eye.y = (pupilLeftBone.getY());
        }
    }

    private boolean specificAnimation(String[] animations)
    {
        for(int i = 0; i < animations.length; i++)
            if(spine.isAnimationActive(animations[i]))
                return true;
        return false;
    }

    /**
     * Both pupils get the same offset, with the second bone shifted by EYE_DISTANCE in y.
     */
    public void updateEyePosition()
    {
        pupilLeftBone.setX(eye.x);
        pupilLeftBone.setY(eye.y);

        pupilRightBone.setX(eye.x);
        pupilRightBone.setY(eye.y + EYE_DISTANCE);
    }

    public boolean isAnimationActive(String queryAnimation)
    {
        // Guards calls made while spine is still unset.
        if(spine == null) return false;
        return spine.isAnimationActive(moodPrepend[0] + "_" + queryAnimation) || spine.isAnimationActive(moodPrepend[1] + "_" + queryAnimation) || spine.isAnimationActive(moodPrepend[2] + "_" + queryAnimation);
    }

    public void draw(float x, float y, float deltaTime)
    {
        // Because setAnimation clears queuedAnim, the queued animation starts once rather than on
        // every completed frame.
        if(spine.isComplete() && queuedAnim)
        {
            setAnimation(queuedAnimName, queuedAnimLoop);
        }

        spine.setPosition(x, y);
        spine.render(deltaTime);
    }

    public void setSize(float size)
    {
        this.size = size;
        spine.setSize(size);
    }

    public void setRotation(float angle)
    {
        spine.setRotation(angle, "rotation");
    }

    public float getRotation()
    {
        return spine.getRotation("rotation");
    }

    /**
     * dist is clamped to [-EYE_RAD, EYE_RAD], and a negative value points the pupils the opposite
     * way. Subtracting 90 rotates the angle, so dir 90 maps to +x. The easing factor is 0.1,
     * faster than the 0.05 used elsewhere.
     */
    public void moveEyes(float dir, float dist)
    {
        dist = MathUtils.clamp(dist, -EYE_RAD, EYE_RAD);

        eye_target.set(eye_origin.x + MathUtils.cosDeg(dir - 90) * dist, eye_origin.y + MathUtils.sinDeg(dir - 90) * dist);

        eye.lerp(eye_target, 0.1f);
        updateEyePosition();
    }

    void eyesLookAt(float x, float y)
    {
        // Any touch restarts the 3-unit tracking window.
        if(Gdx.input.isTouched()) eyeTouchedT = 0;

        eyeTouchedT += delta;
        if(eyeTouchedT < 3)
        {
            // atan2 of (eye minus point), plus PI, gives the angle from the eye center in world
            // space toward (x, y), in degrees from 0 to 360.
            float dir = (MathUtils.atan2(spine.getY() + eyeCenter.getWorldY() - y, spine.getX() + eyeCenter.getWorldX() - x) + MathUtils.PI) * MathUtils.radiansToDegrees;

            // The target sits at the full EYE_RAD, using the same dir - 90 convention as moveEyes.
            eye_target.set(eye_origin.x + MathUtils.cosDeg(dir - 90) * EYE_RAD, eye_origin.y + MathUtils.sinDeg(dir - 90) * EYE_RAD);
            eye.lerp(eye_target, 0.05f);

            updateEyePosition();
        }else{
            moveEyesRandomly(delta);
        }
    }

    /**
     * Maps Spine event names to sounds and game actions. The else-if chain acts on the first
     * match. Food-refuse sounds play only when no app is open, and "basket" throws only while the
     * basket app is active.
     */
    @Override
    public void onEvent(String name)
    {
        if(name.equals("glad_food_refuse") && g.app == null) g.playSound(a.glad_food_refuseS, 1);
        else if(name.equals("glad_idle0")) g.playSound(a.glad_idle0S, 1);
        else if(name.equals("glad_poked0")) g.playSound(a.glad_poked0S, 1);
        else if(name.equals("glad_poked1")) g.playSound(a.glad_poked1S, 1);
        else if(name.equals("glad_poked2")) g.playSound(a.glad_poked2S, 1);
        else if(name.equals("glad_poked3")) g.playSound(a.glad_poked3S, 1);
        else if(name.equals("glad_poked4")) g.playSound(a.glad_poked4S, 1);
        else if(name.equals("glad_special0")) g.playSound(a.glad_special0S, 1);
        else if(name.equals("glad_special1_0")) g.playSound(a.glad_special1_0S, 1);
        else if(name.equals("glad_special1_1")) g.playSound(a.glad_special1_1S, 1);
        else if(name.equals("glad_special1_2")) g.playSound(a.glad_special1_2S, 1);
        else if(name.equals("glad_special2")) g.playSound(a.glad_special2S, 1);
        else if(name.equals("glad_special3")) g.playSound(a.glad_special3S, 1);
        else if(name.equals("glad_special4")) g.playSound(a.glad_special4S, 1);
        else if(name.equals("glad_special5")) g.playSound(a.glad_special5S, 1);
        else if(name.equals("neutral_food_refuse") && g.app == null) g.playSound(a.neutral_food_refuseS, 1);
        else if(name.equals("neutral_poked0")) g.playSound(a.neutral_poked0S, 1);
        else if(name.equals("neutral_poked1")) g.playSound(a.neutral_poked1S, 1);
        else if(name.equals("neutral_poked2")) g.playSound(a.neutral_poked2S, 1);
        else if(name.equals("neutral_poked3")) g.playSound(a.neutral_poked3S, 1);
        else if(name.equals("neutral_poked4")) g.playSound(a.neutral_poked4S, 1);
        else if(name.equals("neutral_special0")) g.playSound(a.neutral_special0S, 1);
        else if(name.equals("neutral_special1")) g.playSound(a.neutral_special1S, 1);
        else if(name.equals("neutral_special2")) g.playSound(a.neutral_special2S, 1);
        else if(name.equals("neutral_special5")) g.playSound(a.neutral_special5S, 1);
        else if(name.equals("sad_food_refuse") && g.app == null) g.playSound(a.sad_food_refuseS, 1);
        else if(name.equals("sad_poked0")) g.playSound(a.sad_poked0S, 1);
        else if(name.equals("grow")) g.levelUp.startGrowing();
        else if(name.equals("sad_poked1")) g.playSound(a.sad_poked1S, 1);
        else if(name.equals("sad_poked2")) g.playSound(a.sad_poked2S, 1);
        else if(name.equals("sad_special0")) g.playSound(a.sad_special0S, 1);
        else if(name.equals("sad_special1")) g.playSound(a.sad_special1S, 1);
        else if(name.equals("sad_special2")) g.playSound(a.sad_special2S, 1);
        else if(name.equals("sad_special3")) g.playSound(a.sad_special3S, 1);
        else if(name.equals("sad_special4")) g.playSound(a.sad_special4S, 1);
        else if(name.equals("sleep_idle")) g.playSound(a.sleep_idleS, 1);
        else if(name.equals("basket") && g.app == g.appLoader.basket) g.appLoader.basket.throwBall();
        else if(name.equals("evolutionEvolve")) g.playSound(a.evolutionEvolveS);

        // These loops run for every event, after the chain, matching names such as "evolution2" or
        // "levelup0" to the sound at that index.
        for(int i = 0; i < a.evolutionS.length; i++)
            if(name.equals("evolution" + i))
                g.playSound(a.evolutionS[i]);

        for(int i = 0; i < a.levelupS.length; i++)
            if(name.equals("levelup" + i))
                g.playSound(a.levelupS[i]);
    }

    /**
     * Reapplies the stored index for each item, so changing visibility flags or colors has no
     * visible effect until this or the matching equip method runs.
     */
    public void resetClothes()
    {
        equipDefaultShirt();
        equipDefaultHat();
        equipDefaultGlasses();
        equipDefaultBeard();
        equipDefaultPupils();
        equipDefaultSkin();
    }

    public void equipDefaultBeard()
    {
        equipBeard(beard);
    }
    public void equipDefaultShirt()
    {
        equipShirt(shirt);
    }

    public void equipDefaultHat()
    {
        equipHat(hat);
    }

    public void equipDefaultGlasses()
    {
        equipGlasses(glasses);
    }

    public void equipDefaultPupils()
    {
        equipPupils(pupils);
    }

    public void equipDefaultSkin()
    {
        equipSkin(skin);
    }

    /**
     * With shirtVisible false, all three slots are emptied. Indices listed in Colored.SHIRT take
     * shirtColor; the rest are reset to white so an earlier tint does not carry over.
     */
    public void equipShirt(int shirtIndex)
    {
        Skeleton skel = spine.getSkel();
        skel.setAttachment("Shirt", shirtVisible ? "shirt/shirt" + shirtIndex : null);
        skel.findSlot("Sleeve_Left").setAttachment(shirtVisible ? skel.getAttachment("Sleeve_Left", "shirt/sleeves/sleeve_left" + shirtIndex) : null);
        skel.findSlot("Sleeve_Right").setAttachment(shirtVisible ? skel.getAttachment("Sleeve_Right", "shirt/sleeves/sleeve_right" + shirtIndex) : null);

        if(Tools.arrayContainsValue(Colored.SHIRT, shirtIndex))
        {
            skel.findSlot("Shirt").getColor().set(shirtColor);
            skel.findSlot("Sleeve_Left").getColor().set(shirtColor);
            skel.findSlot("Sleeve_Right").getColor().set(shirtColor);
        }else {
            skel.findSlot("Shirt").getColor().set(Color.WHITE);
            skel.findSlot("Sleeve_Left").getColor().set(Color.WHITE);
            skel.findSlot("Sleeve_Right").getColor().set(Color.WHITE);
        }
    }

    /**
     * If setSkin throws, for example on an unknown skin name, the skin falls back to "skin0".
     */
    public void equipSkin(int skinIndex)
    {
        try{
            spine.getSkel().setSkin("skin" + skinIndex);
        }catch(Exception e){
            spine.getSkel().setSkin("skin0");
        }
    }

    public void equipGlasses(int glassesIndex)
    {
        Skeleton skel = spine.getSkel();
        // Index 6 (in EYELASHES) goes to the Eyelashes slot, and any other index goes to Glasses.
        // The slot not chosen is emptied so both never show at once.
        String slotName = Tools.arrayContainsValue(EYELASHES, glassesIndex) ? "Eyelashes" : "Glasses";
        String removeSlotName = Tools.arrayContainsValue(EYELASHES, glassesIndex) ? "Glasses" : "Eyelashes";

        skel.findSlot(slotName).setAttachment(glassesVisible ? skel.getAttachment(slotName, "glasses/glasses" + glassesIndex) : null);
        skel.findSlot(removeSlotName).setAttachment(null);

        if(Tools.arrayContainsValue(Colored.GLASSES, glassesIndex))
        {
            skel.findSlot(slotName).getColor().set(glassesColor);
        }else{
            skel.findSlot(slotName).getColor().set(Color.WHITE);
        }
    }

    public void equipHat(int hatIndex)
    {
        Skeleton skel = spine.getSkel();
        skel.findSlot("Hat").setAttachment(hatVisible ? skel.getAttachment("Hat", "hat/hat" + hatIndex) : null);

        if(Tools.arrayContainsValue(Colored.HAT, hatIndex))
        {
            skel.findSlot("Hat").getColor().set(hatColor);
        }else{
            skel.findSlot("Hat").getColor().set(Color.WHITE);
        }
    }

    public void equipBeard(int beardIndex)
    {
        Skeleton skel = spine.getSkel();
        skel.findSlot("Beard").setAttachment(beardVisible ? skel.getAttachment("Beard", "beard/beard" + beardIndex) : null);

        if(Tools.arrayContainsValue(Colored.BEARD, beardIndex))
        {
            skel.findSlot("Beard").getColor().set(beardColor);
        }else{
            skel.findSlot("Beard").getColor().set(Color.WHITE);
        }
    }

    /**
     * Pupils ignore any visibility flag and are always attached.
     */
    public void equipPupils(int pupilIndex)
    {
        Skeleton skel = spine.getSkel();
        skel.findSlot("Pupil_Left").setAttachment(skel.getAttachment("Pupil_Left", "eyes/pupil" + pupilIndex));
        skel.findSlot("Pupil_Right").setAttachment(skel.getAttachment("Pupil_Right", "eyes/pupil" + pupilIndex));
    }

    /**
     * Holds a single pending animation; a later call overwrites an earlier one before it plays.
     */
    public void queueAnimation(String animName, boolean loop)
    {
        queuedAnim = true;
        queuedAnimName = animName;
        queuedAnimLoop = loop;
    }

    public void queueIdle()
    {
        queueAnimation("idle0", true);
    }

    /**
     * Copies the current slot colors so a tint survives and only alpha changes. The sleeves take
     * the shirt's alpha, while the glasses and beard are left unchanged.
     */
    public void setClothesAlpha(float alpha) {
        Color shirtColor = spine.getSkel().findSlot("Shirt").getColor().cpy();
        Color hatColor = spine.getSkel().findSlot("Hat").getColor().cpy();

        hatColor.a = shirtColor.a = alpha;

        spine.setSlotColor("Sleeve_Left", shirtColor);
        spine.setSlotColor("Sleeve_Right", shirtColor);
        spine.setSlotColor("Shirt", shirtColor);
        spine.setSlotColor("Hat", hatColor);
    }

    public void resetValues()
    {
        setIdle();
        setRotation(0);
        spine.setRotation(0, "root");
        setShadowActive(true);
    }

    /**
     * Clears Spine tracks, returns to idle with rotations zeroed and the shadow shown, reapplies
     * clothes, and redraws dirt from the hygiene stat.
     */
    public void reset()
    {
        spine.clearAnimations();
        resetValues();
        resetClothes();
        setDirt(g.stats.stat[Stats.HYGIENE]);
    }

    /**
     * Changes only the shadow's alpha and keeps its RGB.
     */
    public void setShadowAlpha(float alpha)
    {
        Color shadowColor = spine.getSkel().findSlot("shadow").getColor().cpy();
        shadowColor.a = alpha;
        spine.setSlotColor("shadow", shadowColor);
    }

    public void setLevelSize()
    {
        // interval = min(ceil((level - 1) / 3), 5), so level 1 gives 0, level 5 gives ceil(4/3) =
        // 2, and level 16 or higher gives 5.
        int interval = Math.min(MathUtils.ceil((g.stats.level - 1) / 3f), 5);
        // Size grows 0.1 per interval, from 0.5 at interval 0 to 1.0 at interval 5. Level 5
        // therefore gives 0.7.
        float s = MathUtils.clamp(0.50f + interval * 0.10f, 0.5f, 1);
        // interval indexes MOUTH_BOUNDS and PET_BOUNDS, so both need entries for 0 through 5.
        g.mainRoom.kitchen.mouthCircle = Helper.MOUTH_BOUNDS[interval];
        BOUNDS = Helper.PET_BOUNDS[interval];
        m.out("Level Size: " + s + " Interval: " + interval);
        setSize(s);
    }
}
