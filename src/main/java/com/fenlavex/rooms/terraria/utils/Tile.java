package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;

/**
 * A cell of the map layer. Positions are read through terraria.th when asked for, so a Tile can
 * be built before the map is loaded.
 */
public class Tile {

    public int tileX, tileY;
    Terraria terraria;

    public Tile(Terraria terraria, int tileX, int tileY) {
        this.terraria = terraria;
        setTile(tileX, tileY);
    }

    public void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    // The tile's horizontal centre.
    public float getPosX() {
        return terraria.th.getPosXFromTileX(tileX);
    }

    // The tile's bottom edge.
    public float getPosY() {
        return terraria.th.getPosYFromTileY(tileY);
    }
}
