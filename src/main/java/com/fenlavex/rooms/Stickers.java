/*
 * Runs a sticker album screen where five horizontally scrolling pages of seven slots hold 35
 * stickers, indexed as page * 7 + slot. Each frame, update copies the pointer state from game.m,
 * then drives the draggable card, the page scrolling and taps on the exit button, the pack pile
 * and the card, while the gesture adapter handles panning, flinging and the swipe that opens a
 * pack. A pack animation's "done" event picks an unowned sticker and activates the card, and
 * dropping the card on its matching slot marks the sticker owned and plays a placement animation.
 * Progress is stored in prefs under the "stickers_" prefix, and assets load asynchronously: load
 * queues them, update polls updateAssets, and onAssetsLoaded installs the gesture detector.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Stickers extends AppHandler {

    /**
     * Holds the three atlases loaded for this screen; dispose clears it.
     */
    AssetManager manager = new AssetManager();

    TextureRegion[] pageR = new TextureRegion[5];
    /**
     * One region per album slot; stickerObtained, the random pick and the "collected/total"
     * counter all take their size from this length.
     */
    TextureRegion[] stickerR = new TextureRegion[35];
    TextureRegion cardsCollectedR, cardsAvailableR, cardR, buyVideoR, buyCoinsR, pageDotR;
    TextureAtlas atlas, animationA, placeAnimationA;
    SkeletonData animationD, placeAnimationD;
    SpineObject spine, spinePlace;
    /**
     * Serves both as the tap area for the exit button and as the position where that button is
     * drawn.
     */
    Circle exitCirc = new Circle(432, 660, 40);
    boolean[] stickerObtained = new boolean[stickerR.length];
    /**
     * Unopened packs in hand: 3 on a first run, raised by a coin purchase or a finished rewarded
     * video, and lowered when a pack is picked up.
     */
    public int stickersAvailable;
    /**
     * Index of the sticker on the draggable card, or -1 when no card is in hand; it is saved, so a
     * card in hand survives a restart.
     */
    int stickerBeingPlaced = -1;
    /**
     * Tap area of the pack pile in the lower left, where cardR is drawn at (5, 5).
     */
    Rectangle takeStickerRect = new Rectangle(0, 0, 107, 119);
    /**
     * Resting area of the card in the lower right, which includes the DragableObject origin (420,
     * 40); a drag starts only from a tap inside it.
     */
    Rectangle stickerRect = new Rectangle(355, 0, 125, 126);
    /**
     * page is not set directly; updateSwipe recomputes it every frame as the page nearest to
     * menuPos.
     */
    int stickersCollected, page;
    final static int RARE = 0;
    final static int EPIC = 1;
    final static int NO_STICKER = -1;
    final static int THEMES = 5;
    protected static final String folder = "stickers";

    boolean justTouched, isTouched;
    float x, y, delta;
    String savePrep = "stickers_";
    /**
     * Page k fully covers the screen when menuPos = k * -520, so menuPos runs from 0 down to
     * -2080, with 80 units of overscroll at each end; flingVel is added per frame while momentum
     * lasts.
     */
    float menuPos, flingVel;

    /**
     * Slot positions are page-local; widths and heights stay zero until onAssetsLoaded sets them
     * to the size of each sticker region.
     */
    Rectangle[] page0 = new Rectangle[]{
            new Rectangle(75, 543, 0, 0),
            new Rectangle(288, 504, 0, 0), new Rectangle(49, 341, 0, 0),
            new Rectangle(285, 326, 0, 0), new Rectangle(55, 139, 0, 0), new Rectangle(284, 152, 0, 0),
            new Rectangle(174, 17, 0, 0)};
    Rectangle[] page1 = new Rectangle[]{
            new Rectangle(44, 490, 0, 0),
            new Rectangle(251, 475, 0, 0), new Rectangle(27, 310, 0, 0),
            new Rectangle(281, 284, 0, 0), new Rectangle(48, 88, 0, 0), new Rectangle(288, 153, 0, 0),
            new Rectangle(187, 15, 0, 0)};
    Rectangle[] page2 = new Rectangle[]{
            new Rectangle(35, 481, 0, 0),
            new Rectangle(240, 545, 0, 0), new Rectangle(232, 316, 0, 0),
            new Rectangle(15, 230, 0, 0), new Rectangle(319, 181, 0, 0), new Rectangle(78, 96, 0, 0),
            new Rectangle(261, 29, 0, 0)};
    Rectangle[] page3 = new Rectangle[]{
            new Rectangle(23, 520, 0, 0),
            new Rectangle(239, 501, 0, 0), new Rectangle(47, 303, 0, 0),
            new Rectangle(327, 345, 0, 0), new Rectangle(21, 115, 0, 0), new Rectangle(285, 145, 0, 0),
            new Rectangle(188, 32, 0, 0)};
    Rectangle[] page4 = new Rectangle[]{
            new Rectangle(48, 529, 0, 0),
            new Rectangle(224, 545, 0, 0), new Rectangle(33, 306, 0, 0),
            new Rectangle(268, 360, 0, 0), new Rectangle(35, 104, 0, 0), new Rectangle(236, 165, 0, 0),
            new Rectangle(240, 18, 0, 0)};
    /**
     * pageBounds[k][i] is the slot for sticker k * 7 + i.
     */
    Rectangle[][] pageBounds = new Rectangle[][]{page0, page1, page2, page3, page4};
    /**
     * Only the slot whose index equals the held sticker accepts it; a drop anywhere else changes
     * nothing here.
     */
    DragableListener dragableListener = new DragableListener() {

        @Override
        public void releasedObject(float x, float y) {
            for (int i = 0; i < 7; i++) {
                // The release point is tested against unshifted page-local bounds, which line up
                // with the drawn slots only once menuPos has snapped to page * -520, where the
                // draw offset k * 520 + menuPos is 0.
                if (pageBounds[page][i].contains(x, y)) {
                    // For example, on page 2, slot 4 accepts only sticker 18.
                    if (page * 7 + i == stickerBeingPlaced) {
                        stickerObtained[stickerBeingPlaced] = true;
                        dragable.setActive(false);
                        // The animation is cleared before repositioning, so the placement effect
                        // restarts at the centre of the slot.
                        spinePlace.clearAnimations();
                        game.stats.addExperience(50);
                        spinePlace.setPosition(pageBounds[page][i].x + pageBounds[page][i].width / 2, pageBounds[page][i].y + pageBounds[page][i].height / 2);
                        if (checkQuality(RARE, stickerBeingPlaced)) {
                            spinePlace.setAnimation("rare", false);
                            game.playSound(assets.stickers_rareS , 1);
                        } else if (checkQuality(EPIC, stickerBeingPlaced)) {
                            spinePlace.setAnimation("epic", false);
                            game.playSound(assets.stickers_epicS , 1);
                        } else {
                            spinePlace.setAnimation("normal", false);
                            game.playSound(assets.stickers_normalS , 1);
                        }
                        // Resetting to -1 lets the pile respond to taps again.
                        stickerBeingPlaced = -1;
                        getStickersCollected();
                        return;
                    }
                }
            }
        }
    };
    /**
     * Once the pack animation signals "done", sticker indexes are drawn at random and redrawn
     * until an unowned one comes up.
     */
    SpineListener spineListener = new SpineListener() {

        @Override
        public void onEvent(String name) {
            if (name.equals("done")) {
                stickerBeingPlaced = MathUtils.random(stickerR.length - 1);
                while (stickerObtained[stickerBeingPlaced]) {
                    stickerBeingPlaced = MathUtils.random(stickerR.length - 1);
                }
                // The card spawns at (240, 400), the same point where the pack animation is
                // positioned.
                dragable.reset();
                dragable.setPosition(240, 400);
                dragable.setActive(true);
                getStickersCollected();
            }
        }
    };
    DragableObject dragable;
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

        @Override
        public boolean pan(float screenX, float screenY, float deltaX, float deltaY) {
            if (canSwipeMenu()) {
                // Dragging moves the pages by deltaX converted through Tools.Sx, in the same units
                // that menuPos uses.
                menuPos += deltaX / Tools.Sx;
            }
            // a fast swipe across the pack opens it
            if(spine.isAnimationActive("idle")) {
                // The 293–505 band is tested against the y cached in update, not against the pan's
                // screenY, and only a rightward step larger than 20 counts.
                if(y>293 && y<505) {
                    if(deltaX/Tools.Sx > 20) {
                        spine.setAnimation("break",false);
                        game.playSound(assets.sticker_openS,1);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (canSwipeMenu()) {
                // Touching the screen cancels any fling momentum, so a touch stops a scrolling
                // album.
                flingVel = 0;
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (canSwipeMenu()) {
                // Converts fling speed into a per-frame step; for example, 1400 with Sx 1 gives
                // 40, which updateSwipe then decays by 0.93 each frame.
                flingVel = velocityX / 35 / Tools.Sx;
            }
            return false;
        }
    };
    GestureDetector detector;
    float cardDeg;
    ShapeRenderer debug;
    Tweenable promptTween;
    /**
     * Seconds to wait before another rewarded video can be requested.
     */
    float  videoAdCooldown;

    public Stickers(Game game) {
        super(game);
        this.landscape = false;
        detector = new GestureDetector(adapter);
        dragable = new DragableObject(game, 420, 40);
        dragable.setListener(dragableListener);
        debug = new ShapeRenderer();
        promptTween = new Tweenable();
        // Runs last because restoring a card in hand calls dragable.setActive, so dragable must
        // already exist.
        loadData();
    }

    @Override
    public void update(float delta) {
        // Input is cached once per frame because the listeners and updateSwipe read these fields
        // rather than game.m.
        this.delta = delta;
        isTouched = game.m.isTouched;
        justTouched = game.m.justTouched;
        x = game.m.x;
        y = game.m.y;
        // spine, spinePlace and the regions stay null until updateAssets finishes, so nothing else
        // may run before then.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        if(videoAdCooldown > 0){
            videoAdCooldown -= delta;
        }
        // Advances 340 degrees per second, which makes the resting card bob by ±5 units; the angle
        // resets while the card is away from its origin.
        cardDeg += 340 * delta;
        if (!spine.active()) {
            dragable.update(delta, x, y, isTouched);
        }
        updateSwipe();
        if(dragable.atOrigin()){
            dragable.setPosition(dragable.getOrigX(),dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5);
        } else {
            cardDeg = 0;
        }
        // game.backInputT debounces the back key for 0.5 s, and the key is ignored while the pack
        // animation plays.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.backInputT < 0 && !spine.active()) {
            game.backInputT = 0.5f;
            leave();
        }
        // Taps count only on the frame the touch starts, and are ignored during the pack
        // animation.
        if (!justTouched || spine.active()) {
            return;
        }
        if (exitCirc.contains(x, y)) {
            leave();
            return;
        }
        // With a card already in hand, taps on the pile do nothing; otherwise a pack is opened if
        // any remain, or one is bought if the album still has room.
        if (takeStickerRect.contains(x, y)) {
            if(stickerBeingPlaced == -1){
                if(stickersAvailable > 0){
                    pickUpSticker();
                    // The pack is counted as used when it is picked up, before the "done" event
                    // picks its sticker.
                    stickersAvailable--;
                } else if(stickersAvailable == 0){
                    if(canObtainMoreStickers()) {
                        purchaseSticker();
                    }
                }
            }

        } else if(dragable.atOrigin()) {
            if(stickerBeingPlaced != -1) {
                if (stickerRect.contains(x, y)) {
                    dragable.startDraging();
                }
            }
        }
    }
    /**
     * Loops "idle", the state that the pan handler waits for before a swipe can break the pack
     * open.
     */
    private void pickUpSticker() {
        spine.clearAnimations();
        spine.setAnimation("idle",true);
    }
    /**
     * A pack costs 850 coins; without enough coins, a rewarded video is offered instead, at most
     * once every 10 s.
     */
    private void purchaseSticker(){
        if(game.coins >= 850){
            game.playSound(assets.purchaseS);
            game.coins -= 850;
            stickersAvailable++;
        } else if(videoAdCooldown <= 0){
            videoAdCooldown = 10;
            ads.showRewardedVideo(3);
        }
    }
    /**
     * Grants one pack as the reward for a watched video.
     */
    public void onCompletedVideoAd(){
        game.playSound(assets.stickers_normalS);
        stickersAvailable++;
    }
    /**
     * Stores the page number rather than menuPos; loadData rebuilds the scroll position from it.
     */
    public void saveData() {
        prefs.putInteger(savePrep+"cardBeingPlaced",stickerBeingPlaced);
        prefs.putInteger(savePrep+"cardsAvailable",stickersAvailable);
        prefs.putInteger(savePrep+"page",page);
        for(int i = 0; i < stickerObtained.length; i++) {
            prefs.putBoolean(savePrep+"cardObtained"+i, stickerObtained[i]);
        }
    }

    public void loadData() {
        // A missing key marks a first run: the player gets 3 packs and nothing else is read.
        if(!prefs.contains(savePrep+"cardBeingPlaced")){
            stickersAvailable = 3;
            return;
        }
        stickerBeingPlaced = prefs.getInteger(savePrep+"cardBeingPlaced");
        stickersAvailable = prefs.getInteger(savePrep+"cardsAvailable");
        // For example, saved page 3 restores menuPos to -1560.
        menuPos = prefs.getInteger(savePrep+"page") * -520;
        for(int i = 0; i < stickerObtained.length; i++) {
            stickerObtained[i] = prefs.getBoolean(savePrep+"cardObtained"+i);
        }
        if(stickerBeingPlaced != -1){
            dragable.setActive(true);
        }
        getStickersCollected();
    }

    /**
     * Only queues the files; updateAssets finishes the work across later frames.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.pet);
        manager.load(folder+"/items.atlas", TextureAtlas.class);
        manager.load(folder+"/animation/skeleton.atlas", TextureAtlas.class);
        manager.load(folder+"/placeAnimation/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset has loaded; until then only the
        // progress value changes.
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder+"/items.atlas", TextureAtlas.class);
            animationA = manager.get(folder+"/animation/skeleton.atlas", TextureAtlas.class);
            placeAnimationA = manager.get(folder+"/placeAnimation/skeleton.atlas", TextureAtlas.class);
            animationD = assets.createSkeletonData(animationA, folder+"/animation", 1);
            placeAnimationD = assets.createSkeletonData(placeAnimationA, folder+"/placeAnimation", 1);
            spine = new SpineObject(game, animationD);
            spine.setListener(spineListener);
            spine.setPosition(240, 400);
            spinePlace = new SpineObject(game, placeAnimationD);

            cardsCollectedR = atlas.findRegion("cardsCollected");
            pageDotR = atlas.findRegion("pageDot");
            cardR = atlas.findRegion("card");
            buyVideoR = atlas.findRegion("buyVideo");
            buyCoinsR = atlas.findRegion("buyCoins");
            cardsAvailableR = atlas.findRegion("cardsAvailable");
            Tools.loadArray(atlas, pageR, "page");
            Tools.loadArray(atlas, stickerR, "sticker");
            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    /**
     * Routes gestures to this screen and gives each slot the pixel size of its sticker, so that
     * drop tests and the drawn sticker cover the same area.
     */
    private void onAssetsLoaded() {
        Gdx.input.setInputProcessor(detector);
        for (int k = 0; k < THEMES; k++) {
            for (int i = 0; i < pageBounds[k].length; i++) {
                TextureRegion t = stickerR[k * 7 + i];
                pageBounds[k][i].setSize(t.getRegionWidth(), t.getRegionHeight());
            }
        }
    }

    @Override
    public void load() {
        game.m.setOrientation(true);
        game.app = this;
        loadAssets();
    }

    /**
     * Quality depends only on the slot, index % 7: slots 4 and 5 are rare and slot 6 is epic. For
     * example, index 12 gives slot 5 (rare), and index 20 gives slot 6 (epic).
     */
    boolean checkQuality(int qual, int index) {
        if (qual == RARE && (index % 7 == 4 || index % 7 == 5)) {
            return true;
        } else if (qual == EPIC && index % 7 == 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also refreshes stickersCollected, which draw shows as "n/35".
     */
    int getStickersCollected() {
        int num = 0;
        for (int i = 0; i < stickerObtained.length; i++) {
            if (stickerObtained[i])
            num++;
        }
        stickersCollected = num;
        return num;
    }

    /**
     * Counts owned stickers, unopened packs and any card in hand against the 35 slots; for
     * example, 30 + 4 + 1 = 35 returns false, which hides the pile and blocks purchases.
     */
    public boolean canObtainMoreStickers(){
        stickersCollected = getStickersCollected();
        return (stickersCollected + stickersAvailable + (stickerBeingPlaced != -1 ? 1 : 0)) < stickerR.length;
    }
    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        manager.clear();
        spine = null;
        spinePlace = null;
    }

    /**
     * Detaching the input processor stops gestures from reaching this screen during the
     * transition.
     */
    @Override
    public void leave() {
        game.appTransition.start(Game.APP_TO_MAIN);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // Blending is turned off for the page backgrounds only, which are drawn 520 apart at 480
        // wide, and back on for everything else.
        batch.disableBlending();

        for (int i = 0; i < THEMES; i++) {
            batch.draw(pageR[i], menuPos + i * 520, 0, 480, 800);
        }
        batch.enableBlending();

        // The current page's dot fades from alpha 1 when settled to 0.3 when half a page (260)
        // away; the dots sit 35 apart, with dot 2 centred.
        for (int i = 0; i < pageR.length; i++) {
            if (page == i) {
                float alphaTerm = 0.3f;
                float dst = Math.abs(i * -520 - menuPos) / 260;
                batch.setColor(1, 1, 1, alphaTerm + 0.7f * (1 - dst));
            } else {
                batch.setColor(1, 1, 1, 0.3f);
            }
            batch.draw(pageDotR, MathUtils.round((480 / 2 - assets.width(pageDotR) / 2f) + (i * 35) - 70), 100 - 80);
            batch.setColor(Color.WHITE);
        }
        // j counts 0 to 34 in step with k * 7 + i, so it equals the sticker index for each slot.
        for (int k = 0, j = 0; k < THEMES; k++) {
            for (int i = 0; i < 7; i++, j++) {
                if (stickerObtained[j]) {
                    batch.draw(stickerR[j], pageBounds[k][i].x + k*520 + menuPos, pageBounds[k][i].y);
                }
            }
        }
        // The pile, its count and the buy hint disappear once the album has no room for more
        // stickers.
        if(canObtainMoreStickers()) {
            batch.draw(cardR, 5, 105 - 100);
            main.drawTexture(cardsAvailableR, 84 - 5, 154 - 65);
            assets.font.setColor(Color.WHITE);
            assets.font.getData().setScale(0.4f);
            assets.font.draw(batch, Integer.toString(stickersAvailable), 25 + 5, 160 - 60, 100, 1, true);
            if (stickersAvailable <= 0) {
                // Shows the video icon only when the player cannot afford a pack and the cooldown
                // has ended; otherwise it shows the coin price icon.
                if (game.coins < 850 && videoAdCooldown <= 0) {
                    main.drawTexture(buyVideoR, 65 - 5, 112 - 88);
                } else {
                    main.drawTexture(buyCoinsR, 58 - 5, 112 - 88);
                }
            }
        }

        if(dragable.active()){
            // Relies on stickerBeingPlaced being set whenever the card is active.
            dragable.draw(stickerR[stickerBeingPlaced],1, 0);
        }
        if (spinePlace.active()) {
            spinePlace.render(delta);
        }
        batch.draw(cardsCollectedR, 300, 638);
        assets.font.setColor(Color.WHITE);
        assets.font.getData().setScale(0.55f);
        assets.font.draw(batch, stickersCollected + "/" + stickerR.length, 88, 680, 200, 16, true);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
        game.drawCoins(0, 160);
        if (spine.active()) {
            // Darkens the screen using the alpha of the pack skeleton's "bottom" slot times 0.8,
            // then draws the pack on top of everything.
            batch.setColor(1, 1, 1,spine.getSkel().findSlot("bottom").getColor().a * 0.8f);
            batch.draw(assets.blackR,0,0,480, 800);
            batch.setColor(1, 1, 1, 1);
            spine.render(delta);
        }
        batch.end();
    }
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0,0,480,800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for(int i = 0; i < 9;i++){
            debug.rect(pageBounds[page][i].x,pageBounds[page][i].y,pageBounds[page][i].width,pageBounds[page][i].height);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
    boolean canSwipeMenu(){
       // Paging is locked while a pack is open or the card is being dragged.
       return !spine.active() &&  !dragable.draging();
    }
    void updateSwipe() {
        // Momentum is applied only above 3.5 per frame and decays by 7% each frame; the clamps
        // below also stop it at the ends.
        if (flingVel > 3.5 || flingVel < -3.5) {
            menuPos += flingVel;
        }
        flingVel *= 0.93f;
        if (menuPos > 80) {
            menuPos = 80;
            flingVel = 0;
        }
        if (menuPos < -520 * (THEMES - 1) - 80) {
            menuPos = -520 * (THEMES - 1) - 80;
            flingVel = 0;
        }

        // For example, menuPos -700 is 700 from page 0 and 180 from page 1, so page becomes 1.
        int nearestPage = -1;
        float nearestDistance = 999;
        for (int k = 0; k < THEMES; k++) {
            if (Math.abs(menuPos - k * -520) < nearestDistance) {
                nearestDistance = Math.abs(menuPos - k * -520);
                nearestPage = k;
            }
        }
        page = nearestPage;
        // snap to the nearest page once the swipe has settled
        if (!isTouched || dragable.draging()) {
            if (flingVel < -3.5 || flingVel > 3.5) {
                return;
            }
            if (menuPos > nearestPage * -520) {
                // The step grows with distance, 60 * delta * (0.1 + d / 20); at 60 fps, d = 100
                // moves about 5.1 per frame, and the clamp prevents overshoot.
                menuPos -= delta * 60 * (0.1f + ((Math.abs(nearestPage * -520 - menuPos)) / 20));
                if (menuPos < nearestPage * -520) {
                    menuPos = nearestPage * -520;
                }
            }
            if (menuPos < nearestPage * -520) {
                menuPos += delta * 60 * (0.1f + ((Math.abs(nearestPage * -520 - menuPos)) / 20));
                if (menuPos > nearestPage * -520) {
                    menuPos = nearestPage * -520;
                }
            }
        }
    }
}
