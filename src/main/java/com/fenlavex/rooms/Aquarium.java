/*
 * Runs a fish tank whose decorations, sand, dirt and fish (type and hunger each) are read from
 * prefs in the constructor and written back by saveData. age raises dirt and hunger, with frame
 * time in update and with time away through elapseTime. Taps go through touch: food and sponge
 * reset hunger or dirt, and the shop's arrows write a previewed index straight into left, right,
 * sand or shopFishType. original keeps the index in use, so restoreOriginal can put it back on a
 * category change, on pause or on dispose; fish are bought anew each time instead of unlocked.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

/**
 * A fish tank with its own shop: left and right decorations and sand are previewed and equipped
 * like the closet's clothes, fish are bought one at a time. Fish get hungry and the glass gets
 * dirty with time; tapping a fish makes it blow bubbles, tapping the glass knocks on it.
 */
public class Aquarium extends AppHandler {

    static final boolean PORTRAIT = true;
    protected static final String folder = "aquarium";
    /**
     * Prefix on every prefs key this room reads and writes.
     */
    static final String savePrep = "aquarium_";
    /**
     * Category codes, the rows of Prices.AQUARIUM and Level.AQUARIUM and Helper's item types.
     */
    static final int LEFT = 0, RIGHT = 1, SAND = 2, FISH = 3;
    /**
     * Seconds until a fed fish is fully hungry and a clean glass fully dirty.
     */
    static final float HUNGER_TIME = 8 * 60 * 60, DIRT_TIME = 12 * 60 * 60;
    /**
     * The arrows sit this far either side of x 240, at 85 and 395.
     */
    static float ARROW_GAP = 155f;

    /**
     * While a preview runs, the current category's field holds the previewed item, not the one in
     * use.
     */
    public int left, right, sand, shopFishType;

    TextureRegion backgroundR, dirtR, foodR, spongeR;
    /**
     * Sized from the price tables, so every priced item has a region; iconR has one region per
     * category.
     */
    TextureRegion[] leftR = new TextureRegion[Prices.AQ_LEFT.length], rightR = new TextureRegion[Prices.AQ_RIGHT.length],
            sandR = new TextureRegion[Prices.AQ_SAND.length], fishR = new TextureRegion[Prices.FISH.length], iconR = new TextureRegion[4];

    /**
     * Both stay at 0 at rest; scaleReq runs one of them to bump the lock or coin icon in drawShop
     * when a purchase is refused.
     */
    Tweenable lockTween = new Tweenable(), coinTween = new Tweenable();
    /**
     * The tank spans x 20 to 460 and y 180 to 600; the buy button sits below it, at y 24 to 77.
     */
    Rectangle tankBounds = new Rectangle(20, 180, 440, 420), purchaseBounds = new Rectangle(133, 24, 214, 53);
    /**
     * Both arrows are centred on the buy button's middle height, 24 + 53 / 2 = 50.5; the left
     * one's radius of 50 reaches x 135 and overlaps the button's left 2 px, where the arrow wins
     * because touch checks it first.
     */
    Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50),
            rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50),
            exitCirc = new Circle(432, 660, 40), foodCirc = new Circle(240, 660, 40), spongeCirc = new Circle(336, 660, 40);
    /**
     * The icons are listed in category-code order, so a tapped index is the new category.
     */
    Circle[] categoryBounds = {new Circle(90, 135, 35), new Circle(190, 135, 35), new Circle(290, 135, 35), new Circle(390, 135, 35)};

    Array<Fish> fish = new Array<>();
    Array<Vector2> bubbles = new Array<>();
    /**
     * Runs from 0 (clean) to 1 (fully dirty); draw uses it as the dirt overlay's alpha.
     */
    float dirt;

    /**
     * category is the shop row shown, and original is that row's index in use before any preview;
     * price and level describe the previewed item.
     */
    int category, original, price, level;
    boolean unlocked, equipped, lowLevel, scaleTweenActive;

    Helper helper;
    Storage storage;
    AssetManager manager;

    public Aquarium(Game game) {
        super(game);
        manager = new AssetManager();
        helper = new Helper(game);
        landscape = !PORTRAIT;
        storage = new Storage(game, "aquarium");

        left = prefs.getInteger(savePrep + "left");
        right = prefs.getInteger(savePrep + "right");
        sand = prefs.getInteger(savePrep + "sand");
        dirt = prefs.getFloat(savePrep + "dirt");
        // Fish are saved as a count plus index-suffixed keys; positions are not saved, so the Fish
        // constructor places each one at random.
        int fishSize = prefs.getInteger(savePrep + "fishSize");
        for (int i = 0; i < fishSize; i++)
            fish.add(new Fish(prefs.getInteger(savePrep + "fishType" + i), prefs.getFloat(savePrep + "fishHunger" + i)));
    }

    /**
     * Writes fish 0 to fish.size - 1; keys left over from a larger earlier tank are never read,
     * because fishSize bounds the constructor's loop.
     */
    public void saveData() {
        storage.save();
        prefs.putInteger(savePrep + "left", left);
        prefs.putInteger(savePrep + "right", right);
        prefs.putInteger(savePrep + "sand", sand);
        prefs.putFloat(savePrep + "dirt", dirt);
        prefs.putInteger(savePrep + "fishSize", fish.size);
        for (int i = 0; i < fish.size; i++) {
            prefs.putInteger(savePrep + "fishType" + i, fish.get(i).type);
            prefs.putFloat(savePrep + "fishHunger" + i, fish.get(i).hunger);
        }
    }

    public void elapseTime(int minutes) {
        // E.g. 240 minutes is 14400 s: dirt gains 14400 / 43200 = 1/3 and each fish's hunger gains
        // 14400 / 28800 = 0.5.
        age(minutes * 60f);
    }

    void age(float seconds) {
        // Both values are clamped at 1, so a long absence ends at fully dirty and fully hungry.
        dirt = Math.min(1, dirt + seconds / DIRT_TIME);
        for (Fish f : fish)
            f.hunger = Math.min(1, f.hunger + seconds / HUNGER_TIME);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // Nothing below runs until the atlas is in and its regions are set.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = .5f;
            leave();
        }

        age(delta);
        for (Fish f : fish)
            f.swim(delta);
        // Walks backwards so that removeIndex doesn't skip the next bubble; bubbles rise 120 px/s
        // and are removed once above the tank top at y 600.
        for (int i = bubbles.size - 1; i >= 0; i--)
            if ((bubbles.get(i).y += 120 * delta) > tankBounds.y + tankBounds.height)
                bubbles.removeIndex(i);

        if (justTouched) touch();
    }

    /**
     * The order of the chain sets priority: buttons first, then the tank, and the category icons
     * only when nothing else was hit.
     */
    private void touch() {
        if (exitCirc.contains(x, y)) {
            leave();
        } else if (foodCirc.contains(x, y)) {
            g.playSound(a.aq_foodS);
            for (Fish f : fish)
                f.hunger = 0;
        } else if (spongeCirc.contains(x, y)) {
            g.playSound(a.aq_wipeS);
            dirt = 0;
        } else if (rightArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(1);
        } else if (leftArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        } else if (purchaseBounds.contains(x, y)) {
            // An owned item is equipped; otherwise the tap tries to buy it.
            if (unlocked)
                equipItem();
            else
                purchaseItem();
        } else if (tankBounds.contains(x, y)) {
            // The first fish within 50 px of the tap blows five bubbles, stacked 25 px apart
            // downward from its front (40 px along dir, ±10 px jitter), and the return skips the
            // knock.
            for (Fish f : fish)
                if (f.pos.dst(x, y) < 50) {
                    g.playSound(a.aq_bubblesS);
                    for (int i = 0; i < 5; i++)
                        bubbles.add(new Vector2(f.pos.x + f.dir * 40 + MathUtils.random(-10, 10), f.pos.y - i * 25));
                    return;
                }
            // A tap on open water knocks: every fish turns away from the tap's x and darts off.
            g.playSound(a.aq_knockS);
            for (Fish f : fish)
                f.flee(x);
        } else {
            for (int i = 0; i < categoryBounds.length; i++)
                if (categoryBounds[i].contains(x, y) && category != i) {
                    g.playSound(a.menuButtonS);
                    changeCategory(i);
                }
        }
    }

    private void changeCategory(int newCategory) {
        // Puts the old category's preview back first, so an item that was looked at but not bought
        // stays out of use.
        restoreOriginal();
        category = newCategory;
        original = helper.getAquariumIndex(category);
        updateCurrentItem();
    }

    void changeItem(int dir) {
        int length = Prices.AQUARIUM[category].length;
        // Adding length keeps Java's % from going negative: with length 5, index 0 and dir -1, (0
        // - 1 + 5) % 5 = 4.
        int index = (helper.getAquariumIndex(category) + dir + length) % length;
        setIndex(index);
        updateCurrentItem();
    }

    private void setIndex(int index) {
        switch (category) {
            case LEFT:
                left = index;
                break;
            case RIGHT:
                right = index;
                break;
            case SAND:
                sand = index;
                break;
            case FISH:
                shopFishType = index;
                break;
        }
    }

    void updateCurrentItem() {
        // Reads the category's current index, which may be a preview, so price, level and the
        // flags follow whatever is being shown.
        int index = helper.getAquariumIndex(category);
        price = Prices.AQUARIUM[category][index];
        level = Level.AQUARIUM[category][index];
        // fish are bought every time, never owned
        unlocked = category != FISH && ((price == 0 && level == 0) || storage.isUnlocked(category, index));
        equipped = helper.isAquariumItemEquipped(category, original);
        // lowLevel refuses a purchase while the player's level is below the item's.
        lowLevel = g.stats.level < level;
    }

    private void purchaseItem() {
        // Level is checked before coins, so a locked item bumps the lock icon even when coins are
        // also short.
        if (lowLevel)
            scaleReq(lockTween);
        else if (g.coins < price)
            scaleReq(coinTween);
        else {
            g.coins -= price;
            g.playSound(a.purchaseS);
            // A fish is added with hunger 0 and never unlocked, so the same type can be bought
            // again.
            if (category == FISH)
                fish.add(new Fish(shopFishType, 0));
            else {
                // Unlocks the previewed index and then makes it the one in use.
                storage.unlock(category, helper.getAquariumIndex(category));
                equipItem();
            }
        }
    }

    private void equipItem() {
        // Making the preview the original means that restoreOriginal keeps it.
        original = helper.getAquariumIndex(category);
        updateCurrentItem();
    }

    private void scaleReq(Tweenable tweenable) {
        // While one bump runs, further refused taps start no new one.
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        // Goes to 1 in 0.25 s, then repeats as a yoyo three times, 0 to 1 to 0 to 1 to 0 over 1 s;
        // the callback, run on completion, allows the next bump.
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> tween) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    private void restoreOriginal() {
        // Fish have no item in use, so shopFishType keeps its preview.
        if (category != FISH) setIndex(original);
    }

    public void onPause() {
        // the preview exists only while the room is open
        if (g.app != this) return;
        restoreOriginal();
        updateCurrentItem();
    }

    class Fish {
        int type, dir = 1;
        float hunger, speed, fleeT;
        Vector2 pos = new Vector2();

        Fish(int type, float hunger) {
            this.type = type;
            this.hunger = hunger;
            // Starts 50 px inside each side wall, at least 80 px above the floor and 50 px below
            // the top.
            pos.set(MathUtils.random(tankBounds.x + 50, tankBounds.x + tankBounds.width - 50), MathUtils.random(tankBounds.y + 80, tankBounds.y + tankBounds.height - 50));
            speed = MathUtils.random(40, 80);
            dir = MathUtils.randomBoolean() ? 1 : -1;
        }

        void swim(float delta) {
            // E.g. speed 60 at hunger 1 moves 30 px/s, or 90 px/s while fleeT, set to 1 s by a
            // knock, stays above 0.
            fleeT -= delta;
            // hungry fish slow down to half speed; a knocked one darts at triple speed
            pos.x += dir * speed * (1 - hunger / 2) * (fleeT > 0 ? 3 : 1) * delta;
            // Bobs up and down with x, by at most 10 px/s.
            pos.y += MathUtils.sinDeg(pos.x * 2) * 10 * delta;
            // Turns 50 px from either wall; a flee aimed at a wall is turned back there on the
            // next frame.
            if (pos.x > tankBounds.x + tankBounds.width - 50) dir = -1;
            else if (pos.x < tankBounds.x + 50) dir = 1;
        }

        void flee(float fromX) {
            // A fish left of the knock swims left, and any other swims right.
            dir = pos.x < fromX ? -1 : 1;
            fleeT = 1;
        }
    }

    @Override
    public void load() {
        m.setOrientation(PORTRAIT);
        // Setting g.app lets onPause act only while this room is current.
        g.app = this;
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        // before loading ends, so a pause while loading puts back the right item
        original = helper.getAquariumIndex(category);
        updateCurrentItem();
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once the queued atlas is loaded; only then are the regions
        // looked up.
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            dirtR = atlas.findRegion("dirt");
            foodR = atlas.findRegion("food");
            spongeR = atlas.findRegion("sponge");
            Tools.loadArray(atlas, leftR, "left");
            Tools.loadArray(atlas, rightR, "right");
            Tools.loadArray(atlas, sandR, "sand");
            Tools.loadArray(atlas, fishR, "fish");
            Tools.loadArray(atlas, iconR, "icon");
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // Puts back any preview before the assets go, so left, right and sand hold the items in
        // use again.
        restoreOriginal();
        bubbles.clear();
        manager.clear();
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void draw() {
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        // sand along the tank floor, decorations standing on it
        b.draw(sandR[sand], tankBounds.x, tankBounds.y);
        // Decorations are centred at x 120 and 360, 20 px above the tank floor.
        b.draw(leftR[left], 120 - a.w(leftR[left]) / 2, tankBounds.y + 20);
        b.draw(rightR[right], 360 - a.w(rightR[right]) / 2, tankBounds.y + 20);
        for (Fish f : fish) {
            // hunger greys the fish
            float c = 1 - f.hunger * 0.5f;
            // E.g. hunger 1 gives c = 0.5, half brightness.
            b.setColor(c, c, c, 1);
            m.drawTexture(fishR[f.type], f.pos.x, f.pos.y, f.dir < 0, false, 1, 0);
        }
        b.setColor(Color.WHITE);
        for (Vector2 bubble : bubbles)
            m.drawTexture(a.bubbleR, bubble.x, bubble.y, 0.3f);
        // The overlay's alpha is dirt itself, so 0.5 covers the glass at half opacity.
        b.setColor(1, 1, 1, dirt);
        b.draw(dirtR, tankBounds.x, tankBounds.y);
        // White is restored so that later draws aren't tinted.
        b.setColor(Color.WHITE);

        m.drawTexture(foodR, foodCirc.x, foodCirc.y);
        m.drawTexture(spongeR, spongeCirc.x, spongeCirc.y);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        drawShop();
        g.drawCoins(0, 160);
        b.end();
    }

    private void drawShop() {
        // The current category's icon pulses by g.iconPulse.
        for (int i = 0; i < categoryBounds.length; i++)
            m.drawTexture(iconR[i], categoryBounds[i].x, categoryBounds[i].y, 1 + (category == i ? g.iconPulse : 0));
        // Only the fish row shows a preview, in the middle of the tank; the other rows preview by
        // changing the tank itself.
        if (category == FISH)
            m.drawTexture(fishR[shopFishType], 240, 330);

        m.drawTexture(a.shopPurchaseBkR, 240, 50);
        a.font.setColor(Color.WHITE);
        // Owned items show the equipped or unequipped button; others show the price, plus the lock
        // and required level when lowLevel.
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, 50);
        } else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 184, 95);
                m.drawTexture(a.shopLockR, 147, 99, 1 + lockTween.getValue() * 0.3f, lockTween.getValue() * -28);
                a.font.getData().setScale(.35f);
                a.font.draw(b, Integer.toString(level), 138, 105, 100, Align.center, false);
            }
            a.font.getData().setScale(.5f);
            a.font.draw(b, Integer.toString(price), 140, 63, 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 335, 70, 1 + coinTween.getValue() * 0.3f, coinTween.getValue() * 10);
        }
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);
    }
}
