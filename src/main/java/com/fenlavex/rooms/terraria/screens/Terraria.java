/*
 * Runs a tile sandbox screen whose assets load in the background. While loading, update only
 * reports progress until TerrariaAssets calls postConstruct, which reads the map layers, collects
 * bed cells, builds moving platforms from the object layer, restores the player and rebuilds
 * crafting and then the inventory. Each later frame handles exit and inventory taps and updates
 * crafting. Unless crafting is open, it then moves the player before the objects, updates the
 * inventory and clamps the camera to the map. Drawing makes a world pass with the camera and then
 * a fixed 800x480 control pass. Player, Platform, Crafting and Inventory read and change the
 * public fields directly.
 */
package com.fenlavex.rooms.terraria.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.entities.Platform;
import com.fenlavex.rooms.terraria.entities.Player;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.Tools;

/**
 * Sandbox room on a Tiled map of 70-pixel tiles: walk, jump, dig tiles into the inventory, place
 * them back and craft. The world camera follows the player; the controls are in 800x480.
 */
public class Terraria extends AppHandler {

    /**
     * This is both the camera's view size and the control layer's size; half of each bounds the
     * camera centre.
     */
    static final int WIDTH = 800, HEIGHT = 480;
    static final float PET_SIZE = .4f;

    public TerrariaAssets a;
    public TiledHelper th;
    public Inventory inventory;
    public Crafting crafting;
    public Player player;
    public TiledMapTileLayer mapLayer, waterLayer;
    /**
     * Updated after the player each frame, and drawn before the player so the player appears on
     * top.
     */
    public Array<DynamicObject> objects = new Array<>();
    /**
     * Cells with a "bed" property; the first one is the spawn point when no position was saved.
     */
    public Array<Tile> respawnTiles = new Array<>();
    /**
     * While this is null the controls show the hand/jackhammer toggle; otherwise they show cancel
     * and place, and also change when possibleTiles is set.
     */
    public Inventory.Item placingItem;
    public int[] possibleTiles;
    public boolean lastMovedRight = true;
    // 0 left, 1 right, 2 down, 3 up/jump, 4 extra
    public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
    public TextureRegion weakScatterR, boxScatterR, platformR;
    public Circle leftCirc = new Circle(60, 60, 50), rightCirc = new Circle(170, 60, 50),
            downCirc = new Circle(60, 170, 45), upCirc = new Circle(750, 55, 45),
            gatherDirectionCirc = new Circle(640, 110, 75), gatherCirc = new Circle(640, 110, 75),
            // The toggle is ignored while placing, so cancel shares its spot.
            toggleJackhammerCirc = new Circle(750, 190, 38), cancelCirc = new Circle(750, 190, 38),
            placeCirc = new Circle(640, 240, 40), changeCirc = new Circle(750, 290, 38),
            homeCirc = new Circle(40, 440, 35), inventoryToggle = new Circle(680, 440, 35);
    Circle exitCirc = new Circle(760, 440, 35);
    OrthographicCamera cam = new OrthographicCamera();
    OrthogonalTiledMapRenderer renderer;
    // Set once the saved inventory was read this session; saving before that would wipe it.
    boolean loaded;

    /**
     * Only builds the helpers; the map and its layers exist only after postConstruct.
     */
    public Terraria(Game g) {
        super(g);
        landscape = true;
        cam.setToOrtho(false, WIDTH, HEIGHT);
        a = new TerrariaAssets(this);
        th = new TiledHelper();
        crafting = new Crafting(this);
        // Built once: its constructor shifts the static changeable tile ids.
        inventory = new Inventory(this);
        player = new Player(this);
    }

    @Override
    public void load() {
        m.setOrientation(false);
        g.app = this;
        // Makes update only poll the asset manager until postConstruct runs.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        a.load();
        a.loadTmxMap();
    }

    /**
     * Called by TerrariaAssets once everything is loaded.
     */
    public void postConstruct() {
        mapLayer = (TiledMapTileLayer) a.map.getLayers().get("map");
        waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
        th.setMapLayer(mapLayer);
        renderer = new OrthogonalTiledMapRenderer(a.map, b);
        platformR = a.manager.get("terraria/items.atlas", TextureAtlas.class).findRegion("platform");

        // postConstruct runs on every visit, so both lists are cleared to avoid doubling. Every
        // cell is scanned, e.g. 3000 checks on a 100x30 map.
        respawnTiles.clear();
        for (int i = 0; i < mapLayer.getWidth(); i++)
            for (int j = 0; j < mapLayer.getHeight(); j++)
                if (th.tileContainsProperty(i, j, "bed")) respawnTiles.add(new Tile(this, i, j));
        objects.clear();
        // A missing "range" gives 0, so top equals bottom and the platform stays at its start
        // height.
        for (RectangleMapObject o : a.map.getLayers().get("objects").getObjects().getByType(RectangleMapObject.class))
            objects.add(new Platform(this, o.getRectangle(), o.getProperties().get("range", 0, Integer.class)));

        player.onLoad();
        g.pet.setSize(PET_SIZE);
        player.bounds.setSize(50, 66);
        // A saved position wins. Otherwise the player is centred on the first bed: getPosX is the
        // tile centre, minus half the 50-pixel width. With neither, the position is left
        // unchanged.
        if (prefs.contains("terrariaPlayerX"))
            player.bounds.setPosition(prefs.getFloat("terrariaPlayerX"), prefs.getFloat("terrariaPlayerY"));
        else if (respawnTiles.size > 0)
            player.bounds.setPosition(respawnTiles.first().getPosX() - player.bounds.width / 2, respawnTiles.first().getPosY());

        // loadData rebuilds the items, so one picked on the last visit is stale.
        placingItem = null;
        possibleTiles = null;
        // Crafting must run first: it fetches the item textures from the new map before the
        // inventory builds its items.
        crafting.postConstruct();
        inventory.postConstruct();
        // Only from here on does saveData write anything.
        loaded = true;
        g.a.setMusic(a.manager.get("music/music" + TerrariaAssets.MUSIC + ".mp3", Music.class));
        player.enableInput();
    }

    public void saveData() {
        if (!loaded) return;
        prefs.putFloat("terrariaPlayerX", player.bounds.x);
        prefs.putFloat("terrariaPlayerY", player.bounds.y);
        inventory.saveData();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.xLand;
        y = m.yLand;

        // Returns before anything touches mapLayer or renderer, which are null until
        // postConstruct.
        if (loadingAssets) {
            loadingProgress = a.manager.getProgress();
            a.update(delta);
            return;
        }

        // backInputT blocks repeats for half a second, so one press does not call leave twice.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = .5f;
            leave();
        }
        if (justTouched) {
            // Exit is checked first, and the inventory toggle is ignored while crafting is open.
            if (exitCirc.contains(x, y)) leave();
            else if (!crafting.active && inventoryToggle.contains(x, y)) {
                inventory.toggle(!inventory.active);
                // Closing the inventory does not hand input back to the player.
                if (!inventory.active) player.enableInput();
            }
        }

        // Runs before the player so a tap that opens crafting pauses the world in the same frame.
        crafting.update();
        // The crafting screen pauses the world so its taps do not reach the controls.
        if (!crafting.active) {
            player.update(delta);
            for (DynamicObject o : objects) o.update(delta);
        }
        inventory.update(delta);

        // Moves each alpha a fraction min(1, delta*10) of the way to its target: about 17% of the
        // gap at 60 fps, and straight onto it once delta reaches 0.1.
        for (int i = 0; i < buttonAlpha.length; i++)
            buttonAlpha[i] += (buttonTarAlpha[i] - buttonAlpha[i]) * Math.min(1, delta * 10);

        // Keeps the view inside the map. The centre sits 100 above the player's feet, and x stays
        // between 400 and map width minus 400, e.g. 400 to 6600 on a 100-tile map.
        cam.position.set(MathUtils.clamp(player.bounds.x + player.bounds.width / 2, WIDTH / 2f, mapLayer.getWidth() * mapLayer.getTileWidth() - WIDTH / 2f),
                MathUtils.clamp(player.bounds.y + 100, HEIGHT / 2f, mapLayer.getHeight() * mapLayer.getTileHeight() - HEIGHT / 2f), 0);
        cam.update();
    }

    /**
     * type is a global tile id, the same numbering Crafting and Inventory use.
     */
    public void placeTile(int x, int y, int type) {
        TiledMapTile tile = a.map.getTileSets().getTile(type);
        th.placeItem(x, y, tile);
        playSound(tileSound(tile), 1);
    }

    /**
     * A tile with a "mat" property gives that material; any other tile is picked up as itself.
     * Digging either half of a crafted item takes the other half with it.
     */
    public void lootTile(int x, int y) {
        if (th.tileEmpty(x, y)) return;
        // The tile is kept before removal so its id can still be checked below for the crafted
        // pair.
        TiledMapTile tile = mapLayer.getCell(x, y).getTile();
        if (th.tileContainsProperty(tile, "mat")) inventory.add(Inventory.Category.MAT, th.getTileIntValue(x, y, "mat"));
        else inventory.add(Inventory.Category.TILE, tile.getId());
        playSound(tileSound(tile), 1);
        removeTile(x, y);

        // Only the dug half goes into the inventory; the partner is removed without loot. For the
        // door {26,27}, vertical: digging 26 at (x,y) gives half=1 and removes (x,y+1) if it holds
        // 27. Digging 27 gives half=-1 and checks (x,y-1) for 26. The bed does the same along x.
        Crafting.Craftable c = crafting.isItemMultiTile(tile.getId());
        if (c != null) {
            int half = tile.getId() == c.tileTypes[0] ? 1 : -1;
            int px = c.vertical ? x : x + half, py = c.vertical ? y + half : y;
            if (!th.tileEmpty(px, py) && th.getTileId(px, py) == c.tileTypes[half > 0 ? 1 : 0]) removeTile(px, py);
        }
    }

    public void removeTile(int x, int y) {
        th.placeItem(x, y, null);
    }

    /**
     * Removes the cell without adding anything to the inventory; volume scales its sound.
     */
    public void destroyBlock(int x, int y, TextureRegion scatterR, float volume) {
        if (th.tileEmpty(x, y)) return;
        playSound(tileSound(mapLayer.getCell(x, y).getTile()), volume);
        removeTile(x, y);
    }

    // The tile's "sound" property indexes TerrariaAssets.gatherSounds; dirt when it has none.
    Sound tileSound(TiledMapTile tile) {
        // A tile without a "sound" property uses index 1.
        return a.gatherSounds[tile.getProperties().get("sound", 1, Integer.class)];
    }

    public void playSound(Sound sound, float volume) {
        g.playSound(sound, volume);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(.55f, .8f, .95f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        renderer.setView(cam);
        renderer.render();

        // World pass: the camera's matrix puts objects and the player in map coordinates.
        b.setProjectionMatrix(cam.combined);
        b.begin();
        for (DynamicObject o : objects) o.draw();
        player.draw(delta);
        b.end();

        // Control pass: a fixed 800x480 projection keeps the controls in place while the camera
        // moves.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        drawButton(a.arrowLeftR, leftCirc, buttonAlpha[0]);
        drawButton(a.arrowRightR, rightCirc, buttonAlpha[1]);
        drawButton(a.arrowDownR, downCirc, buttonAlpha[2]);
        drawButton(a.arrowUpR, upCirc, buttonAlpha[3]);
        m.drawTexture(a.joystickR, gatherDirectionCirc.x, gatherDirectionCirc.y);
        m.drawTexture(a.joystickButtonR, gatherDirectionCirc.x + MathUtils.cosDeg(player.gatherAngle) * 30,
                gatherDirectionCirc.y + MathUtils.sinDeg(player.gatherAngle) * 30);
        if (placingItem == null) {
            m.drawTexture(player.gathering ? a.buttonJackhammerR : a.buttonHandR, toggleJackhammerCirc.x, toggleJackhammerCirc.y);
        } else {
            m.drawTexture(a.objectCancelR, cancelCirc.x, cancelCirc.y);
            m.drawTexture(a.objectPlaceR, placeCirc.x, placeCirc.y);
            if (possibleTiles != null) m.drawTexture(a.objectChangeR, changeCirc.x, changeCirc.y);
        }
        m.drawTexture(a.buttonHomeR, homeCirc.x, homeCirc.y);
        m.drawTexture(a.inventoryToggleR, inventoryToggle.x, inventoryToggle.y);
        m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y);
        // Drawn last so the inventory and crafting overlays cover the controls.
        inventory.draw();
        inventory.drawInventoryOverlay();
        crafting.draw();
        b.end();
    }

    void drawButton(TextureRegion r, Circle c, float alpha) {
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(r, c.x, c.y);
        // Resets the tint so later draws in the same batch are not faded.
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void leave() {
        // Only starts the transition; position and inventory are saved in dispose.
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void dispose() {
        // Saved now so that the next visit's loadData rebuilds exactly these items on the new map.
        saveData();
        Gdx.input.setInputProcessor(null);
        a.dispose();
    }
}
