/*
 * Runs a Christmas room where the player spends coins to unlock decoration pieces one at a time.
 * Each piece starts shifted off screen and drops back into place when bought. The constructor
 * builds the decoration list, and load() queues the atlases. update() then polls the AssetManager
 * until it finishes and calls onAssetsLoaded(), which builds the Spine skeletons, sorts the
 * decorations and restores saved progress. After that, update() handles taps and animation and
 * draw() renders the scene. Progress is kept as upgradeLevel (the index into COST),
 * nextDecorationToUpgrade (the index into the sorted decorations) and each decoration's level, and
 * it is written to preferences on dispose().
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Christmas extends AppHandler {
    /**
     * Type codes passed to Decoration; loadSpine() switches on them to pick the skeleton data and
     * the bone list.
     */
    static final int CANE = 0, ELF = 1, HOUSE = 2, PRESENT_BLUE = 3, PRESENT_RED = 4, SNOWMAN = 5, TREE0 = 6, TREE1 = 7, XMAS_TREE = 8;
    /**
     * Per-frame copies of the frame time and touch state taken from m at the start of update(), so
     * Decoration and Piece can read them without a reference to m.
     */
    float delta;
    float x, y;
    boolean isTouched, justTouched;
    AssetManager manager;

    static final int WIDTH = 480, HEIGHT = 800;
    static final boolean PORTRAIT = true;
    protected static final String folder = "christmas";
    static final String savePrep = "christmas_";
    /**
     * Built in updateAssets() only after the AssetManager reports that every atlas is loaded;
     * loadSpine() reads them, so it must not run earlier.
     */
    SkeletonData caneD, elfD, houseD, presentBlueD, presentRedD, snowmanD, tree0D, tree1D, xmasTreeD;
    /**
     * Price of the next purchase, indexed by upgradeLevel, which rises by one per piece bought.
     * The prices follow purchase order, not decoration type.
     */
    static final int[] COST = {  50, 75, 100, 150, 250, 300,
            500, 200, 150, 100, 100, 100,
            900, 500, 400, 400, 350, 300,
            300, 250, 150, 250, 150, 150,
            150, 800, 150, 150, 150, 150,
            150, 150, 150, 150, 150, 150,
            150, 175, 175, 175, 1500, 200,
            150, 50, 1000, 450, 250, 250,
            250, 150
    };
    /**
     * Bone names that become purchasable pieces, in unlock order per decoration type. The
     * *_INVERTED lists mark the bones that slide along X instead of Y while hidden and falling.
     */
    static final String[] CANE_BONES            = {"Body"},
            ELF_BONES              = {"Body", "Mustach"},
            HOUSE_BONES            = {"House", "Door", "Window", "Krans", "Light0", "Light1"},
            PRESENT_BLUE_BONES     = {"Body", "Ribbon"},
            PRESENT_RED_BONES      = {"Body", "Ribbon"},
            SNOWMAN_BONES          = {"Body", "Head", "Arm_back", "Arm_front", "Face", "Hat", "Scarf"},
            TREE0_BONES            = {"Body"},
            TREE1_BONES            = {"Body"},
            XMAS_TREE_BONES        = {"Tree_Body", "Krims0", "Krims1", "Krims2", "Krims3", "Ball_Blue0", "Ball_Blue1", "Ball_Blue2", "Ball_Red0", "Ball_Red1", "Ball_Red2", "Ball_Red3", "Ginger0", "Ginger1", "Ginger2", "Star"},
            ELF_INVERTED           = {"Mustach"},
            HOUSE_INVERTED         = {"Krans"},
            PRESENT_INVERTED       = {"Ribbon"},
            SNOWMAN_INVERTED       = {"Head", "Arm_back", "Arm_front", "Face", "Hat", "Scarf"},
            XMAS_TREE_INVERTED     = {"Krims0", "Krims1", "Krims2", "Krims3", "Ball_Blue0", "Ball_Blue1", "Ball_Blue2", "Ball_Red0", "Ball_Red1", "Ball_Red2", "Ball_Red3", "Ginger0", "Ginger1", "Ginger2", "Star"};

    /**
     * Reused for every draw-order sort.
     */
    Sort sorter = new Sort();
    /**
     * Animated by insufficientFunds(); draw() turns its value into a scale of 1 to 1.3 and a
     * rotation of 0 to 10 on the coin icon.
     */
    Tweenable coinTween = new Tweenable();
    TextureRegion backgroundR;
    /** Next decoration that needs to be upgraded so they stay in the necessary order. */
    int nextDecorationToUpgrade;
    /** Missing 'piece' that has been purchased and is currently dropping from above to snap into place.*/
    Piece pieceFalling;
    TextureRegion upgradeIconR;
    /**
     * Tap area of the purchase panel, from x 133 to 347 and y 24 to 77.
     */
    Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
    Array<Decoration> decorations = new Array<Decoration>();
    /** Keeps track of which level of upgrades have been unlocked. */
    int upgradeLevel;
    /**
     * Guards insufficientFunds() so repeated failed taps don't stack shake tweens on coinTween.
     */
    boolean tweenActive;
    /**
     * Exit button hit area; draw() also centres the exit texture on this circle.
     */
    Circle exitCirc = new Circle(432, 660, 40);
    TextureAtlas atlas;
    ShapeRenderer debug;

	/**
	 * Decorations are created here but get no skeleton until the assets finish loading.
	 */
	public Christmas(Game game) {
		super(game);
        landscape = !PORTRAIT;
        manager = new AssetManager();
        debug = new ShapeRenderer();
        createDecorations();
	}

    /**
     * Each entry is a type plus a ground position, with an optional horizontal flip and scale. The
     * list order is not the final order, because sortDrawOrder() rearranges it before data is
     * loaded.
     */
    private void createDecorations() {
        decorations.add(new Decoration(TREE0, 35, 337));
        decorations.add(new Decoration(TREE1, 139, 338));
        decorations.add(new Decoration(TREE0, 239, 352));
        decorations.add(new Decoration(TREE1, 285, 336, true, 1));
        decorations.add(new Decoration(TREE0, 366, 336));
        decorations.add(new Decoration(TREE1, 441, 336));
        decorations.add(new Decoration(XMAS_TREE, 225, 175));
        decorations.add(new Decoration(HOUSE, 380, 245));
        decorations.add(new Decoration(ELF, 170, 98));
        decorations.add(new Decoration(SNOWMAN, 90, 235));
        decorations.add(new Decoration(PRESENT_BLUE, 447, 113));
        decorations.add(new Decoration(PRESENT_RED, 412, 89, false, 0.9f));
        decorations.add(new Decoration(CANE, 36, 125));
        decorations.add(new Decoration(CANE, 85, 95, true, 0.9f));
        decorations.add(new Decoration(PRESENT_BLUE, 18, 204));
        decorations.add(new Decoration(PRESENT_RED, 46, 180, false, 0.9f));
        decorations.add(new Decoration(PRESENT_RED, 123, 207, false, 0.9f));
    }

    /**
     * Runs after sortDrawOrder(), so the saved index c refers to a decoration's sorted position.
     * An absent key reads as 0 in libGDX Preferences, so a first visit starts with nothing
     * unlocked.
     */
    void loadData(){
        upgradeLevel = prefs.getInteger(savePrep + "upgradeLevel", upgradeLevel);
        nextDecorationToUpgrade = prefs.getInteger(savePrep + "nextDecorationToUpgrade", nextDecorationToUpgrade);
        for(int c = 0; c < decorations.size; c++){
            int level = prefs.getInteger(savePrep + "decorationLevel" + c);
            decorations.get(c).setSavedData(level);
            System.out.println("loading dec: " + c + " level: " + level);
        }
    }

    /**
     * Writes the same keys loadData() reads, one level per decoration index, and then flushes so
     * the values persist.
     */
    public void saveData(){
        prefs.putInteger(savePrep + "upgradeLevel", upgradeLevel);
        prefs.putInteger(savePrep + "nextDecorationToUpgrade", nextDecorationToUpgrade);
        for(int c = 0; c < decorations.size; c++){
            Decoration dec = decorations.get(c);
            prefs.putInteger(savePrep + "decorationLevel" + c, dec.level);
            System.out.println("saving dec: " + c + " level: " + dec.level);
        }
        prefs.flush();
    }

	@Override
	public void update(float delta) {
        // Snapshot input first, so the loading branch and everything below see the same frame's
        // touch state.
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        // While assets load, only the loader advances; decorations have no skeletons yet, so
        // updating them would fail.
        if(loadingAssets){
            updateAssets();
            return;
        }

        for(Decoration dec : decorations)
            dec.update();

        // backInputT is set to 0.5 to debounce the back key, so one press doesn't trigger leave()
        // on consecutive frames.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
            g.backInputT = 0.5f;
            leave();
        }
        // The pet's eyes follow the falling piece, at its skeleton position plus its bone offset.
        // Otherwise they follow the finger, and with no touch they wander.
        if(pieceFalling != null)
            g.pet.lookAt(pieceFalling.spineRef.getX() + pieceFalling.bone.getX(), pieceFalling.spineRef.getY() + pieceFalling.bone.getY());
        else if(isTouched)
            g.pet.lookAt(x, y);
        else
            g.pet.moveEyesRandomly(delta);

        // The purchase check returns early, so a tap that buys ends this frame's input handling.
        if(justTouched){
            if(purchaseBounds.contains(x, y)){
                purchaseUpgrade();
                return;
            }
            if(exitCirc.contains(x, y)){
                leave();
            }
        }
	}

	@Override
	public void load() {
        // Portrait orientation and the app reference are set before loading so the loading screen
        // uses the right layout.
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        loadAssets();
	}

    /**
     * Queues one shared items atlas plus one skeleton atlas per decoration type. Loading is
     * asynchronous and is finished by updateAssets().
     */
    private void loadAssets(){
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/cane/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/elf/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/house/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/presentBlue/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/presentRed/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/snowman/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/tree0/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/tree1/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/xmasTree/skeleton.atlas", TextureAtlas.class);
    }

    private void updateAssets(){
        // manager.update() loads a step each frame and returns true only when the queue is empty,
        // so the lookups below run once, after everything is in.
        loadingProgress = manager.getProgress();
        if(manager.update()){
            TextureAtlas itemsAtlas = manager.get(folder + "/items.atlas", TextureAtlas.class),
                    caneA = manager.get(folder + "/cane/skeleton.atlas", TextureAtlas.class),
                    elfA = manager.get(folder + "/elf/skeleton.atlas", TextureAtlas.class),
                    houseA = manager.get(folder + "/house/skeleton.atlas", TextureAtlas.class),
                    presentBlueA = manager.get(folder + "/presentBlue/skeleton.atlas", TextureAtlas.class),
                    presentRedA = manager.get(folder + "/presentRed/skeleton.atlas", TextureAtlas.class),
                    snowmanA = manager.get(folder + "/snowman/skeleton.atlas", TextureAtlas.class),
                    tree0A = manager.get(folder + "/tree0/skeleton.atlas", TextureAtlas.class),
                    tree1A = manager.get(folder + "/tree1/skeleton.atlas", TextureAtlas.class),
                    xmasTreeA = manager.get(folder + "/xmasTree/skeleton.atlas", TextureAtlas.class);
            backgroundR = itemsAtlas.findRegion("background");
            upgradeIconR = itemsAtlas.findRegion("upradeIcon");

            // Each skeleton uses the atlas from the matching folder, at scale 1.
            caneD = a.createSkeletonData(caneA, folder + "/cane", 1);
            elfD = a.createSkeletonData(elfA, folder + "/elf", 1);
            houseD = a.createSkeletonData(houseA, folder + "/house", 1);
            presentBlueD = a.createSkeletonData(presentBlueA, folder + "/presentBlue", 1);
            presentRedD = a.createSkeletonData(presentRedA, folder + "/presentRed", 1);
            snowmanD = a.createSkeletonData(snowmanA, folder + "/snowman", 1);
            tree0D = a.createSkeletonData(tree0A, folder + "/tree0", 1);
            tree1D = a.createSkeletonData(tree1A, folder + "/tree1", 1);
            xmasTreeD = a.createSkeletonData(xmasTreeA, folder + "/xmasTree", 1);

            // Clearing the flag before onAssetsLoaded() lets update() start driving decorations on
            // the next frame.
            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    /**
     * The order is required. Skeletons and pieces must exist before the sort, and loadData() must
     * follow the sort because saved levels are keyed by sorted index and applied to pieces created
     * by loadSpine().
     */
    private void onAssetsLoaded(){
        g.pet.setShadowActive(true);
        for(Decoration dec: decorations)
            dec.loadSpine();
        sortDrawOrder();
        loadData();
    }

    /** Sorts decorations in draw order, determined by their ground y-position.*/
    private void sortDrawOrder(){
        // Sorts by groundY from high to low, so decorations further up the screen (further back)
        // draw first. The int cast truncates, so groundY 336 versus 337 gives -1, but differences
        // below 1 compare as equal. Because nextDecorationToUpgrade walks this same array,
        // purchases also unlock decorations back to front.
        sorter.sort(decorations, new Comparator<Decoration>() {
            @Override
            public int compare(Decoration o1, Decoration o2) {
                return (int)(o2.groundY - o1.groundY);
            }
        });
    }

    /** Called when the upgrade is selected to be bought - if the user can afford it, the upgrade is unlocked.*/
    void purchaseUpgrade(){
        // Once every decoration is complete there is nothing left to sell, and draw() hides the
        // price panel.
        if(nextDecorationToUpgrade >= decorations.size)
            return;
		// For example, with upgradeLevel 2 and 120 coins, the price is 100: 20 coins remain, one
		// piece unlocks and upgradeLevel becomes 3.
		if(g.coins >= COST[upgradeLevel]){
			g.coins -= COST[upgradeLevel];
            unlockUpgrade();
            g.playSound(a.purchaseS);
        }
		else
			insufficientFunds();
	}

    /** Called only once the user has selected to purchase an item - if they can afford it.*/
    private void unlockUpgrade(){
        // Repeats the bounds check so a direct call cannot index past the decorations array.
        if(nextDecorationToUpgrade >= decorations.size)
            return;
        decorations.get(nextDecorationToUpgrade).upgrade();
        // Moves the price to the next COST entry, whichever decoration the next piece belongs to.
        upgradeLevel++;
    }

	void insufficientFunds(){
		if(tweenActive)
			return;
		tweenActive = true;
		// A 0.25 s tween to 1, yoyoed three more times, gives four legs of about one second that
		// end back at 0. The tween engine fires the callback on completion by default, which
		// re-arms the guard.
		Tween.to(coinTween, 0, .25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0f).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int i, BaseTween<?> baseTween) {
				tweenActive = false;
			}
		}).start(m.tweenManager);
	}

    @Override
	public void dispose() {
		// Unloads every atlas the manager holds before progress is written out.
		manager.clear();
        saveData();
	}

	@Override
	public void leave() {
        // Leaving only starts the transition to the main app; saving happens in dispose().
        g.appTransition.start(Game.APP_TO_MAIN);
	}

    @Override
	public void draw() {
        b.begin();
        // The background is opaque, so blending is switched off for it and back on for the sprites
        // drawn over it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();
        for(Decoration dec: decorations)
            dec.draw();

        g.pet.setSize(.5f);
        g.pet.draw(385, 176, delta);

        // The price, coin and upgrade icon show only while some decoration still has locked
        // pieces, matching the guard in purchaseUpgrade().
        if(nextDecorationToUpgrade < decorations.size){
            m.drawTexture(a.shopPurchaseBkR, 240, 50);
            // The scale is set on every draw because the font is shared through a, and other code
            // may change it.
            a.font.getData().setScale(.5f);
            a.font.draw(b, Integer.toString(COST[upgradeLevel]), 140, 63, 200, Align.center, false);
            m.drawTexture(a.shopCoinR, 335, 70, 1 + coinTween.getValue() * .3f, coinTween.getValue() * 10);
            m.drawTexture(upgradeIconR, 140, 71);
        }

        g.drawCoins(0, 160);

        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
        b.end();
	}

    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Projects shapes onto the fixed 480 by 800 portrait space, with blending on so the 0.6
        // alpha red shows as translucent.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * A placed prop whose skeleton bones are sold one at a time. level counts how many of its
     * pieces are unlocked, and the piece at index level is the next to drop.
     */
    class Decoration {
        Circle bounds;
        Rectangle rectBounds = new Rectangle();
        Array<Piece> pieces = new Array<Piece>();
        float animT, scale = 1, posX, posY, groundY;
        int level, type;
        boolean flip;
        SpineObject spine;

        Decoration(int type, float posX, float posY){
            bounds = new Circle();
            this.type = type;
            this.posX = posX;
            // groundY keeps the construction y for draw-order sorting, separate from posY.
            this.groundY = posY;
            this.posY = posY;
            // Random integer delay of 5 to 12 seconds before the first poke animation.
            animT = MathUtils.random(5, 12);
        }

        Decoration(int type, float posX, float posY, boolean flip, float scale){
            this(type, posX, posY);
            this.flip = flip;
            this.scale = scale;
        }

        /**
         * Unlocks the first savedLevel pieces instantly, in the same order upgrade() would. It
         * needs pieces built by loadSpine() first.
         */
        void setSavedData(int savedLevel){
            this.level = savedLevel;
            for(int c = 0; c < savedLevel; c++)
                pieces.get(c).setAlreadyUnlocked();
        }

        void loadSpine(){
            // Clearing both lets a repeated call rebuild the skeleton and pieces instead of adding
            // duplicates.
            spine = null;
            pieces.clear();
            switch(type){
                case CANE:
                    spine = new SpineObject(g, caneD, "idle");
                    for(int c = 0; c < CANE_BONES.length; c++){
                        pieces.add(new Piece(spine, CANE_BONES[c], null));
                    }
                    break;
                case ELF:
                    spine = new SpineObject(g, elfD, "idle");
                    for(int c = 0; c < ELF_BONES.length; c++){
                        pieces.add(new Piece(spine, ELF_BONES[c], ELF_INVERTED));
                    }
                    break;
                case HOUSE:
                    spine = new SpineObject(g, houseD, "idle");
                    for(int c = 0; c < HOUSE_BONES.length; c++){
                        pieces.add(new Piece(spine, HOUSE_BONES[c], HOUSE_INVERTED));
                    }
                    break;
                case PRESENT_BLUE:
                    spine = new SpineObject(g, presentBlueD, "idle");
                    for(int c = 0; c < PRESENT_BLUE_BONES.length; c++){
                        pieces.add(new Piece(spine, PRESENT_BLUE_BONES[c], PRESENT_INVERTED));
                    }
                    break;
                case PRESENT_RED:
                    spine = new SpineObject(g, presentRedD, "idle");
                    for(int c = 0; c < PRESENT_RED_BONES.length; c++){
                        pieces.add(new Piece(spine, PRESENT_RED_BONES[c], PRESENT_INVERTED));
                    }
                    break;
                case SNOWMAN:
                    spine = new SpineObject(g, snowmanD, "idle");
                    for(int c = 0; c < SNOWMAN_BONES.length; c++){
                        pieces.add(new Piece(spine, SNOWMAN_BONES[c], SNOWMAN_INVERTED));
                    }
                    break;
                case TREE0:
                    spine = new SpineObject(g, tree0D, "idle");
                    for(int c = 0; c < TREE0_BONES.length; c++){
                        pieces.add(new Piece(spine, TREE0_BONES[c], null));
                    }
                    break;
                case TREE1:
                    spine = new SpineObject(g, tree1D, "idle");
                    for(int c = 0; c < TREE1_BONES.length; c++){
                        pieces.add(new Piece(spine, TREE1_BONES[c], null));
                    }
                    break;
                case XMAS_TREE:
                    spine = new SpineObject(g, xmasTreeD, "idle");
                    for(int c = 0; c < XMAS_TREE_BONES.length; c++){
                        pieces.add(new Piece(spine, XMAS_TREE_BONES[c], XMAS_TREE_INVERTED));
                    }
                    break;
            }
            // Advancing idle by a random time within its length means the decorations don't
            // animate in step.
            spine.setPosition(posX, posY);
            spine.setSize(scale);
            spine.update(MathUtils.random(spine.getAnimationDuration("idle")));
            if(flip)
                spine.setFlipX(flip);
        }

        void update(){
            // The spine updates before the pieces, so each piece's bone offset is reapplied after
            // the animation pose each frame.
            spine.update(delta);
            for(Piece piece: pieces)
                piece.update();

            // Only decorations with at least one piece bought play the poke animation. A random
            // integer delay of 2 to 10 seconds picks poked0 or poked1, then the decoration returns
            // to looping idle.
            if(level > 0){
                animT -= delta;
                if(animT < 0){
                    animT = MathUtils.random(2, 10);
                    spine.setAnimation("poked" + MathUtils.random(1), false);
                    spine.addAnimation("idle", true);
                }
            }
        }

        void draw(){
            spine.draw();
        }

        /**
         * Starts the drop of the piece at the current level. level stays below pieces.size here,
         * because nextDecorationToUpgrade moves on as soon as a decoration's last piece is bought.
         */
        public void upgrade() {
            pieces.get(level).startTween();
            level++;
            if(level >= pieces.size)
                nextDecorationToUpgrade++;
        }
    }

    /**
     * One purchasable bone. A tween value from 0 to 1 moves it from HEIGHT units away back to its
     * rest coordinate.
     */
    class Piece {
        Bone bone;
        SpineObject spineRef;
        /** True means the X axis needs to be adjusted based on a tween (otherwise the Y-axis needs to be adjusted).*/
        boolean inverted, pieceUnlocked = false;
        float restPos;
        Tweenable tween = new Tweenable();

        Piece(SpineObject spineObj, String boneName, String[] invertedElements){
            spineRef = spineObj;
            bone = spineObj.getSkel().findBone(boneName);
            if(invertedElements != null && Tools.arrayContainsValue(invertedElements, boneName)){
                inverted = true;
                restPos = bone.getX();
                // Each piece starts HEIGHT (800) units away from its rest spot, i.e. off screen,
                // until bought. Inverted bones are shifted along bone X instead of Y, and restPos
                // then holds the X value.
                bone.setX(restPos + HEIGHT);
            }
            else{
                restPos = bone.getY();
                bone.setY(restPos + HEIGHT);
            }
        }

        /**
         * Value 1 puts the piece at its rest spot with no animation, for progress restored from
         * preferences.
         */
        void setAlreadyUnlocked(){
            pieceUnlocked = true;
            tween.setValue(1);
        }

        void startTween(){
            // A 2 second bounce ease gives the landing effect. On completion the pet stops
            // tracking the piece and a sound plays. If another piece is bought mid-fall,
            // pieceFalling points to the newer one.
            Tween.to(tween, 0, 2).ease(TweenEquations.easeOutBounce).target(1).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    if(i == TweenCallback.COMPLETE){
                        pieceFalling = null;
                        g.playSound(a.stickers_normalS);
                    }
                }
            }).start(m.tweenManager);
            pieceFalling = this;
            pieceUnlocked = true;
        }

        /**
         * Offset is HEIGHT times (1 minus the tween value). For example, with restPos 50: a value
         * of 0 puts it at 850, 0.5 at 450 and 1 at 50.
         */
        void update(){
            if(inverted)
                bone.setX(restPos + HEIGHT - tween.getValue() * HEIGHT);
            else
                bone.setY(restPos + HEIGHT - tween.getValue() * HEIGHT);
        }
    }
}
