/*
 * A bomb that blocks its tile, burns down a two-second fuse and then detonates into a cross of
 * Explosion tiles reaching up to power tiles in each direction. Each arm stops at the first tile
 * that isn't empty. That tile gets an explosion only if it holds a crate or a bomb. During their
 * first four frames, explosions kill any player they overlap. Their constructors chain-detonate
 * bombs lying on their tiles. A bomb stays active until every explosion has passed frame 6. All
 * board state (tiles, bombs, players, coins) is read and changed through the Bomber b.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

class Bomb extends Entity {

	/**
	 * exploded is set once, in detonate; active is cleared after the explosion animation ends.
	 */
	boolean exploded, active;
	
	int tileX, tileY;
	float fuseT;
	Vector2 pos;
	
	// Explosion stuff
	Array<Explosion> explosions;
	int power;
	int playerIndex;
	
	Bomb(Bomber b, int x, int y, int playerIndex, int power) {
		super(b);
		pos = new Vector2();
		fuseT = 2f;
		explosions = new Array<Explosion>();
		tileX = x;
		tileY = y;
		this.playerIndex = playerIndex;
		this.power = power;
		active = true;
		
		// The tile stays blocked until detonate frees it.
		b.tileBlocked[x][y] = true;
		
		pos.set(b.getX(tileX), b.getY(tileY));
		comparableY = pos.y;
	}
	
	public void drawExplosionDebug() {
		for (Explosion e : explosions)
			e.drawDebug();
	}

	@Override
	void update(float delta) {
		this.delta = delta;

		fuseT -= delta;
		// The exploded check stops a fuse that stays below zero from detonating again on every
		// later frame.
		if (fuseT <= 0 && !exploded) {
			detonate();
		}

		// Check if explosions are done
		boolean explosionsDone = true;
		// An empty list leaves explosionsDone true, so the size check below keeps a bomb that
		// hasn't fired from being removed.
		for (Explosion e : explosions) {
			e.update();
			if (e.frame < 7)
				explosionsDone = false;
		}

		if (explosionsDone && explosions.size > 0) {
			// Destroy bomb
			if (!b.online)
				b.reduceBombsActive(playerIndex);
			explosions.clear();
			active = false;
		}
	}

	private void detonate() {
		if (exploded)
			return;
		exploded = true;
		
		m.g.playSound(b.explosion1S, .7f);
		
		if (playerIndex == b.player.index)
			b.bombsActive--;
		
		// Unblocking first lets the left arm, which starts on the bomb's own tile, also create the
		// centre explosion. The other three arms start one tile out.
		b.tileBlocked[tileX][tileY] = false;
		
		// Left
		for (int x=tileX; x>=tileX-power; x--) {
			if (!(b.tileEmpty(x, tileY))) {
				checkForExplosion(x, tileY);
				break;
			} else {
				explosions.add(new Explosion(x, tileY));
			}
		}

		// Right
		for (int x=tileX+1; x<=tileX+power; x++) {
			if (!(b.tileEmpty(x, tileY))) {
				checkForExplosion(x, tileY);
				break;
			} else {
				explosions.add(new Explosion(x, tileY));
			}
		}

		// Down
		for (int y=tileY-1; y>=tileY-power; y--) {
			if (!(b.tileEmpty(tileX, y))) {
				checkForExplosion(tileX, y);
				break;
			} else {
				explosions.add(new Explosion(tileX, y));
			}
		}

		// Up
		for (int y=tileY+1; y<=tileY+power; y++) {
			if (!(b.tileEmpty(tileX, y))) {
				checkForExplosion(tileX, y);
				break;
			} else {
				explosions.add(new Explosion(tileX, y));
			}
		}
	}

	class Explosion {

		int frame;
		float frameT, posX, posY;
		int tileX, tileY;
		Circle bounds;

		Explosion(int x, int y) {
			// A collision circle of radius 23, centred on the tile.
			bounds = new Circle(0, 0, 23);
			tileX = x;
			tileY = y;
			posX = b.getX(tileX);
			posY = b.getY(tileY);
			bounds.setPosition(posX, posY);
			
			// Chain reaction with bombs lying on this tile
			for (int i=0; i<b.bombs.size; i++) {
				Bomb b2 = b.bombs.get(i);
				if (b2.tileX == x && b2.tileY == y) {
					b2.detonate();
				}
			}
		}

		public void drawDebug() {
			b.debug.circle(bounds.x, bounds.y, bounds.radius);
		}

		void update() {
			frameT += delta;
			// The frame advances once more than .08 s has built up, so all 7 frames take a little
			// over .56 s.
			if (frameT > .08f) {
				frame++;
				frameT = 0;
			}

			if (Intersector.overlaps(bounds, b.player.bounds)) {
				if (b.player.immortalT <= 0 && !b.player.dead) {
					// Only frames 0 to 3 can kill; later frames are harmless.
					if (frame < 4) {
						onPlayerDeath();
					}
				}
			}
			
			// Offline, the deaths of the other players (indexes 0 to 3) are decided here.
			if (!b.online) {
				// Update bots
				for (int i=0; i<4; i++) {
					Player p = b.players.get(i);
					if (p != b.player && Intersector.overlaps(bounds, p.bounds)) {
						if (p.immortalT <= 0 && !p.dead) {
							if (frame < 4) {
								p.died();
								
								// The 25 coins go to the local player only when this bomb is
								// theirs.
								if (playerIndex == b.player.index) {
									b.addCoins(25, b.player.pos.x, b.player.pos.y);
								}
								b.playerDeathT = 4;
								b.checkForVictory();
							}
						}
					}
				}
			}
		}

		void draw() {
			// explosionR is indexed by frame, so frames from 7 on are not drawn.
			if (frame < 7)
				m.drawTexture(b.explosionR[frame], posX, posY);
		}
	}

	/**
	 * A crate in the way is destroyed and gets an explosion on its tile. A tile holding a bomb
	 * also gets one, and the Explosion constructor then detonates that bomb. Any other blocking
	 * tile gets nothing.
	 */
	private void checkForExplosion(int x, int y) {
		Block crate = b.getCrate(x, y);
		if (crate != null) {
			if (playerIndex == b.player.index)
				b.addCoins(5, b.getX(x), b.getY(y));
			destroyCrate(crate);
		}
		if (b.tileIsBomb(x, y)) {
			explosions.add(new Explosion(x, y));
		}
	}

	private void destroyCrate(Block c) {
		c.destroyed = true;
		explosions.add(new Explosion(c.tileX, c.tileY));
	}

	@Override
	void draw() {
		if (!exploded)
			m.drawTexture(b.bombR, 5 + pos.x, 3 + pos.y, 1 + MathUtils.cosDeg(fuseT * 270) * .08f, 0);
		else {
			for (Explosion e : explosions)
				e.draw();
		}
	}
	
	private void onPlayerDeath() {
		b.player.died();
		// In multiplayer the death timer is 4 and victory is checked; in single player the timer
		// is 2 and no check is made.
		if (b.multiplayer) {
			b.playerDeathT = 4;
			b.checkForVictory();
		} else {
			b.playerDeathT = 2;
		}
	}
}
