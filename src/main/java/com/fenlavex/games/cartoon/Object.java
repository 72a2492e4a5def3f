package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Rectangle;

/**
 * Anything that scrolls toward the car. Cartoon drops it once active is false and calls destroy()
 * when collided() reports a hit.
 */
public abstract class Object {

	boolean active;

	public abstract void update(float delta);

	public abstract void draw();

	public abstract boolean collided(Rectangle car, Rectangle body);

	public abstract void destroy();
}
