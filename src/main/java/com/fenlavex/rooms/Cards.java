/*
 * Runs a card-collecting screen with 36 cards, shown as four swipeable pages that each hold a 3x3
 * grid of slots. Tapping the pack while cards are available starts a looping "idle" animation. A
 * fast rightward pan over the pack plays "break", and the skeleton's "done" event then deals a
 * random card the player does not own. Dropping that card on its own slot marks it obtained and
 * plays a placement effect. cardBeingPlaced, cardObtained, cardsAvailable and menuPos tie input,
 * drawing and saving together. load must run first: update does nothing but poll asset loading
 * until the skeletons and regions exist.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Cards extends AppHandler {

    // Exit button.
    Circle exitCirc;

    /**
     * menuPos is the carousel's horizontal offset, and page i is centred when it equals -520 * i.
     * flingVel is added to menuPos on each update while it is large enough. cardDeg is the phase
     * of the waiting card's bob.
     */
    float delta, menuPos, videoAdCooldown, flingVel, cardDeg;
    boolean isTouched, justTouched;
    static final int THEMES = 4;
    /**
     * page is 0 to THEMES-1. cardBeingPlaced holds a card index from 0 to 35, or NO_CARD when no
     * card is waiting to be placed.
     */
    int page, cardsCollected, cardBeingPlaced;
    public int cardsAvailable;

    /**
     * RARE and EPIC are selectors for checkQuality, and NO_CARD is the sentinel for
     * cardBeingPlaced.
     */
    static final int RARE = 0, EPIC = 1, NO_CARD = -1;
    /**
     * RGB triples on a 0 to 255 scale.
     */
    static final float[] CLR_RARE = new float[]{193, 169, 230};
    static final float[] CLR_EPIC = new float[]{248, 223, 10};

    // Loading assets.
    AssetManager manager;
    TextureAtlas atlas, animationA, placeAnimationA;
    SkeletonData animationD, placeAnimationD;
    protected final static String folder = "cards";
    String savePrep = "cards_";

    // Card items.
    Texture backgroundT;
    /**
     * spine plays the pack-opening animation centred at 240,400, and spinePlace plays the effect
     * over a slot after a card lands.
     */
    SpineObject spine, spinePlace;
    /**
     * cardsR has 36 regions, indexed page * 9 + slot. backgroundR holds one 480x100 strip per
     * theme.
     */
    TextureRegion[] backgroundR, cardsR;
    TextureRegion cardsCollectedR, pageDotR, outlineR, cardR, buyVideoR, buyCoinsR, cardsAvailableR;
    /**
     * Runs parallel to cardsR, one flag per card.
     */
    boolean[] cardObtained;

    // Positions
    float x, y;
    /**
     * takeCardRect is the pack in the bottom-left corner, and cardRect is the bottom-right area
     * where the dealt card waits to be grabbed.
     */
    Rectangle takeCardRect, cardRect;
    /**
     * The slots are in screen coordinates for the centred page, so one set serves all pages and
     * only the visible page can accept a drop.
     */
    Rectangle[] placeCardRect;

    // Listeners
    DragableObject dragable;
    DragableListener dragableListener = new DragableListener() {

        // Only the slot whose global index page * 9 + i equals cardBeingPlaced accepts the card.
        // For example, on page 2 only slot 4 takes card 22. A drop anywhere else changes nothing
        // in this loop.
        @Override
        public void releasedObject(float releaseX, float releaseY) {
            // See if the player put the card on the place to put card.
            for (int i = 0; i < 9; i++) {
                if(placeCardRect[i].contains(releaseX, releaseY)) {
                    if(page * 9 + i == cardBeingPlaced) {
                        // Mark the card as obtained.
                        cardObtained[cardBeingPlaced] = true;
                        dragable.setActive(false);
                        spinePlace.clearAnimations();
                        // Give the player 50 exp for getting a card.
                        game.stats.addExperience(50);
                        // Centres the placement effect on the slot that received the card.
                        spinePlace.setPosition(
                                placeCardRect[i].x + placeCardRect[i].width / 2,
                                placeCardRect[i].y + placeCardRect[i].height / 2);
                        // The effect and sound follow the card's position within its page, so card
                        // 17 (17 % 9 = 8) gets the epic variant.
                        if(checkQuality(RARE, cardBeingPlaced)) {
                            spinePlace.setAnimation("rare", false);
                            game.playSound(assets.stickers_rareS, 1f);
                        } else if(checkQuality(EPIC, cardBeingPlaced)) {
                            spinePlace.setAnimation("epic", false);
                            game.playSound(assets.stickers_epicS, 1f);
                        } else {
                            spinePlace.setAnimation("normal", false);
                            game.playSound(assets.stickers_normalS, 1f);
                        }
                        // Clearing this lets update accept a new tap on the pack.
                        cardBeingPlaced = NO_CARD;
                        getCardsCollected();
                        break;
                    }
                }
            }

        }

    };
    ShapeRenderer debug;

    // Spine card listener.
    SpineListener spineListener = new SpineListener() {

        @Override
        public void onEvent(String event) {

            if (event.equals("done")) {
                // Put another card on top.
                cardBeingPlaced = MathUtils.random(cardsR.length - 1);
                while(cardObtained[cardBeingPlaced])
                    cardBeingPlaced = MathUtils.random(cardsR.length - 1);
                dragable.reset();
                // Starts the dealt card where the pack was opened.
                dragable.setPosition(240, 400);
                dragable.setActive(true);
                getCardsCollected();
            }

        }

    };

    // Handle the input of the carousel for the player to swip.
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Stops any coasting, so a new touch grabs the carousel where it is.
            if (canSwipeMenu())
                flingVel = 0;
            return false;
        }

        // Swipe to change the page; swiping right over the pack rips it open.
        @Override
        public boolean pan(float _x, float y, float deltaX, float deltaY) {
            // Dragging moves the carousel directly, with deltaX scaled by Tools.Sx.
            if (canSwipeMenu())
                menuPos += deltaX / Tools.Sx;

            // Check if staring the animation of the card flipping up.
            if(spine.isAnimationActive("idle")) {
                if (Cards.this.y > 293 && Cards.this.y < 505) {
                    if (deltaX / Tools.Sx > 20) {
                        spine.setAnimation("break", false);
                        game.playSound(assets.sticker_openS, 1f);
                    }
                }
            }

            return false;
        }

        @Override
        public boolean fling(float velX, float velY, int button) {
            // Converts fling velocity into a per-update step that updateSwipe applies and decays.
            if (canSwipeMenu())
                flingVel = velX / 35 / Tools.Sx;
            return false;
        }

    };
    Tweenable promptTween;
    GestureDetector detector;

    public Cards(Game game) {
        super(game);
        landscape = false;
        manager = new AssetManager();
        detector = new GestureDetector(adapter);

        // Initialize arrays and positions.
        cardsR = new TextureRegion[36];
        backgroundR = new TextureRegion[THEMES];
        // Exit button in the top-right corner, radius 40.
        exitCirc = new Circle(432, 660, 40);

        takeCardRect = new Rectangle(0, 0, 107, 119);
        cardRect = new Rectangle(355, 0, 125, 126);
        placeCardRect = new Rectangle[9];
        // Sized from cardsR so the two arrays stay parallel.
        cardObtained = new boolean[cardsR.length];

        // The dragable's origin (420,40) lies inside cardRect, so a card at rest can be grabbed
        // there.
        dragable = new DragableObject(game, 420, 40);
        dragable.setListener(dragableListener);
        cardBeingPlaced = NO_CARD;
        debug = new ShapeRenderer();
        promptTween = new Tweenable();

        // 9 locations for cards to be placed.
        int index = 0;
        // Fills the slots row-major from the top row. Columns sit at x = 46, 186 and 326, rows at
        // y = 482, 312 and 142, so index 5 is row 1, column 2, at (326,312).
        for(int y = 0; y < 3; y++)
            for(int x = 0; x < 3; x++) {
                placeCardRect[index] = new Rectangle(
                        x * 140 + 46, 482 - y * 170, 102, 143);
                index++;
            }

        // Must come after dragable exists, because loadData may activate it.
        loadData();
    }

    @Override
    public void update(float delta) {
        // Pointer state is cached once per frame and read by the gesture adapter and the hit
        // tests.
        this.delta = delta;
        isTouched = game.m.isTouched;
        justTouched = game.m.justTouched;
        x = game.m.x;
        y = game.m.y;

        // spine, dragable rendering and regions are unusable until updateAssets finishes, so
        // nothing else runs meanwhile.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        if (videoAdCooldown > 0) {
            videoAdCooldown -= delta;
        }

        // At 340 degrees per second the bob repeats roughly once a second, with a 5-pixel
        // amplitude.
        cardDeg += 340 * delta;

        // Update spine objects and dragable.
        if(!spine.active())
            dragable.update(delta, x, y, isTouched);

        updateSwipe();

        // The card bobs only while resting at its origin. Once moved, the phase resets so the next
        // bob starts from zero.
        if(dragable.atOrigin()) {
            dragable.setPosition(dragable.getOrigX(),
                    dragable.getOrigY()
                            + MathUtils.sinDeg(cardDeg) * 5);
        } else {
            cardDeg = 0;
        }

        // game.backInputT debounces the back key for half a second.
        if (Gdx.input.isKeyPressed(Keys.BACK) && game.backInputT < 0) {
            if(!spine.active()) {
                game.backInputT = .5f;
                leave();
            }
        }

        if (justTouched) {
            if(!spine.active())
            {
                if (exitCirc.contains(x, y)) {
                    leave();
                } else if (takeCardRect.contains(x, y) && cardBeingPlaced == NO_CARD) {
                    if (cardsAvailable > 0) {
                        pickUpCard();
                        cardsAvailable--;
                    } else if(cardsAvailable == 0 && canObtainMoreCards()){
                        purchaseCard();
                    }
                } else if(dragable.atOrigin() && cardBeingPlaced != NO_CARD) {
                    // The player can move the dragable object.
                    if(cardRect.contains(x, y)) {
                        // Player seleceted card, start the
                        // dragable object.
                        dragable.startDraging();
                    }
                }
            }
        }

    }

    /**
     * The looping idle keeps spine active, which blocks taps and swiping until the pan in the
     * adapter starts "break".
     */
    private void pickUpCard() {
        spine.clearAnimations();
        spine.setAnimation("idle", true);
    }

    // Lets the player purchsae card either
    // by watching a video or buy using their coins.
    // Only one card is bought at a time.
    private void purchaseCard() {
        // A card costs 850 coins. Without enough coins, a rewarded video is offered at most once
        // every 10 seconds, and onCompletedVideoAd grants the card.
        if(game.coins >= 850) {
            // Purchase the card using coins.
            game.playSound(assets.purchaseS);
            game.coins -= 850;
            cardsAvailable++;
        } else {
            if(videoAdCooldown <= 0) {
                videoAdCooldown = 10;
                ads.showRewardedVideo(4);
            }
        }

    }

    /**
     * Grants one card after a rewarded video finishes.
     */
    public void onCompletedVideoAd() {
        game.playSound(assets.stickers_normalS);
        cardsAvailable++;
    }

    /**
     * Keys share the "cards_" prefix, for example "cards_cardObtained7" for card 7.
     */
    public void saveData() {
        prefs.putInteger(savePrep + "cardBeingPlaced",
                cardBeingPlaced);
        prefs.putInteger(savePrep + "cardsAvailable",
                cardsAvailable);
        // Save the page the player is on.
        prefs.putInteger(savePrep + "page",
                page);
        // Save if cards are obtained or not.
        for(int i = 0; i < cardObtained.length; i++) {
            prefs.putBoolean(savePrep + "cardObtained" + i,
                cardObtained[i]);
        }
    }

    public void loadData() {
        // With no save, the player starts with 3 cards. Every other field keeps its constructor
        // default, including cardBeingPlaced = NO_CARD.
        if(!prefs.contains(savePrep + "cardBeingPlaced"))
        {
            cardsAvailable = 3;
            return;
        }
        cardBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
        cardsAvailable = prefs.getInteger(savePrep + "cardsAvailable");
        // Only the offset is restored, for example page 2 gives -1040. updateSwipe then derives
        // page from it on the next update.
        menuPos = prefs.getInteger(savePrep + "page") * -520;

        for(int i = 0; i < cardObtained.length; i++) {
            cardObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
        }

        // A card that was dealt but not placed before saving becomes draggable again.
        if(cardBeingPlaced != NO_CARD)
            dragable.setActive(true);
        // Make sure that cards collected is set
        // correctly.
        getCardsCollected();
    }

    /**
     * Quality depends only on the slot within a page: slots 5 to 7 are rare, slot 8 is epic and
     * slots 0 to 4 are normal. So card 26 (26 % 9 = 8) is epic and card 31 (remainder 4) is
     * normal.
     */
    boolean checkQuality(int quality, int index) {
        int cardRarityIndex =
                (index % 9);

        switch(quality) {
            case RARE:
                return cardRarityIndex >= 5 &&
                        cardRarityIndex <= 7;
            case EPIC:
                return cardRarityIndex == 8;
            default:
                return false;
        }

    }

    private void loadAssets() {
        // Setting this flag makes update poll updateAssets instead of running the screen.
        loadingAssets = true;
        Tools.setupLoadingScreen(
                game.pet
        );

        manager.load(folder + "/items.atlas",
                TextureAtlas.class);
        manager.load(folder + "/backgrounds.png",
                Texture.class);
        manager.load(folder + "/animation/skeleton.atlas",
                TextureAtlas.class);
        manager.load(folder + "/placeAnimation/skeleton.atlas",
                TextureAtlas.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once every queued asset has loaded. Only then are the assets
        // fetched and the objects built.
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas",
                    TextureAtlas.class);
            animationA = manager.get(folder + "/animation/skeleton.atlas",
                    TextureAtlas.class);
            placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas",
                    TextureAtlas.class);
            backgroundT = manager.get(folder + "/backgrounds.png",
                    Texture.class);

            for (int i = 0; i < THEMES; i++) {
                // The background texture stacks one 100-pixel-high strip per theme vertically.
                backgroundR[i] = new TextureRegion(backgroundT, 0, i * 100, 480, 100);
            }

            animationD = assets.createSkeletonData(animationA, folder + "/animation",
                    1f);
            placeAnimationD = assets.createSkeletonData(placeAnimationA, folder + "/placeAnimation",
                    1f);

            spine = new SpineObject(game, animationD);
            spine.setListener(spineListener);
            spine.setPosition(240, 400);
            spinePlace = new SpineObject(game, placeAnimationD);

            cardsCollectedR = atlas.findRegion("cardsCollected");
            outlineR = atlas.findRegion("outline");
            pageDotR = atlas.findRegion("pageDot");
            cardR = atlas.findRegion("card");
            buyVideoR = atlas.findRegion("buyVideo");
            buyCoinsR = atlas.findRegion("buyCoins");
            cardsAvailableR = atlas.findRegion("cardsAvailable");

            // Card regions are looked up by name, "card0" through "card35".
            for(int i = 0; i < cardsR.length; i++) {
                cardsR[i] = atlas.findRegion(
                    "card" + i);
            }

            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    // Once assets are done loading set up event handlers.
    private void onAssetsLoaded() {
        // Gestures reach the adapter only after loading, which keeps swipes from touching spine
        // before it exists.
        Gdx.input.setInputProcessor(detector);
    }

    @Override
    public void load() {
        game.m.setOrientation(true);
        game.app = this;
        loadAssets();
    }

    /**
     * Recounts from cardObtained and also stores the count in the field that draw prints.
     */
    int getCardsCollected() {
        cardsCollected = 0;
        for(int i = 0; i < cardObtained.length; i++) {
            if(cardObtained[i]) {
                cardsCollected++;
            }
        }
        return cardsCollected;
    }

    public boolean canObtainMoreCards() {
        cardsCollected = getCardsCollected();
        // A pending card counts as owned. For example, 30 collected, 5 available and 1 pending
        // make 36, so nothing more can be bought and the pack is hidden.
        int total = cardsCollected + cardsAvailable;
        // A card currently being placed counts as
        // having the card.
        total += cardBeingPlaced != NO_CARD ? 1 : 0;
        return total < cardsR.length;
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        manager.clear();

        spine = null;
        spinePlace = null;
    }

    @Override
    public void leave() {
        game.appTransition.start(Game.APP_TO_MAIN);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(.4f, .4f, .4f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();

        // Disable blending because we do not want
        // alpha on backgrounds.
        batch.disableBlending();

        // Draw background
        for (int i = 0; i < THEMES; i++) {
            // Each page is eight stacked copies of its strip filling 800 pixels. Pages sit 520
            // apart (480 wide plus a 40-pixel gap) and all shift with menuPos.
            for (int y = 0; y < 8; y++) {
                batch.draw(backgroundR[i],
                        menuPos + i * 520,
                        y * 100,
                        480, 100
                );
            }
        }

        batch.enableBlending();
        for (int i = 0; i < backgroundR.length; i++) {
            float alpha = 0;
            if (page == i) {
                // The current page's dot is fully opaque when centred and fades linearly with
                // distance. With menuPos at -130 on page 0, the alpha is .3 + .7 * .5 = .65, and
                // 260 away it drops to .3 like the others.
                alpha = .3f + .7f * (1f - Math.abs((i * -520f) - menuPos) / 260f);
                batch.setColor(1, 1, 1, alpha);
            } else {
                alpha = .3f;
                batch.setColor(1, 1, 1, alpha);
            }
            // Dots are 35 apart and centred on x = 240. With four dots the integer term (3 * 35 /
            // 2) is 52.
            batch.draw(pageDotR,
                    MathUtils.round(240 - assets.width(pageDotR) / 2f + i * 35 - (backgroundR.length - 1) * 35 / 2),
                    20);
            batch.setColor(Color.WHITE);
        }

        // currentCard walks the same page * 9 + row * 3 + column order as placeCardRect, so drawn
        // slots line up with drop targets.
        int currentCard = 0;
        for(int p = 0; p < THEMES; p++) {
            for(int y = 0; y < 3; y++) {
                for(int x = 0; x < 3; x++) {
                    // Draw the card if it is obtained.
                    if(cardObtained[currentCard]) {
                        batch.draw(cardsR[currentCard],
                            x * 140 + 46 + p * 520 + (menuPos),
                            482 - y * 170);
                    } else {
                        // Don't have the card, draw the
                        // unobtained card.
                        batch.draw(outlineR,
                                x * 140 + 46 + p * 520 + (menuPos),
                                482 - y * 170);
                        // x + 97 is the slot's left edge plus 51, so the number is centred over
                        // the outline.
                        drawCardNumber(currentCard,
                                x * 140 + 97 + p * 520 + (menuPos),
                                558 - y * 170 - 98, false);
                    }

                    currentCard++;
                }
            }
        }

        // Draw the pile of cards.
        if(canObtainMoreCards()){
            // Draw the card pack prompt for players to
            // buy more card packs.
            batch.draw(cardR, 5, 5);
            game.m.drawTexture(cardsAvailableR,
                    79, 89);
            assets.font.setColor(Color.WHITE);
            assets.font.getData().setScale(.4f);
            assets.font.draw(batch,
                    Integer.toString(cardsAvailable),
                    30, 100, 100,
                    Align.center, true);

            // The player can obtain more cards but don't have
            // available cards. Draw the prompt button to purchase
            // a card.
            if(cardsAvailable <= 0) {
                if(game.coins < 850 &&
                    (videoAdCooldown <= 0))  {
                    // Draw the buy with video.
                    game.m.drawTexture(buyVideoR,
                        60, 24);

                } else {
                    // Draw the buy with coins
                    game.m.drawTexture(buyCoinsR,
                        53, 24);
                }
            }
        }

        // Draw card being placed
        if(dragable.active()) {
            // An active dragable implies cardBeingPlaced is a valid index.
            dragable.draw(cardsR[cardBeingPlaced], 1f, 0f);
            drawCardNumber(cardBeingPlaced, dragable.getX(),
                    dragable.getY() + 36, true);
        }

        if(spinePlace.active()) {
            spinePlace.render(delta);
        }

        game.m.drawTexture(cardsCollectedR,
                320, 662);
        assets.font.setColor(Color.WHITE);
        assets.font.getData().setScale(.55f);
        assets.font.draw(batch,
                cardsCollected + "/" + cardsR.length,
                88, 680, 200, Align.right, true);

        // Draw the exit button.
        game.m.drawTexture(assets.button_exitR,
                exitCirc.x, exitCirc.y);
        game.drawCoins(0, 158);

        if(spine.active()) {
            // The dim overlay follows the alpha of the skeleton's "card" slot, scaled by .8, and
            // the animation is drawn on top of it.
            batch.setColor(1f, 1f, 1f,
                    spine.getSkel().findSlot("card")
                            .getColor().a * .8f
            );
            batch.draw(assets.blackR, 0, 0, 480, 800);
            batch.setColor(1, 1, 1, 1);

            spine.render(delta);
        }

        this.batch.end();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Change to screen coordinates.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

            /* Draw the debug visuals */
        for (int i = 0; i < placeCardRect.length; i++) {
            debug.rect(placeCardRect[i].x,
                    placeCardRect[i].y,
                    placeCardRect[i].width,
                    placeCardRect[i].height
            );
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void drawCardNumber(int currentCard, float x, float y, boolean isPlaced) {
        // The dragged card's number is smaller and right-aligned near its corner. Grid numbers are
        // centred, coloured for rare and epic, and left in the current font colour for normal
        // cards.
        if(!isPlaced) {
            if (checkQuality(RARE, currentCard)) {
                assets.font.setColor((157f / 255f),
                        (116f / 255f),
                        (217f / 255f), 1);
            } else if (checkQuality(EPIC, currentCard)) {
                assets.font.setColor(1f,
                        (215f / 255f),
                        (48f / 255f), 1);
            }

            assets.font.getData().setScale(.5f);
            // Draw the card number.
            assets.font.draw(batch,
                    Integer.toString(currentCard + 1),
                    x - 51, y + 108, 105,
                    Align.center, true
            );
        } else {
            assets.font.getData().setScale(.35f);
            // Draw spine card number
            assets.font.draw(batch,
                    Integer.toString(currentCard + 1),
                    x - 67, y + 28, 105,
                    Align.right, true
            );
        }

        // Restores white, so later text and normal card numbers are not tinted.
        assets.font.setColor(Color.WHITE);
    }

    // Whether the player can swipe the menu or not.
    // For example, if they are using cards they cannot
    // swip because they can possibly accidently swip
    // the carousel when dragging the card or in the middle
    // of ripping the pack of cards.
    boolean canSwipeMenu() {
        // Swiping is blocked during the pack animation and while a card is dragged, so those
        // gestures don't also move the carousel.
        return !spine.active() && !dragable.draging();
    }

    void updateSwipe() {
        // Swipe limits
        if(flingVel > 3.5f ||
            flingVel < -3.5f) {
            menuPos += flingVel;
        }
        flingVel = flingVel * .93f;
        if (menuPos > 80) {
            menuPos = 80;
            flingVel = 0;
        }
        // Clamps menuPos to -1640 through 80, letting the carousel overshoot the first and last
        // pages by 80.
        if (menuPos < (THEMES - 1) * -520 - 80) {
            menuPos = (THEMES - 1) * -520 - 80;
            flingVel = 0;
        }

        float nearestDistance = 999;
        int newPage = page;
        // Picks the page whose rest position is closest. For example, menuPos -700 is 700, 180 and
        // 340 from pages 0, 1 and 2, so page 1 wins.
        for (int i = 0; i < THEMES; i++) {
            if (Math.abs(menuPos - -520 * i) < nearestDistance) {
                nearestDistance = Math.abs(menuPos - -520 * i);
                newPage = i;
            }
        }
        page = newPage;

        // Snap toward the nearest page once released.
        if (isTouched == false || dragable.draging())
            if (flingVel < -3.5f || flingVel > 3.5f)
                return;
            else {
                float marker = page * -520;
                if (menuPos > marker) {
                    // The step grows with distance. At 60 updates per second and 200 pixels away
                    // it is about 10.1, and the clamp below prevents overshooting the page.
                    menuPos -= 60 * delta * (.1f + Math.abs(marker - menuPos) / 20.0f);
                    if (menuPos < marker) {
                        menuPos = marker;
                    }
                } else if (menuPos < marker) {
                    menuPos += 60 * delta * (.1f + Math.abs(marker - menuPos) / 20.0f);
                    if (menuPos > marker) {
                        menuPos = marker;
                    }
                }
            }
    }

}
