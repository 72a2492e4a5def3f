package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * Flies in at twice the scroll speed at a random height; rocketR[0..3] are its flame frames.
 */
public class Rocket extends Object {

	Cartoon cartoon;
	Rectangle bounds = new Rectangle();
	float x, y, frameT;
	int frame;

	public Rocket(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		x = 900;
		y = MathUtils.random(Cartoon.GROUND_COLLISION + 20, Cartoon.TOP_COLLISION - 30);
	}

	@Override
	public void update(float delta) {
		x += cartoon.speed * 2 * delta;
		if ((frameT += delta) >= 0.06f) {
			frameT = 0;
			frame = (frame + 1) % 4;
		}
		TextureRegion r = cartoon.rocketR[frame];
		// The flame trails to the right, so only the left 70% of the region hurts.
		bounds.set(x, y - cartoon.a.h(r) / 2 + 6, cartoon.a.w(r) * 0.7f, cartoon.a.h(r) - 12);
		if (x < -cartoon.a.w(r))
			active = false;
	}

	@Override
	public void draw() {
		TextureRegion r = cartoon.rocketR[frame];
		cartoon.b.draw(r, x, y - cartoon.a.h(r) / 2);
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
