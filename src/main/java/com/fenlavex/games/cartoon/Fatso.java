/*
 * A walking Spine-animated obstacle: the constructor picks skeleton data, scale and randomised
 * walk and animation speeds from type, update moves it along x by the shared cartoon.speed and
 * rebuilds its collision circle, and draw poses the skeleton at the accumulated animation time
 * before rendering it. collided tests that circle against the two player rectangles, and destroy
 * reports to cartoon.hasCrashed. Once it reaches x = -100 it marks itself inactive and lowers
 * cartoon.fatsoCounter.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class Fatso extends Object {
	
	/**
	 * Base collision radius, multiplied by scale, so a type 1 with scale 0.6 gets 21.6.
	 */
	protected static final float BOUND_RAD = 36f;

	Cartoon cartoon;
	SpriteBatch batch;
	
	Skeleton skeleton;
	Animation anim;
	SkeletonRenderer renderer;
	
	/**
	 * Receives the Spine events fired during apply; the same array is passed on every draw.
	 */
	Array<Event> events = new Array<Event>();
	
	Circle bounds = new Circle();
	Vector2 pos = new Vector2();
	
	int type;
	Random gen = new Random();
	
	float scale;
	float walkSpeed;
	float animSpeed;
	/**
	 * Animation clock scaled by animSpeed; it grows without bound and the looping apply wraps it
	 * onto the Walk cycle.
	 */
	float animT;
	
	public Fatso(Cartoon cartoon, float x, float y, int type, SkeletonRenderer renderer) {
		this.renderer = renderer;
		this.cartoon = cartoon;
		this.batch = cartoon.b;
		this.type = type;
		
		active = true;
		pos.set(x, y);
		
		// type must be 0, 1 or 2; any other value leaves skeleton and anim null, and update and
		// draw dereference both.
		if(type == 0) {
			skeleton = new Skeleton(cartoon.fatsoData);
			anim = cartoon.fatsoData.findAnimation("Walk");
			skeleton.setFlipX(true);
			// Each speed is a base times a random factor in [0.85, 1.15), so here walkSpeed lands
			// in [0.68, 0.92) and animSpeed in [1.87, 2.53).
			walkSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 0.8f;
			animSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 2.2f;
			scale = 1f;
		}
		else if(type == 1) {
			skeleton = new Skeleton(cartoon.fatsoRedData);
			anim = cartoon.fatsoRedData.findAnimation("Walk");
			walkSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 1.6f;
			animSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 4.5f;
			scale = 0.6f;
		}
		else if(type == 2) {
			skeleton = new Skeleton(cartoon.fatsoPinkData);
			anim = cartoon.fatsoPinkData.findAnimation("Walk");
			walkSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 1.3f;
			animSpeed = (gen.nextFloat() * 0.3f + 0.85f) * 2.9f;
			scale = 0.8f;
		}
	}
	
	@Override
	public void update(float delta) {
		animT += animSpeed * delta;
		// Position only moves by cartoon.speed, so leftward travel and the removal check below
		// depend on that speed being negative.
		pos.x += delta * cartoon.speed * walkSpeed;
		skeleton.setX(pos.x);
		skeleton.setY(pos.y);
		// The circle centre is offset in proportion to scale: at scale 1 it sits 8 right of and 70
		// above pos with radius 36.
		bounds.set(pos.x + scale * 8, pos.y + scale * 70, scale * BOUND_RAD);
		
		if(pos.x <= -100) {
			active = false;
			cartoon.fatsoCounter--;
		}
	}

	@Override
	public void draw() {
		anim.apply(skeleton, animT, animT, true, events, 1, false, false);
		// The world transform must be recomputed after apply so the renderer sees the new bone
		// pose.
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton);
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
