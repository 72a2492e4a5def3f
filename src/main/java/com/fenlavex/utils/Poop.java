/*
 * A tappable object placed at one of three fixed spots, drawn with a wobble and two orbiting
 * two-frame flies. On the first touch inside its circle, update awards a coin, plays a sound,
 * spawns a Coin and starts shrinking it, and draw renders it at the current scale.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.cat.Game;

public class Poop extends BaseClass {

    Circle bounds;
    final float[] posX = new float[]{57, 172, 442};
    final float[] posY = new float[]{305, 156, 190};

    //Refers to which poop it is
    public int index;

    boolean scaleDown;

    //Bug Animation
    int bugFrame;
    float bugFrameT, mult, deg, bugDeg, width, height;
    public float scale = 1;
    public boolean inFront;

    public Poop(Game game, int index){
        super(game);
        bounds = new Circle();
        this.index = index;
        bounds.set(posX[index], posY[index], 40);
        width = a.w(a.poopR);
        height = a.h(a.poopR);
        mult = MathUtils.random(0.5f, 1.3f);
        bugDeg = MathUtils.random(360);
        // index picks the spot: 0 is (57, 305), 1 is (172, 156), 2 is (442, 190). Only 1 and 2
        // have y of at most 190, so only they get true.
        inFront = posY[index] <= 190;
    }

    public void update(){
        bugDeg += m.delta * 120;
        deg += g.delta * 100 * mult;

        if((bugFrameT += g.delta) > 0.2f){
            bugFrameT = 0;
            if(++bugFrame > 1) bugFrame = 0;
        }

        // The scaleDown check makes the reward happen once, and index 2 ignores touches while
        // g.menu.open() is true.
        if(m.justTouched && bounds.contains(m.x, m.y) && !scaleDown && (index < 2 || !g.menu.open())) {
            scaleDown = true;
            g.addCoins(1);
            g.playSound(a.coinS);
            g.coinArray.add(new Coin(g, bounds.x, bounds.y));
        }
        if(scaleDown){
            // Loses 3 per unit of m.delta, so it goes from 1 to 0 after about 0.33 and is clamped
            // there.
            scale -= m.delta * 3;
            if(scale < 0)scale = 0;
        }
    }

    //xOff is a horizontal offset added to every drawing position
    public void draw(float xOff){
        // Origin (width/2, 0) pivots the scaling on the bottom centre. The wobble adds at most 2%
        // to width and 5% to height, and the flies use scale as alpha so they fade with it.
        b.draw(a.poopR, bounds.x - width / 2 + xOff, bounds.y - height / 2, width / 2, 0, width, height, scale * (1 + MathUtils.sinDeg(-deg) * 0.02f), scale * (1 + MathUtils.sinDeg(deg) * 0.05f), 0);
        b.setColor(1, 1, 1, scale);
        b.draw(a.flyR[bugFrame], bounds.x - 10 + MathUtils.cosDeg(bugDeg) * 15 + xOff, bounds.y + 5 + MathUtils.sinDeg(bugDeg) * 10);
        b.draw(a.flyR[bugFrame], bounds.x - 5 + MathUtils.cosDeg(bugDeg * -0.4f) * 15 + xOff, bounds.y + 10 + MathUtils.sinDeg(bugDeg * -0.6f) * 10);
        b.setColor(Color.WHITE);
    }

}
