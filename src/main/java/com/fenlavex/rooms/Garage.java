package com.fenlavex.rooms;

import com.fenlavex.cat.Game;

/**
 * Garage room: the plain room of Blocks, with its own folder.
 */
public class Garage extends Blocks {

	public Garage(Game game) {
		super(game, "garage");
	}

	// The room holds nothing yet, so there is nothing to write.
	public void saveData() {
	}
}
