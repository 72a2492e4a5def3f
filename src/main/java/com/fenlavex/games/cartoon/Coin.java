package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

public class Coin extends Object {

	Cartoon cartoon;
	Circle bounds = new Circle();
	float coinT;
	int frame;

	public Coin(Cartoon cartoon, float x, float y) {
		this.cartoon = cartoon;
		active = true;
		bounds.set(x, y, 18);
	}

	@Override
	public void update(float delta) {
		bounds.x += cartoon.speed * delta;
		// 20 frames at 0.04 s, the same spin as the coin counter.
		if ((coinT += delta) >= 0.04f) {
			coinT = 0;
			if (++frame > 19) frame = 0;
		}
		if (bounds.x < -bounds.radius)
			active = false;
	}

	@Override
	public void draw() {
		cartoon.m.drawTexture(cartoon.a.coinR[frame], bounds.x, bounds.y, 0.6f);
	}

	@Override
	public boolean collided(Rectangle car, Rectangle body) {
		return Intersector.overlaps(bounds, car) || Intersector.overlaps(bounds, body);
	}

	// Collecting is the coin's "crash": it pays and disappears, the car drives on.
	@Override
	public void destroy() {
		active = false;
		cartoon.g.addCoins(1);
		cartoon.g.playSound(cartoon.coinS[MathUtils.random(2)]);
		cartoon.particle.createCoinEffect(bounds.x, bounds.y);
	}
}
