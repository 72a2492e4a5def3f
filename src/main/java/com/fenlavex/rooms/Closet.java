/*
 * Runs a shop screen where the player browses, buys, equips and recolors the pet's clothing, one
 * category at a time. update copies touch state from main and routes each tap to one of four
 * actions: category switching, arrow browsing, purchase or equip, or the color picker, which
 * samples a spectrum image. draw renders the same state, sliding panels in and out with tweens.
 * Browsing moves through sortedItemArray in sorted order and converts each position to the pet's
 * own item index. original and originalVisibility record what the pet wore when a category was
 * entered, so restoreOriginal can undo previews; nothing item-related is built until the
 * asynchronous asset load finishes.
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
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;
import java.util.Objects;

public class Closet extends AppHandler {

    /**
     * Slide position of the color picker panel, 0 hidden and 1 shown; priceTween moves the
     * purchase bar, arrows and icons the opposite way.
     */
    Tweenable colorTween = new Tweenable();
    Tweenable priceTween = new Tweenable();
    /**
     * Pulsed by scaleReq when a purchase is refused, lockTween for too low a level and coinTween
     * for too few coins.
     */
    Tweenable lockTween = new Tweenable();
    Tweenable coinTween = new Tweenable();

    /**
     * Last sampled touch point in the spectrum, where the aim marker is drawn.
     */
    Vector2 colorPos = new Vector2();

    /**
     * Horizontal offset of each arrow from the screen center x 240, placing the arrows at x 85 and
     * 395.
     */
    static float ARROW_GAP = 155f;
    /**
     * Category ids; they index categoryBounds and iconR, and select the rows of Prices.CLOTHES and
     * Level.CLOTHES.
     */
    public static final int SHIRT = 0, HAT = 1, GLASSES = 2, PUPILS = 3, SKIN = 4, BEARD = 5;
    static final int WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;
    protected static final String folder = "closet";

    TextureAtlas atlas;
    TextureRegion iconR[] = new TextureRegion[6], backgroundR, colorPickerR, colorAimR, colorButtonR;

    int currentCategory = 0;

    /**
     * Purchase button; its vertical center, 24 + 53 / 2 = 50.5, also sets the arrow circles' y.
     */
    Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);

    Circle leftArrow = new Circle(240-ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50), rightArrow = new Circle(240 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50),
    changeColorBounds = new Circle(240,155, 40);

    Circle[] categoryBounds = new Circle[6];
    Circle exitColorPickerBounds = new Circle(457, 212, 20);

    /**
     * colorPickerActive flips as soon as a toggle starts, before its slide tweens finish;
     * colorable says whether the item shown takes a color.
     */
    boolean colorPickerActive, colorable;

    // Pixels of the color spectrum image used by the color picker
    Pixmap pixmap;

    Color tmp = new Color();

    public static final int SLEEVES[] = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8,
            10, 12, 13, 14, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};

    /**
     * All four are derived for the item now shown, by updateCurrentItem and purchaseItem's checks.
     */
    boolean unlocked, equipped, scaleTweenActive, lowLevel;
    /**
     * currentIndex is a position in sortedItemArray and currentSpineIndex the matching pet item
     * index. original is the pet item index worn when the category was entered. prevColX and
     * prevColY hold the last sampled pixel, so a held touch does not resample the same spot.
     */
    int price, currentIndex, currentSpineIndex, original, level, prevColX, prevColY;

    Helper helper;
    AssetManager manager;
    Storage storage;

    /**
     * tweenActive blocks taps while the color picker slides; the callback of whichever tween ends
     * last clears it.
     */
    boolean tweenActive, originalVisibility;

    Circle exitCirc = new Circle(432, 660, 40);

    Sort sorter = new Sort();

    /**
     * Items of the current category in display order, rebuilt on each category change.
     */
    Array<Item> sortedItemArray = new Array<>();

    /**
     * Storage is scoped to the closet folder; no textures are loaded until load().
     */
    public Closet(Game game) {
        super(game);
        helper = new Helper(game);
        manager = new AssetManager();

        debug = new ShapeRenderer();

        landscape = false;

        storage = new Storage(game, folder);
        setBounds();
    }

    public void saveData() {
        storage.save();
    }

    /**
     * The circles do not overlap one another or the arrows, so at most one control matches a tap.
     */
    private void setBounds() {
        //	 O 	  O
        //  O	  O
        //	 O	  O
        categoryBounds[SHIRT] = new Circle(65, 370, 40);
        categoryBounds[HAT] = new Circle(415, 490, 40);
        categoryBounds[GLASSES] = new Circle(65, 490, 40);
        categoryBounds[PUPILS] = new Circle(415, 370, 40);
        categoryBounds[SKIN] = new Circle(65, 250, 40);
        categoryBounds[BEARD] = new Circle(415, 250, 40);
    }

    float delta;
    boolean isTouched, justTouched;
    float x, y;

    @Override
    public void update(float delta) {
        // One snapshot of touch state per frame, shared by the handlers below and by draw through
        // delta.
        this.delta = delta;
        isTouched = main.isTouched;
        justTouched = main.justTouched;
        x = main.x;
        y = main.y;

        // Until assets finish loading, sortedItemArray and the pixmap are not ready, so input is
        // ignored.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        // Handled only while backInputT is below zero; setting it to 0.5 blocks repeated handling.
        // Back closes the picker first if it is open.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.backInputT < 0) {
            game.backInputT = 0.5f;
            if (colorPickerActive)
                toggleColorPicker();
            else
                leave();
        }

        // Exit is checked before tweenActive, so it works even while the picker slides.
        if (justTouched && exitCirc.contains(x, y))
            leave();

        if (justTouched && !tweenActive) {
            if (!colorPickerActive) {
                for (int i = 0; i < categoryBounds.length; i++) {
                    if (categoryBounds[i].contains(x, y) && currentCategory != i) {
                        game.playSound(assets.menuButtonS);
                        changeCategory(i);
                    }
                }
                if (rightArrow.contains(x, y)) {
                    game.playSound(assets.menuButton1S);
                    changeItem(1);
                } else if (leftArrow.contains(x, y)) {
                    game.playSound(assets.menuButton1S);
                    changeItem(-1);
                } else if (purchaseBounds.contains(x, y)) {
                    // A tap on an owned item toggles whether it is worn; otherwise it attempts a
                    // purchase.
                    if (unlocked)
                        equipItem();
                    else
                        purchaseItem();
                } else if (colorable && changeColorBounds.contains(x, y)) {
                    game.playSound(assets.menuButton1S);
                    toggleColorPicker();
                }
            } else {
                if (exitColorPickerBounds.contains(x, y)) {
                    game.playSound(assets.menuButton1S);
                    toggleColorPicker();
                }
            }

        }

        if (colorPickerActive) {
            if (isTouched && !tweenActive) {
                // The spectrum band on screen is y 1 to 189. The y value is flipped to 190 - y
                // because screen y grows upward and pixmap rows grow downward.
                if (y >= 1 && y <= 189 && x >= 1 && x <= 479) {
                    // Resampling happens only when the touched pixel changes, not on every frame
                    // of a held touch.
                    if ((int)x != prevColX || (int)y != prevColY) {
                        Color color = getColor((int) x, (int) (190 - y));
                        // tmp is reused by getColor, so the helper must receive a copy.
                        helper.setItemColor(currentCategory, color.cpy());
                        // A zero step reapplies the current item, so the pet redraws in the new
                        // color without moving the selection.
                        changeItem(0);
                        colorPos.set(x, y);
                        prevColX = (int)x;
                        prevColY = (int)y;
                    }
                }
            }
        }
    }

    /**
     * The 231-pixel-tall picker image is drawn with its bottom at screen y 0, and its rows count
     * from the top, so screen y maps to row 231 - y. With the caller's 190 - y, adding 41 gives
     * that row; for example, a touch at y 189 reads row 42.
     */
    private Color getColor(int x, int y) {
        tmp.set(pixmap.getPixel(x, y + 41));
        System.out.println(tmp.toString());
        return tmp;
    }

    /**
     * Opening slides the price bar out at once and brings the picker in after 0.5 s; closing
     * reverses the order. Each callback tests the flag after it has flipped, so only the tween
     * that ends last clears tweenActive.
     */
    private void toggleColorPicker() {
        if (tweenActive)
            return;
        tweenActive = true;
        Tween.to(colorTween, 0, 0.5f)
                .target(colorPickerActive ? 0 : 1)
                .delay(colorPickerActive ? 0f : 0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> tween) {
                if (colorPickerActive)
                    tweenActive = false;
            }
        }).start(main.tweenManager);

        Tween.to(priceTween, 0, 0.5f)
                .target(colorPickerActive ? 1 : 0)
                .delay(colorPickerActive ? 0.5f : 0f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> tween) {
                if (!colorPickerActive)
                    tweenActive = false;
            }
        }).start(main.tweenManager);
        colorPickerActive = !colorPickerActive;
    }

    /**
     * The level check comes first, so a locked item never charges coins or shows a video. A price
     * of -1 marks an item earned by a rewarded video, which later unlocks it through
     * onCompletedVideoAd.
     */
    private void purchaseItem() {
        if (lowLevel) {
            scaleReq(lockTween);
            return;
        }
        if (price == -1)
            ads.showRewardedVideo(1);
        else if (game.coins < price) {
            scaleReq(coinTween);
        } else {
            game.playSound(assets.purchaseS);
            game.coins -= price;
            unlockItem();
        }
    }

    /**
     * Unlocks whatever category and item are current when the callback arrives.
     */
    public void onCompletedVideoAd() {
        game.playSound(assets.stickers_normalS);
        unlockItem();
    }

    /**
     * Unlocking also equips the item, which makes the previewed item the new original.
     */
    private void unlockItem() {
        storage.unlock(currentCategory, currentSpineIndex);
        equipItem();
    }

    /**
     * If the original item is worn, equipping hides it; otherwise it shows it. The sound plays
     * only for categories that have a visibility flag. Resetting original afterwards makes the
     * preview permanent, so restoreOriginal keeps it.
     */
    private void equipItem() {
        if(setVisibility(!helper.isItemEquipped(currentCategory, original)))
            game.playSound(assets.lightSwitchS);
        setOriginalAndCurrentIndex();
        updateCurrentItem();
    }

    /**
     * Plays four 0.25 s legs (0→1→0→1→0), about 1 s in total, ending back at 0. A request made
     * while a pulse runs is dropped.
     */
    private void scaleReq(Tweenable tweenable) {
        if (scaleTweenActive)
            return;
        scaleTweenActive = true;
        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> tween) {
                scaleTweenActive = false;
            }
        }).start(main.tweenManager);
    }

    /**
     * Returns true only for hat, glasses, beard and shirt; skin and pupils have no flag to set, so
     * they return false.
     */
    private boolean setVisibility(boolean visible) {
        switch (currentCategory) {
            case HAT:
                game.pet.hatVisible = visible;
                game.pet.equipDefaultHat();
                return true;
            case GLASSES:
                game.pet.glassesVisible = visible;
                game.pet.equipDefaultGlasses();
                return true;
            case BEARD:
                game.pet.beardVisible = visible;
                game.pet.equipDefaultBeard();
                return true;
            case SHIRT:
                game.pet.shirtVisible = visible;
                game.pet.equipDefaultShirt();
                return true;
        }
        return false;
    }

    /**
     * Linear search; returns -1 when the spine index is absent.
     */
    int getItemOrderFromSpineIndex(int spineIndex) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            if (sortedItemArray.get(i).spineIndex == spineIndex)
                return i;
        }
        return -1;
    }

    /**
     * Returns -1 when itemOrder is outside the array.
     */
    int getSpineIndexFromItemOrder(int itemOrder) {
        for (int i = 0; i < sortedItemArray.size; i++) {
            Item item = sortedItemArray.get(i);
            if (i == itemOrder)
                return item.spineIndex;
        }
        return -1;
    }

    /**
     * dir is -1, 0 or 1. For example, with 10 hats and currentIndex 9, a step of 1 gives 10, which
     * wraps to 0 and selects the spine index stored there. The preview is then forced visible,
     * even if the worn item was hidden.
     */
    void changeItem(int dir) {
        switch (currentCategory) {
            case BEARD:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.BEARD.length);
                game.pet.beard = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultBeard();
                break;
            case HAT:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.HAT.length);
                game.pet.hat = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultHat();
                break;
            case GLASSES:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.GLASSES.length);
                game.pet.glasses = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultGlasses();
                break;
            case SHIRT:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.SHIRT.length);
                game.pet.shirt = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultShirt();
                break;
            case SKIN:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.SKIN.length);
                game.pet.skin = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultSkin();
                break;
            case PUPILS:
                currentIndex = getModifiedValue(currentIndex + dir, Prices.PUPILS.length);
                game.pet.pupils = getSpineIndexFromItemOrder(currentIndex);
                game.pet.equipDefaultPupils();
                break;
        }
        setVisibility(true);
        updateCurrentItem();
    }

    // Items are ordered by required level first, then by price
    private void createSortedItemArray() {
        sortedItemArray.clear();
        switch (currentCategory) {
            case SHIRT:
                for (int i = 0; i < Prices.SHIRT.length; i++)
                    sortedItemArray.add(new Item(i, Prices.SHIRT[i] + Level.SHIRT[i] * 100000));
                break;
            case HAT:
                for (int i = 0; i < Prices.HAT.length; i++)
                    sortedItemArray.add(new Item(i, Prices.HAT[i] + Level.HAT[i] * 100000));
                break;
            case GLASSES:
                for (int i = 0; i < Prices.GLASSES.length; i++)
                    sortedItemArray.add(new Item(i, Prices.GLASSES[i] + Level.GLASSES[i] * 100000));
                break;
            case PUPILS:
                for (int i = 0; i < Prices.PUPILS.length; i++)
                    sortedItemArray.add(new Item(i, Prices.PUPILS[i] + Level.PUPILS[i] * 100000));
                break;
            case SKIN:
                for (int i = 0; i < Prices.SKIN.length; i++)
                    sortedItemArray.add(new Item(i, Prices.SKIN[i] + Level.SKIN[i] * 100000));
                break;
            case BEARD:
                for (int i = 0; i < Prices.BEARD.length; i++)
                    sortedItemArray.add(new Item(i, Prices.BEARD[i] + Level.BEARD[i] * 100000));
                break;
        }

        sortItemArray();
    }

    void sortItemArray() {
        // Ascending by key; items with equal keys keep their spine-index order, because libGDX
        // Sort is stable.
        sorter.sort(sortedItemArray, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                return item1.value - item2.value;
            }
        });
    }

    /**
     * Pairs a pet item index with its sort key.
     */
    class Item {
        int spineIndex, value;

        Item(int spineIndex, int value) {
            Objects.requireNonNull(Closet.this);
            this.spineIndex = spineIndex;
            this.value = value;
        }
    }

    /**
     * restoreOriginal must run while currentCategory still names the old category. The array is
     * rebuilt before setOriginalAndCurrentIndex, which looks positions up in it.
     */
    private void changeCategory(int newCategory) {
        restoreOriginal();
        currentCategory = newCategory;
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        changeItem(0);
        updateCurrentItem();
    }

    /**
     * Skin and pupils are always shown, so their visibility is recorded as true. If original is
     * not in the array, currentIndex becomes -1, which a following changeItem(0) wraps to the last
     * position.
     */
    private void setOriginalAndCurrentIndex() {
        switch (currentCategory) {
            case HAT:
                original = game.pet.hat;
                originalVisibility = game.pet.hatVisible;
                break;
            case GLASSES:
                original = game.pet.glasses;
                originalVisibility = game.pet.glassesVisible;
                break;
            case BEARD:
                original = game.pet.beard;
                originalVisibility = game.pet.beardVisible;
                break;
            case SHIRT:
                original = game.pet.shirt;
                originalVisibility = game.pet.shirtVisible;
                break;
            case SKIN:
                original = game.pet.skin;
                originalVisibility = true;
                break;
            case PUPILS:
                original = game.pet.pupils;
                originalVisibility = true;
                break;
        }
        currentIndex = getItemOrderFromSpineIndex(original);
    }

    private void restoreOriginal() {
        // Only reverts the pet while this screen is the active app; game.app is set in load.
        if(game.app != this)
            return;

        switch (currentCategory) {
            case HAT:
                game.pet.hat = original;
                game.pet.hatVisible = originalVisibility;
                break;
            case GLASSES:
                game.pet.glasses = original;
                game.pet.glassesVisible = originalVisibility;
                break;
            case BEARD:
                game.pet.beard = original;
                game.pet.beardVisible = originalVisibility;
                break;
            case SHIRT:
                game.pet.shirt = original;
                game.pet.shirtVisible = originalVisibility;
                break;
            case SKIN:
                game.pet.skin = original;
                break;
            case PUPILS:
                game.pet.pupils = original;
                break;
        }
        // Called for every category, after the matching field has been restored.
        game.pet.resetClothes();
    }

    void updateCurrentItem() {
        // Items with zero price and zero level count as owned without a storage lookup. equipped
        // reflects the original worn item, not the preview, and is false while that item is
        // hidden.
        currentSpineIndex = getSpineIndexFromItemOrder(currentIndex);
        price = Prices.CLOTHES[currentCategory][currentSpineIndex];
        level = Level.CLOTHES[currentCategory][currentSpineIndex];
        unlocked = (price == 0 && level == 0) ? true : storage.isUnlocked(currentCategory, currentSpineIndex);
        equipped = helper.isItemEquipped(currentCategory, original);
        if(equipped && originalVisibility == false)
            equipped = false;

        lowLevel = game.stats.level < level ? true : false;

        colorable = false;
        if(currentCategory == PUPILS || currentCategory == SKIN)
            colorable = false;
        else
            colorable = Tools.arrayContainsValue(helper.getColoredItemsArray(currentCategory), currentSpineIndex);
    }

    /**
     * A pause reverts any unbought preview; onResume reapplies the current selection.
     */
    public void onPause() {
        restoreOriginal();
    }

    public void onResume() {
        if(game.app != this)
            return;
        changeItem(0);
    }

    /**
     * Sets portrait orientation and registers this screen as the active app before loading starts.
     */
    @Override
    public void load() {
        game.main.setOrientation(true);
        game.app = this;
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/colorSpectrum.png", Texture.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once both files are loaded. The spectrum is loaded a second
        // time as a Pixmap, because getColor needs CPU-side pixel reads.
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            colorAimR = atlas.findRegion("colorAim");
            colorButtonR = atlas.findRegion("colorButton");

            Tools.loadArray(atlas, iconR, "icon");

            Texture pickerT = manager.get(folder + "/colorSpectrum.png", Texture.class);
            // Uses the top-left 480×231 part of the spectrum texture.
            colorPickerR = new TextureRegion(pickerT, WIDTH, 231);

            pixmap = new Pixmap(Gdx.files.internal(folder + "/colorSpectrum.png"));

            loadingAssets = false;
            onDoneLoadingAssets();
        }

    }

    private void onDoneLoadingAssets() {
        // Same build order as changeCategory. priceTween starts at 1, so the purchase bar begins
        // on screen.
        createSortedItemArray();
        setOriginalAndCurrentIndex();
        game.pet.setShadowActive(true);
        game.pet.setSize(1f);
        priceTween.setValue(1f);
        changeItem(0);
        updateCurrentItem();
    }

    @Override
    public void dispose() {
        // Reverts any preview and frees the loaded textures and the pixmap.
        restoreOriginal();
        manager.clear();
        if (pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
    }

    @Override
    public void leave() {
        game.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void draw() {
        batch.begin();
        {
            batch.disableBlending();
            batch.draw(backgroundR, 0, 0);
            batch.enableBlending();
            game.pet.draw(240, 230, delta);
            game.pet.moveEyesRandomly(delta);

            float scale, rotation;
            for (int i = 0; i < categoryBounds.length; i++) {
                // Icons scale and spin with the price bar, so they shrink to nothing while the
                // picker is open; the current category also pulses.
                scale = priceTween.getValue() * (1 + ((currentCategory == i) ? game.iconPulse : 0));
                rotation = priceTween.getValue() * 360f;

                main.drawTexture(iconR[i], categoryBounds[i].x, categoryBounds[i].y, scale, rotation);

                if (i == currentCategory)
                    game.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, priceTween.getValue() * 32f, priceTween.getValue());
            }

            // 0 when priceTween is 1 and -120 when it is 0, which slides the purchase bar and
            // arrows below the screen while the picker is open.
            float gap = priceTween.getValue() * 120f - 120f;

            // Video-unlockable items get a different button background.
            if (unlocked == false && price == -1) {
                main.drawTexture(assets.shopVideoBkR, 240, gap + 50);
            }
            else {
                main.drawTexture(assets.shopPurchaseBkR, 240, gap + 50);
            }

            assets.font.setColor(Color.WHITE);

            if (unlocked) {
                main.drawTexture(equipped ? assets.shopEquippedR : assets.shopUnequippedR, 240, gap + 50);
            } else {
                // A locked item can show both the level lock and the coin price.
                if (lowLevel) {
                    main.drawTexture(assets.shopLockedR, 184, gap + 95);
                    scale = 1f + lockTween.getValue() * 0.3f;
                    main.drawTexture(assets.shopLockR, 147, gap + 99, scale, lockTween.getValue() * -28f);
                    assets.font.getData().setScale(.35f);
                    assets.font.draw(batch, Integer.toString(level), 138, gap + 105, 100, Align.center, false);
                }
                if (price > 0) {
                    assets.font.getData().setScale(.5f);
                    assets.font.draw(batch, Integer.toString(price), 140, gap + 63, 200, Align.center, false);

                    scale = 1f + coinTween.getValue() * 0.3f;
                    main.drawTexture(assets.shopCoinR, 335, gap + 70, scale, coinTween.getValue() * 10f);
                }
            }


            main.drawTexture(assets.arrowLeftR, leftArrow.x, leftArrow.y + gap);
            main.drawTexture(assets.arrowRightR, rightArrow.x, rightArrow.y + gap);

            if (colorable) {
                rotation = priceTween.getValue() * 360f;
                main.drawTexture(colorButtonR, changeColorBounds.x, changeColorBounds.y, priceTween.getValue(), rotation);
            }

            batch.draw(assets.button_exitR, exitCirc.x - assets.w(assets.button_exitR) / 2, exitCirc.y - assets.h(assets.button_exitR) / 2);

            game.drawCoins(0f, 160f);

            drawColorPicker();

        }
        batch.end();
    }

    private void drawColorPicker() {
        // 0 when shown and -240 when hidden, which moves the 231-pixel-tall picker fully off the
        // bottom of the screen.
        float gap = colorTween.getValue() * 240f - 240f;

        batch.draw(colorPickerR, 0, gap);
        main.drawTexture(colorAimR, colorPos.x, colorPos.y + gap);
    }

    ShapeRenderer debug;

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Wraps by only one step: -1 becomes max - 1 and max becomes 0, which matches steps of at most
     * one.
     */
    private int getModifiedValue(int val, int max) {
        if (val < 0)
            val = max - 1;
        else if (val >= max)
            val = 0;
        return val;
    }
}
