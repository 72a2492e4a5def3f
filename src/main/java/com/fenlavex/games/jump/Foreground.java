/*
 * Scrolls and draws decorative scenery: a side item, two alternating foreground items, stars and
 * snowflakes. update() moves the side and foreground items down by a speed times game.vDelta and
 * recycles each one above the screen once it has fully passed below y = 0, picking its next sprite
 * from game.bkLow and game.backgroundY. drawStars() and drawSnow() also advance and respawn their
 * particles, so drawing changes state. reset() sets every layer to fresh random values and is run
 * by the constructor.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public class Foreground {

	boolean sideFlipped;

	/**
	 * Bottom y coordinates; foregroundY belongs to slot 0 and foreground1Y to slot 1 of fgItem and
	 * fgX.
	 */
	float sideItemY, foregroundY, foreground1Y;
	Random random = new Random();

	/**
	 * Index into game.sideItemR, or -1 for no side item.
	 */
	int sideItem = -1;
	int[] fgItem = new int[2];
	float[] fgX = new float[2];
	float[] starX = new float[MAX_STARS];
	float[] starY = new float[MAX_STARS];
	float[] starSize = new float[MAX_STARS];
	float[] snowX = new float[MAX_SNOW];
	float[] snowY = new float[MAX_SNOW];
	float[] snowSize = new float[MAX_SNOW];
	float[] snowDeg = new float[MAX_SNOW];

	protected static final int MAX_STARS = 50;
	protected static final int MAX_SNOW = 70;
	Jump game;
	SpriteBatch batch;

	Foreground(Jump game) {
		this.game = game;
		batch = game.batch;
		reset();
	}

	void reset() {
		sideItem = MathUtils.random(0, 1);
		sideFlipped = random.nextBoolean();
		// Starts between 1024 and 1324, so the first side item scrolls in from above.
		sideItemY = 1024 + (random.nextFloat() * 300);
		for (int i = 0; i < MAX_STARS; i++) {
			starX[i] = random.nextFloat() * 480;
			starY[i] = 1024 + random.nextFloat() * 1024;
			// About 30% of stars get the wider size range, 0.05 to 0.65; the rest get 0.05 to
			// 0.35.
			if (random.nextFloat() < 0.3f) {
				starSize[i] = random.nextFloat() * 0.6f + 0.05f;
			} else {
				starSize[i] = random.nextFloat() * 0.3f + 0.05f;
			}
		}
		for (int i = 0; i < MAX_SNOW; i++) {
			snowX[i] = random.nextFloat() * 480;
			snowY[i] = 1024 + random.nextFloat() * 1024;
			snowDeg[i] = random.nextFloat() * 360;
			snowSize[i] = random.nextFloat() * 0.4f + 0.2f;
		}
		foregroundY = random.nextFloat() * 500 + 150;
		// Slot 1 starts 500 to 1000 above slot 0; for example foregroundY 400 gives foreground1Y
		// between 900 and 1400.
		foreground1Y = foregroundY + 500 + random.nextFloat() * 500;
		fgItem[1] = 0;
		fgItem[0] = 0;
		for (int i = 0; i < 2; i++) {
			setForegroundX(i);
		}
	}

	private float delta;

	void update(float delta) {
		this.delta = delta;
		sideItemY -= game.SIDE_SPD * game.vDelta;
		// The item is recycled only once y < -height, meaning it has moved fully below zero. Once
		// sideItem is -1, this check stays false until reset() runs.
		if (sideItem >= 0 && sideItemY < -game.a.height(game.sideItemR[sideItem])) {
			if (game.bkLow == 0) {
				sideItem = MathUtils.random(0, 1);
			} else if (game.bkLow == 1 || game.backgroundY < -600) {
				sideItem = MathUtils.random(2, 3);
			} else {
				sideItem = -1;
			}
			// Adds to the current y rather than assigning, which keeps any overshoot. The new
			// position is 1024 to 1824 higher.
			sideItemY += 1024 + random.nextFloat() * 800;
			sideFlipped = random.nextBoolean();
		}

		foregroundY -= game.FG_SPD * game.vDelta;
		foreground1Y -= game.FG_SPD * game.vDelta;
		if (fgItem[0] >= 0 && foregroundY < -game.a.height(game.bkItemR[fgItem[0]])) {
			// Placed 800 to 1300 above the other slot, so the two items stay staggered rather than
			// overlapping.
			foregroundY = foreground1Y + 800 + random.nextFloat() * 500;
			if (game.bkLow == 0) {
				fgItem[0] = 0;
			} else if (game.bkLow == 1 || game.backgroundY < -600) {
				fgItem[0] = 1;
			} else {
				fgItem[0] = -1;
			}
			setForegroundX(0);

		}
		if (fgItem[1] >= 0 && foreground1Y < -game.a.height(game.bkItemR[fgItem[1]])) {
			foreground1Y = foregroundY + 800 + random.nextFloat() * 500;
			if (game.bkLow == 0) {
				fgItem[1] = 0;
			} else if (game.bkLow == 1 || game.backgroundY < -600) {
				fgItem[1] = 1;
			} else {
				fgItem[1] = -1;
			}

			setForegroundX(1);
		}
	}

	public void drawSnow() {
		// Snow is neither drawn nor moved while game.moyIdle is set.
		if (!game.moyIdle) {
			for (int i = 0; i < MAX_SNOW; i++) {
				// The cosine of snowDeg sways each flake up to 30 units either side of snowX.
				batch.draw(game.snowR, snowX[i] + (MathUtils.cosDeg(snowDeg[i]) * 30),
						snowY[i], game.a.width(game.snowR) / 2f, game.a.height(game.snowR) / 2f,
						game.a.width(game.snowR), game.a.height(game.snowR),
						snowSize[i], snowSize[i], 0);

				// Flakes fall by the view's scroll plus 100 units per second, and sway at 60
				// degrees per second.
				snowY[i] -= game.vDelta + 100 * delta;
				snowDeg[i] += delta * 60;
				if (snowY[i] < -game.a.height(game.snowR) * snowSize[i]) {
					// Jumps up one 1024-unit span and gets a new random phase, x and size.
					snowY[i] += 1024;
					snowDeg[i] = random.nextFloat() * 360;
					snowX[i] = random.nextFloat() * 480;
					snowSize[i] = random.nextFloat() * 0.4f + 0.2f;
				}
			}
		}
	}

	public void drawStars() {
		// Stars appear only when game.bkHigh is at least 2.
		if (game.bkHigh >= 2) {
			for (int i = 0; i < MAX_STARS; i++) {
				batch.draw(game.starR, starX[i], starY[i], game.a.width(game.starR) / 2f,
						game.a.height(game.starR) / 2f, game.a.width(game.starR),
						game.a.height(game.starR), starSize[i], starSize[i], 0);
				// Scrolls at 60% of the background speed, which makes the stars look farther away.
				starY[i] -= game.vDelta * game.BK_SPD * 0.6f;
				if (starY[i] < -game.a.height(game.starR) * starSize[i]) {
					starY[i] += 1024;
					starX[i] = random.nextFloat() * 480;
					if (random.nextFloat() < 0.3f) {
						// Respawned stars use 0.1 as the smallest size, above the 0.05 used by
						// reset().
						starSize[i] = random.nextFloat() * 0.6f + 0.1f;
					} else {
						starSize[i] = random.nextFloat() * 0.3f + 0.1f;
					}
				}
			}
		}
	}

	void setForegroundX(int pos) {
		// The integer bounds are inclusive, so the offset is a whole number from -150 to 150.
		fgX[pos] = MathUtils.random(-150, 150);
	}

	void drawSideItem() {
		if (sideItem < 0) {
			return;
		}
		if (!sideFlipped) {
			batch.draw(game.sideItemR[sideItem], -2, sideItemY);
		} else {
			// The negative width mirrors the sprite, so it hangs leftward from x = 482 against the
			// right edge.
			batch.draw(game.sideItemR[sideItem], 482, sideItemY, -game.a.width(game.sideItemR[sideItem]),
					game.a.height(game.sideItemR[sideItem]));
		}
	}

	void draw() {
		// A slot is skipped when its index is -1 or when it lies fully below zero.
		if (fgItem[0] >= 0 && foregroundY > -game.a.height(game.bkItemR[fgItem[0]])) {
			game.m.drawTexture(game.bkItemR[fgItem[0]], fgX[0], foregroundY);
		}
		if (fgItem[1] >= 0 && foreground1Y > -game.a.height(game.bkItemR[fgItem[1]])) {
			game.m.drawTexture(game.bkItemR[fgItem[1]], fgX[1], foreground1Y);
		}

	}

}
