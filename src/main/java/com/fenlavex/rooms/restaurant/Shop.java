/*
 * Runs the restaurant's interior shop, a panel that slides in with tween and lets the player pick
 * one of seven categories and cycle through THEMES per category. Each theme is previewed by
 * writing it straight into rest.interior. The value held before browsing is kept in original, and
 * closing, switching category or pausing writes it back, so a preview only sticks once equipItem
 * makes it the new original. Buying goes through unlockedItem, which checks level and coins before
 * spending coins and recording the unlock in storage. update handles touches only while fully
 * open, and draw scales everything by the same tween value.
 */
package com.fenlavex.rooms.restaurant;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;

public class Shop extends BaseClass {

    /**
     * Open/close progress from 0 (hidden) to 1 (fully shown); update, draw and the panel slide all
     * read it.
     */
    public Tweenable tween = new Tweenable();
    /**
     * Pulse amounts for the lock and coin icons, driven by scaleReq when a purchase is refused for
     * level or for coins respectively.
     */
    public Tweenable lockTween = new Tweenable();
    public Tweenable coinTween = new Tweenable();
    boolean shopOpen, tweenActive;
    boolean unlocked, equipped, lowLevel;
    /**
     * original is the category's value before browsing; currentItem mirrors rest.interior for the
     * current category after updateCurrentItem.
     */
    int currentItem, price, original, level;
    boolean scaleTweenActive;
    static float ARROW_GAP = 155;                                //dis between left and right arrows and sell button
    float iconDeg, iconPulse;
    protected static final int THEMES = 4;
    /**
     * Required player level per theme; updateCurrentItem only reads cells whose row and column are
     * equal, e.g. LEVEL[1][1] = 2.
     */
    int[][] LEVEL = {
            {0 , 3 , 8 , 12},
            {0 , 2 , 5 , 11},
            {0 , 2 , 5 , 11},
            {0 , 3 , 8 , 12},
            {0 , 2 , 5 , 11},
            {0 , 3 , 8 , 12},
    };
    /**
     * Coin price per theme, read the same way as LEVEL, so theme 3 costs PRICE[3][3] = 3200; theme
     * 0 reads 0 in both tables and counts as unlocked.
     */
    int[][] PRICE = {
            {0 , 500 , 1500 , 4000},
            {0 , 400 , 1200 , 3200},
            {0 , 400 , 1200 , 3200},
            {0 , 500 , 1500 , 4000},
            {0 , 400 , 1200 , 3200},
            {0 , 500 , 1500 , 4000},
    };
    /**
     * Tap circles for the category icons, indexed by Category ordinal; the constructor fills all
     * seven.
     */
    Circle[] categoryBounds = new Circle[7];
    Rectangle purchaseBounds = new Rectangle(293,24,214,53);
    /**
     * Arrow tap circles sit ARROW_GAP to either side of x = 400, at the purchase button's vertical
     * centre (24 + 53/2 = 50.5).
     */
    Circle leftArrow = new Circle(400-ARROW_GAP,purchaseBounds.y + purchaseBounds.height/2,50);
    Circle rightArrow = new Circle(400+ARROW_GAP,purchaseBounds.y + purchaseBounds.height/2,50);
    Restaurant.Category currentCategory = Restaurant.Category.STOVEL;
    Storage storage;
    Restaurant rest;

    Shop(Game g, Restaurant rest) {
        super(g);
        this.rest = rest;
        storage = rest.storage;

        categoryBounds[Restaurant.Category.FLOOR.ordinal()] = new Circle(409,167,45);
        categoryBounds[Restaurant.Category.BLENDER.ordinal()] = new Circle(598,139,45);
        categoryBounds[Restaurant.Category.STOVEL.ordinal()] = new Circle(470,308,45);
        categoryBounds[Restaurant.Category.STOVER.ordinal()] = new Circle(591,308,45);
        categoryBounds[Restaurant.Category.WALL.ordinal()] = new Circle(244,391,45);
        categoryBounds[Restaurant.Category.COUNTER.ordinal()] = new Circle(309,244,45);
        categoryBounds[Restaurant.Category.DOOR.ordinal()] = new Circle(88,356,45);
    }

    public void toggle() {
        // Ignoring taps mid-animation keeps shopOpen and the tween target from getting out of
        // step.
        if (tweenActive) return;

        // Opening records the current interior as original and shows it; closing first puts back
        // any unequipped preview.
        if (!shopOpen) {
            rest.targetAlpha[3] = 0;
            setupShop();
        } else {
            restoreOriginal();
            rest.targetAlpha[3] = 1;
        }

        g.playSound(a.menuButton1S);
        tweenActive = true;
        // The target is chosen from shopOpen before it flips, so opening tweens to 1 and closing
        // to 0; shopOpen only changes when the 0.5 s tween completes.
        Tween.to(tween, 0, 0.5f)
                .target(shopOpen ? 0 : 1)
                .ease(TweenEquations.easeInOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if (type == TweenCallback.COMPLETE) {
                            tweenActive = false;
                            shopOpen = !shopOpen;
                        }
                    }
                }).start(m.tweenManager);
    }

    private void setupShop() {
        setOriginal();
        // A change of 0 just reapplies the stored theme through getIndex and reloads it.
        changeItem(0);
        updateCurrentItem();
    }

    void changeItem(int change) {
        // Stepping right from theme 3 gives 4, which getIndex wraps to 0; stepping left from 0
        // gives -1, which wraps to 3.
        int item = rest.interior[currentCategory.ordinal()] + change;
        rest.interior[currentCategory.ordinal()] = getIndex(item, THEMES);
        changeLoadedInterior();
        updateCurrentItem();
    }

    void updateCurrentItem() {
        // item and currentItem hold the same value, so both tables are read on their diagonal:
        // theme 2 gives price 1200 and level 5.
        int item = currentItem = rest.interior[currentCategory.ordinal()];
        price = PRICE[item][currentItem];
        level = LEVEL[item][currentItem];

        // Items with zero price and level are free; any other is unlocked only when storage says
        // so. equipped compares against the value saved before browsing.
        unlocked = (price == 0 && level == 0) || storage.isUnlocked(currentCategory.ordinal(),currentItem);
        equipped = original == currentItem;
        lowLevel = g.stats.level < level;
    }

    void update(float delta) {
        this.delta = delta;
        x = m.xLand;
        y = m.yLand;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        // Input only counts once the open tween has reached exactly 1, and only on the frame of a
        // new touch.
        if (tween.getValue()!=1 || !justTouched) return;

        for (int i=0; i<categoryBounds.length; i++) {
            // Tapping the already-selected category does nothing.
            if(categoryBounds[i].contains(x,y) && currentCategory.ordinal() != i) {
                g.playSound(a.menuButtonS);
                changeCategory(i);
            }
        }
        // Only the first of the arrows and the purchase button that contains the tap acts on it.
        if (rightArrow.contains(x,y)) {
            g.playSound(a.menuButton1S);
            changeItem(1);
        } else if(leftArrow.contains(x,y)) {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        } else if(purchaseBounds.contains(x,y)) {
            equipItem();
        }
    }

    private void changeCategory(int category) {
        // The old category's preview is undone before switching, and the new category's current
        // value becomes its original.
        restoreOriginal();
        currentCategory = Restaurant.Category.values()[category];
        setOriginal();
        updateCurrentItem();
    }

    private void equipItem() {
        // Same as unlocked || unlockedItem(): a purchase is attempted only for a locked item, and
        // on success the previewed theme becomes the new original, which marks it equipped.
        if ((!unlocked && unlockedItem()) || unlocked) {
            setOriginal();
            updateCurrentItem();
        }
    }

    private boolean unlockedItem() {
        // Refusals pulse the lock or coin icon instead of buying; the level check comes first, so
        // coins are never spent on an item above the player's level.
        if (lowLevel) {
            scaleReq(lockTween);
            return false;
        }

        if (g.coins < price) {
            scaleReq(coinTween);
            return false;
        }

        g.coins -= price;
        g.playSound(a.purchaseS);
        storage.unlock(currentCategory.ordinal(), currentItem);
        return true;
    }

    private void scaleReq(Tweenable tweenable) {
        // Only one pulse runs at a time; refusals while one is going show no new pulse.
        if (scaleTweenActive) return;

        scaleTweenActive = true;
        // Tweens to 1 over 0.25 s and yoyos three times, so the four legs go 0→1→0→1→0 and the
        // icon ends at its normal size.
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                // Clears the guard so the next refusal can pulse again.
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    private void setOriginal() {
        original = rest.interior[currentCategory.ordinal()];
    }

    private void restoreOriginal() {
        // Does nothing when g.app is not rest.
        if (g.app != rest) return;
        if (rest.interior[currentCategory.ordinal()] != original) {
            rest.interior[currentCategory.ordinal()] = original;
            changeLoadedInterior();
        }
    }

    private void changeLoadedInterior() {
        // Only FLOOR and WALL reload graphics here; other categories change just the stored index.
        switch (currentCategory) {
            case FLOOR:
                rest.loadFloor(rest.interior[Restaurant.Category.FLOOR.ordinal()]);
                break;
            case WALL:
                rest.loadWall(rest.interior[Restaurant.Category.WALL.ordinal()]);
                break;
        }
    }

    public void onPause() {
        // Pausing while the shop is open drops an unequipped preview.
        if (g.app == rest && shopOpen) {
            restoreOriginal();
        }
    }

    void draw() {
        // Coins are drawn even while the shop is hidden; everything after this needs a tween value
        // above 0.
        g.drawCoins(0,-58);
        if (tween.getValue()<=0) return;

        for (int i=0; i<categoryBounds.length; i++){
            // Icons grow and spin in with the tween (scale 0.8 and a full 360° turn when fully
            // open); the selected one adds g.iconPulse to its scale and gets particles.
            m.drawTexture(rest.upgradeIconR[i],categoryBounds[i].x, categoryBounds[i].y,0.8f*(tween.getValue()+
                    (currentCategory.ordinal()==i?g.iconPulse:0)), 360*tween.getValue());
            if (i == currentCategory.ordinal()) {
                g.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 27*tween.getValue(), tween.getValue()*0.8f);
            }
        }

        // Slides the panel from -120 when hidden to 0 when open; at tween 0.5 it is -120 + 60 =
        // -60.
        float panelOffsetY = -120 + 120*tween.getValue();
        m.drawTexture(a.shopPurchaseBkR,400,panelOffsetY+50);

        a.font.setColor(Color.WHITE);

        // Unlocked items show equipped or unequipped art; locked ones show the price and, if the
        // player's level is too low, a lock with the required level.
        if (unlocked)  {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR,400,panelOffsetY+50);
        }else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR,344,panelOffsetY+95);
                m.drawTexture(a.shopLockR,307,panelOffsetY+99, 1+0.3f*lockTween.getValue(), -28*lockTween.getValue());
                a.font.getData().setScale(0.35f);
                a.font.draw(b,Integer.toString(level),298,panelOffsetY+105,100,Align.center,false);
            }

            a.font.getData().setScale(0.5f);
            a.font.draw(b,Integer.toString(price),300,panelOffsetY+63,200,Align.center,false);
            m.drawTexture(a.shopCoinR, 495, panelOffsetY+70, 1+0.3f*coinTween.getValue(), 10*coinTween.getValue());
        }

        // The arrow circles stay fixed for touch and only their drawing follows the slide, which
        // is why input waits for the tween to reach 1.
        m.drawTexture(a.arrowLeftR, leftArrow.x,leftArrow.y+panelOffsetY);
        m.drawTexture(a.arrowRightR,rightArrow.x,rightArrow.y+panelOffsetY);
    }

    /**
     * Any index below 0 becomes the last one and any at or above totalCount becomes 0, which
     * covers the single steps changeItem makes.
     */
    private int getIndex(int index, int totalCount) {
        if (index < 0) {
            index = totalCount - 1;
        } else if (index >= totalCount) {
            index = 0;
        }
        return index;
    }
}
