package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.rooms.terraria.screens.Terraria;

/**
 * The crafting screen: each row turns gathered materials into a two-tile item. Tile types are
 * global tile ids (tileset local id + 1), as in Inventory's changeable tiles.
 */
public class Crafting {

    Terraria terraria;
    public boolean active;
    Circle toggleCirc = new Circle(600, 440, 35);
    Craftable[] craftables = {
            new Craftable(new int[]{26, 27}, true, 0, 3), // door: bottom, top; 3 wood
            new Craftable(new int[]{24, 25}, false, 0, 4) // bed: left, right; 4 wood
    };

    public Crafting(Terraria terraria) {
        this.terraria = terraria;
    }

    /**
     * The map is loaded anew on every visit, so the item textures are taken again from its
     * tileset before the inventory builds its items.
     */
    public void postConstruct() {
        for (Craftable c : craftables)
            for (int i = 0; i < 2; i++)
                c.textures[i] = terraria.a.map.getTileSets().getTile(c.tileTypes[i]).getTextureRegion();
    }

    public Craftable isItemMultiTile(int type) {
        for (Craftable c : craftables)
            if (c.tileTypes[0] == type || c.tileTypes[1] == type) return c;
        return null;
    }

    public void update() {
        if (!terraria.justTouched || terraria.inventory.active) return;
        if (toggleCirc.contains(terraria.x, terraria.y)) {
            active = !active;
            return;
        }
        if (!active) return;
        for (int i = 0; i < craftables.length; i++)
            if (rowBounds(i).contains(terraria.x, terraria.y)) craft(craftables[i]);
    }

    void craft(Craftable c) {
        Inventory.Item mat = terraria.inventory.get(Inventory.Category.MAT, c.mat);
        if (mat == null || mat.quantity < c.cost) return;
        for (int i = 0; i < c.cost; i++) terraria.inventory.consumeItem(Inventory.Category.MAT, c.mat);
        terraria.inventory.add(Inventory.Category.TILE, c.tileTypes[0]);
        terraria.playSound(terraria.a.craftS, 1);
    }

    Rectangle rowBounds(int i) {
        return new Rectangle(150, 285 - i * 110, 500, 90);
    }

    public void draw() {
        TerrariaAssets a = terraria.a;
        terraria.m.drawTexture(a.buttonCraftingR, toggleCirc.x, toggleCirc.y);
        if (!active) return;
        terraria.m.drawOverlay(Color.BLACK, .5f);
        BitmapFont font = terraria.g.a.font;
        font.getData().setScale(.35f);
        for (int i = 0; i < craftables.length; i++) {
            Craftable c = craftables[i];
            float y = 330 - i * 110;
            terraria.m.drawTexture(a.craftingBarR, 400, y);
            terraria.m.drawTexture(a.craftingSlotR, 220, y);
            // The two halves at 0.4 scale, side by side or stacked as the item is placed.
            float d = 35 * .4f;
            terraria.m.drawTexture(c.textures[0], c.vertical ? 220 : 220 - d, c.vertical ? y - d : y, .4f);
            terraria.m.drawTexture(c.textures[1], c.vertical ? 220 : 220 + d, c.vertical ? y + d : y, .4f);
            terraria.m.drawTexture(a.matR[c.mat], 420, y, .9f);
            Inventory.Item mat = terraria.inventory.get(Inventory.Category.MAT, c.mat);
            font.draw(terraria.b, (mat == null ? 0 : mat.quantity) + "/" + c.cost, 470, y + 10, 120, Align.left, false);
        }
    }

    public static class Craftable {
        public int[] tileTypes;
        public TextureRegion[] textures = new TextureRegion[2];
        public boolean vertical;
        int mat, cost;

        Craftable(int[] tileTypes, boolean vertical, int mat, int cost) {
            this.tileTypes = tileTypes;
            this.vertical = vertical;
            this.mat = mat;
            this.cost = cost;
        }
    }
}
