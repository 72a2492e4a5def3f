/*
 * Drives the player character in a tile-map room. Each frame, update moves it, either climbing a
 * ladder or walking with gravity and jumps, then finds the tile it stands in. After that it either
 * previews and places an inventory item or drills the tile it is aiming at. Position lives in
 * bounds, a world-space rectangle that is checked against map tile properties through the tiled
 * helper and against Platform objects; the pet skeleton is drawn at its bottom centre. Touches
 * reach the inner InputAdapter, which stores which pointer holds each button and the aim angle, so
 * enableInput must run before touch control works.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.cat.Pet;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

import java.util.Iterator;

public class Player {

    /**
     * Rest height of the jump bone, captured in onLoad; draw lifts the jackhammer by the bone's
     * offset from this value, scaled by the pet size.
     */
    public float boneOriginY;
    public float fadeTimer;

    /**
     * Base launch speed of a jump, and also the cap on falling speed in moveVertically.
     */
    private static final float JUMP_VEL = 500f;
    /**
     * Pointer ids of the touches holding each on-screen button, or -1 when it is not held;
     * touchDown and touchDragged set them and touchUp clears them for the same pointer.
     */
    public int rightPointer = -1;
    public int leftPointer = -1;
    public int upPointer = -1;
    public int downPointer = -1;
    public int gatherDirectionPointer = -1;
    public int gatherPointer = -1;
    /**
     * Aim in degrees, where 0 points right and 90 points up; placement and gathering both split it
     * into eight 45-degree sectors around the player's tile.
     */
    public float gatherAngle;
    float cloudT;
    public boolean inWater;
    /**
     * Toggled by the jackhammer button; while true and no item is being placed, update drills and
     * draw shows the jackhammer and the target marker.
     */
    public boolean gathering = true;
    public boolean gameOver;
    public boolean highJump;
    public int highJumpFrame;
    public boolean jumping;
    public boolean onVerticalPlatformGoingDown;
    public boolean onGround;
    /**
     * Jumps used since the last landing; jump refuses at 2, and moveOnLadder sets it to 2 so the
     * player can't jump while on a ladder.
     */
    public int timesJumped;
    public float velocityY;
    public Rectangle bounds;
    Rectangle boxCollision = new Rectangle();
    Rectangle prevBoxColl = new Rectangle();
    /**
     * Time spent standing on the weak tile whose column is kept in prevSingleTile;
     * checkForWeakBlock uses the pair.
     */
    float singleTileTimer;
    float digTimer;
    public int prevSingleTile;
    /**
     * Counts update frames while drilling; every third frame jackVibration takes a new random
     * value whose sign alternates, which stretches the jackhammer sprite.
     */
    int jackFrames;
    float jackVibration;
    float delta;
    float playerSpd;
    float moveEyesRandomlyCD;
    float immortalTimer;
    float prevSkelX, prevSkelY;
    /**
     * delta * 350, captured at each jump and added to the launch speed; at delta 1/60 it is about
     * 5.83, so the jump starts at about 505.8.
     */
    float dtBasedExtraJump;
    public int tileX, tileY;
    boolean forward;
    boolean jackhammerSoundLooping;
    /**
     * How long the jump input has been held during a high jump; jumpAlphaResetT is the time left
     * before the jump button fades back.
     */
    float holdJumpTime;
    float jumpAlphaResetT;
    Platform platformGoingDown;
    /**
     * Cells the current item would cover, one for a single item and two for a multi-tile item; the
     * order matches placingItem.tileTypes and textures by index.
     */
    Array<Tile> tilesToPlace;
    boolean canPlaceTile;
    /**
     * Last target cell checked; setting prevXChecked to Integer.MIN_VALUE forces
     * checkTileAvailability to run again.
     */
    int prevXChecked, prevYChecked;
    Terraria terraria;
    TiledHelper tiledHelper;
    TerrariaAssets a;
    float highJumpTime;
    Skeleton skel;
    Bone bone;

    /**
     * Takes the helper, assets and pet skeleton from the screen, so these must exist before a
     * Player is built. tileToLoot is allocated once and moved with setTile each frame, and
     * prevSingleTile starts at -9999 as "no tile".
     */
    public Player(final Terraria terraria) {
        this.terraria = terraria;
        this.tiledHelper = terraria.th;
        bounds = new Rectangle();
        tilesToPlace = new Array<Tile>();
        skel = terraria.g.pet.spine.getSkel();
        bone = skel.findBone("Jump_Bone");
        a = terraria.a;
        tileToLoot = new Tile(terraria, 0, 0);
        prevSingleTile = -9999;
    }

    public void postConstruct() {

    }

    /**
     * Must run before draw, which measures the bone's movement from this rest height.
     */
    public void onLoad() {
        boneOriginY = bone.getY();
    }

    /**
     * Resets the target alpha of the low movement buttons to 0.4 each frame, before the move
     * methods raise the held ones to 0.8. Index 0 is left, 1 right, 2 down and 3 up or jump, as
     * set in the move methods. Off a ladder only indices 0 to 2 are touched and index 2 gets 0,
     * which hides the down button; on a ladder all four get 0.4.
     */
    void setLowButtonAlpha(boolean ladder) {
        int amt;
        if (!ladder) amt = 3;
        else amt = 4;
        for (int i = 0; i < amt; i++) {
            if (!ladder && i == 2) terraria.buttonTarAlpha[i] = 0;
            else terraria.buttonTarAlpha[i] = 0.4f;
        }
    }
    /**
     * Target of the jackhammer, reused every frame rather than reallocated.
     */
    Tile tileToLoot;
    /**
     * Movement runs first, and tileX and tileY are then worked out from the new position, so
     * aiming and placing use the cell the player ends the frame in. The row is sampled 21 units
     * above the bottom of bounds.
     */
    public void update(float delta) {
        this.delta = delta;
        if (onLadder()) {
            moveOnLadder();
        } else move();
        tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width / 2);
        tileY = tiledHelper.getTileYFromPosY(bounds.y + 21);
        if (terraria.justTouched) {
            // The jackhammer toggle only reacts while nothing is being placed.
            if (terraria.placingItem == null && terraria.toggleJackhammerCirc.contains(terraria.x, terraria.y)) {
                gathering = !gathering;
            } else if (terraria.homeCirc.contains(terraria.x, terraria.y)) {
                // Teleport to the nearest bed
                Iterator<Tile> respawnIter = terraria.respawnTiles.iterator();
                Tile closestBed = null;
                float bestDist = Float.MAX_VALUE;
                while (respawnIter.hasNext()) {
                    Tile t = respawnIter.next();
                    // Distance runs from the player's feet point, the same point draw uses, to
                    // each respawn tile. With no respawn tiles, closestBed stays null and the
                    // player doesn't move.
                    float pDist = Vector2.dst(t.getPosX(), t.getPosY(), bounds.x + bounds.width / 2, bounds.y - 4);
                    if (pDist < bestDist) {
                        bestDist = pDist;
                        closestBed = t;
                    }
                }
                if (closestBed != null)
                    bounds.setPosition(closestBed.getPosX() - bounds.getWidth() / 2, closestBed.getPosY());
            }
        }
        // Placing an item takes priority over drilling; only one of the two runs per frame.
        if (terraria.placingItem != null) {
            updatePlacingItem();
        } else if (gathering) {
            updateGathering();
        }
        // updateGathering isn't called while placing or when gathering is off, so its loop sound
        // has to be stopped here.
        if (jackhammerSoundLooping && (terraria.placingItem != null || !gathering)) {
            a.jackhammerS.stop();
            jackhammerSoundLooping = false;
        }
        checkForInterractableTiles();
        // Once the pet has idled on the ground and the countdown in moveEyes has dropped below
        // zero, the eyes wander on their own. Otherwise moveEyes points them along the movement
        // and restarts the countdown.
        if (terraria.g.pet.isAnimationActive("idle0") && onGround && moveEyesRandomlyCD < 0) {
            terraria.g.pet.moveEyesRandomly(delta);
        } else moveEyes();
    }

    /**
     * Handles taps on the cancel, change-type and place buttons, then refreshes the preview for
     * the cell in the aimed direction.
     */
    private void updatePlacingItem() {
        if (terraria.justTouched) {
            if (terraria.cancelCirc.contains(terraria.x, terraria.y)) {
                donePlacingItem();
                return;
            } else if (terraria.possibleTiles != null && terraria.changeCirc.contains(terraria.x, terraria.y)) {
                terraria.placingItem.incrementItemType(terraria.possibleTiles);
            } else if (canPlaceTile && tilesToPlace.size > 0 && terraria.placeCirc.contains(terraria.x, terraria.y)) {
                if (terraria.placingItem.multiTile) {
                    for (int i = 0; i < tilesToPlace.size; i++)
                        terraria.placeTile(tilesToPlace.get(i).tileX, tilesToPlace.get(i).tileY, terraria.placingItem.tileTypes[i]);
                } else terraria.placeTile(tilesToPlace.get(0).tileX, tilesToPlace.get(0).tileY, terraria.placingItem.type);
                // Forces a recheck next frame, so the cell just filled now reads as occupied and
                // canPlaceTile turns false.
                prevXChecked = Integer.MIN_VALUE;
                // One item is used per placement; when quantity reaches 0, placement ends and the
                // preview goes away.
                terraria.inventory.consumeItem(terraria.placingItem);
                if (terraria.placingItem.quantity <= 0) {
                    donePlacingItem();
                    return;
                }
            }
        }
        // Eight 45-degree sectors pick a neighbour cell, for example 100 degrees falls in 67.5 to
        // 112.5 and picks the cell above. The left sector passes reversedX so a two-cell
        // horizontal item grows leftwards, and the down sector passes reversedY so a vertical item
        // grows downwards, away from the player.
        if (gatherAngle <= 22.5f || gatherAngle > 337.5f) {
            checkTileAvailability(tileX + 1, tileY, false, false);
        } else if (gatherAngle > 22.5f && gatherAngle <= 67.5f) {
            checkTileAvailability(tileX + 1, tileY + 1, false, false);
        } else if (gatherAngle > 67.5f && gatherAngle <= 112.5f) {
            checkTileAvailability(tileX, tileY + 1, false, false);
        } else if (gatherAngle > 112.5f && gatherAngle <= 157.5f) {
            checkTileAvailability(tileX - 1, tileY + 1, false, false);
        } else if (gatherAngle > 157.5f && gatherAngle <= 202.5f) {
            checkTileAvailability(tileX - 1, tileY, true, false);
        } else if (gatherAngle > 202.5f && gatherAngle <= 247.5f) {
            checkTileAvailability(tileX - 1, tileY - 1, false, false);
        } else if (gatherAngle > 247.5f && gatherAngle <= 292.5f) {
            checkTileAvailability(tileX, tileY - 1, false, true);
        } else {
            checkTileAvailability(tileX + 1, tileY - 1, false, false);
        }
    }

    /**
     * Clearing placingItem ends placement mode; update returns to gathering on the next frame.
     */
    private void donePlacingItem(){
        terraria.placingItem = null;
        terraria.possibleTiles = null;
    }

    void checkTileAvailability(int x, int y, boolean reversedX, boolean reversedY) {
        // The result is cached per target cell. tilesToPlace and canPlaceTile keep their last
        // values until the target cell changes or a tile is placed.
        if (x == prevXChecked && y == prevYChecked) return;
        tilesToPlace.clear();
        // Example: a vertical item at (5,3) covers (5,3) then (5,4); with reversedY it covers
        // (5,2) then (5,3). Both cells must be empty for canPlaceTile.
        if (terraria.placingItem.multiTile) {
            if (terraria.placingItem.vertical) {
                tilesToPlace.add(new Tile(terraria, x, y + (reversedY ? -1 : 0)));
                tilesToPlace.add(new Tile(terraria, x, y + (reversedY ? 0 : 1)));
                canPlaceTile = tiledHelper.tileEmpty(x, y) && tiledHelper.tileEmpty(x, y + (reversedY ? -1 : 1));
            } else {
                tilesToPlace.add(new Tile(terraria, x + (reversedX ? -1 : 0), y));
                tilesToPlace.add(new Tile(terraria, x + (reversedX ? 0 : 1), y));
                canPlaceTile = tiledHelper.tileEmpty(x, y) && tiledHelper.tileEmpty(x + (reversedX ? -1 : 1), y);
            }
        } else {
            canPlaceTile = tiledHelper.tileEmpty(x, y);
            tilesToPlace.add(new Tile(terraria, x, y));
        }
        prevXChecked = x;
        prevYChecked = y;
    }

    /**
     * Aims every frame, so the marker follows the aim even while the button is up. While the
     * gather button is held, it starts the loop sound once (only with sound on) and digs each time
     * digTimer passes 0.6 s; holding for 1.3 s gives two digs. Releasing resets the timers, so the
     * next press waits the full 0.6 s again.
     */
    void updateGathering() {
        updateGatherDirection();
        if (gatherPointer > -1) {
            if (!jackhammerSoundLooping && terraria.g.soundOn) {
                a.jackhammerS.loop(0.35f);
                jackhammerSoundLooping = true;
            }
            digTimer += delta;
            jackFrames++;
            if (jackFrames >= 3) {
                jackFrames = 0;
                // Gives a value in [0.2, 1] when forward is true and in [-1, -0.2] when it is
                // false.
                jackVibration = MathUtils.random(forward ? 0.2f : -0.2f,forward ? 1 : -1);
                forward = !forward;
            }
            if (digTimer > 0.6f) {
                digTimer = 0;
                dig();
            }
        } else {
            a.jackhammerS.stop();
            jackhammerSoundLooping = false;
            jackVibration = 0;
            jackFrames = 0;
            digTimer = 0;
        }
    }
    void dig(){
        terraria.lootTile(tileToLoot.tileX, tileToLoot.tileY);
    }
    /**
     * Uses the same sector table as updatePlacingItem; keep the two in step so the marker and the
     * placement preview agree.
     */
    void updateGatherDirection(){
            if (gatherAngle <= 22.5f || gatherAngle > 337.5f) {
                tileToLoot.setTile(tileX + 1, tileY);
            } else if (gatherAngle > 22.5f && gatherAngle <= 67.5f) {
                tileToLoot.setTile(tileX + 1, tileY + 1);
            } else if (gatherAngle > 67.5f && gatherAngle <= 112.5f) {
                tileToLoot.setTile(tileX, tileY + 1);
            } else if (gatherAngle > 112.5f && gatherAngle <= 157.5f) {
                tileToLoot.setTile(tileX - 1, tileY + 1);
            } else if (gatherAngle > 157.5f && gatherAngle <= 202.5f) {
                tileToLoot.setTile(tileX - 1, tileY);
            } else if (gatherAngle > 202.5f && gatherAngle <= 247.5f) {
                tileToLoot.setTile(tileX - 1, tileY - 1);
            } else if (gatherAngle > 247.5f && gatherAngle <= 292.5f) {
                tileToLoot.setTile(tileX, tileY - 1);
            } else {
                tileToLoot.setTile(tileX + 1, tileY - 1);
            }
    }
    /**
     * Direction and speed come from how far the skeleton moved since the last call. For example, a
     * move of 3 right and 4 up gives about 53.13 degrees and a speed of 5 * 3.2 = 16. The previous
     * position is stored after the call so the next frame measures from here.
     */
    void moveEyes(){
        if (terraria.g.pet.isAnimationActive("idle0") && onGround)
            moveEyesRandomlyCD-= delta;
        else moveEyesRandomlyCD = 0.5f;
        float angle = MathUtils.atan2(terraria.g.pet.spine.getSkel().getY()-prevSkelY, terraria.g.pet.spine.getSkel().getX()-prevSkelX) * MathUtils.radiansToDegrees;
        float velocity = (float) Math.sqrt(Math.abs(terraria.g.pet.spine.getSkel().getX()-prevSkelX)*Math.abs(terraria.g.pet.spine.getSkel().getX()-prevSkelX)+Math.abs(terraria.g.pet.spine.getSkel().getY()-prevSkelY)*Math.abs(terraria.g.pet.spine.getSkel().getY()-prevSkelY))*3.2f;
        terraria.g.pet.moveEyes(angle, velocity);
        prevSkelX = terraria.g.pet.spine.getSkel().getX();
        prevSkelY = terraria.g.pet.spine.getSkel().getY();
    }
    /**
     * Key and star tiles in the player's cell are removed on contact. inWater is worked out again
     * each frame from the water layer.
     */
    void checkForInterractableTiles() {
        if (tiledHelper.tileContainsProperty(tileX, tileY, "key")) {
            Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tileY, "key"));
            terraria.removeTile(tileX, tileY);
        } else if (tiledHelper.tileContainsProperty(tileX, tileY, "star")) {
            terraria.removeTile(tileX, tileY);
        }
        if (tiledHelper.tileContainsProperty(terraria.waterLayer, tileX, tileY, "water")) {
            inWater = true;
        } else inWater = false;
    }

    /**
     * On a ladder, gravity and jump state are cancelled every frame. The keyboard arrows or touch
     * buttons move the player one horizontal and one vertical step, and both may apply in the same
     * frame; with no input the pet idles.
     */
    void moveOnLadder() {
        setLowButtonAlpha(true);
        boolean allowedInput = false;
        jumping = false;
        velocityY = 0;
        timesJumped = 2;
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || rightPointer > -1) {
            allowedInput = true;
            moveRight();
        } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || leftPointer > -1) {
            allowedInput = true;
            moveLeft();
        }

        if (Gdx.input.isKeyPressed(Input.Keys.UP) || upPointer > -1) {
            allowedInput = true;
            moveUp();
        } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN) || downPointer > -1) {
            allowedInput = true;
            moveDown();
        }
        if (!allowedInput) {
            terraria.g.pet.setAnimation("idle0", true);
        }
    }

    void moveVertically() {
        // Gravity is 1500 units/s²; at delta 1/60, speed drops by 25 a frame, so a 500 launch
        // peaks after 20 frames. The cap is tested before subtracting, so speed can pass -JUMP_VEL
        // by up to one step, for example from -490 to -515.
        if (velocityY > -JUMP_VEL) velocityY -= 60f * delta * 25;
        bounds.y += velocityY * delta;
    }

    /**
     * Probes three points across the width (the centre and 1 unit inside each edge) at the feet
     * when moving down, or at the head when moving up. onGround is cleared first and only comes
     * back through playerOnGround.
     */
    void verticalCollision(boolean movingDown) {
        float y = bounds.y + bounds.getHeight();
        if (movingDown) y = bounds.y;
        int tileY = tiledHelper.getTileYFromPosY(y);
        onGround = false;
        if (tiledHelper.tileContainsProperty(bounds.x + bounds.width / 2, y, "blocked") ||
                tiledHelper.tileContainsProperty(bounds.x + 1, y, "blocked") ||
                tiledHelper.tileContainsProperty(bounds.x + bounds.width - 1, y, "blocked")) {
            if (movingDown) {
                // Landing puts the feet on top of the hit row; with 70-unit tiles and row 3 this
                // gives y = 280.
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) + terraria.mapLayer.getTileHeight());
                velocityY = 0;
                playerOnGround();
            } else {
                // A head bump leaves the top of bounds 1 unit below the blocking row.
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) - bounds.getHeight() - 1);
                velocityY = 0;
            }
        }

        // Cells marked blocked in the water layer stop the player the same way as map tiles.
        if (tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + bounds.width / 2, y, "blocked") ||
                tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + 1, y, "blocked") ||
                tiledHelper.tileContainsProperty(terraria.waterLayer, bounds.x + bounds.width - 1, y, "blocked")) {
            if (movingDown) {
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) + terraria.mapLayer.getTileHeight());
                velocityY = 0;
                playerOnGround();
            } else {
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) - bounds.getHeight() - 1);
                velocityY = 0;
            }
        }
        // topBlocked cells are probed 35 units below the head when rising, and the upward snap
        // adds the same 35.
        if (tiledHelper.tileContainsProperty(bounds.x + bounds.width / 2, y + (!movingDown ? -35 : 0), "topBlocked") ||
                tiledHelper.tileContainsProperty(bounds.x + 1, y + (!movingDown ? -35 : 0), "topBlocked") ||
                tiledHelper.tileContainsProperty(bounds.x + bounds.width - 1, y + (!movingDown ? -35 : 0), "topBlocked")) {
            if (movingDown) {
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) + terraria.mapLayer.getTileHeight());
                velocityY = 0;
                playerOnGround();
            } else {
                bounds.y = ((terraria.mapLayer.getTileHeight() * tileY) - bounds.getHeight() + 35 - 1);
                velocityY = 0;
            }
        }

        playerPlatform = null;
        if (platformGoingDown != null) {
            if (!jumping) {
                velocityY = 0;
                bounds.y = platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height;
            }
            platformGoingDown = null;
        }
        prevBoxColl = null;
        // The bottom of the map acts as ground.
        if (bounds.y < 0) {
            playerOnGround();
            bounds.y = 0;
        }
    }

    /**
     * A ladder cell counts unless it is a ladder_end cell and the bottom of bounds has risen past
     * the row top minus the player's height. With 70-unit tiles, row 5 and height 60, the cutoff
     * is y = 360.
     */
    public boolean onLadder() {
        if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder")) {
            if (!tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") ||
                    bounds.y <= (tileY * terraria.mapLayer.getTileHeight() + terraria.mapLayer.getTileHeight() - bounds.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first Platform in terraria.objects that overlaps bounds, or null; the list order
     * decides which one is returned when several overlap.
     */
    Platform platformCollision() {
        Iterator<DynamicObject> objIter = terraria.objects.iterator();
        while (objIter.hasNext()) {
            DynamicObject obj = objIter.next();
            if (obj instanceof Platform) {
                Platform p = (Platform) obj;
                if (Intersector.overlaps(p.boundingBox, bounds)) return p;
            }
        }
        return null;
    }

    /**
     * Landing restores both jumps and ends any high jump.
     */
    public void playerOnGround() {
        onGround = true;
        highJump = false;
        highJumpFrame = 0;
        jumping = false;
        timesJumped = 0;
    }

    /**
     * Looks at the blocked cells under both bottom corners at height y. A weak cell is chosen only
     * when both corners hit the same column or only one corner hits. Standing on the same weak
     * cell for 0.2 s destroys it; a different cell, or none, restarts the timer.
     */
    void checkForWeakBlock(float y) {
        int deepTileY = tiledHelper.getTileYFromPosY(y);
        int leftWeakTile = -999;
        int rightWeakTile = -999;
        int weakTile = -999;

        int possibleTileX = tiledHelper.getTileXFromPosX(bounds.x + 1);
        if (tiledHelper.tileContainsProperty(possibleTileX, deepTileY, "blocked"))
            leftWeakTile = possibleTileX;
        possibleTileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width - 1);
        if (tiledHelper.tileContainsProperty(possibleTileX, deepTileY, "blocked"))
            rightWeakTile = possibleTileX;
        if (leftWeakTile > -999 && leftWeakTile == rightWeakTile) weakTile = leftWeakTile;
        else if (leftWeakTile > -999 && rightWeakTile == -999) weakTile = leftWeakTile;
        else if (leftWeakTile == -999 && rightWeakTile > -999) weakTile = rightWeakTile;
        if (tiledHelper.tileContainsProperty(weakTile, deepTileY, "weak")) {
            if (prevSingleTile == weakTile) {
                singleTileTimer += delta;
                if (singleTileTimer >= 0.2f)
                    terraria.destroyBlock(weakTile, deepTileY, terraria.weakScatterR, 0.2f);
            } else {
                singleTileTimer = 0f;
                prevSingleTile = weakTile;
            }
        } else {
            prevSingleTile = -999;
            singleTileTimer = 0f;
        }
    }


    /**
     * Destroys destructible cells in row y under the centre and both edges of bounds.
     */
    void checkSmashableTiles(int y) {
        int possibleTileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width / 2);
        if (tiledHelper.tileContainsProperty(possibleTileX, y, "destructible"))
            terraria.destroyBlock(possibleTileX, y, terraria.boxScatterR, 0.8f);
        possibleTileX = tiledHelper.getTileXFromPosX(bounds.x);
        if (tiledHelper.tileContainsProperty(possibleTileX, y, "destructible"))
            terraria.destroyBlock(possibleTileX, y, terraria.boxScatterR, 0.8f);
        possibleTileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width);
        if (tiledHelper.tileContainsProperty(possibleTileX, y, "destructible"))
            terraria.destroyBlock(possibleTileX, y, terraria.boxScatterR, 0.8f);
    }

    /**
     * Probes the right edge at the bottom, middle and top; a hit puts the right edge on the left
     * boundary of that column. For example, with 70-unit tiles, a right edge at 355 is in column
     * 5, so the right edge moves to 350.
     */
    public void checkRightSideTileCollision() {
        float bottomY = bounds.y;
        float rightX = bounds.x + bounds.width;
        float midY = bounds.y + bounds.getHeight() / 2;
        float topY = bounds.y + bounds.getHeight();
        if (tiledHelper.tileContainsProperty(rightX, bottomY, "blocked") ||
                tiledHelper.tileContainsProperty(rightX, midY, "blocked") ||
                tiledHelper.tileContainsProperty(rightX, topY, "blocked")) {
            int tileX = tiledHelper.getTileXFromPosX(rightX);
            bounds.x = (tileX * terraria.mapLayer.getTileWidth()) - bounds.width;
        }
    }

    /**
     * A hit moves the left edge to the right boundary of the blocked column; a left edge at 345
     * with 70-unit tiles goes to 350.
     */
    public void checkLeftSideTileCollision() {
        float bottomY = bounds.y;
        float leftX = bounds.x;
        float midY = bounds.y + bounds.getHeight() / 2;
        float topY = bounds.y + bounds.getHeight();
        if (tiledHelper.tileContainsProperty(bounds.x, bottomY, "blocked") ||
                tiledHelper.tileContainsProperty(leftX, midY, "blocked") ||
                tiledHelper.tileContainsProperty(leftX, topY, "blocked")) {
            int tileX = tiledHelper.getTileXFromPosX(leftX) + 1;
            bounds.x = tileX * terraria.mapLayer.getTileWidth();
        }
    }

    /**
     * Platform last met by a side move; verticalCollision clears it.
     */
    Platform playerPlatform;

    /**
     * Resolves tiles, then platforms, then chests, and clamps to the map edge last so the player
     * never leaves the map.
     */
    void checkRightSideCollision() {
        checkRightSideTileCollision();
        playerPlatform = platformCollision();
        if (playerPlatform != null) bounds.x = playerPlatform.boundingBox.x - bounds.width;
        int tileX = tiledHelper.getTileXFromPosX(bounds.x + bounds.width);
        int horizontalLockedTile[] = horizontalLockedTileCollision(tileX);
        int tier = horizontalLockedTile[0];
        int tileY = horizontalLockedTile[1];
        if (tier > -1) {
            bounds.x = (tileX * terraria.mapLayer.getTileWidth()) - bounds.width;
        }
        if (bounds.x > terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth() - bounds.width) {
            bounds.x = terraria.mapLayer.getWidth() * terraria.mapLayer.getTileWidth() - bounds.width;
        }
    }

    /**
     * Checks column tileX at the bottom, middle and top rows. It returns the first hit's chest
     * value parsed as an int together with its row, or {-1, -1}; callers treat any value above -1
     * as a wall.
     */
    int[] horizontalLockedTileCollision(int tileX) {
        int y = tiledHelper.getTileYFromPosY(bounds.y);
        if (tiledHelper.tileContainsProperty(tileX, y, "chest")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, y, "chest")), y};
        }
        y = tiledHelper.getTileYFromPosY(bounds.y + bounds.getHeight() / 2);
        if (tiledHelper.tileContainsProperty(tileX, y, "chest")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, y, "chest")), y};
        }
        y = tiledHelper.getTileYFromPosY(bounds.y + bounds.getHeight());
        if (tiledHelper.tileContainsProperty(tileX, y, "chest")) {
            return new int[]{Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, y, "chest")), y};
        }
        return new int[]{-1, -1};
    }

    /**
     * Same order as the right side, ending with a clamp at x = 0.
     */
    void checkLeftSideCollision() {
        checkLeftSideTileCollision();
        playerPlatform = platformCollision();
        if (playerPlatform != null)
            bounds.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
        int tileX = tiledHelper.getTileXFromPosX(bounds.x);
        int horizontalLockedTile[] = horizontalLockedTileCollision(tileX);
        int tier = horizontalLockedTile[0];
        int tileY = horizontalLockedTile[1];

        if (tier > -1) {
            bounds.x = ((tileX + 1) * terraria.mapLayer.getTileWidth());
        }
        if (bounds.x < 0) bounds.x = 0;
    }

    /**
     * Walks at 260 units/s from the touch buttons, with right winning over left. With neither
     * held, rotation resets and the pet idles unless a jump animation is playing.
     */
    void move() {
        playerSpd = 260;
        setLowButtonAlpha(false);
        if (rightPointer > -1) {
            moveRight();
        } else if (leftPointer > -1) {
            moveLeft();
        } else {
            terraria.g.pet.setRotation(0);
            if (!jumpingAnimation()) {
                terraria.g.pet.setAnimation("idle0", true);
            }
        }
        // The jump runs before gravity so a new launch speed is used this frame. The upward check
        // only runs while still airborne, so it is skipped once the downward pass has landed the
        // player.
        updateJump();
        moveVertically();
        if (velocityY < 0) verticalCollision(true);
        if (!onGround) verticalCollision(false);

    }

    boolean jumpingAnimation() {
        return terraria.g.pet.isAnimationTypeActive(Pet.jumpingAnimations);
    }

    /**
     * SPACE jumps on press. A held up button calls jump every frame except during a high jump, so
     * the second jump fires by itself once the fall passes 300.
     */
    void updateJump() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE) ||
                (upPointer > -1 && !highJump)) {
            jump();
        }

        if (Gdx.input.isKeyPressed(Input.Keys.SPACE) || upPointer > -1) {
            // Holding the jump button for a while boosts the first jump
            if (jumping && highJump) {
                holdJumpTime += delta;
                jumpAlphaResetT = 0.15f;
                if (holdJumpTime >= 0.28f) {
                    highJump = false;
                    holdJumpTime = 0;
                }
                // Between 0.15 and 0.28 s of holding, speed is held at 400 + 3.5 *
                // dtBasedExtraJump (about 420.4 at 60 fps), and the air jump is used up.
                if (holdJumpTime > 0.15f && holdJumpTime < 0.28f) {
                    timesJumped = 2;
                    velocityY = 400f + (dtBasedExtraJump * 3.5f);
                }
            }
        } else {
            if (highJump) {
                highJump = false;
                holdJumpTime = 0;
            }
        }
        // The jump button fades back to 0.4 once 0.15 s pass without a refresh.
        if (jumpAlphaResetT <= 0) terraria.buttonTarAlpha[3] = 0.4f;
        else jumpAlphaResetT -= delta;
    }

    /**
     * At most two jumps per landing, and the second is only allowed once falling faster than 300.
     * Leaving a ledge without jumping counts as the first jump, so one jump in the air uses both.
     */
    void jump() {
        if (timesJumped >= 2 || (timesJumped == 1 && !(velocityY > -300f))) return;
        // Only a first jump from the ground can become a held high jump.
        if (timesJumped == 0 && onGround) highJump = true;
        if (timesJumped == 0 && !onGround) timesJumped++;
        terraria.buttonTarAlpha[3] = 0.8f;
        jumpAlphaResetT = 0.15f;
        terraria.g.pet.setAnimation("jump", 4, false);
        jumping = true;
        onGround = false;
        terraria.playSound(terraria.g.a.jumpS[MathUtils.random(2)], 0.3f);
        dtBasedExtraJump = delta * 350;
        velocityY = JUMP_VEL + dtBasedExtraJump;
        timesJumped++;
    }

    /**
     * The walk animation is skipped mid-jump; collisions are resolved right after the step.
     */
    void moveLeft() {
        if (!jumping) {
            terraria.g.pet.setAnimation("walk", true);
        }
        bounds.x -= playerSpd * delta;
        terraria.lastMovedRight = false;
        terraria.buttonTarAlpha[0] = 0.8f;
        checkLeftSideCollision();
    }

    void moveRight() {
        if (!jumping) {
            terraria.g.pet.setAnimation("walk", true);
        }
        terraria.buttonTarAlpha[1] = 0.8f;
        bounds.x += playerSpd * delta;
        terraria.lastMovedRight = true;
        checkRightSideCollision();
    }

    /**
     * Climbing stops 1 unit under the ladder_end cutoff so onLadder stays true, then the head
     * collision is checked.
     */
    void moveUp() {
        terraria.g.pet.setAnimation("walk", true);
        terraria.buttonTarAlpha[3] = 0.8f;
        bounds.y += playerSpd * delta;
        if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") &&
                bounds.y > (tileY * terraria.mapLayer.getTileHeight() +
                        terraria.mapLayer.getTileHeight() - bounds.height - 1)) {
            bounds.y = (tileY * terraria.mapLayer.getTileHeight() +
                    terraria.mapLayer.getTileHeight() - bounds.height - 1);
        }
        verticalCollision(false);
    }

    void moveDown() {
        terraria.g.pet.setAnimation("walk", true);
        bounds.y -= playerSpd * delta;
        terraria.buttonTarAlpha[2] = 0.8f;
        verticalCollision(true);
    }

    /**
     * Draws the pet at the feet point, running the walk animation 1.3 times faster. Tiles are 70
     * units square and +35 targets a cell's centre. A valid preview shows the item's textures
     * half-transparent; an invalid one shows red squares.
     */
    public void draw(float delta) {
        terraria.g.pet.draw(bounds.x + bounds.width / 2, bounds.y - 4, terraria.g.pet.isAnimationActive("walk") ? 1.3f * delta : delta);
        //Outline the tiles where the item is being placed
        if (terraria.placingItem != null && tilesToPlace.size > 0) {
            if (canPlaceTile) terraria.b.setColor(1, 1, 1, 0.5f);
            else terraria.b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.4f);
            if (terraria.placingItem.multiTile) {
                for (int i = 0; i < tilesToPlace.size; i++) {
                    if (canPlaceTile){
                        terraria.m.drawTexture(terraria.placingItem.textures[i], (tilesToPlace.get(i).tileX * 70) + 35, (tilesToPlace.get(i).tileY * 70) + 35);
                    }
                    else terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(i).tileX * 70, tilesToPlace.get(i).tileY * 70, 70, 70);
                }
            } else if (canPlaceTile)
                terraria.m.drawTexture(terraria.placingItem.textures[0], (tilesToPlace.get(0).tileX * 70) + 35, (tilesToPlace.get(0).tileY * 70) + 35);
            else terraria.b.draw(terraria.g.a.whiteR, tilesToPlace.get(0).tileX * 70, tilesToPlace.get(0).tileY * 70, 70, 70);
            // The batch colour is restored so later draws aren't tinted.
            terraria.b.setColor(Color.WHITE);
        }
        if (terraria.placingItem == null && gathering) {
            // The jackhammer sits at the skeleton's centre and follows the jump bone. It turns
            // about (width / 2, 62) by gatherAngle + 90, and its vertical scale moves between 0.6
            // and 0.8 with the vibration.
            terraria.b.draw(a.jackhammerR, skel.getX() - a.w(a.jackhammerR)/2, skel.getY() - a.h(a.jackhammerR)/2 - 10 + (bone.getY() - boneOriginY) * terraria.g.pet.size,
                    a.w(a.jackhammerR) / 2, 62, a.w(a.jackhammerR), a.h(a.jackhammerR), 0.7f, 0.7f + (0.1f * jackVibration), gatherAngle + 90);
            terraria.b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0.5f);
            terraria.m.drawTexture(a.tileMarkerR, (tileToLoot.tileX*70) + 35, (tileToLoot.tileY*70) + 35);
            terraria.b.setColor(Color.WHITE);
        }
    }

    /**
     * Puts jump, timers and rotation back to a standing state; it doesn't move bounds.
     */
    public void reset() {
        terraria.buttonAlpha[4] = terraria.buttonTarAlpha[4] = 0;
        cloudT = 0;
        jumpAlphaResetT = 0;
        playerOnGround();
        velocityY = 0;
        singleTileTimer = 0f;
        terraria.g.pet.setRotation(0);
    }

    /**
     * Replaces the global input processor, so any earlier one stops getting events.
     */
    public void enableInput(){
        Gdx.input.setInputProcessor(inputAdapter);
    }

    /**
     * Maps screen pixels to an 800x480 space with y flipped; on a 1600x960 screen, a touch at
     * (400, 240) becomes (200, 360). Only pointers 0 to 4 are tracked, and one touch can claim
     * several buttons where the circles overlap.
     */
    InputAdapter inputAdapter = new InputAdapter() {

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            if (pointer < 5) {
                float newX = (screenX * 800f) / Gdx.graphics.getWidth();
                float newY = ((Gdx.graphics.getHeight() - screenY) * 480f) / Gdx.graphics.getHeight();
                if (terraria.leftCirc.contains(newX, newY)) {
                    leftPointer = pointer;
                }
                if (terraria.rightCirc.contains(newX, newY)) {
                    rightPointer = pointer;
                }
                if (terraria.upCirc.contains(newX, newY)) {
                    upPointer = pointer;
                }
                if (terraria.downCirc.contains(newX, newY)) {
                    downPointer = pointer;
                }
                if (terraria.gatherCirc.contains(newX, newY)) {
                    gatherPointer = pointer;
                }
                if (terraria.gatherDirectionCirc.contains(newX, newY)) {
                    gatherDirectionPointer = pointer;
                    gatherAngle = Tools.getAngle(terraria.gatherDirectionCirc.x, terraria.gatherDirectionCirc.y, newX, newY);
                }
            }
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            if (pointer < 5) {
                if (leftPointer == pointer) {
                    leftPointer = -1;
                }
                if (rightPointer == pointer) {
                    rightPointer = -1;
                }
                if (upPointer == pointer) {
                    upPointer = -1;
                }
                if (downPointer == pointer) {
                    downPointer = -1;
                }
                if (gatherDirectionPointer == pointer) {
                    gatherDirectionPointer = -1;
                }
                if (gatherPointer == pointer) {
                    gatherPointer = -1;
                }
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            if (pointer < 5) {
                float newX = (screenX * 800f) / Gdx.graphics.getWidth();
                float newY = ((Gdx.graphics.getHeight() - screenY) * 480f) / Gdx.graphics.getHeight();

                if (pointer == rightPointer) {
                    if (terraria.leftCirc.contains(newX, newY)) {
                        leftPointer = pointer;
                        rightPointer = -1;
                    }
                } else if (pointer == leftPointer) {
                    if (terraria.rightCirc.contains(newX, newY)) {
                        rightPointer = pointer;
                        leftPointer = -1;
                    }
                }
                if (pointer == upPointer) {
                    if (terraria.downCirc.contains(newX, newY)) {
                        downPointer = pointer;
                        upPointer = -1;
                    }
                } else if (pointer == downPointer) {
                    if (terraria.upCirc.contains(newX, newY)) {
                        upPointer = pointer;
                        downPointer = -1;
                    }
                }
                if (pointer == gatherDirectionPointer) {
                    if (terraria.gatherDirectionCirc.contains(newX, newY)) {
                        gatherAngle = Tools.getAngle(terraria.gatherDirectionCirc.x, terraria.gatherDirectionCirc.y, newX, newY);
                    }
                }
            }
            return true;
        }
    };
}
