/*
 * A pendulum obstacle hanging from a pivot that enters at x = 940 and scrolls with cartoon.speed.
 * update drives the swing angle back and forth between speed limits and places a collision circle
 * at the tip, 205 units from the pivot along the rotated direction. draw rotates the sprite about
 * its top centre by the same angle, so the drawn tip follows the circle. It deactivates once x
 * reaches -200.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Spike extends Object {
	
	protected static final float SPIKE_RAD = 20f;
	protected static final float SWING_ACC = 1f;
	protected static final float MAX_SPEED = 1f;
	protected static final float SWING_TIME = 5f;

	Cartoon cartoon;
	SpriteBatch batch;	
	
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	int color;
	
	Random gen = new Random();
	/**
	 * Starts tilted -30 or 30 degrees; the constructor pairs each side with the acceleration sign
	 * that swings it back toward the centre.
	 */
	float deg = -30;
	float swingSpeed;
	float swingAcc = SWING_ACC;
	
	float swingTimer;
	
	public Spike(Cartoon cartoon) {
		this.cartoon = cartoon;
		this.batch = cartoon.b;
		
		active = true;
		color = gen.nextInt(2);
		// The pivot starts at x 940 with a base y in [228, 278).
		pos.set(940, 228 + gen.nextFloat() * 50);
		if(gen.nextBoolean()) {
			deg = 30;
			swingAcc = -1 * SWING_ACC;
		}
	}
	
	@Override
	public void update(float delta) {
		pos.x += cartoon.speed * delta;
		
		// swingSpeed reverses only after passing ±1, so it overshoots by up to one step; deg then
		// changes by swingSpeed once per update call, not scaled by delta.
		swingSpeed += delta * swingAcc;
		if(swingSpeed > MAX_SPEED)
			swingAcc = -SWING_ACC;
		if(swingSpeed < -MAX_SPEED)
			swingAcc = SWING_ACC;
		
		deg += swingSpeed;
		
		// The angle deg + 270 points straight down when deg is 0 (cos 0, sin -1), putting the tip
		// 205 below the pivot at pos.y plus the spikeR height; that height is used for both
		// colours.
		bounds.set(pos.x + MathUtils.cosDeg(deg + 270) * 205, pos.y + cartoon.a.h(cartoon.spikeR) + MathUtils.sinDeg(deg + 270) * 205, SPIKE_RAD);
		
		if(pos.x <= -200)
			active = false;
	}

	@Override
	public void draw() {
		// The origin (w/2, h) is the top centre of the region, and the region's top lands at pos.y
		// + h, so the rotation swings the sprite about the same pivot the bounds use.
		if(color == 0)
			batch.draw(cartoon.spikeR, pos.x - cartoon.a.w(cartoon.spikeR)/2f, pos.y, cartoon.a.w(cartoon.spikeR)/2f, cartoon.a.h(cartoon.spikeR), cartoon.a.w(cartoon.spikeR), cartoon.a.h(cartoon.spikeR), 1, 1, deg);
		else
			batch.draw(cartoon.spikeBlackR, pos.x - cartoon.a.w(cartoon.spikeBlackR)/2f, pos.y, cartoon.a.w(cartoon.spikeBlackR)/2f, cartoon.a.h(cartoon.spikeBlackR), cartoon.a.w(cartoon.spikeBlackR), cartoon.a.h(cartoon.spikeBlackR), 1, 1, deg);
	}

	@Override
	public boolean collided(Rectangle player, Rectangle feet) {
		return (Intersector.overlaps(bounds, player) || Intersector.overlaps(bounds, feet));
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}

}
