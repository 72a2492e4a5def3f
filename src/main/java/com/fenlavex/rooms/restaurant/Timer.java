/*
 * Tracks one appliance's cooking countdown of TOTAL_TIME seconds for a customer and draws it as a
 * filling green disc. startTimer binds a customer and starts the appliance's animations and
 * looping sound. update advances the timer, shakes the blender while it runs, stops the sound on
 * completion and then pulses the disc. getCustomer hands the customer back and frees the appliance
 * flags. State is shared with Restaurant through its animation states, sounds and blenderShake.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.utils.Assets;

import java.util.Random;

public class Timer{
    /**
     * Cooking time in seconds; update clamps timer to exactly this value so the == tests mark
     * completion.
     */
    protected static final float TOTAL_TIME = 4.1f;
    private float timer;
    public boolean active,completed;    //if the timer is active
    public int appliance;    //0 is stovel, 1 is stover, 2 is blender, 3 is cutting board
    public int dish;
    public int progress;
    Customer customer;      //customer it belongs to
    private float expAlpha;
    /**
     * shakeCD counts down to the next random blender target; targetShake is where blenderShake is
     * heading.
     */
    private float expY, shakeCD, targetShake;
    /**
     * The finished disc pulses between 0.9 and 1.1 at 0.2 per second, so one sweep takes one
     * second.
     */
    private float SCALE_SPEED = 0.2f, scale;
    private boolean scaleUp;
    private float delta;
    Restaurant rest;
    long soundLoop;             //id of the looping appliance sound
    Assets assets;
    Random gen = new Random();
    SpriteBatch batch;
    ShapeRenderer shapeRenderer;

    public Timer(Restaurant rest, int appliance) {
        this.appliance = appliance;
        this.rest = rest;
        this.assets = rest.a;
        this.batch = rest.b;
        this.shapeRenderer = rest.shapeRenderer;
    }

    public void startTimer(Customer customer) {
        this.customer = customer;
        active = true;
        // Resets progress and the pulse scale; completed is not cleared here but in getCustomer.
        timer = 0;
        scale = 1;
        expAlpha = 0;

        switch (appliance) {
            case 0: {
                // Queues one Action run followed by Idle on track 0.
                rest.potState.addAnimation(0, "Action", false, 0);
                rest.potState.addAnimation(0, "Idle", false, 0);
                if (rest.g.soundOn) {
                    // The loop id is kept so update can stop this instance; with sound off no loop
                    // is started.
                    soundLoop = rest.boilS.loop(0.6f);
                }
                break;
            }
            case 1: {
                rest.fryingState.addAnimation(0, "Action", false, 0);
                rest.fryingState.addAnimation(0, "Idle", false, 0);
                if (rest.g.soundOn) {
                    soundLoop = rest.fryS.loop();
                }
                break;
            }
            case 2: {
                if (rest.g.soundOn) {
                    soundLoop = rest.blenderS.loop();
                }
                break;
            }
            case 3: {
                rest.cuttingState.addAnimation(0, "Action", false, 0);
                rest.cuttingState.addAnimation(0, "Idle", false, 0);
                customer.dishPrepared = customer.step; //prepared the same step as customer
                if (rest.g.soundOn) {
                    soundLoop = rest.cut_foodS.loop();
                }
                break;
            }
        }
    }

    public Customer getCustomer(){       //frees the appliance and returns its customer
        active = false;
        completed = false;
        if (appliance != 3) {
            // Other appliances free the slot the customer recorded in applianceUsed; the cutting
            // board always uses slot 3 and its own flag.
            rest.player.applianceUsed[customer.applianceUsed] = false;
            customer.usingAppliance = false;
        }

        else {
            rest.player.applianceUsed[3] = false;
            customer.cuttingUsed = false;
        }
        return customer;
    }

    public void update(float delta) {
        this.delta = delta;
        // Fades expAlpha at 2 per second while drifting expY up 60 units per second.
        if(expAlpha > 0) {
            expAlpha = expAlpha - delta*2;
            expY+=delta*60;
        }
        if (timer< TOTAL_TIME){          //keep progressing towards TOTAL_TIME
            updateApplianceSpecials();
            timer += delta;

            // Clamping the overshoot (4.08 + 0.05 = 4.13 becomes 4.1) ends this branch for good
            // and lets the pulse branch and drawTimer match on equality.
            if(timer >= TOTAL_TIME){
                timer = TOTAL_TIME;
                completed = true;
                switch (appliance) {
                    case 0: {
                        rest.boilS.stop(soundLoop);
                        break;
                    }
                    case 1: {
                        rest.fryS.stop(soundLoop);
                        break;
                    }
                    case 2: {
                        rest.blenderS.stop(soundLoop);
                        break;
                    }
                    case 3: {
                        rest.cut_foodS.stop(soundLoop);
                        break;
                    }
                }
                // Plays once, on the frame the timer finishes.
                rest.g.playSound(rest.food_readyS, 0.8f);
            }
        } else if(timer == TOTAL_TIME) {      //the loop for pulsing timer
            // Zeroed every frame after completion so the blender comes to rest.
            rest.blenderShake = 0;
            if (scaleUp){
                scale += delta*SCALE_SPEED;
                if (scale > 1.1f) {
                    scale = 1.1f;
                    scaleUp = false;
                }
            } else {
                scale -= delta*SCALE_SPEED;
                if (scale<0.9f){
                    scale=0.9f;
                    scaleUp = true;
                }
            }
        }
    }

    /**
     * Only the blender acts here: every 0.01 to 0.06 s it picks a new target between -4 and 4, and
     * blenderShake moves toward it at 160 units per second without overshooting.
     */
    void updateApplianceSpecials() {
        if (appliance == 2) {
            shakeCD -= delta;
            if (shakeCD < 0) {
                shakeCD = gen.nextFloat()*0.05f + 0.01f;
                targetShake = (gen.nextFloat()-0.5f)*2*4;
            }
            if (rest.blenderShake < targetShake) {
                rest.blenderShake += delta*160;
                if (rest.blenderShake>targetShake) {
                    rest.blenderShake = targetShake;
                }
            } else {
                rest.blenderShake -= delta*160;
                if (rest.blenderShake<targetShake) {
                    rest.blenderShake = targetShake;
                }
            }
        }
    }

    public void draw(){
        // Each appliance draws its disc at its own fixed screen position; inactive timers draw
        // nothing.
        if (!active) return;

        switch (appliance) {
            case 0: {
                drawTimer(636,382);
                break;
            }
            case 1: {
                drawTimer(524,373);
                break;
            }
            case 2: {
                drawTimer(546,55);
                break;
            }
            case 3: {
                drawTimer(751,196);
                break;
            }
        }
    }

    public void drawTimer(float x, float y) {
        // Outline at 60% alpha, scaled about its own centre by the pulse scale.
        batch.setColor(1,1,1,0.6f);
        batch.draw(
                rest.timerOutlineR,
                x-assets.w(rest.timerOutlineR)/2,
                y-assets.h(rest.timerOutlineR)/2,
                assets.w(rest.timerOutlineR)/2,
                assets.h(rest.timerOutlineR)/2,
                assets.w(rest.timerOutlineR),
                assets.h(rest.timerOutlineR),
                scale,
                scale,
                0
        );
        batch.setColor(1,1,1,1);
        // The batch is ended for the ShapeRenderer and begun again afterwards, so callers must
        // already be between batch.begin() and batch.end().
        batch.end();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(5/255f,255/255f,83/255f,1);
        if (timer == TOTAL_TIME) {
            // Finished timers show a full disc at the pulsing radius.
            shapeRenderer.circle(x,y,20*scale,40);
        } else {
            // The arc starts at 90° (the top) and sweeps clockwise by the elapsed fraction: at
            // timer 2.05 it is -180°, half the disc.
            shapeRenderer.arc(x,y,20*scale,90,-timer/TOTAL_TIME*360,40);
        }
        shapeRenderer.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
        batch.begin();
    }
}
