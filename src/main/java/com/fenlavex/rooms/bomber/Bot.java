/*
 * A computer controller that drives one Player on a 9x9 tile grid (coordinates 0 to 8). Each frame
 * update records the current tile and, every 0.1 s, calls takeDecision. It then walks in direction
 * * 90 degrees, or stops once near the tile centre. The decision order is: flee threatening bombs,
 * bomb a living player in line of sight, bomb an adjacent type-1 block, head toward such a block
 * up to three tiles away, or else walk randomly for 2 to 5 tiles. action, direction and moving
 * carry over between decisions, so an ongoing action continues while it is still valid.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Bot {

	/**
	 * Multiplied by 90 these give the move angle in degrees: RIGHT 0, UP 90, LEFT 180, DOWN 270.
	 */
	static final int RIGHT = 0, UP = 1, LEFT = 2, DOWN = 3;

	Player player;
	Bomber bomber;
	int action, solution, direction, tileX, tileY, prevTileX, prevTileY, bombsActive, tilesMovedRandomly, tilesToMoveRandomly;
	boolean moving, shouldAvoidOtherBombs;
	/**
	 * blacklistT holds, per direction, the fuse time plus .32 of a threatening bomb, or 0; only
	 * whether it is positive is tested.
	 */
	float decisionT, blacklistT[];
	Array<Integer> possibleDirections, nearbyCrates;
	Array<TileVisited> tilesVisited;
	
	static final int TILES_TO_SEARCH = 3;
	
	/**
	 * AVOID_BOMB has no initializer, so it is 0, the same value as action's default.
	 */
	static int MOVE_TO_CRATE = 1, MOVE_RANDOMLY = 2, STAND_STILL = 3, WAITING_TO_DROP_BOMB = 4, AVOID_BOMB;
	
	Bot(Bomber b, Player p) {
		blacklistT = new float[4];
		possibleDirections = new Array<Integer>();
		nearbyCrates = new Array<Integer>();
		tilesVisited = new Array<TileVisited>();
		
		bomber = b;
		player = p;
	}
	
	void update(float delta) {
		if (player.dead)
			return;
		
		setCurrentTile();
		
		decisionT -= delta;
		// The check runs every 0.1 s; a back-and-forth pause sets the delay to 1.3 s instead.
		if (decisionT < 0) {
			decisionT = .1f;
			takeDecision();
		}
		
		if (moving) {
			player.moveInDirection(direction * 90);
		} else {
			// When not moving, the bot keeps walking until it is within delta * 120 of the tile
			// centre, so it settles on the tile. At delta 0.016 that is 1.92 units.
			if (player.pos.dst(player.tCenterX, player.tCenterY) > delta * 2 * 60) {
				player.moveInDirection(direction * 90);
			} else {
				player.charActive.setAnimation("idle", true);
			}
		}
	}
	
	private void takeDecision() {
		possibleDirections.clear();
		addPossibleDirections();
		
		// Immortal bots skip fleeing; tileSafe also treats every tile as safe for them.
		if (bombInProximity() && player.immortalT <= 0) {
			dbg("-------------------");
			dbg("!! inDanger !!");
			
			int safeDir = getSafeDir();
			// Keep fleeing if the current direction is still open and it is the safe direction, or
			// if no safe direction exists.
			if (action == AVOID_BOMB && possibleDirections.contains(direction, true)) {
				if (safeDir == -1 || direction == safeDir) {
					return;
				}
			}

			if (possibleDirections.size == 0) {
				moving = false;
				action = STAND_STILL;
				return;
			}

			// 70% of the time safe directions are checked. Otherwise getSafeDir returns -1 and a
			// random open direction is kept.
			shouldAvoidOtherBombs = MathUtils.randomBoolean(.7f);
			direction = possibleDirections.random();
			if (safeDir != -1)
				direction = safeDir;
			action = AVOID_BOMB;
			moving = true;
			return;
		}

		// Outside the flee branch, directions leading into any bomb's blast cross are dropped.
		removeHarmfulDirections();
		
		boolean playerNearby = scanForNearbyPlayers();
		
		boolean nextToCrate = nextToCrate();
		
		boolean containsNearbyCrates = checkForCrates();
		
		dbg("-------------------");
		if (playerNearby)
			dbg("-- Player Nearby");
		if (nextToCrate)
			dbg("-- Next To Crate");
		if (containsNearbyCrates)
			dbg("-- Crate Nearby");
		dbg("-- Action: " + action);
		
		if (playerNearby) {
			// Bombing a player comes before bombing a crate, and both come before any walking.
			if (canDropBomb()) {
				dropBomb();
				return;
			}
		}
		
		if (nextToCrate) {
			if (canDropBomb()) {
				dropBomb();
				return;
			}
		}
		
		if (containsNearbyCrates) {
			// Keep going while the current direction still shows a crate.
			if (action == MOVE_TO_CRATE && nearbyCrates.contains(direction, true)) {
				// Continue
			} else {
				// Move
				action = MOVE_TO_CRATE;
				moving = true;
				direction = nearbyCrates.random();
				return;
			}
		} else {
			if (possibleDirections.size == 0) {
				moving = false;
				action = STAND_STILL;
				return;
			}
			
			// The random walk continues while its direction stays open and fewer tiles than chosen
			// have been crossed.
			if (action == MOVE_RANDOMLY && possibleDirections.contains(direction, true) && tilesMovedRandomly < tilesToMoveRandomly) {
				// Continue moving randomly
			} else {
				// Check if we were walking back and forth
				if (tilesVisited.size > 2) {
					// Index 0 is the newest tile, so index 0 matching index 2 means an A-B-A
					// pattern. The blacklisted flag keeps the same entry from causing a second
					// pause.
					if (!tilesVisited.get(0).blacklisted && tilesVisited.get(0).sameTileAs(tilesVisited.get(2))) {
						dbg("We were walking back and forth, waiting some time to decide new action");
						tilesVisited.get(0).blacklisted = true;
						decisionT = 1.3f;
						action = STAND_STILL;
						moving = false;
						return;
					}
				}

				tilesMovedRandomly = 0;
				tilesToMoveRandomly = MathUtils.random(2, 5);
				action = MOVE_RANDOMLY;
				moving = true;
				direction = possibleDirections.random();
				return;
			}
		}
	}
	
	void reset() {
		bombsActive = 0;
	}

	private boolean canDropBomb() {
		// The bot holds one bomb at a time (bombsActive must be 0 or less) and can't drop one on
		// an already blocked tile.
		return player.constipatedT <= 0 && bombsActive <= 0 && !bomber.tileBlocked[tileX][tileY];
	}

	private void dropBomb() {
		bomber.addBomb(tileX, tileY, player.index, player.bombPower);
		bombsActive++;
	}
	
	private int getSafeDir() {
		if (!shouldAvoidOtherBombs)
			return -1;
		
		// When several directions are safe, the preference is right, left, up, down.
		if (possibleDirections.contains(RIGHT, true) && tileSafe(tileX + 1, tileY)) {
			// Move right
			return RIGHT;
		} else if (possibleDirections.contains(LEFT, true) && tileSafe(tileX - 1, tileY)) {
			// Move left
			return LEFT;
		} else if (possibleDirections.contains(UP, true) && tileSafe(tileX, tileY + 1)) {
			// Move up
			return UP;
		} else if (possibleDirections.contains(DOWN, true) && tileSafe(tileX, tileY - 1)) {
			// Move down
			return DOWN;
		}
		
		return -1;
	}
	
	private void removeHarmfulDirections() {
		if (!tileSafe(tileX + 1, tileY))
			possibleDirections.removeValue(RIGHT, true);
		if (!tileSafe(tileX - 1, tileY))
			possibleDirections.removeValue(LEFT, true);
		if (!tileSafe(tileX, tileY + 1))
			possibleDirections.removeValue(UP, true);
		if (!tileSafe(tileX, tileY - 1))
			possibleDirections.removeValue(DOWN, true);
	}

	/**
	 * Checks the four neighbouring tiles for a block of type 1.
	 */
	private boolean nextToCrate() {
		int x[] = new int[4];
		int y[] = new int[4];
		
		x[0] = tileX - 1;
		x[1] = tileX + 1;
		x[2] = tileX;
		x[3] = tileX;
		
		y[0] = tileY;
		y[1] = tileY;
		y[2] = tileY - 1;
		y[3] = tileY + 1;
		
		for (int i=0; i<4; i++) {
			Block b = getBlock(x[i], y[i]);
			if (b != null) {
				if (b.type == 1)
					return true;
			}
		}
		
		return false;
	}

	private boolean scanForNearbyPlayers() {
		for (int i=0; i<4; i++) {
			if (i != player.index) {
				Player p = bomber.players.get(i);
				if (!p.dead) {
					// A range of 2 means another living player in the same row or column, at most
					// two tiles away, with no block between.
					if (inLoS(p.tileX, p.tileY, 2)) {
						// Player in LoS, check if we should drop bomb
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	boolean checkForCrates() {
		nearbyCrates.clear();
		
		if (possibleDirections.contains(RIGHT, true)) {
			// Only open directions are scanned, each up to TILES_TO_SEARCH (3) tiles out.
			if (crateInDirection(true, 1, TILES_TO_SEARCH))
				nearbyCrates.add(RIGHT);
		}
		
		if (possibleDirections.contains(LEFT, true)) {
			if (crateInDirection(true, -1, TILES_TO_SEARCH))
				nearbyCrates.add(LEFT);
		}
		
		if (possibleDirections.contains(UP, true)) {
			if (crateInDirection(false, 1, TILES_TO_SEARCH))
				nearbyCrates.add(UP);
		}
		
		if (possibleDirections.contains(DOWN, true)) {
			if (crateInDirection(false, -1, TILES_TO_SEARCH))
				nearbyCrates.add(DOWN);
		}
		
		return nearbyCrates.size > 0;
	}

	private Integer getDirection(int x, int y) {
		// In the same column a higher y is UP and anything else, including the bot's own tile, is
		// DOWN; otherwise x decides RIGHT or LEFT.
		if (tileX == x) {
			if (y > tileY)
				// Up
				return UP;
			else
				// Down
				return DOWN;
		} else {
			if (x > tileX)
				// Right
				return RIGHT;
			else
				// Left
				return LEFT;
		}
	}

	private void addPossibleDirections() {
		// Check right
		if (canMoveRight())
			possibleDirections.add(RIGHT);

		// Check left
		if (canMoveLeft())
			possibleDirections.add(LEFT);

		// Check up
		if (canMoveUp())
			possibleDirections.add(UP);

		// Check down
		if (canMoveDown())
			possibleDirections.add(DOWN);
	}

	private boolean bombInProximity() {
		// Check if bot is on tile with active bomb
		if (getBomb(tileX, tileY) != null)
			return true;

		blacklistT[RIGHT] = bombInDirection(true, 1);
		blacklistT[LEFT] = bombInDirection(true, -1);
		blacklistT[UP] = bombInDirection(false, 1);
		blacklistT[DOWN] = bombInDirection(false, -1);
		boolean bombInProximity = false;

		for (int i = 0; i < 4; i++) {
			if (blacklistT[i] > 0) {
				bombInProximity = true;
				// Removing threatened directions here leaves the flee branch to choose among the
				// rest.
				if (possibleDirections.removeValue(i, true))
					dbg("Removed value from possibleDirections: " + i);
			}
		}
		
		return bombInProximity;
	}
	
	/**
	 * The first block within maxTiles tiles decides the result. Any other block hides a crate
	 * behind it.
	 */
	private boolean crateInDirection(boolean horizontal, int direction, int maxTiles) {
		// Tiles off the grid are skipped rather than ending the scan.
		for (int i=1; i<maxTiles+1; i++) {
			int x = tileX;
			if (horizontal)
				x += i * direction;
			int y = tileY;
			if (!horizontal)
				y += i * direction;
			
			if (tileExists(x, y)) {
				Block b = getBlock(x, y);
				if (b != null)
					return b.type == 1;
			}
		}
		
		return false;
	}
	
	private float bombInDirection(boolean horizontal, int direction) {
		int range = 8;
		
		// The scan runs from the bot's own tile (i = 0) across 8 more tiles, the full row or
		// column. The first aligned, lethal bomb found decides the result.
		for (int i = 0; i < range + 1; i++) {
			int x = tileX;
			if (horizontal)
				x += i * direction;
			int y = tileY;
			if (!horizontal)
				y += i * direction;
			
			if (tileExists(x, y)) {
				Bomb b = getBomb(x, y);
				if (b != null) {
					if (inLoS(b.tileX, b.tileY, range + 1) && inLethalRange(b)) {
						// .32 s is added so that even a fuse at 0 still counts as a threat.
						return b.fuseT + .32f;
					}
				}
			}
		}

		return 0;
	}

	private boolean inLoS(int x, int y, int range) {
		// Example: from (2,2) to (2,5) with range 2, tiles (2,3) and (2,4) are checked for blocks.
		// The distance of 3 is then more than 2, so the result is false. A block on the target
		// tile itself also breaks line of sight, but bombs don't.
		if (tileX == x && tileY == y)
			return true;
		
		if (tileX == x || tileY == y) {
			// Continue
		} else {
			return false;
		}

		if (x == tileX) {
			// Check in y direction

			int diry = -1;
			if (y > tileY)
				diry = 1;
			
			range = Math.min(range, Math.abs(tileY - y));
			for (int i = 1; i < range + 1; i++) {
				Block b = getBlock(tileX, tileY + i * diry);
				if (b != null)
					return false;
			}
		}

		if (y == tileY) {
			int dirx = -1;
			if (x > tileX)
				dirx = 1;
			
			range = Math.min(range, Math.abs(tileX - x));
			for (int i = 1; i < range + 1; i++) {
				Block b = getBlock(tileX + i * dirx, tileY);
				if (b != null)
					return false;
			}
		}

		if (tileX == x && Math.abs(tileY - y) <= range)
			return true;
		if (tileY == y && Math.abs(tileX - x) <= range)
			return true;

		return false;
	}

	private boolean inLethalRange(Bomb b) {
		// Check if our tilePos is inside horizontal or vertical range
		
		if (tileX > b.tileX && tileX <= b.tileX + b.power)
			return true;
		if (tileX < b.tileX && tileX >= b.tileX - b.power)
			return true;
		if (tileY > b.tileY && tileY <= b.tileY + b.power)
			return true;
		if (tileY < b.tileY && tileY >= b.tileY - b.power)
			return true;

		return false;
	}

	private Bomb getBomb(int x, int y) {
		for (Bomb b : bomber.bombs) {
			if (b.tileX == x && b.tileY == y)
				return b;
		}
		return null;
	}

	private void setCurrentTile() {
		tileX = player.tileX;
		tileY = player.tileY;

		// tilesVisited changes only when the tile changes, not on every frame.
		if (prevTileX == tileX && prevTileY == tileY) {
		} else {
			// Keeps the last three tiles entered. New tiles go in front; once the list is full,
			// the last entry is dropped.
			if (tilesVisited.size < 3) {
				// The list grows to 3 entries; after that each insert is followed by pop, which
				// keeps the 3 newest.
				tilesVisited.insert(0, new TileVisited(tileX, tileY));
			} else {
				tilesVisited.insert(0, new TileVisited(tileX, tileY));
				tilesVisited.pop();
			}
			if (action == MOVE_RANDOMLY)
				tilesMovedRandomly++;
			prevTileX = tileX;
			prevTileY = tileY;
		}
	}

	private boolean tileSafe(int x, int y) {
		// While immortal, every tile counts as safe.
		if (player.immortalT > 0)
			return true;

		for (Bomb bomb : bomber.bombs) {
			// The blast cross ignores blocks. Power 2 at (4,4) marks (2..6, 4) and (4, 2..6) as
			// unsafe.
			for (int i = bomb.tileX - bomb.power; i <= bomb.tileX + bomb.power; i++) {
				if (x == i && y == bomb.tileY) {
					return false;
				}
			}
			for (int i = bomb.tileY - bomb.power; i <= bomb.tileY + bomb.power; i++) {
				if (x == bomb.tileX && i == y) {
					return false;
				}
			}
		}

		return true;
	}

	boolean canMoveRight() {
		return canWalkOnTile(tileX + 1, tileY);
	}

	boolean canMoveLeft() {
		return canWalkOnTile(tileX - 1, tileY);
	}

	boolean canMoveDown() {
		return canWalkOnTile(tileX, tileY - 1);
	}

	boolean canMoveUp() {
		return canWalkOnTile(tileX, tileY + 1);
	}

	boolean canWalkOnTile(int x, int y) {
		return tileEmpty(x, y);
	}

	boolean tileEmpty(int tileX, int tileY) {
		if (!tileExists(tileX, tileY))
			return false;
		
		// A blocked tile can be entered only while godWalkT is positive and the tile holds a bomb.
		if (bomber.tileBlocked[tileX][tileY]) {
			if (player.godWalkT > 0 && bomber.tileIsBomb(tileX, tileY)) {
				// Continue walking
			} else {
				return false;
			}
		}

		return true;
	}

	boolean tileExists(int x, int y) {
		if (x < 0 || x > 8)
			return false;

		if (y < 0 || y > 8)
			return false;

		return true;
	}

	Block getBlock(int x, int y) {
		if (!tileExists(x, y))
			return null;
		
		// Returns the first block on the tile, found by a linear scan of all blocks.
		for (int i=0; i<bomber.blocks.size; i++) {
			Block b = bomber.blocks.get(i);
			if (b.tileX == x && b.tileY == y)
				return b;
		}
		
		return null;
	}
	
	void dbg(String s) {
	}
	
	class TileVisited {
		
		int tileX, tileY;
		boolean blacklisted;
		
		TileVisited(int x, int y) {
			tileX = x;
			tileY = y;
		}
		
		/**
		 * Compares coordinates only; the blacklisted flag is ignored.
		 */
		public boolean sameTileAs(TileVisited t) {
			return tileX == t.tileX && tileY == t.tileY;
		}
	}
}
