package com.fenlavex.rooms.bomber;

/**
 * A tile coordinate, as recorded for the host's generated layout.
 */
class Tile {

    int tileX, tileY;

    Tile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
