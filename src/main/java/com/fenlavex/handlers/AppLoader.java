package com.fenlavex.handlers;

import com.fenlavex.cat.Game;
import com.fenlavex.games.*;
import com.fenlavex.games.cartoon.Cartoon;
import com.fenlavex.games.jump.Jump;

/**
 * Opens the Menu's apps by id. A game is built anew on each opening, since leaving disposes it;
 * rooms are read from Game when loading, since most are built after this.
 *
 * Game ids:
 *  casual   52 Basket, 37 Burgers, 4 Stack, 38 Garbage, 1 Dance, 21 Fisherman, 18 Bees
 *  action   53 Jump, 35 BirdJump, 3 Pirates, 40 FallDown, 25 Frogger, 28 Stairs, 12 Umbrella
 *  vehicle  6 Cartoon, 19 Retry, 13 Planets, 16 Skiis, 23 SwingCopter, 48 Balloon
 *  puzzle   20 Tiles, 26 Match3, 5 BrickBreaker, 34 GoldMiner
 *  any other id opens nothing.
 */
public class AppLoader {

	Game g;
	public boolean inApp;
	public Basket basket;

	public AppLoader(Game g) {
		this.g = g;
	}

	public void loadGame(int id) {
		AppHandler app = createGame(id);
		if (app == null) return;
		inApp = true;
		open(app);
	}

	AppHandler createGame(int id) {
		switch (id) {
			case 52: return basket = new Basket(g);
			case 37: return new Burgers(g);
			case 4: return new Stack(g);
			case 38: return new Garbage(g);
			case 1: return new Dance(g);
			case 21: return new Fisherman(g);
			case 18: return new Bees(g);
			case 53: return new Jump(g);
			case 35: return new BirdJump(g);
			case 3: return new Pirates(g);
			case 40: return new FallDown(g);
			case 25: return new Frogger(g);
			case 28: return new Stairs(g);
			case 12: return new Umbrella(g);
			case 6: return new Cartoon(g);
			case 19: return new Retry(g);
			case 13: return new Planets(g);
			case 16: return new Skiis(g);
			case 23: return new SwingCopter(g);
			case 48: return new Balloon(g);
			case 20: return new Tiles(g);
			case 26: return new Match3(g);
			case 5: return new BrickBreaker(g);
			case 34: return new GoldMiner(g);
		}
		return null;
	}

	public void loadRoom(int id) {
		AppHandler[] rooms = {g.outdoor, g.garden, g.aquarium, g.blocks, g.paint, g.petEvolve, g.petEvolveWater,
			g.cards, g.stickers, g.drums, g.piano, g.guitar, g.cooking, g.garage, g.toys, g.bomber, g.zoo,
			g.christmas, g.restaurant, g.platformer, g.terraria};
		open(rooms[id]);
	}

	void open(AppHandler app) {
		g.appToLoad = app;
		g.appTransition.start(Game.MAIN_TO_APP);
	}
}
