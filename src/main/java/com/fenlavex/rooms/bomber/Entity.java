package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.cat.Main;

/**
 * Base for drawable objects in the bomber room; draw order follows comparableY.
 */
class Entity {
    Main main, m;
    Bomber bomber, b;
    SpriteBatch batch;
    float delta;
    //draw priority - depending on Y
    float comparableY;

    Entity(Bomber bomber){
        this.bomber = b = bomber;
        main = m = bomber.m;
        batch = bomber.b;
    }

    /**
     * Overrides must store delta themselves if they don't call super.
     */
    void update(float delta){
        this.delta = delta;
        //to be overridden
    }
    void draw(){
        //to be overridden
    }
}
