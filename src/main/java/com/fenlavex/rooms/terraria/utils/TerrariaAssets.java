/*
 * Queues this room's texture atlas, one music track and its sound effects on a libGDX
 * AssetManager, then turns the loaded assets into public fields for the Terraria screen to use.
 * The screen calls load() once and update(delta) every frame. Once every asset is loaded and a
 * short fade has run out, update fills the regions and sounds through createTextures and hands
 * control back with postConstruct. loadTmxMap picks the full or the small map from saved
 * preferences, and dispose releases the map and everything the manager holds.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TerrariaAssets {

    public AssetManager manager;
    public TiledMap map;
    /**
     * Only used to build the music path, which for this value is "music/music27.mp3".
     */
    public static final int MUSIC = 27;
    TextureAtlas items;
    public TextureRegion joystickR, joystickButtonR, arrowLeftR, arrowRightR, arrowUpR,
            arrowDownR, inventorySlotR, tileMarkerR, buttonGatherR, buttonInventoryR, jackhammerR,
            objectChangeR, buttonJackhammerR, buttonHandR, buttonHomeR, inventoryToggleR, objectPlaceR,
            objectCancelR, inventorySlotSelectedR, craftingSlotR, craftingBarR, buttonCraftingR, trashR,
            springBoardR, springR, whiteR, blackR, buttonShootR;
    /**
     * Sized by Inventory.MATS_MADE and filled by loadArray with the regions "mat0", "mat1" and so
     * on.
     */
    public TextureRegion[] matR = new TextureRegion[Inventory.MATS_MADE];
    public Sound jumpS, craftS, jackhammerS, pickaxe_coalS, pickaxe_dirtS, pickaxe_goldS, pickaxe_iceS,
            pickaxe_metalS, waterS, woodS, addInventoryS;
    /**
     * The length of this array drives both the load loop and the get loop, so these are
     * "plant_pick0.mp3" and "plant_pick1.mp3".
     */
    public Sound[] plant_pickS = new Sound[2];
    /**
     * Filled in createTextures in a fixed order, so index 0 is coal, 1 dirt, 2 gold, 3 ice, 4
     * metal, 5 and 6 the two plant sounds and 7 wood.
     */
    public Sound[] gatherSounds = new Sound[8];
    /**
     * alphaCD starts at 0, so the delay has passed at once. alpha then falls 1.2 per second, which
     * ends the fade about 0.83 s after loading finishes.
     */
    float alpha = 1, alphaCD = 0;

    Terraria terraria;

    public TerrariaAssets(Terraria terraria) {
        this.terraria = terraria;
        manager = new AssetManager();
    }

    public void load() {
        manager.load("terraria/items.atlas", TextureAtlas.class);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        manager.load("terraria/sounds/jump.mp3", Sound.class);
        manager.load("terraria/sounds/craft.mp3", Sound.class);
        manager.load("terraria/sounds/jackhammer.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_coal.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_gold.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_ice.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_metal.mp3", Sound.class);
        manager.load("terraria/sounds/water.mp3", Sound.class);
        manager.load("terraria/sounds/wood.mp3", Sound.class);
        manager.load("terraria/sounds/addInventory.mp3", Sound.class);

        for (int i = 0; i < plant_pickS.length; i++) {
            manager.load("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
        }
    }

    public void update(float delta) {
        manager.update();

        // The manager's update returns true only when every queued asset is loaded. At 60 fps
        // alpha drops about 0.02 per frame, so createTextures runs about 50 frames later.
        if (manager.update()) {
            alphaCD -= delta;
            if (alphaCD <= 0) {
                alpha -= delta * 1.2f;
                if (alpha < 0) {
                    alpha = 0;

                    // createTextures must come before postConstruct, because the screen's setup
                    // reads the fields it fills.
                    createTextures();
                    terraria.postConstruct();
                    terraria.loadingAssets = false;
                }
            }
        }
    }

    public void loadTmxMap() {
        try {
            // The small map is used when the flag is already stored or when no player position was
            // ever saved. Setting the flag here keeps later runs on the small map, but only the
            // out-of-memory branch flushes it.
            if (terraria.prefs.contains("terrariaShouldLoadTinyMap")
                    || !terraria.prefs.contains("terrariaPlayerX")) {
                map = new TmxMapLoader().load("terraria/map/map_tiny.tmx");
                terraria.prefs.putBoolean("terrariaShouldLoadTinyMap", true);
            } else {
                map = new TmxMapLoader().load("terraria/map/map.tmx");
            }
        } catch (SerializationException se) {
            terraria.leave();
        } catch (OutOfMemoryError ome) {
            terraria.prefs.putBoolean("terrariaShouldLoadTinyMap", true);
            terraria.prefs.flush();
            terraria.com.showToast("Please restart Oliver!", true);
            Gdx.app.exit();
        }
    }

    /**
     * The atlas must already be loaded, since manager.get throws for an asset that is not loaded.
     * findRegion returns null for a name that is not in the atlas.
     */
    void createTextures() {
        items = manager.get("terraria/items.atlas", TextureAtlas.class);
        joystickR = items.findRegion("joystick");
        joystickButtonR = items.findRegion("joystickButton");

        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        arrowUpR = items.findRegion("arrowUp");
        arrowDownR = items.findRegion("arrowDown");

        inventorySlotR = items.findRegion("inventorySlot");
        inventoryToggleR = items.findRegion("inventoryToggle");

        tileMarkerR = items.findRegion("tileMarker");

        buttonGatherR = items.findRegion("buttonGather");
        buttonInventoryR = items.findRegion("buttonInventory");
        jackhammerR = items.findRegion("jackhammer");
        objectChangeR = items.findRegion("objectChange");
        buttonJackhammerR = items.findRegion("buttonJackhammer");

        buttonHandR = items.findRegion("buttonHand");
        buttonHomeR = items.findRegion("buttonHome");

        objectPlaceR = items.findRegion("objectPlace");
        objectCancelR = items.findRegion("objectCancel");

        craftingSlotR = items.findRegion("craftingSlot");
        craftingBarR = items.findRegion("craftingBar");
        buttonCraftingR = items.findRegion("buttonCrafting");

        springBoardR = items.findRegion("springBoard");
        springR = items.findRegion("spring");
        trashR = items.findRegion("trash");

        buttonShootR = items.findRegion("buttonShoot");

        inventorySlotSelectedR = items.findRegion("inventorySlotSelected");

        loadArray(matR, "mat");

        // The plain black and white regions are shared from the app-wide Assets, not taken from
        // this atlas.
        blackR = terraria.a.blackR;
        whiteR = terraria.a.whiteR;

        jumpS = manager.get("terraria/sounds/jump.mp3", Sound.class);
        craftS = manager.get("terraria/sounds/craft.mp3", Sound.class);
        jackhammerS = manager.get("terraria/sounds/jackhammer.mp3", Sound.class);
        pickaxe_coalS = manager.get("terraria/sounds/pickaxe_coal.mp3", Sound.class);
        pickaxe_dirtS = manager.get("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
        pickaxe_goldS = manager.get("terraria/sounds/pickaxe_gold.mp3", Sound.class);
        pickaxe_iceS = manager.get("terraria/sounds/pickaxe_ice.mp3", Sound.class);
        pickaxe_metalS = manager.get("terraria/sounds/pickaxe_metal.mp3", Sound.class);
        waterS = manager.get("terraria/sounds/water.mp3", Sound.class);
        woodS = manager.get("terraria/sounds/wood.mp3", Sound.class);
        addInventoryS = manager.get("terraria/sounds/addInventory.mp3", Sound.class);

        for (int i = 0; i < plant_pickS.length; i++) {
            plant_pickS[i] = manager.get("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
        }

        gatherSounds[0] = pickaxe_coalS;
        gatherSounds[1] = pickaxe_dirtS;
        gatherSounds[2] = pickaxe_goldS;
        gatherSounds[3] = pickaxe_iceS;
        gatherSounds[4] = pickaxe_metalS;
        gatherSounds[5] = plant_pickS[0];
        gatherSounds[6] = plant_pickS[1];
        gatherSounds[7] = woodS;
    }

    /**
     * The "<name>/skeleton.atlas" file must already be loaded by this manager. The scale is set
     * before reading because SkeletonJson applies it while it parses.
     */
    SkeletonData getSpineData(String name, float scale) {
        TextureAtlas atlas = manager.get(name + "/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json = new SkeletonJson(atlas);

        json.setScale(scale);

        return json.readSkeletonData(Gdx.files.internal(name + "/skeleton.json"));
    }

    /**
     * Looks up the regions name + index, for example "mat0" up to "mat" + (length - 1), and fills
     * every slot of the array.
     */
    void loadArray(TextureRegion[] TRArray, String name) {
        for (int i = 0; i < TRArray.length; i++) {
            TRArray[i] = items.findRegion(name + i);
        }
    }

    public float w(TextureRegion tr) {
        return tr.getRegionWidth();
    }

    public float h(TextureRegion tr) {
        return tr.getRegionHeight();
    }

    /**
     * The map is loaded with TmxMapLoader directly and not through the manager, so it is disposed
     * here on its own. clear() then unloads everything the manager queued or loaded.
     */
    public void dispose() {
        if (map != null) {
            map.dispose();
        }
        manager.clear();
    }
}
