/*
 * A barrel obstacle that rolls along the ground at 1.6 times the scroll speed, spinning as it
 * travels, and crashes the car on any hit.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

/**
 * Rolls along the ground toward the car, faster than the scroll.
 */
public class Barrel extends Object {

	Cartoon cartoon;
	Circle bounds = new Circle();
	float rot;

	public Barrel(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		// The radius is half the region height, so the barrel rests on GROUND_COLLISION minus 22.
		// The hit circle is 85 percent of the drawn size.
		float r = cartoon.a.h(cartoon.barrelR) / 2;
		bounds.set(870, Cartoon.GROUND_COLLISION - 22 + r, r * 0.85f);
		cartoon.g.playSound(cartoon.barrelS);
	}

	@Override
	public void update(float delta) {
		float move = cartoon.speed * 1.6f * delta;
		bounds.x += move;
		// Rolling without sliding: degrees turned = distance / radius.
		rot -= move / bounds.radius * 57.3f;
		// Deactivated once it is two radii past the left edge.
		if (bounds.x < -bounds.radius * 2)
			active = false;
	}

	@Override
	public void draw() {
		cartoon.m.drawTexture(cartoon.barrelR, bounds.x, bounds.y, 1, rot);
	}

	@Override
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}
}
