/*
 * Represents a pickup with a collision rectangle that acts as one of four types: bouncy pad,
 * spring, jukebox or rocket. The game calls activate() on contact, and that hands the effect back
 * to game methods. update() advances the squash timer and the rocket's flight by moving bounds,
 * and draw() renders from bounds, so both must run each frame.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Item {

	protected static final int BOUNCY = 0, SPRING = 1, ROCKET = 2,
			JUKEBOX = 3, NORMAL = 99;
	ParticleEffect flame;
	Rectangle bounds = new Rectangle();
	Random random = new Random();

	boolean active, rocketActive, timerActive;
	private float rocketTimer, timer, rocketRot;
	private float delta;
	private int type, bouncyId;
	Jump game;
	SpriteBatch batch;
	private float rocketAcc;

	Item(Jump game, float x, float y, int specialType) {
		this.game = game;
		batch = game.batch;
		active = true;
		// Picks one of three bouncy sprites.
		bouncyId = random.nextInt(3);
		if (specialType == ROCKET) {
			type = ROCKET;
		} else {
			// A value of 0 or 1 gives BOUNCY or SPRING.
			type = random.nextInt(2);
			if (random.nextFloat() < 0.1f) {
				// A jukebox needs both the 10% roll and game.jukeboxCD below zero. Setting it to
				// 30 blocks further jukeboxes until it is below zero again.
				if (game.jukeboxCD < 0) {
					type = JUKEBOX;
					game.jukeboxCD = 30;
				}
			}
		}
		// Bounds are inset from (x, y) for each type, so draw() subtracts offsets to line the
		// sprites up again.
		switch (type) {
		case BOUNCY:
			bounds.set(x + 15, y + 20, 42, 20);
			break;
		case SPRING:
			bounds.set(x + 16, y + 20, 46, 20);
			break;
		case JUKEBOX:
			bounds.set(x + 22, y + 20, 36, 40);
			break;
		case ROCKET:
			flame = new ParticleEffect();
			flame.load(Gdx.files.internal("arcade/jump/data/rocketFlame"),
					Gdx.files.internal("arcade/jump/data"));
			bounds.set(x + 21, y + 45, 40, 80);
		}
	}

	void activate() {
		// Bouncy pads and springs fire only when game.vSpeed is at most zero. Rockets and
		// jukeboxes fire at any vertical speed.
		if (type != ROCKET && game.vSpeed > 0 && type != JUKEBOX) {
			return;
		}
		active = false;
		switch (type) {
		case BOUNCY: {
			timerActive = true;
			game.jump(1500);
			game.jelly_jumpS.play();
			break;
		}
		case SPRING:
			timerActive = true;
			game.spring_jumpS.play();
			game.jump(1500);
			break;
		case ROCKET:
			game.rocketS.play(0.7f);
			rocketActive = true;
			// The rocket burns for 4 seconds.
			rocketTimer = 4;
			game.activateRocket(this);
			break;
		case JUKEBOX:
			game.newSong();
			break;
		}

	}
	
	public void update(float delta) {
		this.delta = delta;
		if (timerActive) {
			timer += delta;
			// Clamped to 1, the end of computeSpring's input range.
			if (timer > 1) {
				timer = 1;
			}
		}
		if (type == ROCKET && rocketActive) {
			rocketTimer -= delta;
			// After the burn, the rocket stops boosting the game if it is still game.rocket, then
			// its acceleration falls at 1250 per second toward -600. During the burn it climbs at
			// 2500 per second toward 1100.
			if (rocketTimer <= 0) {
				if (game.rocket == this) {
					game.deactivateRocket();
					game.rocket_finishS.play();
				}
				if (rocketAcc > -600) {
					rocketAcc -= 1250 * delta;
				}
			} else {
				if (rocketAcc < 1100) {
					rocketAcc += 2500 * delta;
				}
			}
			// A rocket the game has released drifts right at 100 units per second while rotating.
			if (game.rocket != this) {
				bounds.x += 100 * delta;
				rocketRot -= 60*delta;
			}
			bounds.y += rocketAcc * delta * 0.8f;
		}
	}

	public void draw() {
		switch (type) {
		case BOUNCY:
			// Height runs from 60% at timer 0, where computeSpring returns 0, to full height at
			// timer 1.
			batch.draw(game.bouncyR[bouncyId], bounds.x, bounds.y - 3,
					game.a.width(game.bouncyR[bouncyId]),
					game.a.height(game.bouncyR[bouncyId])
							* (0.4f * computeSpring(timer) + 0.6f));

			break;
		case SPRING:
			batch.draw(game.springR, bounds.x, bounds.y,
					game.a.width(game.springR),
					game.a.height(game.springR)
							* (0.6f * computeSpring(timer)+0.4f));
			// The top piece rides on the stretched spring body, at bounds.y + 10 + 60% of the
			// spring height times the curve value.
			batch.draw(game.springTopR, bounds.x - 4, bounds.y + 10
					+ (game.a.height(game.springR) * 0.6f * computeSpring(timer)));
			break;
		case JUKEBOX:
			batch.draw(game.jukeboxR, bounds.x, bounds.y);
			break;
		case ROCKET:
			if (game.rocket == this) {
				flame.setPosition(bounds.x + 28, bounds.y + 10);
				flame.draw(batch, delta);
			}
			// The origin at (width, height) makes the sprite rotate about its top-right corner.
			batch.draw(game.rocketR, bounds.x - 20, bounds.y - 28,
					game.a.width(game.rocketR), game.a.height(game.rocketR),
					game.a.width(game.rocketR), game.a.height(game.rocketR), 1, 1, rocketRot);
			break;
		}

	}

	// Elastic ease-out curve over 0..1
	final float computeSpring(float x) {
		if (x == 0 || x == 1)
			return x;

		float PI = 3.14159265359f;
		float TAU = 2 * PI;

		float a = 1.f;
		float p = .3f;
		// With a = 1, asin(1) is PI/2, so s = 0.075. At x = 0.5 the result is 2^-5 * sin(0.425 *
		// TAU / 0.3) + 1 = 0.03125 * 0.5 + 1 ≈ 1.016, a slight overshoot that settles toward 1.
		float s = p / TAU * (float) Math.asin(1 / a);
		return (float) Math.pow(2, -10 * x) * a * (float) Math.sin((x - s) * TAU
				/ p) + 1;
	}

}
