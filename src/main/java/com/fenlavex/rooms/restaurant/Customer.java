/*
 * Runs one restaurant customer through a visit. It walks a pet from the door to one of three desk
 * slots (index 0 to 2), waits for an order, eats, pays and walks back out, fading in and out
 * through alpha. The caller calls start() to choose the order and route, then update(delta),
 * draw() and drawOverhead() each frame, and triggers eatDish(), chargeCustomer() and leave() as
 * the visit moves on. Each customer also owns a Box2D hourglass with 25 balls in the restaurant's
 * shared world, shown while waiting to order. It shares state with Restaurant: the customersActive
 * counter, the player's applianceUsed flags and the sprite batch.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Pet;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.shop.Prices;

import java.util.Random;

public class Customer {
    Random gen = new Random();
    /**
     * alpha moves toward targetAlpha at one unit per second in setAlpha; move() only runs while
     * alpha is exactly 1, so a customer does not walk until fully faded in.
     */
    float alpha, targetAlpha;
    Pet pet;

    Restaurant rest;

    /**
     * dishToOrder indexes Player.DISHES, rest.dishR and the soup range 10 to 15; applianceUsed
     * indexes rest.player.applianceUsed and is released in leave().
     */
    int dishToOrder, applianceUsed, customerTexture, index;
    boolean checkpointComplete, usingAppliance, leaving;
    /**
     * step indexes the current dish's step list when drawing the bubble; move() sets it to 0 when
     * the customer reaches the desk.
     */
    int dishPrepared, step, frame;
    /**
     * Grows only while atOrderDesk; chargeCustomer turns it into the smile level.
     */
    float timeWaited;
    float delta;
    float overheadAlpha;
    int smile;

    /**
     * Starts at 4, so the physics hourglass first begins turning four seconds after construction;
     * later holds are 2 seconds.
     */
    float hourGlassHoldTimer = 4, coinX, coinY, coinFloatY, coinAlpha;

    boolean eatingDish;
    float eatDishT = 0;
    boolean  cuttingUsed;
    /**
     * Customers 1 and 2 pass through checkpoint on the way in and out; door is both the spawn
     * point and the exit.
     */
    float[] checkpoint = {0, 85};
    float[] door = {12, 175};
    boolean drawSmiley, readyToPay;

    Vector2 pos = new Vector2();
    Vector2 target = new Vector2();
    Vector2 dir = new Vector2();

    boolean atOrderDesk;
    boolean waitingForFood;
    boolean waitingToOrder;

    static final int BALLS_TO_CREATE = 25;
    static final float BALL_DIAMETER = 4.5f;

	Array<Crumble> crumble = new Array<>();
    float crumbleCD;
    float plateOffset;

    Body[] balls = new Body[BALLS_TO_CREATE];
    Body hourGlass;
    float hgCD, hgRot;

	/**
	 * The plate drawn while eating is shifted 10 left for index 0 and 10 right for index 2; index
	 * 1 keeps 0.
	 */
	Customer(Restaurant restaurant, int index) {
        rest = restaurant;
        this.index = index;
        if (index == 0)
            plateOffset = -10;
        else if (index == 2)
            plateOffset = 10;
        pet = new Pet(rest.g, false);
        pet.setAnimation("idle0", true);
        pet.setSize(0.6f);
        randomizeAppearence();
        pos.set(door[0], door[1]);

        // These are the desk spots that start() and move() also use as final targets. The
        // hourglass sits 65 right and 110 above, so index 1 at (130, 96) gets its hourglass at
        // (195, 206).
        float x = 165, y = 184;
        if (this.index == 1) {
            x = 130;
            y = 96;
        } else if (this.index == 2) {
            x = 96;
            y = 10;
        }

        float hourglassX = x + 65, hourglassY = y + 110;
        BodyDef bodyDef = new BodyDef();
        // Kinematic, so only setAngularVelocity and setTransform move it; gravity and ball
        // collisions do not.
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        bodyDef.position.set(hourglassX, hourglassY);
        hourGlass = rest.world.createBody(bodyDef);

        // Hourglass outline: bottom and top caps, then the slanted side walls
        PolygonShape shape = new PolygonShape();
        float halfX = 18.5f, halfY = 5f;
        // A 37 by 10 box centred at y = -27.5 spans -32.5 to -22.5 and forms the bottom cap; the
        // matching box at +27.5 is the top cap.
        shape.setAsBox(halfX, halfY, new Vector2(0, -27.5f), 0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 1f;
        fixtureDef.restitution = 0.8f; // Make it bounce a little bit
        hourGlass.createFixture(fixtureDef);

        shape.setAsBox(halfX, halfY, new Vector2(0, 27.5f), 0);
        hourGlass.createFixture(fixtureDef);

        // The four triangles fill the outer corners of each chamber between the caps and the
        // waist.
        shape.set(new float[]{18.5f, -22.5f, 18.5f, -8.8f, 14.2f, -8.8f});
        hourGlass.createFixture(fixtureDef);

        shape.set(new float[]{-18.5f, -22.5f, -18.5f, -8.8f, -14.2f, -8.8f});
        hourGlass.createFixture(fixtureDef);

        shape.set(new float[]{18.5f, 22.5f, 18.5f, 8.8f, 14.2f, 8.8f});
        hourGlass.createFixture(fixtureDef);

        shape.set(new float[]{-18.5f, 22.5f, -18.5f, 8.8f, -14.2f, 8.8f});
        hourGlass.createFixture(fixtureDef);

        // The two pentagons slope inward to x = ±5.2 at y = 0, leaving a neck 10.4 wide. A ball is
        // 4.5 across, so balls can pass through it.
        shape.set(new float[]{18.5f, -8.8f, 18.5f, 8.8f, 14.2f, 8.8f, 5.2f, 0, 14.2f, -8.8f});
        hourGlass.createFixture(fixtureDef);

        shape.set(new float[]{-18.5f, -8.8f, -14.2f, -8.8f, -5.2f, 0, -14.2f, 8.8f, -18.5f, 8.8f});
        hourGlass.createFixture(fixtureDef);

        // Box2D fixtures keep their own copy of the shape data, so the shape can be freed once
        // every fixture exists.
        shape.dispose();

        createBalls(hourglassX, hourglassY);
    }

    /**
     * Stacks the balls in a column centred on the hourglass. The start is y - 28.125, because 4.5
     * × 25 / 2 / 2 = 28.125. Each ball is placed 2.25 higher, so the last one ends at y + 25.875.
     * The overlapping balls are pushed apart by the solver, and a ±0.5 x jitter keeps the column
     * from staying perfectly balanced. gravityScale 3.5 makes them fall faster than other bodies.
     */
    void createBalls(float x, float y) {
        BodyDef bodyDef;
        FixtureDef fxDef;
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(x, y);
        bodyDef.gravityScale = 3.5f;
        CircleShape cr = new CircleShape();
        cr.setRadius(BALL_DIAMETER / 2);
        fxDef = new FixtureDef();
        fxDef.restitution = 0.1f;
        fxDef.friction = 0.2f;
        fxDef.density = 1f;
        fxDef.shape = cr;
        for (int i = 0; i < balls.length; i++) {
            bodyDef.position.set(MathUtils.random(-0.5f, 0.5f) + x, y - (BALL_DIAMETER * balls.length / 2f) / 2f + (BALL_DIAMETER / 2f * i));
            balls[i] = rest.world.createBody(bodyDef);
            balls[i].createFixture(fxDef);
        }
        cr.dispose();
    }

	/**
	 * Picks each item uniformly from the matching Prices array. Shirt and hat are shown 80% of the
	 * time, glasses 40% and beard 20%. Skin and pupils change only 20% of the time and otherwise
	 * keep the previous visit's values. resetClothes is called once every field is set.
	 */
	private void randomizeAppearence() {
        pet.mood = MathUtils.random(2);

        pet.shirt = MathUtils.random(Prices.SHIRT.length - 1);
        pet.shirtColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        pet.shirtVisible = MathUtils.randomBoolean(0.8f);

        pet.hat = MathUtils.random(Prices.HAT.length - 1);
        pet.hatColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        pet.hatVisible = MathUtils.randomBoolean(0.8f);

        if (MathUtils.random() < 0.2f)
            pet.skin = MathUtils.random(Prices.SKIN.length - 1);

        if (MathUtils.random() < 0.2f)
            pet.pupils = MathUtils.random(Prices.PUPILS.length - 1);

        pet.glasses = MathUtils.random(Prices.GLASSES.length - 1);
        pet.glassesVisible = MathUtils.randomBoolean(0.4f);
        pet.glassesColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];

        pet.beard = MathUtils.random(Prices.BEARD.length - 1);
        pet.beardVisible = MathUtils.randomBoolean(0.2f);
        pet.beardColor = Colors.CLOTHES_COLORS[MathUtils.random(Colors.CLOTHES_COLORS.length - 1)];
        pet.resetClothes();
    }

    void update(float delta) {
        this.delta = delta;
        setAlpha();

        // Once the body has turned half a circle it is snapped back to angle 0. The outline is
        // symmetric top to bottom, so the snap moves no fixture. It then holds still for two
        // seconds.
        if (hourGlass.getAngle() <= -MathUtils.PI) {
            hourGlass.setAngularVelocity(0);
            hourGlass.setTransform(hourGlass.getPosition().x, hourGlass.getPosition().y, 0);
            hourGlassHoldTimer = 2;
        }

        // When the hold ends, it turns at -0.9 rad/s, so reaching -π takes about 3.5 seconds.
        if (hourGlassHoldTimer > 0) {
            hourGlassHoldTimer -= delta;
            if (hourGlassHoldTimer <= 0)
                hourGlass.setAngularVelocity(-0.9f);
        }

        if (atOrderDesk)
            timeWaited += delta;

        if (eatingDish && atOrderDesk)
            updateCrumbles();

        // Dim the overhead bubble while the player is serving another customer
        if (rest.player.customer != null && rest.player.customer != this) {
            if (overheadAlpha > 0.5f)
                overheadAlpha -= delta;

            if (overheadAlpha < 0.5f) overheadAlpha = 0.5f;
        } else {
            if (overheadAlpha < 1) {
                overheadAlpha += delta;
                if (overheadAlpha > 1) overheadAlpha = 1;
            }
        }

        updateHourglass();

        updateEatingDish();

        // Walks only when fully visible and away from the desk. Otherwise it switches to idle,
        // unless eating, so the chew animation is not replaced.
        if (alpha == 1 && !atOrderDesk)
            move();
        else if (!eatingDish)
            pet.setAnimation("idle0", true);
    }

    /**
     * The decrement runs only when a downward fade finishes, which balances the increment in
     * start() once a leaving customer has faded out.
     */
    void setAlpha() {
        if (alpha > targetAlpha) {
            alpha -= delta;
            if (alpha <= targetAlpha) {
                alpha = targetAlpha;
                rest.customersActive--;
            }
        }

        if (alpha < targetAlpha) {
            alpha += delta;
            if (alpha >= targetAlpha) alpha = targetAlpha;
        }
    }

    /**
     * Eating lasts 2.86 seconds of accumulated delta and then marks the customer ready to pay.
     */
    void updateEatingDish() {
        if (eatingDish) {
            eatDishT += delta;
            if (eatDishT >= 2.86f) {
                eatingDish = false;
                readyToPay = true;
            }
        }
    }

    /**
     * A separate rotation counter: while waiting to order it turns 120 degrees per second, so a
     * half turn takes 1.5 s. It then pauses 1.8 s. Adding 180 keeps the value between -180 and 0.
     */
    void updateHourglass() {
        if (waitingToOrder) {
            if (hgCD > 0)
                hgCD -= delta;
            else
                hgRot -= delta * 120;

            if (hgRot <= -180) {
                hgCD = 1.8f;
                hgRot += 180;
            }
        }
    }

    void move() {
        pet.setAnimation("walk", true);

        // Speed is 150 units per second, scaled down linearly inside 20 units of the target. At 10
        // units away it is 75 units per second.
        float DISTANCE_TO_SLOW = 20f;
        float speedPercent = 1;
        if (pos.dst(target) < DISTANCE_TO_SLOW)
            speedPercent = pos.dst(target) / DISTANCE_TO_SLOW;

        if (pos.dst(target) > 3) {
            dir.x = target.x - pos.x;
            dir.y = target.y - pos.y;
            // The branch requires a distance over 3, so len is never zero here.
            float len = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y);
            dir.x /= len;
            dir.y /= len;
            pos.x += dir.x * delta * 150f * speedPercent;
            pos.y += dir.y * delta * 150f * speedPercent;
        } else { // Execute a certain action depending on where the customer is moving to
            if (leaving && (index == 0 || target.x == door[0] && target.y == door[1])) {
                targetAlpha = 0;
            } else if (leaving || index != 0 && !checkpointComplete) {
                if (leaving) target.set(door[0], door[1]);
                else if (index == 1) target.set(130, 96);
                else target.set(96, 10);
                checkpointComplete = true;
            } else {
                atOrderDesk = true;
                waitingForFood = true;
                waitingToOrder = true;
                step = 0;
            }
            frame = 0;
        }
    }

    /**
     * Animation and eye movement get zero time while rest.shopOpen() is true, freezing the pet.
     */
    void draw() {
        pet.spine.getSkel().setColor(new Color(1f, 1f, 1f, alpha));
        pet.draw(pos.x + 65, pos.y + 5, delta * (rest.shopOpen() ? 0 : 1));
        pet.moveEyesRandomly(delta * (rest.shopOpen() ? 0 : 1));
    }

    void eatDish() {
        eatingDish = true;
        pet.setAnimation("food_chew", false);
    }

	/**
	 * While waiting to order, the batch is ended and restarted with a 1040 by 624 projection, 1.3
	 * times 800 by 480. The body positions are multiplied by 1.3, so they land where they would in
	 * the normal view, and the textures come out 800/1040 of their size. For example, (195, 206)
	 * is drawn at (253.5, 287.3), which is (195, 221) in 800 by 480 terms. The batch is then
	 * restored.
	 */
	void drawOverhead() {
        if (waitingToOrder) {
            rest.b.end();
            rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 1040, 624);
            rest.b.begin();
            for (Body ball : balls) {
                rest.m.drawTexture(rest.ballR, ball.getPosition().x * 1.3f, (ball.getPosition().y + 15) * 1.3f, 0.675f, ball.getAngle() * MathUtils.radiansToDegrees);
            }

            rest.m.drawTexture(rest.hourglassExperimentR, hourGlass.getPosition().x * 1.3f,
                    (hourGlass.getPosition().y + 15) * 1.3f, 1, hourGlass.getAngle() * MathUtils.radiansToDegrees);
            rest.b.end();
            rest.b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
            rest.b.begin();
        } else if (!eatingDish && atOrderDesk && !readyToPay) {
            rest.b.setColor(1f, 1f, 1f, overheadAlpha);
            float x = -100, y = -10;
            rest.b.draw(rest.customerBubbleR, pos.x + 45 + x, pos.y + 100 + y);
            int[] steps = Player.DISHES[dishToOrder];
            if (step < steps.length && steps[step] >= 7
                    && steps[step] <= 17)
                rest.b.draw(rest.ingredientR[steps[step] - 7], pos.x + 98 + x - rest.a.w(rest.ingredientR[steps[step] - 7]) / 2,
                        pos.y + y + 151 - rest.a.h(rest.ingredientR[steps[step] - 7]) / 2, rest.a.w(rest.ingredientR[steps[step] - 7]),
                        rest.a.h(rest.ingredientR[steps[step] - 7]));
            else if (step < steps.length && steps[step] >= 3 && steps[step] <= 6) {
                drawAppliance(steps[step], x, y);
            } else if (!eatingDish)
                rest.b.draw(rest.dishR[dishToOrder], pos.x + 98 + x - rest.a.w(rest.dishR[dishToOrder]) / 2,
                        pos.y + y + 151 - rest.a.h(rest.dishR[dishToOrder]) / 2, rest.a.w(rest.dishR[dishToOrder]),
                        rest.a.h(rest.dishR[dishToOrder]));

            rest.b.setColor(1f, 1f, 1f, 1f);
        } else if (eatingDish && atOrderDesk) {
            rest.b.draw(rest.dishR[dishToOrder], pos.x + 159 + plateOffset - rest.a.w(rest.dishR[dishToOrder]) / 2, pos.y + 66);
            for (Crumble cr : crumble)
                cr.draw();

        } else if (readyToPay && atOrderDesk)
            if (dishToOrder >= 10 && dishToOrder <= 15)
                rest.b.draw(rest.soupEmptyR, pos.x + 127 + plateOffset,
                        pos.y + 55, rest.a.w(rest.soupEmptyR), rest.a.h(rest.soupEmptyR));
            else
                rest.b.draw(rest.customerPlateEatenR, pos.x + 127 + plateOffset, pos.y + 66);

        if (drawSmiley) {
            // Uses the customer's alpha so the smiley fades out along with the pet.
            rest.b.setColor(1f, 1f, 1f, alpha);
            rest.b.draw(rest.smileyR[smile], 54 + pos.x, 110 + pos.y, rest.a.w(rest.smileyR[smile]), rest.a.h(rest.smileyR[smile]));
            rest.b.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Codes 3 to 6 each draw one appliance icon; any other code draws nothing. The blender texture
     * follows the blender variant stored in rest.interior.
     */
    void drawAppliance(int type, float x, float y) {
        switch (type) {
            case 3:
                rest.b.draw(rest.potR, pos.x + 69 + x, pos.y + 132 + y,
                        rest.a.w(rest.potR), rest.a.h(rest.potR));
                break;
            case 4:
                rest.b.draw(rest.fryingPanR, pos.x + 64 + x, pos.y + 143 + y,
                        rest.a.w(rest.fryingPanR) * 0.8f, rest.a.h(rest.fryingPanR) * 0.8f);
                break;
            case 6:
                rest.b.draw(rest.cuttingR, pos.x + 84 + x, pos.y + y + 128,
                        rest.a.w(rest.cuttingR) * 0.4f, rest.a.h(rest.cuttingR) * 0.4f);
                break;
            case 5:
                rest.b.draw(rest.blenderR[rest.interior[Restaurant.Category.BLENDER.ordinal()]], pos.x + 84 + x, pos.y + y + 128,
                        rest.a.w(rest.blenderR[rest.interior[Restaurant.Category.BLENDER.ordinal()]]) * 0.4f, rest.a.h(rest.blenderR[rest.interior[Restaurant.Category.BLENDER.ordinal()]]) * 0.4f);
                break;
        }
    }

    /**
     * Resets the per-visit state. Index 0 walks straight to its desk spot, while 1 and 2 go via
     * the checkpoint. The order array is read as dish, appliance and a cutting flag equal to 1.
     * usingAppliance is set so that leave() frees the appliance slot.
     */
    void start() {
        switch (index) {
            case 0:
                target.set(165, 184);
                break;
            case 1:
                target.set(checkpoint[0], checkpoint[1]);
                break;
            case 2:
                target.set(checkpoint[0], checkpoint[1]);
                break;
        }
        randomizeAppearence();

        rest.customersActive++;
        checkpointComplete = false;
        readyToPay = false;
        leaving = false;
        eatDishT = 0;
        drawSmiley = false;
        usingAppliance = true;
        alpha = 0;
        dishPrepared = -1;
        timeWaited = 0;
        targetAlpha = 1;
        customerTexture = gen.nextInt(5);
        int[] order = rest.player.getDishToOrder();
        dishToOrder = order[0];
        applianceUsed = order[1];
        cuttingUsed = order[2] == 1;
    }

    /**
     * Under 60 s of waiting gives smile 2, under 120 s smile 1, and otherwise 0. At 75 s, for
     * example, smile is 1, the player gets 16 coins and coinManager receives 4 with the customer's
     * position.
     */
    void chargeCustomer() {
        rest.g.playSound(rest.cashS);
        if (timeWaited < 60)
            smile = 2;
        else if (timeWaited < 60 * 2)
            smile = 1;
        else
            smile = 0;
        int coins = 15 + smile;

        rest.g.addCoins(coins);
        rest.coinManager.addCoins((smile + 1) * 2, pos.x + 65, pos.y + 100);
        drawSmiley = true;
    }

    /**
     * Releases the dish's appliance flag, and slot 3 when cutting was used, once per visit. Index
     * 0 exits straight to the door. Customers 1 and 2 go back through the checkpoint if they
     * passed it.
     */
    void leave() {
        if (usingAppliance) {
            rest.player.applianceUsed[applianceUsed] = false;
            usingAppliance = false;
        }

        if (cuttingUsed) {
            rest.player.applianceUsed[3] = false;
            cuttingUsed = false;
        }

        leaving = true;
        atOrderDesk = false;
        waitingToOrder = false;

        switch (index) {
            case 0:
                target.x = door[0];
                target.y = door[1];
                break;
            case 1:
                if (checkpointComplete) {
                    target.x = checkpoint[0];
                    target.y = checkpoint[1];
                } else {
                    target.x = door[0];
                    target.y = door[1];
                }
                break;
            case 2:
                if (checkpointComplete) {
                    target.x = checkpoint[0];
                    target.y = checkpoint[1];
                } else {
                    target.x = door[0];
                    target.y = door[1];
                }
                break;
        }
    }

    private void updateCrumbles() {
        // The loop walks backwards so that removeIndex does not skip the element shifted into the
        // freed slot.
        for (int i = crumble.size - 1; i >= 0; i--) {
			Crumble cr = crumble.get(i);
            cr.update();
            if (!cr.active)
                crumble.removeIndex(i);
        }

        crumbleCD -= delta;
        // Every 0.3 s of eating, two crumbs spawn within ±10 of the point 160 right and 87 above
        // the customer, shifted by plateOffset.
        if (crumbleCD < 0) {
            crumble.add(new Crumble(pos.x + plateOffset + 160 + (-10 + gen.nextFloat() * 20),
                    pos.y + 87 + (-10 + gen.nextFloat() * 20)));
            crumble.add(new Crumble(pos.x + plateOffset + 160 + (-10 + gen.nextFloat() * 20),
                    pos.y + 87 + (-10 + gen.nextFloat() * 20)));
            crumbleCD = 0.3f;
        }
    }

    /**
     * Each crumb flies sideways at 35 to 115 units/s in a random direction and upward at 120 to
     * 200. It falls under 540 units/s² with its fall capped at 600, and is deactivated 50 units
     * below where it started.
     */
    private class Crumble {
        private Vector2 pos = new Vector2(), vel = new Vector2();
        private float originY;
        private int type;
        boolean active;

        Crumble(float x, float y) {
            type = gen.nextInt(3);
            active = true;
            pos.set(x, y);
            originY = y;
            vel.x = 35f + gen.nextFloat() * 80;
            if (gen.nextInt(2) == 0)
                vel.x *= -1;
            vel.y = 120f + gen.nextFloat() * 80;
        }

        public void update() {
            vel.y -= delta * 9 * 60;
            if (vel.y < -600) vel.y = -600;
            if (pos.y < originY - 50)
                active = false;
            pos.x += vel.x * delta;
            pos.y += vel.y * delta;
        }

        public void draw() {
            // It fades linearly from 10 to 50 units below its origin. At 30 units below, alpha is
            // 1 - 20/40 = 0.5.
            if (pos.y < originY - 10) {
                float alpha = 1 - (originY - 10 - pos.y) / (50 - 10);
                if (alpha < 0)
                    alpha = 0;
                else if (alpha > 1)
                    alpha = 1;
                rest.b.setColor(1f, 1f, 1f, alpha);
            }
            rest.b.draw(rest.foodCrumbR[type], pos.x - rest.a.w(rest.foodCrumbR[type]) / 2, pos.y - rest.a.h(rest.foodCrumbR[type]) / 2,
                    rest.a.w(rest.foodCrumbR[type]) / 2, rest.a.h(rest.foodCrumbR[type]) / 2, rest.a.w(rest.foodCrumbR[type]), rest.a.h(rest.foodCrumbR[type]), 1, 1, 0);
            rest.b.setColor(1f, 1f, 1f, 1f);
        }
    }
}
