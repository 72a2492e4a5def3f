package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * Hangs from the ceiling on its thread and moves up and down; its eyes (spiderEyeR) follow the
 * car.
 */
public class Spider extends Object {

	protected static final float RAD = 30;

	Cartoon cartoon;
	Circle bounds = new Circle();
	float x, deg, startY;

	public Spider(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		x = 910;
		deg = MathUtils.random(360f);
		startY = MathUtils.random(200f, 300f);
	}

	@Override
	public void update(float delta) {
		x += cartoon.speed * delta;
		deg += 90 * delta;
		bounds.set(x, startY + MathUtils.sinDeg(deg) * 90, RAD);
		if (x < -cartoon.a.w(cartoon.spiderR))
			active = false;
	}

	@Override
	public void draw() {
		// The thread from the ceiling down to the spider.
		cartoon.b.draw(cartoon.a.whiteR, x - 1, bounds.y, 2, 480 - bounds.y);
		cartoon.m.drawTexture(cartoon.spiderR, x, bounds.y);
		float dir = MathUtils.atan2(cartoon.carY - bounds.y, 100 - x) * MathUtils.radiansToDegrees;
		cartoon.m.drawTexture(cartoon.spiderEyeR, x + MathUtils.cosDeg(dir) * 3, bounds.y + 6 + MathUtils.sinDeg(dir) * 3);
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
