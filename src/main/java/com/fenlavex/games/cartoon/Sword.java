/*
 * A sword obstacle that moves at scroll speed and is placed at random on the floor or the ceiling.
 * It crashes the car on contact.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * A sword stuck in the ground or hanging point-down from the ceiling.
 */
public class Sword extends Object {

	Cartoon cartoon;
	Rectangle bounds = new Rectangle();
	boolean top;
	float x;

	public Sword(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		x = 900;
		top = MathUtils.randomBoolean();
	}

	@Override
	public void update(float delta) {
		x += cartoon.speed * delta;
		float w = cartoon.a.w(cartoon.swordR), h = cartoon.a.h(cartoon.swordR);
		// The hitbox covers the middle half of the width. A ceiling sword's box ends at
		// TOP_COLLISION plus 60, and a floor sword's box starts at GROUND_COLLISION minus 30.
		bounds.set(x + w * 0.25f, top ? Cartoon.TOP_COLLISION + 60 - h : Cartoon.GROUND_COLLISION - 30, w * 0.5f, h);
		if (x < -w)
			active = false;
	}

	@Override
	public void draw() {
		// A negative height drawn from bounds.y plus h turns the region over within the same
		// vertical span as its hitbox.
		float w = cartoon.a.w(cartoon.swordR), h = cartoon.a.h(cartoon.swordR);
		// The region points up; the ceiling one is drawn flipped.
		cartoon.b.draw(cartoon.swordR, x, bounds.y + (top ? h : 0), w, top ? -h : h);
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
