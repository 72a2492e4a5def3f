/*
 * Holds one player in the bomber room: its tile position, movement, timed power-ups and curses,
 * and drawing. Local input enters through moveInDirection, which snaps motion to the 50-unit tile
 * grid using bomber.tileEmpty. Remote players instead glide toward targetPos (set by
 * setTargetPosition) inside update. update advances the animation and buff timers that draw later
 * reads. loadSpineData must run before update or draw, because update calls charActive without a
 * null check.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

class Player extends Entity{
    /**
     * Spawn slot 0-3; it picks the spawn point, the skin name "character"+index and the arrow
     * placement.
     */
    int index;
    /**
     * Whichever of the three views is drawn and updated; the movement methods switch it between
     * front, side and back.
     */
    SpineObject charActive;
    SpineObject charFront;
    SpineObject charSide;
    SpineObject charBack;
    boolean active;
    boolean moving;
    boolean dead;
    int score;
    /**
     * Last facing, one of UP/DOWN/RIGHT/LEFT; drawGhost uses it to pick the ghost texture after
     * death.
     */
    int direction;
    //movement angle in degrees
    float angle;
    int bombPower = DEFAULT_BOMB_POWER;
    //0-up 1-down 2-right 3-left
    static final int UP = 0, DOWN = 1, RIGHT = 2, LEFT = 3;
    // tile position
    int tileX, tileY;
    /**
     * World coordinates of the center of the current tile, recomputed by updateCurrentTile
     * whenever pos changes through movement.
     */
    float tCenterX, tCenterY;
    Rectangle bounds = new Rectangle();
    /**
     * Destination for remote movement; enemyMovement walks pos toward it while moving is true.
     */
    Vector2 targetPos = new Vector2();
    Vector2 pos = new Vector2();
    Vector2 prevPos = new Vector2();
    //graphics
    float ghostDeg;
    /**
     * Spawn points sit on tile centers: x 200 and 600 are tiles 0 and 8, y 40 and 390 are tiles 0
     * and 7.
     */
    static final float[] spawnLocX = {200,200,600,600};
    static final float[] spawnLocY = {40,390,390,40};
    static final String[] botNames = {"Luke", "Alice", "Claude", "Mary"};
    String name = "test";
    float arrowDeg, arrowT;
    //buff animation vars
    float immortalT;
    boolean showShield;
    /**
     * Speed boost and slow curse both write speed, and each timer's expiry sets it back to
     * SPEED_DEFAULT.
     */
    float curseSpeedT; float speedT; boolean showSpeed;
    float constipatedT;
    float poisonT;
    /**
     * Poison icon frame, cycling 0, 1, 2 in updatePowerups and used as the index into
     * bomber.poisonR.
     */
    int poisonF;
    boolean showPoison;
    float invertT;
    float speed = SPEED_DEFAULT;
    static final int SPEED_DEFAULT = 110;
    static final int SPEED_CURSED = 50;
    static final int SPEED_BOOST = 170;
    static final int DEFAULT_BOMB_POWER = 1;
    boolean showCloud;
    float godWalkT;
    //no restriction when centering on the blocked axis
    static final int HORIZ = 0, VERT = 0;
    //centering only downward / only rightward
    static final int HORIZ_DOWN = 1, VERT_RIGHT = 1;
    //centering only upward / only leftward
    static final int HORIZ_UP = 2, VERT_LEFT = 2;
    float speedVisualVariation;
    float speedSize;
    /**
     * Codes for setVisualBuff, which only toggles icons and does not start any timer.
     */
    static final int SHOW_SPEED = 0;
    static final int SHOW_POISON = 1;
    static final int SHOW_CLOUD = 2;
    static final int SHOW_SHIELD = 3;

    Player(Bomber bomber, int i){
        super(bomber);
        setIndex(i);
        active = true;
        // Takes the name from main.g; bots overwrite it later with setBotName.
        name = main.g.name;
    }
    //given index (which position is player)
    public void setIndex(int i){
        index = i;
        // Puts the player on its spawn tile and sets the target there too, so a remote player does
        // not walk off before its first target arrives.
        pos.set(spawnLocX[i], spawnLocY[i]);
        bounds.setPosition(pos.x,pos.y);
        targetPos.set(pos.x,pos.y);
        updateCurrentTile();
    }
    void loadSpineData(){
        // The three views share one skin, so setSkin must change all of them to keep them
        // matching.
        charSide = new SpineObject(bomber.g, bomber.charSideD, "idle", 0.3f, "character" + index);
        charFront = new SpineObject(bomber.g, bomber.charFrontD, "idle", 0.3f, "character" + index);
        charBack = new SpineObject(bomber.g, bomber.charBackD, "idle", 0.3f, "character" + index);
        charActive = charFront;
        charActive.setPosition(pos.x, pos.y);
    }
    void setShadowActive(boolean bl){
        // Passing null clears the shadow attachment; walk-through-walls and the cloud buff hide
        // it.
        charSide.getSkel().setAttachment("side/shadow", bl ? "side/shadow" : null);
        charFront.getSkel().setAttachment("front/shadow", bl ? "front/shadow" : null);
        charBack.getSkel().setAttachment("back/shadow", bl ? "back/shadow" : null);
    }
    //tiles are 50x50, first tile centered at (200, 40)
    private void updateCurrentTile(){
        // Shifting by 25 before dividing makes each tile span its center plus or minus 25.
        // Example: x = 263 gives floor(88/50) = 1, so tCenterX = 250.
        tileX = MathUtils.floor((pos.x-175)/50);
        tileY = MathUtils.floor((pos.y-15)/50);
        tCenterX = (tileX*50)
                +200;
        tCenterY = (tileY*50)
                +40;
    }
    //USER MOVEMENT
    public void moveInDirection(float dir){
        angle = dir;
        // Inverted controls turn the input around. Example: 300 becomes 480, which wraps to 120,
        // so down-right acts as up-left.
        if(invertT > 0) {
            angle += 180;
            if(angle > 360)
                angle = angle%360;
        }
        //deceide which direction to move based on angle
        //can only move in 1 normal direction at a time
        //if there is wall, attemps to move in alternative move function if needed
        //RIGHT
        if(angle > 337.5f || angle < 22.5f)
            moveRight(HORIZ);
            //RIGHTUP
        else if(angle >= 22.5f && angle < 67.5f){
            // A diagonal first tries the axis nearer the stick angle, and tries the other only if
            // the first returns false. Example: 30 degrees tries right, then up.
            if(angle < 45) {
                if(!moveRight(HORIZ_UP))
                    moveUp(VERT_RIGHT);
            } else {
                if(!moveUp(VERT_RIGHT))
                    moveRight(HORIZ_UP);
            }
        }
        //UP
        else if(angle >= 67.5f && angle < 112.5f)
            moveUp(VERT);
            //LEFTUP
        else if(angle >= 112.5f && angle < 157.5f){
            if(angle < 135) {
                if(!moveUp(VERT_LEFT))
                    moveLeft(HORIZ_UP);
            } else {
                if(!moveLeft(HORIZ_UP))
                    moveUp(VERT_LEFT);
            }
        }
        //LEFT
        else if(angle >= 157.5f && angle < 202.5f)
            moveLeft(HORIZ);
        //LEFTDOWN
        else if(angle >= 202.5f && angle < 247.5f){
            if(angle < 225) {
                if(!moveLeft(HORIZ_DOWN))
                    moveDown(VERT_LEFT);
            } else {
                if(!moveDown(VERT_LEFT))
                    moveLeft(HORIZ_DOWN);
            }
        }
        //DOWN
        else if(angle >= 247.5f && angle < 292.5f)
            moveDown(VERT);
            //RIGHTDOWN
        else if(angle >= 292.5f && angle <= 337.5f){
            if(angle < 315) {
                if(!moveDown(VERT_RIGHT))
                    moveRight(HORIZ_DOWN);
            } else {
                if(!moveRight(HORIZ_DOWN))
                    moveDown(VERT_RIGHT);
            }
        }
        // Walk-through-walls and the cloud buff keep the idle pose set when they started.
        if(godWalkT <= 0 && !showCloud)
            charActive.setAnimation("walk", true);
        // The hit box is centered on pos.x and starts at the feet, so it must follow every move.
        bounds.setPosition(pos.x-bounds.width/2, pos.y);
        updateCurrentTile();
    }
    //moves towards the tile center on the Y axis
    boolean centerVertically(int avoid){
        if(pos.y > tCenterY){
            // Entered when the player is above the row center. An avoid value of 2 (HORIZ_UP or
            // VERT_LEFT) refuses the downward slide, and the caller gets false.
            if(avoid == HORIZ_UP) return false;
            pos.y -= delta*speed;
            direction = DOWN;
            charActive = charFront;
            // Clamps so a large delta cannot overshoot the center and jitter back and forth.
            if(pos.y < tCenterY){
                pos.y = tCenterY;
            } return true;
        } else if(pos.y < tCenterY){
            if(avoid == HORIZ_DOWN) return false;
            pos.y += delta*speed;
            direction = UP;
            charActive = charBack;
            if(pos.y > tCenterY){
                pos.y = tCenterY;
            } return true;
        } return false;
    }
    //moves towards the tile center on the X axis
    boolean centerHorizontally(int avoid){
        if(pos.x > tCenterX){
            // Here the player must slide left. An avoid value of 1 (HORIZ_DOWN, the same value as
            // VERT_RIGHT) refuses it, so a right-up or right-down input never pulls the player
            // left.
            if(avoid == HORIZ_DOWN) return false;
            charActive = charSide; direction = LEFT;
            charSide.setFlipX(true);
            pos.x -= delta*speed;
            if(pos.x < tCenterX){
                pos.x = tCenterX;
            } return true;
        } else if(pos.x < tCenterX){
            if(avoid == HORIZ_UP) return false;
            charActive = charSide; direction = RIGHT;
            charSide.setFlipX(false);
            pos.x += delta*speed;
            if(pos.x > tCenterX){
                pos.x = tCenterX;
            } return true;
        } return false;
    }
    //returns whether the player moved
    boolean moveRight(int avoid){
        direction = RIGHT;
        // Free-ness is read from the tile the player occupied before this step; the tile is
        // recomputed later in moveInDirection.
        boolean nextTileFree = bomber.tileEmpty(tileX+1, tileY);
        pos.x += delta*speed;
        charActive = charSide;
        charSide.setFlipX(false);
        // Until the center of the current tile is reached, moving is always allowed, even toward a
        // wall.
        if(pos.x < tCenterX) return true;
        //next tile free and aligned, keep moving
        if(nextTileFree && pos.y == tCenterY) return true;
        else pos.x = tCenterX;
        // Reached only after snapping to the center, so this depends on nextTileFree. A free tile off-axis
        // slides the player toward the row first.
        if(pos.x == tCenterX && nextTileFree){
            return centerVertically(avoid);
        } return false;
    }
    /**
     * Mirror of moveRight: the step subtracts, and the center test is reversed.
     */
    boolean moveLeft(int avoid){
        direction = LEFT;
        boolean nextTileFree = bomber.tileEmpty(tileX-1, tileY);
        pos.x -= delta*speed;
        charActive = charSide;
        charSide.setFlipX(true);
        if(pos.x > tCenterX) return true;
        //next tile free and aligned, keep moving
        if(nextTileFree && pos.y == tCenterY) return true;
        else pos.x = tCenterX;
        if(pos.x == tCenterX && nextTileFree){
            return centerVertically(avoid);
        } return false;
    }
    boolean moveUp(int avoid){
        direction = UP;
        // Up is +y, so the tile above is tileY+1.
        boolean nextTileFree = bomber.tileEmpty(tileX, tileY+1);
        pos.y += delta*speed;
        charActive = charBack;
        if(pos.y < tCenterY) return true;
        //next tile free and aligned, keep moving
        if(nextTileFree && pos.x == tCenterX) return true;
        else pos.y = tCenterY;
        if(pos.y == tCenterY && nextTileFree){
            return centerHorizontally(avoid);
        } return false;
    }
    boolean moveDown(int avoid) {
        direction = DOWN;
        // Down is -y, so the tile below is tileY-1.
        boolean nextTileFree = bomber.tileEmpty(tileX, tileY-1);
        pos.y -= delta*speed;
        charActive = charFront;
        if(pos.y > tCenterY) return true;
        //next tile free and aligned, keep moving
        if(nextTileFree && pos.x == tCenterX) return true;
        else pos.y = tCenterY;
        if(pos.y == tCenterY && nextTileFree){
            return centerHorizontally(avoid);
        } return false;
    }
    void setCharAnimation(String anim){
        charSide.setAnimation(anim, true);
        charFront.setAnimation(anim, true);
        charBack.setAnimation(anim, true);
    }
    /**
     * Unlike Entity.update, this does all the per-frame work itself.
     */
    void update(float delta){
        this.delta = delta;
        //remote player movement
        if(this != bomber.player && bomber.online)
            enemyMovement();
        //draw priority
        comparableY = pos.y-24;
        // The animation runs at double speed while the player is boosted or a boost icon is shown.
        charActive.update(
                ((speedT > 0) || showSpeed) ?
                        delta*2 : delta);
        updatePowerups();
    }
    private void updatePowerups(){
        // Each timer counts down by delta and only acts once it crosses zero, so a value of 0
        // means inactive.
        if(speedT > 0){
            speedT -= delta;
            if(speedT <= 0)
                speed = SPEED_DEFAULT;
        }
        if(curseSpeedT > 0 ){
            curseSpeedT -= delta;
            if(curseSpeedT <= 0)
                speed = SPEED_DEFAULT;
        }
        if(constipatedT > 0){
            constipatedT -= delta;
        }
        if(godWalkT > 0) {
            godWalkT -= delta;
            if(godWalkT <= 0) {
                // Ending walk-through-walls brings the shadow back.
                setShadowActive(true);
            }
        }
        if(immortalT > 0){
            immortalT -= delta;
        }
        if(invertT > 0){
            invertT -= delta;
        }
        // The frame advances at most once per 0.15 s, because poisonT is reset to 0 rather than
        // reduced.
        poisonT += delta;
        if(poisonT > 0.15f){
            poisonT = 0;
            poisonF++;
            if(poisonF > 2) {
                poisonF = 0;
            }
        }
    }

    //MULTIPLAYER
    private void enemyMovement(){
        if(moving){
            // Stops within delta*120 of the target. At delta 1/60 that is 2 units, close to one
            // frame's step at SPEED_DEFAULT (about 1.8), so the player does not oscillate around
            // the target.
            if(targetPos.dst(pos.x, pos.y) > delta*2*60) {
                // The angle is used in degrees by cosDeg/sinDeg, so each frame the player moves
                // speed*delta straight toward the target, ignoring tiles.
                angle = Tools.getAngle(pos.x, pos.y, targetPos.x, targetPos.y);
                setEnemyWalkAnimation();
                pos.x += MathUtils.cosDeg(angle)*delta*speed;
                pos.y += MathUtils.sinDeg(angle)*delta*speed;
            } else {
                moving = false;
                charActive.setAnimation("idle", true);
            }
        }
    }
    private void setEnemyWalkAnimation(){
        // Splits the circle into 90-degree sectors around the axes. The boundaries go to the
        // sector before them: 45 is right, 135 is up, 225 is left.
        if(angle>=315 || angle<=45) {
            direction = RIGHT;
            charActive = charSide;
            charActive.setFlipX(false);
        }
        else if(angle>45 && angle<=135) {
            charActive = charBack;
            direction = UP;
        }
        else if(angle>135 && angle<=225) {
            direction = LEFT;
            charActive = charSide;
            charActive.setFlipX(true);
        }
        else {
            charActive = charFront;
            direction = DOWN;
        }
        charActive.setAnimation("walk", true);
    }

    //GRAPHICS
    void draw(){
        if(dead) {
            // In an online match, a dead player shows as a ghost; otherwise a tombstone is drawn
            // at the death spot.
            if(bomber.online && !bomber.multiplayerSearch) {
                drawGhost();
            } else
                main.drawTexture(bomber.tombstoneR, pos.x, pos.y);
        } else {
            if(charActive != null) {
                // The sprite is positioned at draw time, so movement only has to update pos.
                charActive.setPosition(pos.x, pos.y);
                //cloud
                if(godWalkT > 0 || showCloud){
                    // Drawn before the character so the cloud sits underneath it.
                    main.drawTexture(bomber.cloudR, pos.x, pos.y-4f);
                }
                charActive.draw();
                //shield
                if(immortalT > 0 || showShield){
                    main.drawTexture(bomber.shieldR, pos.x, pos.y+30f);
                }
                //poison
                if(constipatedT > 0 || invertT > 0 || curseSpeedT > 0 || showPoison){
                    main.drawTexture(bomber.poisonR[poisonF], pos.x, pos.y+32f);
                }
            }
        }
        //Name
        if(name != null && this != bomber.player){
            bomber.a.font.getData().setScale(0.3f);
            bomber.a.font.setColor(Color.WHITE);
            // Offline, a dead player's label sits lower (45) because a tombstone is drawn instead
            // of the character or ghost; it is capped at y 475.
            float namePos = pos.y +
                    (dead && !bomber.multiplayer ? 45 : 95);
            if(namePos > 475) namePos = 475;
            // A 200-wide box starting at pos.x-100 with alignment 1 (center) centers the label on
            // the player.
            bomber.a.font.draw(batch, name, pos.x-100, namePos, 200,
                    1, false);
        }
    }
    private void drawGhost(){
        switch (direction) {
            case UP:
                // The ghost floats 36 units above the feet, and its texture follows the last
                // facing direction.
                main.drawTexture(bomber.ghostBackR, pos.x, pos.y+36);
                break;
            case DOWN:
                main.drawTexture(bomber.ghostFrontR, pos.x, pos.y+36);
                break;
            case LEFT:
                main.drawTexture(bomber.ghostSideR, pos.x, pos.y+36,
                        true, false, 1, 0);
                break;
            case RIGHT:
                main.drawTexture(bomber.ghostSideR, pos.x, pos.y+36);
                break;
        }
    }
    void drawArrow(float rate){
        // arrowT is both a countdown and the alpha. It fades once it drops below 1 and stops
        // drawing at 0.
        if(arrowT <= 0) return;
        arrowT-=rate;
        // Bobbing phase: 350 degrees per unit of rate, giving an amplitude of plus or minus 7.
        arrowDeg+=rate*350;
        bomber.b.setColor(1,1,1, MathUtils.clamp(arrowT, 0, 1));
        // Slots 0 and 3 spawn on the bottom row (y 40), so the arrow goes above them. Slots 1 and
        // 2 spawn at the top (y 390), so a second arrow style goes below them instead.
        if(index==0 || index==3) {
            main.drawTexture(bomber.arrowR, pos.x, pos.y + 110
                    + MathUtils.sinDeg(arrowDeg) * 7);
        } else {
            main.drawTexture(bomber.arrowR, pos.x, pos.y - 40
                    + MathUtils.sinDeg(arrowDeg)*7, false, true, 1, 0);
        } bomber.b.setColor(Color.WHITE);
    }

    //GAME EVENTS
    //move enemy to location (bot or multiplayer)
    public void setTargetPosition(int x, int y){
        active = true;
        // Starts remote movement; enemyMovement clears moving on arrival.
        moving = true;
        targetPos.set(x, y);
    }
    public void reset(){
        bombPower = DEFAULT_BOMB_POWER;
        pos.set(spawnLocX[index], spawnLocY[index]);
        prevPos.set(pos.x, pos.y);
        // The hit box is a small 22x12 footprint at the feet, not the whole sprite.
        bounds.setSize(22, 12);
        bounds.setPosition(pos.x-bounds.width/2, pos.y);
        targetPos.set(pos.x, pos.y);
        speed = SPEED_DEFAULT;
        updateCurrentTile();
        dead = false;
        resetBuffs();
        // Before loadSpineData has run there are no views, so the animation reset is skipped.
        if(charActive != null) {
            charActive = charFront;
            setCharAnimation("idle");
            setShadowActive(true);
        }
    }
    public void activatePowerup(int p){
        playPowerupSound(p);
        switch(p){
            case 0: //bomb limit up
                bomber.bombLimit++;
                break;
            case 1: //bomb power up
                bombPower++;
                break;
            case 2: //speed boost
                // A speed boost is ignored while the slow curse is active.
                if(curseSpeedT > 0) break;
                speed = SPEED_BOOST;
                speedT = 6;
                break;
            case 3: //walk through walls
                godWalkT = 12;
                setCharAnimation("idle");
                setShadowActive(false);
                break;
            case 4: //immortality, clears curses
                immortalT = 8;
                constipatedT = 0;
                invertT = 0;
                // Speed is only restored if the slow curse was active, so an active boost keeps
                // SPEED_BOOST.
                if(curseSpeedT > 0)
                    speed = SPEED_DEFAULT;
                curseSpeedT = 0;
                break;
            case 5: //slow curse
                // Curses have no effect during immortality, but their sound still plays because
                // playPowerupSound runs first.
                if(immortalT > 0) break;
                speed = SPEED_CURSED;
                curseSpeedT = 6;
                // The slow curse also cancels a running boost, so the boost's expiry cannot reset
                // speed early.
                speedT = 0;
                break;
            case 6: //constipation curse
                if(immortalT > 0) break;
                constipatedT = 5;
                break;
            case 7: //inverted controls curse
                if(immortalT > 0) break;
                invertT = 8;
                break;
        }
    }
    private void playPowerupSound(int p){
        int[] cursePowerups = {5, 7, 6};
        // Sounds play only for the local player; codes 5, 6 and 7 use the curse sound.
        if(this == bomber.player){
            if(Tools.arrayContainsValue(cursePowerups, p))
                main.g.playSound(bomber.curseS);
            else
                main.g.playSound(bomber.powerupS);
        }
    }
    /**
     * Sets icon flags only, with no timer; draw shows each icon when either its flag or the
     * matching timer is active.
     */
    public void setVisualBuff(int p, boolean show){
        switch(p){
            case SHOW_SPEED:
                showSpeed = show;
                break;
            case SHOW_POISON:
                showPoison = show;
                break;
            case SHOW_CLOUD:
                showCloud = show;
                if(show){
                    setCharAnimation("idle");
                    setShadowActive(false);
                } else
                    setShadowActive(true);
                break;
            case SHOW_SHIELD:
                // Showing the shield hides the poison icon, in line with immortality clearing
                // curses.
                if(show) showPoison = false;
                showShield = show;
                break;
        }
    }
    public void died(){
        resetBuffs();
        // Clearing arrowT stops drawArrow at once.
        arrowT = 0;
        dead = true;
        //play dead sound for me only
        if(this == bomber.player)
            main.g.playSound(bomber.deathS);
    }
    /**
     * Clears every buff and its icon, but leaves speed and the shadow as they are; reset restores
     * those separately.
     */
    private void resetBuffs(){
        showSpeed = false;
        showCloud = false;
        showShield = false;
        showPoison = false;
        constipatedT = 0;
        curseSpeedT = 0;
        invertT = 0;
        godWalkT = 0;
        immortalT = 0;
        speedT = 0;
    }
    /**
     * Applies the same skin to all three views so switching direction never changes the look.
     */
    public void setSkin(int i) {
        charSide.setSkin("character"+i);
        charFront.setSkin("character"+i);
        charBack.setSkin("character"+i);
    }
    public void setBotName(int i){
        // i must be 0-3, the size of botNames.
        name = botNames[i];
    }
}
