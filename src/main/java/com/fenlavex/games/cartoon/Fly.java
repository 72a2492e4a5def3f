/*
 * A flying obstacle that enters at x = 890 and scrolls with cartoon.speed times a random
 * multiplier while bobbing on a sine wave. update moves it, refreshes its collision circle, flips
 * between two animation frames and deactivates it once it has fully left the left edge. draw picks
 * one of two frame arrays by the random color and centres the scaled frame on pos.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Fly extends Object {

	protected static final float FLY_CD = 0.08f;
	protected static final float FLY_RAD = 30f;

	Cartoon cartoon;
	SpriteBatch batch;
	
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	float speedMultiplier;
	float startY;
	float deg;
	int color;
	
	float size;
	
	float flyT;
	int frame;
	
	Random gen = new Random();
	
	public Fly(Cartoon cartoon) {
		this.cartoon = cartoon;
		this.batch = cartoon.b;
		
		active = true;
		// The multiplier falls in [1.5, 2.0), startY in [180, 360) and size in [0.9, 1.1).
		speedMultiplier = gen.nextFloat() * 0.5f + 1.5f;
		pos.x = 890;
		startY = gen.nextFloat() * 180f + 180f;
		color = gen.nextInt(2);
		size = gen.nextFloat() * 0.2f + 0.9f;
	}
	
	@Override
	public void update(float delta) {
		pos.x += cartoon.speed * delta * speedMultiplier;
		deg += 100 * delta;
		// deg grows 100 per second, so one bob takes 3.6 s and y swings 80 either side of startY,
		// covering 100 to 440 across the whole startY range.
		pos.y = startY + MathUtils.sinDeg(deg) * 80;
		
		bounds.set(pos.x, pos.y, FLY_RAD * size);
		
		flyT += delta;
		// Every 0.08 s the frame toggles between 0 and 1; resetting flyT to 0 drops any leftover
		// time.
		if(flyT >= FLY_CD) {
			flyT = 0;
			frame++;
			if(frame > 1)
				frame = 0;
		}
		
		// The fly counts as gone when x is at or left of minus the scaled width of frame 0.
		if(pos.x <= -cartoon.a.w(cartoon.flyR[0]) * size)
			active = false;
	}

	@Override
	public void draw() {
		if(color == 0)
			batch.draw(cartoon.flyR[frame], pos.x - cartoon.a.w(cartoon.flyR[frame]) / 2f * size, pos.y - cartoon.a.h(cartoon.flyR[frame]) / 2f * size, cartoon.a.w(cartoon.flyR[frame]) * size, cartoon.a.h(cartoon.flyR[frame]) * size);
		else
			batch.draw(cartoon.flyBrownR[frame], pos.x - cartoon.a.w(cartoon.flyBrownR[frame]) / 2f * size, pos.y - cartoon.a.h(cartoon.flyBrownR[frame]) / 2f * size, cartoon.a.w(cartoon.flyBrownR[frame]) * size, cartoon.a.h(cartoon.flyBrownR[frame]) * size);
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
