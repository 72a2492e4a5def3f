/*
 * Runs a three-seat kitchen in landscape: customers arrive, order a dish, wait while the player
 * works through its steps, then eat and pay. Player holds the recipes and the customer being
 * cooked for. Each tap on an ingredient or appliance is checked against currentStep, the code that
 * customer's dish needs next, and Timer objects run the pot, pan, blender and cutting board steps
 * before handing the customer back. A Box2D world steps each frame while the kitchen runs. While
 * the Shop is open the kitchen, its animations and its touches stop; bought interior choices are
 * kept per Category and saved to preferences.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

/**
 * Landscape restaurant. Customers take the three seats, order, and pay once served; the player
 * taps ingredients and appliances in the order the speech bubble shows. Coins buy interior items
 * in the Shop.
 */
public class Restaurant extends AppHandler {

    /**
     * The ordinal of each constant indexes interior and upgradeIconR, and names the preference
     * key, so reordering the constants changes which saved value belongs to which category.
     */
    enum Category {FLOOR, BLENDER, STOVEL, STOVER, WALL, COUNTER, DOOR}

    protected static final String folder = "restaurant";
    static final String savePrep = "restaurant_";

    AssetManager manager = new AssetManager();
    // Built here, not in load(): customers and their hourglasses live in it for the whole session.
    // Units are screen pixels, so gravity is far above 9.8 for the sand to fall at a visible pace.
    World world = new World(new Vector2(0, -40), true);
    Player player = new Player();
    Customer[] customers = new Customer[3];
    Timer[] timers = new Timer[4];
    /**
     * Compared with the three seats to decide whether a spawn may be tried.
     */
    int customersActive;
    /**
     * Seconds until the next spawn try: 1 at first, then 3 after each try.
     */
    float spawnT = 1;
    CoinManager coinManager;
    ShapeRenderer shapeRenderer = new ShapeRenderer();
    public Shop shop;
    Storage storage;
    /**
     * Chosen variant per Category; most index four-entry region arrays, while floor and wall pick
     * a file name.
     */
    int[] interior = new int[Category.values().length];
    /**
     * Fade of the room buttons; Shop hides index 3, the exit button, while it is open.
     */
    float[] alpha = {1, 1, 1, 1}, targetAlpha = {1, 1, 1, 1};
    /**
     * Horizontal offset added to the blender's x when it is drawn.
     */
    float blenderShake;

    Sound cashS, boilS, fryS, blenderS, cut_foodS, food_readyS;
    Skeleton potSkel, fryingSkel, cuttingSkel;
    AnimationState potState, fryingState, cuttingState;
    Texture floorT, wallT;
    TextureRegion ballR, hourglassExperimentR, customerBubbleR, soupEmptyR, customerPlateEatenR, potR,
            fryingPanR, cuttingR, timerOutlineR;
    TextureRegion[] ingredientR = new TextureRegion[11], dishR = new TextureRegion[Player.DISHES.length],
            smileyR = new TextureRegion[3], foodCrumbR = new TextureRegion[3], blenderR = new TextureRegion[4],
            stoveLeftR = new TextureRegion[4], stoveRightR = new TextureRegion[4], counterR = new TextureRegion[4],
            doorR = new TextureRegion[4], upgradeIconR = new TextureRegion[Category.values().length];

    Circle exitCirc = new Circle(752, 430, 35), shopCirc = new Circle(752, 50, 40);
    /**
     * Pot, pan, blender and cutting board, as numbered by Timer; the first three sit where the
     * Shop shows their category icons.
     */
    Circle[] applianceCirc = {new Circle(470, 308, 50), new Circle(591, 308, 50), new Circle(598, 139, 50),
            new Circle(690, 200, 50)};
    Circle[] ingredientCirc = new Circle[11];

    public Restaurant(Game g) {
        super(g);
        landscape = true;
        coinManager = new CoinManager(g);
        // A missing preference reads as 0, the first variant of each category.
        for (int i = 0; i < interior.length; i++)
            interior[i] = prefs.getInteger(savePrep + "interior" + i);
        storage = new Storage(g, "restaurant");
        shop = new Shop(g, this);
        for (int i = 0; i < customers.length; i++)
            customers[i] = new Customer(this, i);
        for (int i = 0; i < timers.length; i++)
            timers[i] = new Timer(this, i);
        // The ingredient shelf runs along the top wall.
        for (int i = 0; i < ingredientCirc.length; i++)
            ingredientCirc[i] = new Circle(270 + 40 * i, 440, 20);
    }

    public void saveData() {
        storage.save();
        for (int i = 0; i < interior.length; i++)
            prefs.putInteger(savePrep + "interior" + i, interior[i]);
    }

    boolean shopOpen() {
        return shop.shopOpen;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.xLand;
        y = m.yLand;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        shop.update(delta);
        coinManager.update(delta);
        // Each alpha moves toward its target by at most 4 per second, so a full fade from 1 to 0
        // takes 0.25 s.
        for (int i = 0; i < alpha.length; i++)
            alpha[i] += MathUtils.clamp(targetAlpha[i] - alpha[i], -delta * 4, delta * 4);

        // Closing the shop first puts back an unbought preview before the room is left.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            if (shop.shopOpen) shop.toggle();
            else leave();
        }
        if (justTouched && shopCirc.contains(x, y))
            shop.toggle();

        // The kitchen stands still while the shop is open, as the customers' animations do.
        if (shopOpen()) return;

        // The physics step is a fixed 1/60 s per frame, whatever delta is.
        world.step(1 / 60f, 6, 2);
        // A seat frees up when its customer has faded out at the door.
        if (customersActive < customers.length && (spawnT -= delta) < 0) {
            // The timer resets even when no seat turns out to be free, so the next try comes 3 s
            // later.
            spawnT = 3;
            for (Customer c : customers)
                if (c.alpha == 0 && c.targetAlpha == 0) {
                    c.start();
                    break;
                }
        }
        for (Customer c : customers)
            c.update(delta);
        // Idle timers are skipped.
        for (Timer t : timers)
            if (t.active) t.update(delta);

        // Kitchen taps wait until the shop's slide tween is fully back at 0, not just until
        // shopOpen turns false.
        if (justTouched && shop.tween.getValue() == 0)
            handleTouch();
    }

    private void handleTouch() {
        if (exitCirc.contains(x, y)) {
            leave();
            return;
        }
        for (int i = 0; i < ingredientCirc.length; i++)
            if (ingredientCirc[i].contains(x, y) && player.customer != null && currentStep(player.customer) == i + 7) {
                player.customer.step++;
                g.playSound(a.menuButtonS);
            }
        for (int i = 0; i < timers.length; i++)
            if (applianceCirc[i].contains(x, y)) useAppliance(timers[i]);
        for (Customer c : customers)
            if (c.atOrderDesk && x > c.pos.x + 20 && x < c.pos.x + 180 && y > c.pos.y && y < c.pos.y + 85)
                serve(c);
    }

    /**
     * A finished appliance hands its step back to the customer; an idle one starts on the
     * served customer's dish if that is the step it waits for.
     */
    private void useAppliance(Timer t) {
        // A completed timer is handled first, so tapping a finished appliance collects it even for
        // a customer other than the served one, who then becomes served. Otherwise the appliance
        // starts only when idle and when its code, appliance + 3, is the served customer's next
        // step; the pan, timer 1, starts only on a step of 4.
        if (t.completed) {
            Customer c = t.getCustomer();
            c.step++;
            player.customer = c;
            g.playSound(a.menuButtonS);
        } else if (!t.active && player.customer != null && currentStep(player.customer) == t.appliance + 3)
            t.startTimer(player.customer);
    }

    /**
     * A tap takes the order, picks the customer to cook for, hands over the finished dish, or
     * takes the payment.
     */
    private void serve(Customer c) {
        // The checks run in this order, so a customer ready to pay is charged before any food
        // state is looked at.
        if (c.waitingToOrder) {
            c.waitingToOrder = false;
            player.customer = c;
        } else if (c.readyToPay) {
            c.chargeCustomer();
            c.leave();
        } else if (c.waitingForFood) {
            // A step of -1 means every step is done, so the dish is handed over; otherwise the tap
            // only switches cooking to this customer.
            if (currentStep(c) < 0) {
                c.waitingForFood = false;
                c.eatDish();
                // Clearing the served customer stops later ingredient taps from advancing a
                // customer who is already eating.
                if (player.customer == c) player.customer = null;
            } else
                player.customer = c;
        }
    }

    /**
     * The step code the customer's dish needs next, or -1 once every step is done.
     */
    private int currentStep(Customer c) {
        int[] steps = Player.DISHES[c.dishToOrder];
        // For dish 0, {7, 4}: step 0 gives 7, step 1 gives 4, and step 2 or more gives -1.
        return c.step < steps.length ? steps[c.step] : -1;
    }

    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        // Only pot, pan and cutting board have Spine skeletons; the blender is a plain region.
        for (String s : new String[]{"pot", "fryingPan", "cutting"})
            manager.load(folder + "/" + s + "/skeleton.atlas", TextureAtlas.class);
        for (String s : new String[]{"cash", "boil", "fry", "blender", "cut_food", "food_ready"})
            manager.load(folder + "/sounds/" + s + ".mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            ballR = atlas.findRegion("ball");
            hourglassExperimentR = atlas.findRegion("hourglassExperiment");
            customerBubbleR = atlas.findRegion("customerBubble");
            soupEmptyR = atlas.findRegion("soupEmpty");
            customerPlateEatenR = atlas.findRegion("customerPlateEaten");
            potR = atlas.findRegion("pot");
            fryingPanR = atlas.findRegion("fryingPan");
            cuttingR = atlas.findRegion("cutting");
            timerOutlineR = atlas.findRegion("timerOutline");
            Tools.loadArray(atlas, ingredientR, "ingredient");
            Tools.loadArray(atlas, dishR, "dish");
            Tools.loadArray(atlas, smileyR, "smiley");
            Tools.loadArray(atlas, foodCrumbR, "foodCrumb");
            Tools.loadArray(atlas, blenderR, "blender");
            Tools.loadArray(atlas, stoveLeftR, "stoveLeft");
            Tools.loadArray(atlas, stoveRightR, "stoveRight");
            Tools.loadArray(atlas, counterR, "counter");
            Tools.loadArray(atlas, doorR, "door");
            Tools.loadArray(atlas, upgradeIconR, "upgradeIcon");

            // Each skeleton is placed at its appliance's circle: pot at 0, pan at 1, cutting board
            // at 3.
            potSkel = loadSkeleton("pot", applianceCirc[0]);
            potState = loadState(potSkel);
            fryingSkel = loadSkeleton("fryingPan", applianceCirc[1]);
            fryingState = loadState(fryingSkel);
            cuttingSkel = loadSkeleton("cutting", applianceCirc[3]);
            cuttingState = loadState(cuttingSkel);

            cashS = sound("cash");
            boilS = sound("boil");
            fryS = sound("fry");
            blenderS = sound("blender");
            cut_foodS = sound("cut_food");
            food_readyS = sound("food_ready");

            // Floor and wall come from separate files, not the atlas, and are loaded for the saved
            // choice.
            loadFloor(interior[Category.FLOOR.ordinal()]);
            loadWall(interior[Category.WALL.ordinal()]);
            loadingAssets = false;
        }
    }

    private Skeleton loadSkeleton(String name, Circle pos) {
        SkeletonData data = a.createSkeletonData(manager.get(folder + "/" + name + "/skeleton.atlas", TextureAtlas.class),
                folder + "/" + name, 1);
        Skeleton skel = new Skeleton(data);
        skel.setPosition(pos.x, pos.y);
        return skel;
    }

    private AnimationState loadState(Skeleton skel) {
        AnimationState state = new AnimationState(new AnimationStateData(skel.getData()));
        // Track 0 loops Idle from the start.
        state.setAnimation(0, "Idle", true);
        return state;
    }

    private Sound sound(String name) {
        return manager.get(folder + "/sounds/" + name + ".mp3", Sound.class);
    }

    // Floor and wall are whole-screen pictures, so only the chosen one is kept in memory.
    void loadFloor(int i) {
        // The old texture is freed before the new one replaces it, so repeated changes hold only
        // one floor and one wall.
        if (floorT != null) floorT.dispose();
        floorT = new Texture(Gdx.files.internal(folder + "/floor" + i + ".png"));
    }

    void loadWall(int i) {
        if (wallT != null) wallT.dispose();
        wallT = new Texture(Gdx.files.internal(folder + "/wall" + i + ".png"));
    }

    @Override
    public void dispose() {
        manager.clear();
        // Floor and wall are disposed here because the manager does not load them; nulling them
        // lets loadFloor and loadWall start fresh on the next load.
        floorT.dispose();
        wallT.dispose();
        floorT = wallT = null;
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void draw() {
        b.begin();
        // The floor covers the whole screen, so it is drawn without blending; everything after it
        // is blended.
        b.disableBlending();
        b.draw(floorT, 0, 0);
        b.enableBlending();
        // The wall is aligned to the top of the 480-high view.
        b.draw(wallT, 0, 480 - wallT.getHeight());
        m.drawTexture(doorR[interior[Category.DOOR.ordinal()]], 88, 290);
        m.drawTexture(stoveLeftR[interior[Category.STOVEL.ordinal()]], applianceCirc[0].x, applianceCirc[0].y);
        m.drawTexture(stoveRightR[interior[Category.STOVER.ordinal()]], applianceCirc[1].x, applianceCirc[1].y);
        m.drawTexture(blenderR[interior[Category.BLENDER.ordinal()]], applianceCirc[2].x + blenderShake, applianceCirc[2].y);
        drawSpine(potSkel, potState);
        drawSpine(fryingSkel, fryingState);
        drawSpine(cuttingSkel, cuttingState);
        for (int i = 0; i < ingredientCirc.length; i++)
            m.drawTexture(ingredientR[i], ingredientCirc[i].x, ingredientCirc[i].y);

        // Customers sit behind the counter; their plates and bubbles go on top of it.
        for (Customer c : customers)
            c.draw();
        m.drawTexture(counterR[interior[Category.COUNTER.ordinal()]], 300, 170);
        for (Customer c : customers)
            c.drawOverhead();
        for (Timer t : timers)
            t.draw();
        coinManager.draw();

        b.setColor(1, 1, 1, alpha[3]);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        // Resetting the tint keeps the shop button and everything after it opaque.
        b.setColor(1, 1, 1, 1);
        m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y);
        // The shop is drawn last, over the whole kitchen.
        shop.draw();
        b.end();
    }

    private void drawSpine(Skeleton skel, AnimationState state) {
        // A zero step while the shop is open freezes the appliance animations along with the
        // kitchen.
        state.update(shopOpen() ? 0 : delta);
        state.apply(skel);
        skel.updateWorldTransform();
        g.renderer.draw(b, skel);
    }
}
