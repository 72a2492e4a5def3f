package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

/**
 * A bear trap on the ground. It snaps shut (trapR[0..3]) as it passes under the car, so driving
 * low over it crashes.
 */
public class Trap extends Object {

	Cartoon cartoon;
	Rectangle bounds = new Rectangle();
	float x, frameT;
	int frame;

	public Trap(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		x = 880;
	}

	@Override
	public void update(float delta) {
		x += cartoon.speed * delta;
		if (x < 200 && frame < 3 && (frameT += delta) >= 0.05f) {
			frameT = 0;
			frame++;
		}
		bounds.set(x + 10, Cartoon.GROUND_COLLISION - 30, cartoon.a.w(cartoon.trapR[0]) - 20, cartoon.a.h(cartoon.trapR[0]) - 10);
		if (x < -cartoon.a.w(cartoon.trapR[0]))
			active = false;
	}

	@Override
	public void draw() {
		cartoon.b.draw(cartoon.trapR[frame], x, Cartoon.GROUND_COLLISION - 30);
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
