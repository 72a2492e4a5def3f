/*
 * Converts between world coordinates and tile indices on one tile layer and reads or changes the
 * tiles of that layer. setMapLayer must be called before any method that uses the stored layer.
 * The tileContainsProperty overloads and tileEmpty return false or true for missing cells.
 * getTileId, getTilePropertyValue and getTileIntValue dereference the cell directly, so callers
 * must check that a tile is there first.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;

public class TiledHelper {

    TiledMapTileLayer mapLayer;

    /**
     * Rounds down. With a tile width of 32, x = 70 gives tile 2, and x = -10
     * gives tile -1.
     */
    public int getTileXFromPosX(float x) {
        return (int) Math.floor(x / mapLayer.getTileWidth());
    }

    /**
     * Rounds down in the same way as the x conversion.
     */
    public int getTileYFromPosY(float y) {
        return (int) Math.floor(y / mapLayer.getTileHeight());
    }

    /**
     * Returns the horizontal centre of the tile. With a width of 32, tile 2 gives 64 + 16 = 80.
     */
    public float getPosXFromTileX(int x) {
        return x * mapLayer.getTileWidth() + mapLayer.getTileWidth() / 2;
    }

    /**
     * Returns the bottom edge of the tile, not its centre. With a height of 32, tile 3 gives 96.
     */
    public float getPosYFromTileY(int y) {
        return y * mapLayer.getTileHeight();
    }

    /**
     * Coordinates outside the layer give a null cell and so false.
     */
    public boolean tileContainsProperty(float x, float y, String property) {
        Cell cell = mapLayer.getCell(getTileXFromPosX(x), getTileYFromPosY(y));
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer mapLayer, int tileX, int tileY, String property) {
        Cell cell = mapLayer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    /**
     * The cell is read from the given layer, but the tile size for the conversion comes from the
     * stored layer.
     */
    public boolean tileContainsProperty(TiledMapTileLayer mapLayer, float x, float y, String property) {
        Cell cell = mapLayer.getCell(getTileXFromPosX(x), getTileYFromPosY(y));
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTile tile, String property) {
        return tile.getProperties().containsKey(property);
    }

    /**
     * Throws if the cell is missing or has no tile.
     */
    public int getTileId(int tileX, int tileY) {
        return mapLayer.getCell(tileX, tileY).getTile().getId();
    }

    public String getTilePropertyValue(int tileX, int tileY, String property) {
        return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property, String.class);
    }

    public boolean tileContainsProperty(int tileX, int tileY, String property) {
        Cell cell = mapLayer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public void setMapLayer(TiledMapTileLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    public boolean tileEmpty(int tileX, int tileY) {
        return mapLayer.getCell(tileX, tileY) == null
                || mapLayer.getCell(tileX, tileY).getTile() == null;
    }

    /**
     * An existing cell is reused, so its other settings stay as they are. Passing null clears the
     * tile but leaves the cell, which tileEmpty still reports as empty.
     */
    public void placeItem(int tileX, int tileY, TiledMapTile item) {
        if (mapLayer.getCell(tileX, tileY) == null) {
            Cell cell = new Cell();
            cell.setTile(item);
            mapLayer.setCell(tileX, tileY, cell);
        } else {
            mapLayer.getCell(tileX, tileY).setTile(item);
        }
    }

    // Only use for propertytype int
    public int getTileIntValue(int tileX, int tileY, String property) {
        // An absent property unboxes null and throws a NullPointerException. A value that is not
        // an Integer throws a ClassCastException.
        return Integer.class.cast(mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property));
    }
}
