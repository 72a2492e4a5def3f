package com.fenlavex.rooms.platformer.screens;

import com.fenlavex.cat.Game;
import com.fenlavex.rooms.Blocks;

/**
 * Platformer room, landscape like Terraria: the plain room of Blocks, with its own folder.
 */
public class Platformer extends Blocks {

	public Platformer(Game game) {
		super(game, "platformer");
		landscape = true;
		exitCirc.set(752, 423, 40);
	}

	// The room holds nothing yet, so there is nothing to write.
	public void saveData() {
	}
}
