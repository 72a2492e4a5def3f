/*
 * A timed burger-stacking minigame that runs inside the host app through update and draw calls.
 * load shows the instructions and queues assets, and update keeps polling the asset manager until
 * everything is loaded; only then are the buttons laid out and the first order made by reset. Each
 * correct button tap creates an Ingredient that falls onto the stack and adds time, while a wrong
 * tap takes time away. When the last ingredient lands, update pays coins, slides the burger off to
 * the right and resets for a new order. If the timer runs out, a transition plays and its listener
 * resets the round.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Burgers extends AppHandler {

    static final int WIDTH = 480, HEIGHT = 800,
    MUSIC = 4;
    /**
     * Full timer length in seconds; gameT is clamped to this value, and the timer bar's width is
     * scaled by gameT divided by it.
     */
    static final float GAME_T_START = 4.5f;
    static final String folder = "burgers";
    /**
     * Ingredient ids index every per-ingredient array of length 7; BREAD_BOTTOM is never assigned,
     * so it keeps the int default of 0.
     */
    static int BREAD_BOTTOM, MEAT = 1,    CHEESE = 2,  SALAD = 3,  TOMATO = 4, ONION = 5,    BREAD_TOP = 6;
    boolean instructions;
    Sound cheeringS;
    CoinManager coinManager;
    TextureRegion backgroundR, instructionsR;
    TextureRegion buttonR, buttonShadowR, timerR, timerBkR;
    Transition transition;
    Circle playCirc, closeCirc, exitCirc;
    boolean isTouched, justTouched, gameOver;
    float x, y, delta, ingredientTargetY;
    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    TextureRegion[] ingredientR = new TextureRegion[7], orderIngredientR = new TextureRegion[7];
    IntArray order;
    Array<Ingredient> ingredients;
    int currentIngredient;
    /**
     * Indexed by ingredient id: how far the next landing height rises once this ingredient is
     * stacked, so a bottom bread lifts the next target by 51.
     */
    float[] INGREDIENT_OFFSET = {51, 42, 37, 24, 18, 14, 0};
    boolean orderComplete, removingBurger;
    float burgerX;
    Rectangle[] button = new Rectangle[6];
    TextureRegion[] buttonIngredientR = new TextureRegion[6];
    float[] buttonOffset = new float[6];
    float gameT, whiteOverlayT, pulseDeg;
    boolean overlayRed;
    /**
     * Fires when the game-over transition ends and starts a fresh round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int destScreen) {
            reset();
        }
    };

    float instrAlpha;

    public Burgers(final Game game) {
        super(game);
        playCirc = new Circle(312, 245, 60);
        closeCirc = new Circle(168, 245, 60);
        // Also read by drawDefaultUI as the draw position of the exit button.
        exitCirc = new Circle(417 + 26, 660, 34);
        order = new IntArray();
        ingredients = new Array<Ingredient>();
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        coinManager = new CoinManager(game);
        for (int i = 0; i < 6; i++) {
            button[i] = new Rectangle();
        }
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
    }

    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Until every asset is loaded, none of the game logic below runs.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        if (!instructions && !gameOver) {
            coinManager.update(delta);
            whiteOverlayT -= delta;
            pulseDeg += 360f * delta;
            // The clock is frozen while a finished burger slides away or a transition is running.
            if (!removingBurger && !transition.active() ) {
                gameT -= delta;
            }
            if (gameT <= 0) {
                gameOver();
            }

            if (removingBurger) {
                // Moves 313 units in 0.4 seconds, so the burger is off the plate after about 0.4
                // seconds and the round resets.
                burgerX += delta * 313f / 0.4f;
                if (burgerX > 313f) {
                    reset();
                }
            }

            // Runs once per burger because removingBurger is set at the end of this block.
            if (orderComplete && !removingBurger) {
                // Pays 3 coins per stacked ingredient, so a 6-piece burger pays 18.
                g.addCoins(ingredients.size * 3);
                Sound sound;
                if (MathUtils.randomBoolean(0.3f)) {
                    sound = cheeringS;
                } else {
                    sound = a.coinS;
                }
                g.playSound(sound);
                for (int i = 0; i < ingredients.size; i++) {
                    Ingredient ingredient = ingredients.get(i);
                    // Passes each ingredient's vertical centre, since posY is the bottom edge of
                    // its sprite.
                    coinManager.addCoins(3, ingredient.posX, ingredient.posY + a.h(ingredientR[ingredient.ingredient])/2f);
                }
                removingBurger = true;
            }

            updateButtons();

            for (Ingredient ingredient : ingredients) {
                ingredient.update();
            }

            if (justTouched) {
                for (int i = 0; i < 6; i++) {
                    if (button[i].contains(x, y)) {
                        // Knocks the button down by 12 units; updateButtons brings it back up.
                        buttonOffset[i] = -12;
                        g.playSound(a.menuButtonS);
                        // Once every ingredient in the order has been placed, a button tap returns
                        // from update, so the transition, exit and instructions updates are
                        // skipped for that frame.
                        if (currentIngredient < order.size) {
                            int theIngredient = getIngredientFromButton(i);
                            if (order.get(currentIngredient) == theIngredient) {
                                addIngredient(theIngredient);
                            } else {
                                // A wrong ingredient costs half a second and can end the game.
                                changeGameT(-0.5f);
                            }
                        } else {
                            return;
                        }
                    }
                }

            }
        }

        transition.update(delta);

        // Exit button
        if (justTouched) {
            if (exitCirc.contains(x, y) && !instructions) {
                leave();
            }
        }

        updateInstructions();

    }

    private void addIngredient(int ingredient) {
        ingredients.add(new Ingredient(ingredient));
    }

    /**
     * Maps a button index to an ingredient id. Button 0 gives the bottom bread when nothing is
     * stacked yet and the top bread after that; an index outside 0 to 5 also gives BREAD_BOTTOM.
     */
    private int getIngredientFromButton(int i) {
        switch (i) {
            case 0:
                if (currentIngredient == 0) {
                    return BREAD_BOTTOM;
                } else {
                    return BREAD_TOP;
                }
            case 1:
                return SALAD;
            case 2:
                return MEAT;
            case 3:
                return ONION;
            case 4:
                return TOMATO;
            case 5:
                return CHEESE;
        }
        return BREAD_BOTTOM;
    }

    /**
     * Moves each pressed button back up at 12 units per 0.3 seconds, so a full press recovers in
     * 0.3 seconds, and clamps it at rest.
     */
    void updateButtons() {
        for (int i = 0; i < 6; i++) {
            if (buttonOffset[i] < 0) {
                buttonOffset[i] += 12 * delta / 0.3f;
                if (buttonOffset[i] > 0) {
                    buttonOffset[i] = 0;
                }
            }
        }
    }

    public void draw() {
        // Everything is drawn in the fixed 480 by 800 camera space.
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The background is opaque, so it is drawn with blending turned off.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Ingredient ingredient : ingredients) {
            ingredient.draw();
        }

        drawButtons();

        drawOrder();

        drawTimer();
        coinManager.draw();
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Runs after b.end() because it draws the transition and then begins its own batch for the
        // text.
        drawGameOver();
    }

    private void drawTimer() {
        m.drawTexture(timerBkR, 240, 225);
        // The bar shrinks from its right end; with gameT at 2.25 it is drawn at half width.
        b.draw(timerR, 240 - a.w(timerR) / 2f, 225 - a.h(timerR)
                / 2f, a.w(timerR) * gameT / GAME_T_START, a.h(timerR));
        if (whiteOverlayT > 0) {
            Color colour = Color.WHITE;
            if (overlayRed) {
                colour = Color.RED;
            }
            // The flash starts at alpha 1 (0.2 times 5) and fades out over 0.2 seconds; it is red
            // after a penalty and white after a bonus.
            b.setColor(colour.r, colour.g, colour.b, whiteOverlayT * 5f);
            b.draw(a.whiteR, 240 - a.w(timerR) / 2f, 225
                    - a.h(timerR) / 2f, a.w(timerR) * gameT / GAME_T_START,
                    a.h(timerR));
            b.setColor(Color.WHITE);
        }
    }

    /**
     * Draws the order as a column that grows upward from y 340, with each item spaced by its own
     * height plus 5. Items already placed are tinted dark, and the one expected next pulses in
     * scale by up to 8 percent once per second.
     */
    private void drawOrder() {
        // Draw order
        float pulse = MathUtils.sinDeg(pulseDeg) * 0.08f;
        float y = 340;
        for (int i = 0; i < order.size; i++) {
            int thisIngredient = order.get(i);
            if (currentIngredient > i) {
                b.setColor(0, 0, 0, 0.6f);
            }
            m.drawTexture(orderIngredientR[thisIngredient], 66, y + a.h(orderIngredientR[thisIngredient]) / 2f, 1 + (currentIngredient == i ? pulse : 0), 0);
            b.setColor(Color.WHITE);
            y += a.h(orderIngredientR[thisIngredient]) + 5;
        }
    }

    private void drawButtons() {
        for (int i = 0; i < 6; i++) {
            // The shadow stays fixed 30.5 units below the button centre while the button and its
            // icon move with buttonOffset.
            m.drawTexture(buttonShadowR, button[i].x + button[i].width / 2f, button[i].y + button[i].height / 2f - 30.5f);
            m.drawTexture(buttonR, button[i].x + button[i].width / 2f, button[i].y + button[i].height / 2f + buttonOffset[i]);
            m.drawTexture(buttonIngredientR[i], button[i].x + button[i].width / 2f, button[i].y + button[i].height / 2f + buttonOffset[i]);
        }
    }

    private void drawDebug() {
        // Draw debug
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Adds or removes time, clamps gameT to the range 0 to GAME_T_START, and starts a 0.2 second
     * flash that is red for a loss. Reaching 0 ends the game right away instead of waiting for the
     * next update.
     */
    private void changeGameT(float t) {
        gameT += t;
        whiteOverlayT = 0.2f;
        overlayRed = t < 0;
        if (gameT > GAME_T_START) {
            gameT = GAME_T_START;
        }
        if (gameT <= 0) {
            gameT = 0;
            gameOver();
        }
    }

    private void setDebugColor(Color color) {
        debug.setColor(color.r, color.g, color.b, 0.6f);
    }

    /**
     * Fades the instructions in or out at 2 alpha per second, so each fade takes half a second.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        }
        if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) {
                    instrAlpha = 0;
                }
            }
        }
        if (justTouched) {
            // Taps are ignored until the panel is almost fully shown, so a tap during a fade does
            // nothing.
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    leave();
                }
            }
        }
    }

    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * Starts a new round with a new order, an empty plate and a full clock. It also clears
     * gameOver, which is how a finished game becomes playable again.
     */
    void reset() {
        gameOver = false;
        createOrder();
        ingredients.clear();
        currentIngredient = 0;
        // Landing height of the bottom bread; each new Ingredient takes its target from here and
        // then raises it.
        ingredientTargetY = 304;
        burgerX = 0;
        orderComplete = false;
        removingBurger = false;
        gameT = GAME_T_START;
    }

    /**
     * Builds an order of 4 to 7 items: the bottom bread, 2 to 5 random fillings (ids 1 to 5
     * inclusive) and the top bread. Two cheeses are never placed in a row, and if no meat was
     * drawn, one random filling is replaced by meat. For example, with fillings [CHEESE, SALAD],
     * position 1 or 2 becomes MEAT.
     */
    private void createOrder() {
        order.clear();
        order.add(BREAD_BOTTOM);
        boolean cheese = false;
        int count = MathUtils.random(2, 5);
        for (int i = 0; i < count; i++) {
            int ran = MathUtils.random(MEAT, ONION);
            // Never put two cheese slices in a row
            if (ran == 2 && cheese) {
                ran = getNonCheeseIngredient();
                cheese = false;
            } else if (ran == CHEESE) {
                cheese = true;
            } else {
                cheese = false;
            }
            order.add(ran);
        }
        if (!order.contains(MEAT)) {
            // The top bread has not been added yet, so size - 1 is the last filling and the bottom
            // bread at index 0 is never replaced.
            int position = MathUtils.random(1, order.size - 1);
            order.removeIndex(position);
            order.insert(position, MEAT);
        }
        order.add(BREAD_TOP);
    }

    /**
     * Draws random fillings again until the result is not cheese.
     */
    private int getNonCheeseIngredient() {
        int ran = MathUtils.random(MEAT, ONION);
        while (ran == CHEESE) {
            ran = MathUtils.random(MEAT, ONION);
        }
        return ran;
    }

    /**
     * The instructions start fully shown, so play begins only after the player presses play.
     */
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("arcade/" + folder + "/cheering.mp3", Sound.class);
    }

    private void updateAssets() {
        // The progress is stored so the loading screen can be drawn while loading is still going
        // on.
        loadingProgress = manager.getProgress();
        // Return: whether all assets are loaded
        if (manager.update()) {
            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
            cheeringS = manager.get("arcade/" + folder + "/cheering.mp3", Sound.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            buttonR = atlas.findRegion("button");
            buttonShadowR = atlas.findRegion("buttonShadow");
            timerR = atlas.findRegion("timer");
            timerBkR = atlas.findRegion("timerBk");

            // Fills each array with the atlas regions that share the given name prefix.
            Tools.loadArray(atlas, ingredientR, "ingredient");
            Tools.loadArray(atlas, buttonIngredientR, "buttonIngredient");
            Tools.loadArray(atlas, orderIngredientR, "orderIngredient");

            onAssetsLoaded();
            loadingAssets = false;
        }
    }

    /**
     * Lays out the six buttons in two rows of three, with centres at x 80, 240 and 400. Buttons 0
     * to 2 sit at y 150 and buttons 3 to 5 at y 60. This needs the button texture to be loaded,
     * since its size sets each rectangle.
     */
    private void onAssetsLoaded() {
        int index = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                button[index] = new Rectangle(80 + j * 160 - a.w(buttonR) / 2f,
                        150 - i * 90 - a.h(buttonR) / 2f, a.w(buttonR),
                        a.h(buttonR));
                index++;
            }
        }
        reset();
    }

    /**
     * The game stays stopped until the transition finishes and its listener calls reset.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    public void dispose() {
        manager.clear();
        manager.dispose();
        debug.dispose();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            // The font scale is set each time because the shared font may have been scaled
            // elsewhere.
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in; the tap check in update also
        // ignores it while instructions is set.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0) {
            return;
        }
        b.setColor(1, 1, 1, instrAlpha);
        // Scale and alpha both follow instrAlpha, so the panel shrinks as it fades out.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
                a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha,
                instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * One falling piece of the burger. Creating one changes the outer round state: it advances
     * currentIngredient, raises the next landing height and adds time. Pieces must therefore be
     * created in order.
     */
    class Ingredient {
        boolean landed, lastIngredient;
        int ingredient;
        float posX, posY, targetY, acc;

        Tweenable tween = new Tweenable();

        Ingredient(int ingredient) {
            posX = 317;
            this.ingredient = ingredient;
            targetY = ingredientTargetY;
            // Spawns just above the top of the 800-unit screen so the piece falls into view.
            posY = a.h(ingredientR[ingredient])/2f + 800;

            ingredientTargetY += INGREDIENT_OFFSET[ingredient];
            // Each correct ingredient adds 0.75 seconds, up to the cap.
            changeGameT(0.75f);
            currentIngredient++;
            if (currentIngredient < order.size) {
                int nextIngredient = order.get(currentIngredient);
                if (nextIngredient == BREAD_TOP || nextIngredient == MEAT || nextIngredient == CHEESE) {
                    if (nextIngredient == CHEESE) {
                        // Cheese is drawn 40 units lower so that it overlaps the piece below it.
                        ingredientTargetY -= 40;
                    }
                }
            } else {
                // The landing tween of this piece will mark the order as complete.
                lastIngredient = true;
            }
        }

        void update() {
            if (!landed) {
                if (acc > -1000) {
                    // Gravity of 2000 units per second squared; acceleration stops once the speed
                    // passes -1000, which caps the fall speed.
                    acc += delta * -10 * 1000 / 10f / 0.5f;
                }
                posY += acc * delta;
            }
            if (posY <= targetY && !landed) {
                // Snaps onto the target so a fast frame cannot carry the piece through the stack.
                posY = targetY;
                onLanded();
            }
        }

        void onLanded() {
            landed = true;
            startTween();
        }

        private void startTween() {
            // A squash effect: the value rises to 0.4 in 0.05 seconds, so the piece is drawn at 60
            // percent height, then goes back to 0 after a 0.055 second delay.
            Tween.to(tween, 0, 0.05f).target(0.4f).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
            Tween.to(tween, 0, 0.05f).delay(0.055f).
                    target(0).ease(TweenEquations.easeInQuart).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    // Only the second tween has a callback, so the order counts as complete once
                    // the last piece has fully recovered from its squash.
                    if (type == COMPLETE) {
                        if (lastIngredient) {
                            orderComplete = true;
                        }
                    }
                }
            }).start(m.tweenManager);
        }

        void draw() {
            TextureRegion r = ingredientR[ingredient];
            float width = a.w(r);
            float height = a.h(r);

            // The height is scaled from a fixed bottom edge so the squash stays on the stack, and
            // burgerX slides every piece together.
            b.draw(r, burgerX + posX - width/2f, posY, width, (1f - tween.getValue()) * height);
        }
    }
}
