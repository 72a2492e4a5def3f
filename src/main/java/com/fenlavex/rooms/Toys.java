package com.fenlavex.rooms;

import com.fenlavex.cat.Game;

/**
 * Toys room: the plain room of Blocks, with its own folder.
 */
public class Toys extends Blocks {

	public Toys(Game game) {
		super(game, "toys");
	}

	// The room holds nothing yet, so there is nothing to write.
	public void saveData() {
	}
}
