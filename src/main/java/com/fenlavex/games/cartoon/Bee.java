package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * Flies in faster than the scroll and homes slowly on the car's height, flapping beeR[0..1].
 */
public class Bee extends Object {

	protected static final float RAD = 24;

	Cartoon cartoon;
	Circle bounds = new Circle();
	float flapT;
	int frame;

	public Bee(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		bounds.set(900, MathUtils.random(150f, 380f), RAD);
		cartoon.g.playSound(cartoon.flapS);
	}

	@Override
	public void update(float delta) {
		bounds.x += cartoon.speed * 1.3f * delta;
		// Chases the car's height at up to 60 px/s while still ahead of it.
		if (bounds.x > 150)
			bounds.y += MathUtils.clamp(cartoon.carY + 20 - bounds.y, -60 * delta, 60 * delta);
		if ((flapT += delta) >= 0.05f) {
			flapT = 0;
			frame = 1 - frame;
		}
		if (bounds.x < -cartoon.a.w(cartoon.beeR[0]))
			active = false;
	}

	@Override
	public void draw() {
		cartoon.m.drawTexture(cartoon.beeR[frame], bounds.x, bounds.y);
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
