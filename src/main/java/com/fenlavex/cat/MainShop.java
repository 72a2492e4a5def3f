/*
 * Runs the shop overlay for the main room, where the player browses items for the four slots of
 * the current room (wall, floor, left, right), previews each one on the room and buys or equips
 * it. toggle() prepares the shop from the room's state and animates it in or out. update() reads
 * each touch and sends it to the exit, category, arrow or purchase handlers. Those handlers move
 * through items in sorted order (currentIndex) and map that position back to the real item index
 * (currentItem), and updateCurrentItem() derives the flags that draw() shows. Leaving, pausing or
 * switching category calls mainRoom.restoreOriginal for the category being left, and purchases are
 * recorded in the per-room Storage that saveData() persists.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

public class MainShop extends BaseClass {
    /**
     * tween drives opening and closing, from 0 (hidden) to 1 (shown), plus icon scale, spin and
     * panel slide; lockTween and coinTween are pulsed by scaleReq to flag a missing level or
     * missing coins.
     */
    Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
    /**
     * The arrows sit this far either side of the centre x of 240, at x 85 and 395.
     */
    static float ARROW_GAP = 155;
    /**
     * Category ids index categoryBounds and categoryTextures, and the second dimension of the
     * Prices and Level tables.
     */
    static final int WALL = 0;
    static final int FLOOR = 1;
    static final int LEFT = 2;
    static final int RIGHT = 3;
    float x, y, delta;
    boolean justTouched;
    boolean scaleTweenActive, lowLevel, unlocked, equipped;
    public Storage[] storage = new Storage[3];
    int currentCategory = FLOOR;
    public boolean active, tweenActive;
    Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
    /**
     * Both arrows are vertically centred on the purchase button: 24 + 53 / 2 = 50.5.
     */
    Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    Circle rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
    TextureRegion[] categoryTextures;
    /**
     * Holds the four category icon centres per room in WALL, FLOOR, LEFT, RIGHT order; SHOP_BOUNDS
     * is indexed by room in the same order as storage (kitchen, bathroom, bedroom).
     */
    Vector2[] 
        KITCHEN_BOUNDS = { new Vector2(210, 603), new Vector2(90, 202), new Vector2(87, 481), new Vector2(407, 498) },
        BATHROOM_BOUNDS = { new Vector2(333, 525), new Vector2(352, 170), new Vector2(169, 499), new Vector2(433, 375) },
        BEDROOM_BOUNDS = { new Vector2(220, 604), new Vector2(96, 177), new Vector2(72, 436), new Vector2(276, 348) },
        SHOP_BOUNDS[] = { KITCHEN_BOUNDS, BATHROOM_BOUNDS, BEDROOM_BOUNDS };
    Circle[] categoryBounds = { new Circle(), new Circle(), new Circle(), new Circle() };
    Circle exitBounds = new Circle(440, 667, 50);
    Sort sorter = new Sort();
    Array<Item> sortedItemArray = new Array<Item>();
    MainRoom mainRoom;
    int room, level, price;
    /**
     * currentIndex is a position in sortedItemArray, while currentItem is the real item index used
     * by the Prices, Level and Storage lookups.
     */
    int currentIndex, currentItem;

    public MainShop(Game game) {
        super(game);
        mainRoom = game.mainRoom;

        storage[0] = new Storage(game, "kitchen");
        storage[1] = new Storage(game, "bathroom");
        storage[2] = new Storage(game, "bedroom");

        // Makes sure the currently placed interior items are in storage
        for (int r = 0; r < 3; r++) {
            // Each item already placed in a room slot is added to that room's storage if it is not
            // unlocked, so items that are in place count as owned.
            for (int c = 0; c < 4; c++) {
                if (!storage[r].isUnlocked(c, mainRoom.interior[r][c]))
                    storage[r].add(c, mainRoom.interior[r][c]);
            }
        }
    }

    private void leave() {
        toggle();
        mainRoom.restoreOriginal(currentCategory);
    }

    public void update(float delta) {
        this.delta = delta;

        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // Back input
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;

            if (active && !tweenActive)
                leave();
        }

        // Touches are ignored while the shop is hidden or animating, so nothing can be pressed
        // mid-transition.
        if (!justTouched || !active || tweenActive)
            return;

        // Exit button
        if (exitBounds.contains(x, y))
            leave();

        // Categories
        for (int i = 0; i < categoryBounds.length; i++) {
            if (categoryBounds[i].contains(x, y) && currentCategory != i) {
                g.playSound(a.menuButtonS);
                changeCategory(i);
            }
        }

        // Arrows
        if (rightArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(1);
        } else if (leftArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        }

        // Purchase / Equip
        else if (purchaseBounds.contains(x, y)) {
            if (unlocked)
                equipItem();
            else
                purchaseItem();
        }
    }

    /**
     * The old category's original item is restored before switching, and the new category's
     * current item is recorded with setOriginal. currentIndex is kept, so the same sorted position
     * is shown in the new category.
     */
    private void changeCategory(int category) {
        mainRoom.restoreOriginal(currentCategory);
        currentCategory = category;
        createSortedItemArray();
        
        mainRoom.setOriginal(currentCategory);

        updateCurrentItem();
    }
    
    /**
     * Linear search for an item's position in sorted order, returning -1 if absent.
     */
    int getOrderFromItem(int item) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            if (sortedItemArray.get(i).index == item)
                return i;
        }
        return -1;
    }

    /**
     * Returns the item index at a sorted position, or -1 when the position is outside the array.
     */
    int getItemFromOrder(int order) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            Item item = sortedItemArray.get(i);
            if (i == order)
                return item.index;
        }
        return -1;
    }

    private void createSortedItemArray() {
        sortedItemArray.clear();

        for (int i = 0; i < Prices.MAIN_ROOM[room][currentCategory].length; i++) {
            // Sort key: the required level weighs more than the price
            int value = Prices.MAIN_ROOM[room][currentCategory][i];
            // A level-3 item priced 500 gives 300500, and a level-2 item priced 90000 gives
            // 290000, so it sorts first. Level dominates whenever prices are below 100000.
            value += Level.MAIN_ROOM[room][currentCategory][i] * 100000;
            sortedItemArray.add(new Item(i, value));
        }

        // sort item order
        sortItemArray();
    }

    void sortItemArray() {
        sorter.sort(sortedItemArray, new Comparator<Item>() {
            @Override
            public int compare(Item arg0, Item arg1) {
                // Ascending by key, so lower required level, then lower price, comes first.
                return arg0.value - arg1.value;
            }
        });
    }

    class Item {
        int value, index;

        Item(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    public void saveData() {
        for (int i = 0; i < 3; i++)
            storage[i].save();
    }

    private void equipItem() {
        mainRoom.setOriginal(currentCategory);
        updateCurrentItem();
    }

    private void purchaseItem() {
        // The level check comes first, so a locked item never costs coins or plays a video. A
        // price of -1 marks a video-unlock item; otherwise coins are checked before being spent.
        if (lowLevel) {
            scaleReq(lockTween);
        } else if (price == -1) {
            com.showRewardedVideo(2);
        } else if (g.coins < price) {
            scaleReq(coinTween);
        } else {
            g.coins -= price;
            g.playSound(a.purchaseS);
            unlockItem();
        }
    }

    public void onCompletedVideoAd() {
        g.playSound(a.stickers_normalS);
        // The interior slot is set directly, then changeItem(0) re-applies the current preview and
        // refreshes the flags without moving, before the item is unlocked and equipped.
        g.mainRoom.interior[room][currentCategory] = currentItem;
        changeItem(0);
        unlockItem();
    }

    private void unlockItem() {
        // Unlocks in the current room's storage, then equipItem makes the previewed item the
        // category's original and refreshes the flags.
        storage[room].unlock(currentCategory, currentItem);
        equipItem();
    }

    private void scaleReq(Tweenable tween) {
        if (scaleTweenActive)
            return;
        scaleTweenActive = true;
        // repeatYoyo(3, 0) plays four 0.25 s legs (up, down, up, down), about one second, ending
        // at 0. scaleTweenActive allows only one pulse at a time, whichever tween is pulsing.
        Tween.to(tween, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
            .setCallback(new TweenCallback() {
                @Override
                public void onEvent(int arg0, BaseTween<?> arg1) {
                    scaleTweenActive = false;
                }
            })
            .start(m.tweenManager);
    }

    void updateCurrentItem() {
        currentItem = getItemFromOrder(currentIndex);
        // price and level come from the real item index, not the sorted position.
        price = Prices.MAIN_ROOM[room][currentCategory][currentItem];
        level = Level.MAIN_ROOM[room][currentCategory][currentItem];

        // Item is unlocked if price and level is 0, or
        // if the item is in storage (unlocked)
        unlocked = (price == 0 && level == 0) ? true : storage[room].isUnlocked(currentCategory, currentItem);

        // equipped is looked up on mainRoom from the real item index.
        equipped = mainRoom.isItemEquipped(currentItem);

        // get low level alert
        lowLevel = g.stats.level < level;
    }

    /** Changes the room item by the given offset */
    void changeItem(int value) {
        currentIndex += value;
        // Wraps the position. With 5 assets, 4 + 1 = 5 becomes 0 and 0 - 1 becomes 4; a value of 0
        // just re-applies the current item.
        currentIndex = getModifiedValue(currentIndex, MainRoom.ROOM_ASSETS[room]);

        int itemIndex = getItemFromOrder(currentIndex);
        // Previews the chosen item on the room slot for the current category.
        switch (currentCategory) {
        case WALL:
            mainRoom.setWall(itemIndex);
            break;
        case FLOOR:
            mainRoom.setFloor(itemIndex);
            break;
        case LEFT:
            mainRoom.setLeft(itemIndex);
            break;
        case RIGHT:
            mainRoom.setRight(itemIndex);
            break;
        }

        updateCurrentItem();
    }

    public void draw() {        
        // Nothing is drawn while the shop is fully closed.
        if (tween.getValue() <= 0)
            return;

        for (int i = 0; i < categoryBounds.length; i++) {
            // Only the selected icon pulses by g.iconPulse and gets particles. Every icon scales
            // and spins one full turn as tween goes from 0 to 1.
            float p = (currentCategory == i) ? g.iconPulse : 0;
            m.drawTexture(categoryTextures[i], categoryBounds[i].x, categoryBounds[i].y, tween.getValue() + p, tween.getValue() * 360);
            // Particles
            if (i == currentCategory)
                g.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 32 * tween.getValue(), tween.getValue());
        }

        // The bottom panel slides up from 120 below its place to 0 as the shop opens.
        float y = -120 + tween.getValue() * 120;

        // Panel
        if (!unlocked && price == -1) {
            m.drawTexture(a.shopVideoBkR, 240, y + 50);
        } else {
            m.drawTexture(a.shopPurchaseBkR, 240, y + 50);
        }

        a.font.setColor(Color.WHITE);

        // Buy/Equip/Video
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240 , y + 50);
        } else {
            // The lock and the price can both show when an item is priced but above the player's
            // level.
            if (lowLevel) {
                // Low level; draw lock
                m.drawTexture(a.shopLockedR, 184, y + 95);
                // During a pulse the lock grows to 1.3x and tilts to -28 degrees; the coin below
                // grows to 1.3x and turns 10 degrees.
                m.drawTexture(a.shopLockR, 147, y + 99, (1 + lockTween.getValue() * 0.3f),
                        lockTween.getValue() * -28);
                // draw level
                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 138, y + 105, 100, Align.center, false);
            }
            // Video items (-1) and free items (0) show no price text.
            if (price > 0) {
                // Price
                a.font.getData().setScale(0.5f);
                a.font.draw(b, Integer.toString(price), 140, y + 63, 200, Align.center, false);
                m.drawTexture(a.shopCoinR, 335, y + 70, (1 + coinTween.getValue() * 0.3f), coinTween.getValue() * 10);
            }
        }

        // Arrows
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + y);

        // Exit
        m.drawTexture(a.button_exitR, exitBounds.x, exitBounds.y, tween.getValue(), tween.getValue() * 360);
    }

    void setShopTextures() {
        categoryTextures = a.mainRoomShopR[room];
    }

    private void setShopBounds() {
        for (int i = 0; i < 4; i++) {
            // Radius 50 is the touch area of each category icon.
            categoryBounds[i].set(SHOP_BOUNDS[room][i].x, SHOP_BOUNDS[room][i].y, 50);
        }
    }

    private void setupShop() {
        // room is read on every opening, so the items, textures and icon positions follow the room
        // shown at that moment.
        room = g.mainRoom.room;
        createSortedItemArray();
        setShopTextures();
        setShopBounds();

        mainRoom.setOriginal(currentCategory);
        updateCurrentItem();
    }

    /** Toggles the shop */
    public void toggle() {
        // Toggle requests during an animation are dropped.
        if (tweenActive)
            return;
        if (!active) // if inactive, setup shop
            setupShop();

        tweenActive = true;
        // Opening waits 0.5 s before sliding in; closing starts at once. active flips only on
        // completion, so input stays blocked during both directions.
        Tween.to(tween, 0, 0.5f).target(active ? 0 : 1).delay(active ? 0 : 0.5f).ease(TweenEquations.easeInOutCubic)
            .setCallback(new TweenCallback() {
                @Override
                public void onEvent(int event, BaseTween<?> arg1) {
                    if (event == TweenCallback.COMPLETE) {
                        tweenActive = false;
                        active = !active;

                        // On close, g.stats.toggle() is called and the main room's input processor
                        // is restored; on open, the current category's item is saved as the
                        // original.
                        if (!active) {
                            g.stats.toggle();
                            g.mainRoom.setInputProcessor();
                        } else {
                            mainRoom.saveOriginalItem(currentCategory);
                        }
                    }
                }
            })
            .start(m.tweenManager);
    }

    public void onPause() {
        // A preview shown at pause time is dropped by restoring the category's original item.
        if (active) {
            mainRoom.restoreOriginal(currentCategory);
        }
    }

    /** Returns the modified value, ie. value within bounds
     * For example if array size is 3 max, valid values would be 0, 1, 2
     * and the max value would begin 0 again
     * And min value would loop to the max
     */
    private int getModifiedValue(int value, int maxValue) {
        // Only single-step overflow is wrapped: -2 also becomes maxValue - 1, which is correct for
        // the ±1 steps used here.
        if (value < 0) // Loops to max
            value = maxValue - 1;
        else if (value >= maxValue) // Loops to 0
            value = 0;
        return value;
    }
}
