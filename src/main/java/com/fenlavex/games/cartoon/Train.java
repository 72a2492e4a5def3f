package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

/**
 * A locomotive (trainR[0]) pulling a wagon (trainR[1]) along the ground toward the car, faster
 * than the scroll. Cartoon only sends one while no fatso walks there.
 */
public class Train extends Object {

	Cartoon cartoon;
	Rectangle engine = new Rectangle(), wagon = new Rectangle();
	float x, wheelRot;

	public Train(Cartoon cartoon) {
		this.cartoon = cartoon;
		active = true;
		x = 850;
		cartoon.g.playSound(cartoon.trainS);
	}

	@Override
	public void update(float delta) {
		x += cartoon.speed * 1.5f * delta;
		// The wheels roll backwards along the ground at the train's speed.
		wheelRot -= cartoon.speed * 1.5f * delta;
		float y = Cartoon.GROUND_COLLISION - 20;
		engine.set(x, y, w(cartoon.trainR[0]), h(cartoon.trainR[0]));
		wagon.set(x + engine.width, y, w(cartoon.trainR[1]), h(cartoon.trainR[1]));
		if (wagon.x + wagon.width < 0)
			active = false;
	}

	@Override
	public void draw() {
		cartoon.b.draw(cartoon.trainR[0], engine.x, engine.y);
		cartoon.b.draw(cartoon.trainR[1], wagon.x, wagon.y);
		wheel(cartoon.trainWheelLargeR, engine.x + engine.width * 0.7f);
		wheel(cartoon.trainWheelR, engine.x + engine.width * 0.25f);
		wheel(cartoon.trainWheelR, wagon.x + wagon.width * 0.25f);
		wheel(cartoon.trainWheelR, wagon.x + wagon.width * 0.75f);
	}

	// A wheel centred on x, resting on the ground line below the body.
	void wheel(TextureRegion r, float x) {
		cartoon.m.drawTexture(r, x, Cartoon.GROUND_COLLISION - 20 + h(r) / 2 - 8, 1, wheelRot);
	}

	float w(TextureRegion r) { return cartoon.a.w(r); }

	float h(TextureRegion r) { return cartoon.a.h(r); }

	@Override
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(engine, car) || Intersector.overlaps(engine, body)
				|| Intersector.overlaps(wagon, car) || Intersector.overlaps(wagon, body);
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}
}
