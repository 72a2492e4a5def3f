/*
 * Runs the three-room home screen (kitchen, bathroom, bedroom), switching between rooms with a
 * one-second horizontal slide and loading each room's floor, wall and side-item textures from the
 * stored interior item indices. Each frame update() forwards input to the active room and starts
 * room changes from taps on three hit boxes or from flings. changeRoom() loads the destination
 * textures and tweens roomTween, and onRoomChanged() frees the old textures when the tween
 * completes. The draw methods offset both rooms by roomTween's value times 580 while a change is
 * running. Shop previews edit interior in place and reload the current room through the set
 * methods, with original holding the item to restore.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Gift;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class MainRoom extends BaseClass {

    /**
     * Sentinel for the set methods, meaning "keep the stored index and just reload", and for
     * disposeOld, meaning "every room".
     */
    static final int UNCHANGED = -1;

    /**
     * Slot indexes into the second dimension of interior; the room constants below index the first
     * dimension.
     */
    public static final int FLOOR = 1;
    public static final int WALL = 0;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    public static final int KITCHEN = 0;
    public static final int BATHROOM = 1;
    public static final int BEDROOM = 2;

    /**
     * Gift cooldown in seconds, since giftT grows by frame deltas and by elapsed minutes times 60:
     * 43200 / 3600 = 12 hours.
     */
    final static float GIFT_CD = 43200f;

    static final String savePrep = "mainroom_";

    public static final int KITCHEN_ASSETS = Prices.KITCHEN_FLOOR.length;
    public static final int BATHROOM_ASSETS = Prices.BATHROOM_FLOOR.length;
    public static final int BEDROOM_ASSETS = Prices.BEDROOM_FLOOR.length;

    public static final int[] ROOM_ASSETS = {
            KITCHEN_ASSETS,
            BATHROOM_ASSETS,
            BEDROOM_ASSETS
    };

    /**
     * Item index chosen for each room (row) and slot (column), used to build texture file names
     * such as floor3.png.
     */
    public int[][] interior = {new int[4],
            new int[4],
            new int[4]};

    /**
     * Sits at 0 while no change is running and tweens to -1 or 1 during a change; the draw methods
     * scale it by 580 into a horizontal offset.
     */
    Tweenable roomTween = new Tweenable();
    public boolean changingRoom;
    public float giftT;

    public int room, newRoom;

    Texture wallT, floorT,
            kitchenLeftT,
            bathroomRightT, bathroomRightOnT,
            bedroomRightT, bedroomLeftT, bedroomLeftOnT;
    TextureRegion wallR, newWallR, floorR, newFloorR, kitchenLeftR, bedroomRightR, bedroomLeftR, bedroomLeftOnR, bathroomRightR, bathroomRightOnR;

    //Room bounds for picking which room to enter
    Rectangle kitchenBounds = new Rectangle(20, 40, 86, 86),
            bathroomBounds = new Rectangle(140, 40, 86, 86),
            bedroomBounds = new Rectangle(260, 40, 86, 86);

    public Kitchen kitchen;
    public Bathroom bathroom;
    public Bedroom bedroom;

    public boolean introduction;
    SpineObject hand;
    boolean handVisible;

    /**
     * The room objects must exist before loadData(), which calls their loadData(). interior must
     * be loaded before loadTextures(), which builds file names from it. During the introduction
     * neither the textures nor the input processor are set up here.
     */
    MainRoom(final Game g) {
        super(g);

        kitchen = new Kitchen(g);
        bathroom = new Bathroom(g);
        bedroom = new Bedroom(g);

        hand = new SpineObject(g, a.tutorialD, "push");
        hand.setPosition(102, 435);

        detector = new GestureDetector(gestureAdapter);
        gift = new Gift(g);

        loadData();

        if (!m.introduction) {
            loadTextures(KITCHEN);
            setInputProcessor();
        }
    }

    /**
     * Advances the poop and gift timers on every call, whether or not the main room is showing or
     * paused by update()'s early return.
     */
    public void updateAlways(float delta) {
        bathroom.poopT += delta;
        giftT += delta;
        bathroom.updateAlways(delta);
    }

    /**
     * Applies time spent away in one step. For example, 720 minutes gives 43200 seconds, which
     * reaches GIFT_CD, so an inactive gift is activated and its timer is reset to 0.
     */
    public void elapseTime(int elapsedMinutes) {
        float elapsed = elapsedMinutes * 60;
        giftT += elapsed;
        bathroom.poopT += elapsed;
        if (giftT >= GIFT_CD && !gift.active) {
            giftT = 0;
            gift.activate();
        }
    }

    /**
     * Keys follow "interior" + room + slot, so bathroom RIGHT is "interior13". A missing key falls
     * back to the first free item of that slot.
     */
    private void loadData() {
        giftT = prefs.getFloat(savePrep + "giftT");
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < 4; i++) {
                interior[s][i] = prefs.getInteger("interior" + s + i, getInitialInterior(s, i));
            }
        }
        kitchen.loadData();
        bathroom.loadData();
    }

    /**
     * Returns the first item index whose price is 0. For example, prices {50, 0, 20} give 1. If no
     * item is free it returns 0.
     */
    private int getInitialInterior(int room, int type) {
        int assetLength = Prices.MAIN_ROOM[room][type].length;
        for (int i = 0; i < assetLength; i++) {
            if (Prices.MAIN_ROOM[room][type][i] == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes the same keys that loadData() reads, then lets the gift and two of the rooms save
     * their own state.
     */
    public void saveData() {
        prefs.putFloat(savePrep + "giftT", giftT);
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < 4; i++) {
                prefs.putInteger("interior" + s + i, interior[s][i]);
            }
        }
        gift.saveData();
        kitchen.saveData();
        bathroom.saveData();
    }

    /**
     * Input state is copied from m first so the rooms and checkForRoomChange see this frame's
     * touch. Everything after the early return, including the gift, the introduction and room
     * switching, is frozen while the shop is active or the app window is even partly visible.
     */
    void update(float delta) {
        this.delta = delta;
        x = m.x;
        y = m.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        if (g.mainRoomShop.active || g.menu.appWindowTween.getValue() > 0) return;

        gift.update(delta);

        // During the introduction, the first touch hides the hand, restores the faster transition
        // speed and brings back the coins and stats that continueIntroduction hid.
        if (introduction) {
            hand.update(delta);
            if (justTouched) {
                handVisible = false;
                hand.clearAnimations();
                introduction = false;
                g.appTransition.setSpeed(5f);
                g.toggleCoins();
                g.stats.toggle();
            }
        }

        switch (room) {
            case KITCHEN:
                kitchen.update(delta);
                break;
            case BATHROOM:
                bathroom.update(delta);
                break;
            case BEDROOM:
                bedroom.update(delta);
                break;
        }

        // Room buttons respond only when the stats panel is fully shown and not animating.
        if (!g.stats.tweenActive && g.stats.statsVisible) checkForRoomChange();
    }

    /**
     * The three 86x86 boxes sit side by side at x 20, 140 and 260 without overlapping, so at most
     * one matches.
     */
    private void checkForRoomChange() {
        if (!justTouched) return;

        if (kitchenBounds.contains(x, y)) {
            changeRoom(KITCHEN, false);
        } else if (bathroomBounds.contains(x, y)) {
            changeRoom(BATHROOM, false);
        } else if (bedroomBounds.contains(x, y)) {
            changeRoom(BEDROOM, false);
        }
    }

    /**
     * Returns true only if a change was started. Nothing starts when the target is the current
     * room, a change is already running, or the washer or fridge is active. A fling past the last
     * room therefore clamps to the same room and is ignored here.
     */
    private boolean changeRoom(int r, boolean fling) {
        if (room != r && !changingRoom && !bathroom.washerActive() && !kitchen.fridgeActive()) {
            if (!fling)  g.playSound(a.menuButton1S);
            changingRoom = true;

            // Leave hooks run while room still names the room being left.
            if (room == BEDROOM) bedroom.onLeaveRoom();
            if (room == BATHROOM) bathroom.onLeaveRoom();

            g.menu.forceCloseMenu();

            newRoom = r;
            // Replaces floorT and wallT with the destination's textures while wallR and floorR
            // still point at the old ones; onRoomChanged frees the old ones through those regions.
            loadTextures(newRoom);

            // Moves into or out of the bedroom use jump animations; a move between kitchen and
            // bathroom walks.
            if (newRoom == BEDROOM) {
                g.pet.setAnimation(MathUtils.randomBoolean() ? "jump_mouth3" : "jump_mouth0", false);
                g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
            } else if (room == BEDROOM) {
                g.pet.setAnimation(MathUtils.randomBoolean() ? "jump_mouth2" : "jump_mouth1", false);
                g.mainRoom.bedroom.leaving();
                g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)]);
            } else {
                g.pet.setAnimation("walk", true);
                g.playSound(a.changeRoomS);
            }

            // A higher-index target slides the scene left (target -1) so the new room comes in
            // from the right. The COMPLETE callback then makes it the current room.
            Tween.to(roomTween, 0, 1f)
                    .target(r > room ? -1 : 1)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            switch (i) {
                                case COMPLETE:
                                    onRoomChanged();
                                    break;
                            }
                        }
                    }).start(m.tweenManager);
            return true;
        }
        return false;
    }

    /**
     * The old wall and floor textures are reached through wallR and floorR because the texture
     * fields already hold the new ones. disposeOld(room) has to run before room is set to newRoom
     * so that it frees the old room's side items.
     */
    private void onRoomChanged() {
        changingRoom = false;
        if (wallR != null && wallR != newWallR) wallR.getTexture().dispose();
        wallR = newWallR;
        g.pet.setShadowAlpha(1);
        if (floorR != null && floorR != newFloorR) floorR.getTexture().dispose();
        floorR = newFloorR;
        roomTween.setValue(0);

        g.pet.setIdle();

        disposeOld(room);
        room = newRoom;

        if (room == BEDROOM) bedroom.landed();
    }

    /**
     * Both handlers return false, so gestures are not reported as consumed.
     */
    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        static final float FLING_THRESHOLD = 1200f;

        @Override
        public boolean tap(float x, float y, int count, int button) {
            switch (room) {
                case KITCHEN:
                    kitchen.tap();
                    break;
                case BATHROOM:
                    bathroom.tap();
                    break;
                case BEDROOM:
                    bedroom.tap();
                    break;
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            // Velocity is divided by the screen scale before the comparison. A leftward fling
            // below -1200 moves to the next room index, and a rightward one above 1200 moves to
            // the previous, clamped to the kitchen to bedroom range. For example, -1500 in the
            // kitchen goes to the bathroom.
            velocityX /= Tools.Sx;
            if (velocityX < -FLING_THRESHOLD) {
                int newRoom = room + 1;
                if (newRoom > BEDROOM) newRoom = BEDROOM;
                changeRoom(newRoom, true);
            } else if (velocityX > FLING_THRESHOLD) {
                int newRoom = room - 1;
                if (newRoom < KITCHEN) newRoom = KITCHEN;
                changeRoom(newRoom, true);
            }
            return false;
        }
    };
    GestureDetector detector;
    Gift gift;

    /**
     * With roomTween at -0.5, the current room is drawn at x = -290 and the incoming higher room
     * at 290. The gap of 580 leaves 100 units beyond each room's 480-wide wall for the back wall
     * piece drawn at the seam.
     */
    public void draw() {
        //Draw current room
        float x = roomTween.getValue() * 580f;

        switch (room) {
            case KITCHEN:
                // Kitchen RIGHT and bathroom LEFT are passed as raw indices; no texture for those
                // slots is loaded in this class.
                kitchen.draw(x, wallR, floorR, kitchenLeftR, interior[KITCHEN][RIGHT]);
                break;
            case BATHROOM:
                bathroom.draw(x, wallR, floorR, interior[BATHROOM][LEFT], bathroomRightR, bathroomRightOnR);
                break;
            case BEDROOM:
                bedroom.draw(x, wallR, floorR, bedroomLeftR, bedroomLeftOnR);
                break;
        }

        // new room
        if (changingRoom) {
            boolean wipeRight = newRoom > room;
            float newX = x + (wipeRight ? 580 : -580);

            switch (newRoom) {
                case KITCHEN:
                    kitchen.draw(newX, newWallR, newFloorR, kitchenLeftR, interior[KITCHEN][RIGHT]);
                    break;
                case BATHROOM:
                    bathroom.draw(newX, newWallR, newFloorR, interior[BATHROOM][LEFT], bathroomRightR, bathroomRightOnR);
                    break;
                case BEDROOM:
                    bedroom.draw(newX, newWallR, newFloorR, bedroomLeftR, bedroomLeftOnR);
                    break;
            }

            b.draw(a.wallBkR, wipeRight ? x + 480 : x - 100, 0);
        }
    }

    /**
     * Draws the front part of the seam wall at the same position as the back part in draw(). It is
     * called last in drawInFront so that it covers both rooms' front items.
     */
    public void drawFrontWall() {
        float x = roomTween.getValue() * 580f;

        if (changingRoom) {
            boolean wipeRight = newRoom > room;
            b.draw(a.wallFrontR, wipeRight ? x + 480 : x - 100, 0);
        }
    }

    /**
     * Mirrors draw() for items layered above the pet, then adds the tutorial hand and the front
     * wall.
     */
    void drawInFront() {
        float x = roomTween.getValue() * 580f;

        //Draw in front things
        switch (room) {
            case KITCHEN:
                kitchen.drawInFront(x);
                break;
            case BATHROOM:
                bathroom.drawInFront(x);
                break;
            case BEDROOM:
                bedroom.drawInFront(x, bedroomRightR);
                break;
        }

        if (changingRoom) {
            boolean wipeRight = newRoom > room;
            float newX = x + (wipeRight ? 580 : -580);

            switch (newRoom) {
                case KITCHEN:
                    kitchen.drawInFront(newX);
                    break;
                case BATHROOM:
                    bathroom.drawInFront(newX);
                    break;
                case BEDROOM:
                    bedroom.drawInFront(newX, bedroomRightR);
                    break;
            }
        }

        if (handVisible) {
            hand.draw();
        }
        drawFrontWall();
    }

    /**
     * Passing UNCHANGED frees every room's side-item textures, not only the current room's.
     */
    public void disposeAll() {
        disposeOld(UNCHANGED);
        wallT.dispose();
        floorT.dispose();
        floorR = null;
        wallR = null;
        kitchenLeftR = null;
        bedroomRightR = null;
        bathroomRightR = null;
    }

    /**
     * Frees only the side-item textures that belong to the given room, or all of them when it gets
     * UNCHANGED.
     */
    public void disposeOld(int room) {
        if (kitchenLeftT != null && (room == UNCHANGED || room == KITCHEN)) kitchenLeftT.dispose();
        if (bedroomRightT != null && (room == UNCHANGED || room == BEDROOM)) bedroomRightT.dispose();
        if (bedroomLeftT != null && (room == UNCHANGED || room == BEDROOM)) bedroomLeftT.dispose();
        if (bedroomLeftOnT != null && (room == UNCHANGED || room == BEDROOM)) bedroomLeftOnT.dispose();
        if (bathroomRightT != null && (room == UNCHANGED || room == BATHROOM)) bathroomRightT.dispose();
        if (bathroomRightOnT != null && (room == UNCHANGED || room == BATHROOM)) bathroomRightOnT.dispose();
    }

    /**
     * Builds textures only into the new* regions; the current regions are set directly only when
     * they are still null, as on first load. The bathroom floor region starts one pixel in and is
     * 466 tall, while the other floors are 480x380.
     */
    public void loadTextures(int room) {
        switch (room) {
            case KITCHEN:
                floorT = new Texture("main_room/kitchen_floor/floor" + interior[KITCHEN][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 480, 380);
                wallT = new Texture("main_room/kitchen_wall/wall" + interior[KITCHEN][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 420);
                loadKitchenLeft();
                break;
            case BATHROOM:
                floorT = new Texture("main_room/bathroom_floor/floor" + interior[BATHROOM][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 1, 0, 480, 466);
                wallT = new Texture("main_room/bathroom_wall/wall" + interior[BATHROOM][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 400);
                loadBathroomRight();
                break;
            case BEDROOM:
                floorT = new Texture("main_room/bedroom_floor/floor" + interior[BEDROOM][FLOOR] + ".png");
                newFloorR = new TextureRegion(floorT, 480, 380);
                wallT = new Texture("main_room/bedroom_wall/wall" + interior[BEDROOM][WALL] + ".png");
                newWallR = new TextureRegion(wallT, 480, 420);
                loadBedroomLeft();
                loadBedroomRight();
                break;
        }
        if (floorR == null) floorR = newFloorR;
        if (wallR == null) wallR = newWallR;
    }

    /**
     * Pixel size of each bathroom RIGHT item, indexed by item index. Both tables have 13 entries,
     * so that slot's index must stay below 13.
     */
    static final int[] BATHROOM_RIGHT_WIDTH = {168, 178, 188, 175, 127, 168, 180, 197, 254, 197, 127, 165, 168};
    static final int[] BATHROOM_RIGHT_HEIGHT = {172, 161, 295, 190, 185, 189, 250, 167, 188, 174, 185, 185, 172};

    /**
     * The normal and "On" images share one size. For example, index 2 gives 188x295 for both.
     */
    private void loadBathroomRight() {
        if (bathroomRightT != null) bathroomRightT.dispose();
        bathroomRightT = new Texture("main_room/bathroom_right/washer" + interior[BATHROOM][RIGHT] + ".png");
        bathroomRightR = new TextureRegion(bathroomRightT, BATHROOM_RIGHT_WIDTH[interior[BATHROOM][RIGHT]], BATHROOM_RIGHT_HEIGHT[interior[BATHROOM][RIGHT]]);
        if (bathroomRightOnT != null) bathroomRightOnT.dispose();
        bathroomRightOnT = new Texture("main_room/bathroom_right/washerOn" + interior[BATHROOM][RIGHT] + ".png");
        bathroomRightOnR = new TextureRegion(bathroomRightOnT, BATHROOM_RIGHT_WIDTH[interior[BATHROOM][RIGHT]], BATHROOM_RIGHT_HEIGHT[interior[BATHROOM][RIGHT]]);
    }

    /**
     * Kitchen LEFT item sizes by index, 13 entries in each table.
     */
    static final int[] KITCHEN_LEFT_WIDTH = {239, 208, 252, 226, 239, 239, 232, 248, 268, 291, 239, 239, 252};
    static final int[] KITCHEN_LEFT_HEIGHT = {305, 320, 323, 294, 305, 305, 231, 346, 359, 313, 304, 303, 323};

    private void loadKitchenLeft() {
        if (kitchenLeftT != null) kitchenLeftT.dispose();
        kitchenLeftT = new Texture("main_room/kitchen_left/left" + interior[KITCHEN][LEFT] + ".png");
        kitchenLeftR = new TextureRegion(kitchenLeftT, KITCHEN_LEFT_WIDTH[interior[KITCHEN][LEFT]], KITCHEN_LEFT_HEIGHT[interior[KITCHEN][LEFT]]);
    }

    /**
     * Bedroom RIGHT item sizes by index, 12 entries in each table.
     */
    static final int[] BEDROOM_RIGHT_WIDTH = {366, 366, 366, 366, 370, 366, 370, 366, 365, 365, 366, 370};
    static final int[] BEDROOM_RIGHT_HEIGHT = {157, 157, 157, 157, 143, 157, 143, 157, 156, 157, 157, 143};

    private void loadBedroomRight() {
        if (bedroomRightT != null) bedroomRightT.dispose();
        bedroomRightT = new Texture("main_room/bedroom_right/right" + interior[BEDROOM][RIGHT] + ".png");
        bedroomRightR = new TextureRegion(bedroomRightT, BEDROOM_RIGHT_WIDTH[interior[BEDROOM][RIGHT]], BEDROOM_RIGHT_HEIGHT[interior[BEDROOM][RIGHT]]);
    }

    /**
     * Bedroom LEFT item sizes by index, 12 entries; they are shared by the left and leftOn images.
     */
    static final int[] BEDROOM_LEFT_WIDTH = {145, 185, 70, 98, 130, 186, 187, 81, 118, 185, 99, 142};
    static final int[] BEDROOM_LEFT_HEIGHT = {285, 281, 192, 220, 213, 255, 252, 256, 178, 281, 128, 295};

    private void loadBedroomLeft() {
        if (bedroomLeftT != null) bedroomLeftT.dispose();
        bedroomLeftT = new Texture("main_room/bedroom_left/left" + interior[BEDROOM][LEFT] + ".png");
        bedroomLeftR = new TextureRegion(bedroomLeftT, BEDROOM_LEFT_WIDTH[interior[BEDROOM][LEFT]], BEDROOM_LEFT_HEIGHT[interior[BEDROOM][LEFT]]);
        if (bedroomLeftOnT != null) bedroomLeftOnT.dispose();
        bedroomLeftOnT = new Texture("main_room/bedroom_left/leftOn" + interior[BEDROOM][LEFT] + ".png");
        bedroomLeftOnR = new TextureRegion(bedroomLeftOnT, BEDROOM_LEFT_WIDTH[interior[BEDROOM][LEFT]], BEDROOM_LEFT_HEIGHT[interior[BEDROOM][LEFT]]);
    }

    /**
     * Does nothing while the app window is open, leaving input with whoever set it.
     */
    public void setInputProcessor() {
        if (g.menu != null && g.menu.appWindowOpen) return;//No controlling room when app open
        Gdx.input.setInputProcessor(detector);
    }

    /**
     * Item index that was in place before a shop preview started; restoreOriginal writes it back
     * and isItemEquipped compares against it.
     */
    int original;

    public void saveOriginalItem(int type) {
        original = interior[room][type];
    }

    /**
     * Writes original back into the given slot, then reloads all four slots of the current room,
     * since each set method with UNCHANGED just reloads from interior.
     */
    public void restoreOriginal(int type) {
        interior[room][type] = original;
        setFloor(UNCHANGED);
        setWall(UNCHANGED);
        setLeft(UNCHANGED);
        setRight(UNCHANGED);
    }

    /**
     * Works only on the current room and sets floorR directly, so a preview shows at once with no
     * slide. The old floor texture is disposed before the new one is made.
     */
    public void setFloor(int value) {
        if (floorT != null) floorT.dispose();
        switch (room) {
            case KITCHEN:
                if (value != UNCHANGED) interior[KITCHEN][FLOOR] = value;
                floorT = new Texture("main_room/kitchen_floor/floor" + interior[KITCHEN][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 480, 380);
                break;
            case BATHROOM:
                if (value != UNCHANGED) interior[BATHROOM][FLOOR] = value;
                floorT = new Texture("main_room/bathroom_floor/floor" + interior[BATHROOM][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 1, 0, 480, 466);
                break;
            case BEDROOM:
                if (value != UNCHANGED) interior[BEDROOM][FLOOR] = value;
                floorT = new Texture("main_room/bedroom_floor/floor" + interior[BEDROOM][FLOOR] + ".png");
                floorR = new TextureRegion(floorT, 480, 380);
                break;
        }
    }

    public void setWall(int value) {
        if (wallT != null) wallT.dispose();
        switch (room) {
            case KITCHEN:
                if (value != UNCHANGED) interior[KITCHEN][WALL] = value;
                wallT = new Texture("main_room/kitchen_wall/wall" + interior[KITCHEN][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 420);
                break;
            case BATHROOM:
                if (value != UNCHANGED) interior[BATHROOM][WALL] = value;
                wallT = new Texture("main_room/bathroom_wall/wall" + interior[BATHROOM][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 400);
                break;
            case BEDROOM:
                if (value != UNCHANGED) interior[BEDROOM][WALL] = value;
                wallT = new Texture("main_room/bedroom_wall/wall" + interior[BEDROOM][WALL] + ".png");
                wallR = new TextureRegion(wallT, 480, 420);
                break;
        }
    }

    /**
     * A bathroom LEFT value is only stored, because draw passes it as an index.
     */
    public void setLeft(int value) {
        switch (room) {
            case KITCHEN:
                if (value != UNCHANGED) interior[KITCHEN][LEFT] = value;
                loadKitchenLeft();
                break;
            case BATHROOM:
                if (value != UNCHANGED) interior[BATHROOM][LEFT] = value;
                break;
            case BEDROOM:
                if (value != UNCHANGED) interior[BEDROOM][LEFT] = value;
                loadBedroomLeft();
                break;
        }
    }

    /**
     * A kitchen RIGHT value is only stored, because draw passes it as an index.
     */
    public void setRight(int value) {
        switch (room) {
            case KITCHEN:
                if (value != UNCHANGED) interior[KITCHEN][RIGHT] = value;
                break;
            case BATHROOM:
                if (value != UNCHANGED) interior[BATHROOM][RIGHT] = value;
                loadBathroomRight();
                break;
            case BEDROOM:
                if (value != UNCHANGED) interior[BEDROOM][RIGHT] = value;
                loadBedroomRight();
                break;
        }
    }

    /**
     * Rebuilds the current room's textures, and the new floor and wall become current only if
     * their regions are null.
     */
    public void activate() {
        kitchen.fixFoodOrigin();
        bedroom.fixSleeping();
        setInputProcessor();
        loadTextures(room);
    }

    /**
     * Also moves the shop's selection to the equipped item's position in its order.
     */
    public void setOriginal(int type) {
        original = interior[room][type];
        g.mainRoomShop.currentIndex = g.mainRoomShop.getOrderFromItem(original);
    }

    /**
     * Compares against original rather than interior, because during a preview interior holds the
     * item being tried on.
     */
    public boolean isItemEquipped(int value) {
        return original == value;
    }

    /**
     * Forces the bedroom and a slow transition, and hides the coins and stats by setting their
     * flags to false while their tweens sit at 1. The hand stays visible until update() sees the
     * first touch.
     */
    public void continueIntroduction() {
        introduction = true;
        room = BEDROOM;
        g.appTransition.setSpeed(0.75f);
        bedroom.continueIntroduction();
        g.coinTween.setValue(1);
        g.stats.tween.setValue(1);
        handVisible = true;
        g.coinsVisible = g.stats.statsVisible = false;
    }
}
