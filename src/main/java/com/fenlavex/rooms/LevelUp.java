/*
 * Shows a portrait level-up celebration. load checks whether the new level is a growth level and
 * picks a short or long animation to match. It starts that animation on the pet and on a separate
 * spine effect, then plays the level-up sound. update advances the effect and calls leave once the
 * pet animation's duration has passed. After startGrowing sets the growing flag, update raises the
 * pet's size for two seconds and then snaps it to the target computed for that level.
 */
package com.fenlavex.rooms;

import com.fenlavex.cat.Main;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.SpineObject;

public class LevelUp extends AppHandler {
    
    /**
     * One constant drives both the landscape flag and the setOrientation call, so the two stay in
     * step.
     */
    static final boolean PORTRAIT = true; 
    //Assets
    TextureRegion backgroundR;
    TextureRegion frontR;
    
    TextureAtlas atlas;
    TextureAtlas animationA;
    
    SkeletonData animationD;
    
    SpineObject animation;
    
    float delta;
    float petSize;
    float targetSize;
    float growthTimer;
    
    float timer;
    float duration;
    
    boolean shouldGrow;
    boolean growing;
    
    public LevelUp(Game g) {
        super(g);
        landscape = !PORTRAIT;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        
        animation.update(delta);
        timer+=delta;
        if (timer >= duration) {
            leave();
        }
        if (growing) {
            growthTimer+=delta;
            // Growth runs at 0.05 per second, so two seconds add 0.1, the same step as one growth
            // level; the snap to targetSize at the end removes float drift.
            petSize+=delta/2*0.1f;
            if (growthTimer >= 2) {
                growing = false;
                petSize = targetSize;
            }
            g.pet.setSize(petSize);
        }
        
    }

    private void checkIfGrowLevel() {
        int level = g.stats.level;
        shouldGrow = false;
        growing = false;
        growthTimer = 0;
        // && binds tighter than ||, so the growth levels are 2, 5, 8, 11 and 14.
        if (level == 2 || (level+1) % 3 == 0 && level < 15) {
            shouldGrow = true;
        }
        if (!shouldGrow) {
            return;
        }
        petSize = g.pet.size;
        targetSize = 0.5f;
        // Level 5 gives ceil(4/3) = 2 and a target of 0.7; level 14 gives 5 and a target of 1.0,
        // the clamp's upper bound.
        int counter = Math.min(MathUtils.ceil((float) (level - 1)/3), 5);
        targetSize +=(counter*0.1f);
        targetSize = MathUtils.clamp(targetSize, 0.5f, 1);
    }
    
    public void load() {
        m.MUSIC_VOLUME = 0f;
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        atlas = new TextureAtlas("levelUp/items.atlas");
        backgroundR = atlas.findRegion("background");
        frontR = atlas.findRegion("front");
        checkIfGrowLevel();
        String animationName = "lvlup";
        if (shouldGrow) {
            // Growth levels use the longer variant of both the pet animation and the effect.
            animationName+="_long";
        }
        
        g.pet.spine.setAnimation(animationName, false);
        
        //Animation stuff
        animationA = new TextureAtlas("levelUp/animation/skeleton.atlas");
        animationD = a.createSkeletonData(animationA, "levelUp/animation", 1);
        animation = new SpineObject(g,animationD,animationName);
        animation.setPosition(240,220);
        // The pet animation's length, not the effect's, decides how long this room stays open.
        duration = g.pet.spine.getAnimationDuration(animationName);
        g.playSound(a.levelUpS, 0.8f);
        timer = 0;
    }

    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    public void draw() {
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0,0);
        b.enableBlending();
        animation.draw();
        // The pet is drawn at the same point as the effect, 240,220, so the two line up.
        g.pet.draw(240, 220, delta);
        // The front layer is drawn last, so it covers the pet and the effect.
        b.draw(frontR, 0, 640);
        b.end();
        
    }

    public void dispose() {
        atlas.dispose();
        animationA.dispose();
        m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
        g.pet.reset();
    }
    
    public void startGrowing() {
        growing = true;
    }
   
}
