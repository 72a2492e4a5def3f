/*
 * Shows the pet in front of a chosen outdoor theme and sells further themes from a bar at the
 * bottom. theme is what is on screen and original is the selected one. The arrows move theme, then
 * updateCurrentTheme recomputes price, level and the unlocked, equipped and lowLevel flags from
 * it. The bar either makes theme the selected one or buys it first. A failed purchase shakes the
 * lock or coin icon through a tween whose value draw reads. Owned themes are kept in a Storage and
 * the shown theme in preferences.
 */
package com.fenlavex.rooms.outdoors;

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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

/**
 * The pet outdoors in one of five themes, with a theme shop along the bottom. The arrows preview a
 * theme; the bar buys it or selects an owned one. Themes are already in level and price order.
 */
public class Outdoor extends AppHandler {

    static final boolean PORTRAIT = true;
    protected static final String folder = "outdoor";
    static final String savePrep = "outdoor_";
    /**
     * With the bar centred at x 240, the arrows sit at x 85 and 395, level with the bar's middle
     * at y 50.5.
     */
    static float ARROW_GAP = 155f;

    TextureRegion[] themeR = new TextureRegion[Prices.OUTDOOR_THEME.length];
    Tweenable lockTween = new Tweenable(), coinTween = new Tweenable();

    Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
    Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50),
            rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50),
            exitCirc = new Circle(432, 660, 40);

    /**
     * theme is the one shown (and saved); original is the selected one that an unbought preview
     * falls back to.
     */
    int theme, original, price, level;
    /**
     * updateCurrentTheme derives unlocked, equipped and lowLevel, and they go stale if theme,
     * original, storage or the pet's level change without it; scaleTweenActive keeps shake tweens
     * from overlapping.
     */
    boolean unlocked, equipped, lowLevel, scaleTweenActive;

    AssetManager manager;
    Storage storage;

    public Outdoor(Game game) {
        super(game);
        manager = new AssetManager();
        landscape = !PORTRAIT;
        storage = new Storage(game, "outdoor");
        // Both start on the saved theme, so the room opens with no preview pending.
        theme = original = prefs.getInteger(savePrep + "theme");
    }

    public void saveData() {
        storage.save();
        // theme is written, and it differs from original only while another theme is being
        // previewed.
        prefs.putInteger(savePrep + "theme", theme);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The 0.5 s backInputT guard stops one held BACK press from leaving again on later frames.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = .5f;
            leave();
        }

        // Only the frame a touch starts counts, so a held finger triggers nothing more.
        if (!justTouched) return;
        if (exitCirc.contains(x, y))
            leave();
        else if (rightArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeTheme(1);
        } else if (leftArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeTheme(-1);
        } else if (purchaseBounds.contains(x, y)) {
            if (unlocked)
                equipTheme();
            else
                purchaseTheme();
        }
    }

    void changeTheme(int dir) {
        // Adding the length first keeps the sum non-negative before the modulo: with five themes,
        // stepping left from 0 gives (0 - 1 + 5) % 5 = 4, and stepping right from 4 gives 0.
        theme = (theme + dir + themeR.length) % themeR.length;
        updateCurrentTheme();
    }

    void updateCurrentTheme() {
        price = Prices.OUTDOOR_THEME[theme];
        level = Level.OUTDOOR_THEME[theme];
        // A theme with price and level both 0 counts as owned without any Storage entry.
        unlocked = (price == 0 && level == 0) || storage.isUnlocked(theme);
        equipped = theme == original;
        // A pet level equal to the required one is enough.
        lowLevel = g.stats.level < level;
    }

    private void purchaseTheme() {
        // The level check comes first, so a too-low level shakes the lock even when coins are also
        // short; coins are taken only once both checks pass.
        if (lowLevel)
            scaleReq(lockTween);
        else if (g.coins < price)
            scaleReq(coinTween);
        else {
            g.coins -= price;
            g.playSound(a.purchaseS);
            storage.unlock(theme);
            // Buying also selects the theme, which refreshes the flags so the bar shows it as
            // equipped.
            equipTheme();
        }
    }

    private void equipTheme() {
        original = theme;
        updateCurrentTheme();
    }

    private void scaleReq(Tweenable tweenable) {
        if (scaleTweenActive) return;
        scaleTweenActive = true;
        // The value runs from 0 to 1 in 0.25 s and swings back and forth with three yoyo repeats;
        // the callback clears the flag when the tween ends, so taps during a shake start no second
        // one.
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> tween) {
                scaleTweenActive = false;
            }
        }).start(m.tweenManager);
    }

    /**
     * Puts back an unbought preview so it is not saved. Only while this room is open, since the
     * preview exists only then.
     */
    public void onPause() {
        if (g.app != this) return;
        theme = original;
        updateCurrentTheme();
    }

    @Override
    public void load() {
        m.setOrientation(PORTRAIT);
        g.app = this;
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            Tools.loadArray(manager.get(folder + "/items.atlas", TextureAtlas.class), themeR, "theme");
            g.pet.setShadowActive(true);
            // The flags are computed here, before the first tap or frame that reads them.
            updateCurrentTheme();
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // Dropping any preview here means a later saveData writes the selected theme.
        theme = original;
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
        b.draw(themeR[theme], 0, 0);
        b.enableBlending();
        g.pet.draw(240, 170, delta);
        g.pet.moveEyesRandomly(delta);

        m.drawTexture(a.shopPurchaseBkR, 240, 50);
        a.font.setColor(Color.WHITE);
        if (unlocked) {
            m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, 50);
        } else {
            if (lowLevel) {
                m.drawTexture(a.shopLockedR, 184, 95);
                // The lock is scaled by up to 1.3 and turned by the tween value times -28; the
                // coin below uses the same scale with value times 10.
                m.drawTexture(a.shopLockR, 147, 99, 1 + lockTween.getValue() * 0.3f, lockTween.getValue() * -28);
                a.font.getData().setScale(.35f);
                a.font.draw(b, Integer.toString(level), 138, 105, 100, Align.center, false);
            }
            a.font.getData().setScale(.5f);
            // The shared font's scale is set before each draw, because the level label above
            // leaves it at .35.
            a.font.draw(b, Integer.toString(price), 140, 63, 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 335, 70, 1 + coinTween.getValue() * 0.3f, coinTween.getValue() * 10);
        }
        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        g.drawCoins(0, 160);
        b.end();
    }
}
