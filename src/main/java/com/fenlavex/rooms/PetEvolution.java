package com.fenlavex.rooms;

import com.fenlavex.cat.Game;

/**
 * The land twin of PetEvolutionWater: the same merge room with its own assets and its own saved
 * state.
 */
public class PetEvolution extends PetEvolutionWater {

	public PetEvolution(Game g) {
		super(g, "pet_evolve", "landEvolution");
	}
}
