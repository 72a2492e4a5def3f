/*
 * Runs a four-player grid bomb match on libGDX, with an asset-loading phase, a skin-picking menu
 * and an offline mode where three Bot objects drive players 1 to 3. Each update either advances
 * the AssetManager, handles the menu, or steps a match: countdown, local input, destroyed-block
 * cleanup, powerups, bombs and players, in that order. The board is a 9 by 9 grid of 50-unit tiles
 * whose occupancy lives in tileBlocked; reset rebuilds it and, on the host only, converts random
 * crates to blocks and removes others. A match ends when checkForVictory sees fewer than two
 * players alive, and resetTransition then calls reset through resetListener. Drawing rebuilds and
 * depth-sorts the entity list on every frame.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Comparator;

public class Bomber extends AppHandler {
    static final boolean PORTRAIT = false;
    static final int WIDTH = 800, HEIGHT = 480;
    static final boolean DEBUG = false;
    static final float TICKRATE = 10;
    static final int MUSIC = 21;
    /**
     * Flat list of (x, y) tile pairs, read two at a time by reservedTile: (0,0), (1,0), (0,1),
     * (0,6), (0,7), (1,7), (7,0), (8,0), (8,1), (8,6), (8,7) and (7,7), that is the four corners
     * of rows 0 to 7 plus the two neighbours of each, which resetBlocks leaves without crates.
     */
    static final int[] RESERVED_TILES = {0, 0, 1, 0, 0, 1, 0, 6, 0, 7, 1, 7, 7, 0,
            8, 0, 8, 1, 8, 6, 8, 7, 7, 7};
    static final int DEFAULT_BOMB_LIMIT = 1;
    static final int DEFAULT_HOST_INDEX = 0;
    public static final float VICTORY_SCREEN_DURATION = 4f;
    float delta, x, y, playerDeathT, startCountdown, walkAngle, magDeg;
    /**
     * bombsActive and bombLimit count and cap only the local player's bombs; bots keep their own
     * counters.
     */
    int peersConnected, broadcastLocF, bombsActive, bombLimit, playerSkin, hostIndex;
    int searchStringDots, victoryCoinCount;
    float placeBombCD, victoryCoinT, searchStringT;
    public boolean multiplayerSearch, invitationQueued;
    boolean isTouched, justTouched, setPlayerIndex, menu, matchEnded,
            acceptedInvitation, multiplayer, playingVsFriends, online, inMultiplayerRoom;
    /**
     * Indexed as [tileX][tileY]; tileEmpty rejects anything outside 0 to 8 before indexing it.
     */
    boolean[][] tileBlocked = new boolean[9][9];
    Sort sorter;
    //region Assets
    protected final static String folder = "bomber";
    SkeletonData charFrontD, charSideD, charBackD;
    SpineObject menuChar[] = new SpineObject[4];
    Sound crateExplosionS, curseS, deathS, explosionS, placeBombS,
            powerupS, explosion1S, explosion2S, victoryS;
    TextureRegion[] powerupR = new TextureRegion[6],
            crateR = new TextureRegion[2], blockR = new TextureRegion[3],
            explosionR = new TextureRegion[7], poisonR = new TextureRegion[3];
    TextureRegion backgroundR, bombR, fireR, joystickR, joystickBkR,
            menuR, tombstoneR, shieldR, speedBoostR,
            wallFrontR, charHighlightR, cloudR, globeR,
            disconnectR, magnifyGlassR, arrowR, leaveGameR,
            ghostFrontR, ghostSideR, ghostBackR;
    //endregion
    Rectangle joystickBounds = new Rectangle(0, 0, 280, 280),
            characterRect[] = new Rectangle[4];
    Circle fireBounds = new Circle(700, 100, 75),
            exitCirc = new Circle(770, 450, 40), disconnectCirc = new Circle(680, 450, 40),
            playBounds = new Circle(WIDTH / 2f, 289, 75);
    /**
     * joystick is the knob position that gets drawn, and joystickCenter is the fixed rest point it
     * snaps back to at the start of each handlePlayerInput call.
     */
    Vector2 joystick = new Vector2(100, 100),
            joystickCenter = new Vector2(joystick.x, joystick.y);
    String victoryMessage = "Someone won!";
    Array<Entity> entities = new Array<>();
    Array<Block> blocks = new Array<>();
    Array<Player> players = new Array<>();
    Array<Bomb> bombs = new Array<>();
    Array<PowerUp> powerups = new Array<>();
    Array<MQueue> multiplayerQueue = new Array<>();
    Array<Bot> bots = new Array<>();
    /**
     * Tile lists filled by createBlocks and removeRandomCrates, recording which tiles the host
     * changed during the last reset.
     */
    Array<Tile> createdBlocks = new Array<>(), removedCrates = new Array<>(),
            cratePowerUp = new Array<>();
    CoinManager coinManager;
    AssetManager manager;
    ShapeRenderer debug;
    Transition resetTransition;
    Player player;
    TransitionListener resetListener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Bomber(Game g) {
        super(g);
        // Five buttons spaced about 109.6 units apart, e.g. i = 3 gives x = 194 + 328.7 = 522.7.
        for (int i = 0; i < characterRect.length; i++) {
            characterRect[i] = new Rectangle(194f + 109.578f * i, 65, 82, 89);
        }
        coinManager = new CoinManager(g);
        manager = new AssetManager();
        debug = new ShapeRenderer();
        sorter = new Sort();
        resetTransition = new Transition(g, resetListener);
        landscape = true;
        // Players must exist before the bots, since each Bot is bound to players.get(i), and
        // player must be set before reset, which reads player.index.
        for (int i = 0; i < 4; i++) {
            players.add(new Player(this, i));
        }
        for (int i = 1; i < 4; i++) {
            bots.add(new Bot(this, players.get(i)));
        }
        player = players.get(0);
        player.active = true;
        reset();
        // The stored skin is read after reset, so it takes effect when onStartOfflineGame applies
        // it.
        playerSkin = prefs.getInteger("bomber_playerSkin", 0);
    }

    public void saveData() {
        prefs.putInteger("bomber_playerSkin", playerSkin);
    }

    void arrangeDrawOrder() {
        // Sorts by comparableY descending, so entities higher on screen are drawn first and lower
        // ones overlap them; the difference is cast to int, so values less than 1 apart compare
        // equal, e.g. 10.4 and 10.9 give (int) 0.5 = 0.
        sorter.sort(entities, new Comparator<Entity>() {
            @Override
            public int compare(Entity o1, Entity o2) {
                return (int) (o2.comparableY - o1.comparableY);
            }
        });
    }

    private void resetBlocks() {
        blocks.clear();
        cratePowerUp.clear();
        // Row 8 becomes nine type 0 walls, and rows 0 to 7 get a type 1 crate on every tile except
        // the 12 reserved ones, giving 60 crates.
        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 9; i++) {
                if (j == 8) {//wall
                    blocks.add(new Block(this, i, j, 0));
                } else {
                    if (!reservedTile(i, j)) {//crate
                        blocks.add(new Block(this, i, j, 1));
                    }
                }
            }
        }
    }

    private boolean reservedTile(int i, int j) {
        for (int k = 0; k < RESERVED_TILES.length; k += 2) {
            if (RESERVED_TILES[k] == i && RESERVED_TILES[k + 1] == j) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = main.isTouched;
        justTouched = main.justTouched;
        x = main.xLand;
        y = main.yLand;
        // While assets load, nothing else runs, not even the exit button, because textures used by
        // draw are still null.
        if (loadingAssets) {
            updateAssets();
            return;
        }
        if (justTouched) {
            if (exitCirc.contains(x, y)) {
                leave();
            } else if (!menu) {
                if (disconnectCirc.contains(x, y)) {
                    game.playSound(assets.menuButton1S);
                }
            }
        }
        // backInputT acts as a 0.5 second debounce so a held back key calls leave only once.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            if (game.backInputT < 0) {
                game.backInputT = 0.5f;
                leave();
            }
        }
        if (menu) {
            updateMenu();
            return;
        }
        coinManager.update(delta);
        resetTransition.update(delta);
        updatePlayerDeath();
        // After a win the match stops stepping; each 0.4 seconds one of the queued payouts of 5
        // coins fires, so the 10 set by checkForVictory take 4 seconds.
        if (matchEnded) {
            if (victoryCoinCount > 0) {
                victoryCoinT += delta;
                if (victoryCoinT >= 0.4f) {
                    victoryCoinCount--;
                    victoryCoinT = 0;
                    addCoins(5, player.pos.x, player.pos.y);
                }
            }
            return;
        }
        // The 3 second countdown from reset only runs once the transition has finished, so it
        // starts after the screen is visible.
        if (startCountdown > 0) {
            if (!resetTransition.active()) {
                startCountdown -= delta;
            }
            return;
        }
        updateBots();
        broadcastLocF--;
        placeBombCD -= delta;
        handlePlayerInput();
        // Walks backwards because removeCrate deletes from blocks; entries below i keep their
        // indices. A destroyed block first drops its powerup (none when powerupToDrop is -1), then
        // is removed and its tile unblocked.
        for (int i = blocks.size - 1; i >= 0; i--) {
            Block b = blocks.get(i);
            if (b.destroyed) {
                spawnPowerup(b.tileX, b.tileY, b.powerupToDrop);
                removeCrate(b.tileX, b.tileY);
            }
        }
        for (int i = powerups.size - 1; i >= 0; i--) {
            PowerUp p = powerups.get(i);
            p.update(delta);
            if (p.collected) {
                powerups.removeIndex(i);
            }
        }
        for (int i = bombs.size - 1; i >= 0; i--) {
            Bomb b = bombs.get(i);
            b.update(delta);
            if (!b.active) {
                bombs.removeIndex(i);
            }
        }
        // In this mode the round restarts as soon as the last crate is gone.
        if (multiplayerSearch) {
            if (cratesActive() == 0) {
                resetTransition.start();
            }
        }
        for (Player p : players) {
            if (player.active) {
                p.update(delta);
            }
        }
    }

    private void updatePlayerDeath() {
        // Only acts on the step where the timer crosses zero, so the restart check runs once per
        // countdown.
        if (playerDeathT > 0) {
            playerDeathT -= delta;
            if (playerDeathT <= 0) {
                if (player.dead || getPlayersAlive() < 2) {
                    resetTransition.start();
                }
            }
        }
    }

    private void updateBots() {
        // Bots are driven locally only when not online.
        if (!online) {
            for (Bot b : bots) {
                b.update(delta);
            }
        }
    }

    int cratesActive() {
        int cratesActive = 0;
        for (int i = 0; i < blocks.size; i++) {
            Block b = blocks.get(i);
            if (b.type == 1) {
                cratesActive++;
            }
        }
        return cratesActive;
    }

    private void setMenuActive() {
        // Clearing the transition here keeps a pending restart from firing while the menu is open.
        resetTransition.reset();
        acceptedInvitation = false;
        menu = true;
    }

    private void updateMenu() {
        if (justTouched) {
            if (playBounds.contains(x, y)) {
                game.playSound(assets.menuButtonS);
                onStartOfflineGame();
            }
            // A tap on a skin button returns right away; tapping the current skin plays no sound.
            for (int i = 0; i < 4; i++) {
                if (characterRect[i].contains(x, y)) {//select skin
                    if (playerSkin != i) {
                        game.playSound(assets.menuButton1S);
                        playerSkin = i;
                    }
                    return;
                }
            }
        }
    }

    private void onStartOfflineGame() {
        // The local player becomes index 0 and host, so reset builds the random board.
        hostIndex = DEFAULT_HOST_INDEX;
        player = players.first();
        player.setSkin(playerSkin);
        player.arrowT = 5f;
        reset();
        for (int i = 0; i < 4; i++) {
            Player p = players.get(i);
            p.active = true;
            if (i > 0) {
                // Opponents take their own index as skin unless it equals the player's choice, in
                // which case they take 0, so no skin repeats; e.g. playerSkin 2 gives opponents 1,
                // 0 and 3.
                int skin = i == playerSkin ? 0 : i;
                p.setBotName(skin);
                p.setSkin(skin);
            }
        }
        online = false;
        menu = false;
    }

    private void handlePlayerInput() {
        // Resetting the knob before polling makes it spring back to centre on frames with no touch
        // in the joystick area.
        joystick.x = joystickCenter.x;
        joystick.y = joystickCenter.y;
        // && binds tighter than ||, so input is handled while the player is alive, or while online
        // and not searching even if dead.
        if (!player.dead || online && !multiplayerSearch) {
            boolean moving = false;
            // Polls five pointers so the joystick and fire button can be used at once with two
            // fingers.
            for (int j = 0; j < 5; j++) {
                // Maps screen pixels to 800x480 with y flipped, in integer arithmetic; e.g. on a
                // 1600x960 screen a touch at (200, 760) gives (100, 100), the joystick centre.
                float xLand = Gdx.input.getX(j) * WIDTH / Gdx.graphics.getWidth();
                float yLand = (Gdx.graphics.getHeight() - Gdx.input.getY(j)) * HEIGHT / Gdx.graphics.getHeight();
                if (Gdx.input.isTouched(j)) {
                    if (joystickBounds.contains(xLand, yLand)) {
                        moving = true;
                        joystick.x = xLand;
                        joystick.y = yLand;
                        walkAngle = Tools.getAngle(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y);
                        // The knob is clamped to a radius of 30 along the same angle, e.g. a touch
                        // 60 units right of centre draws the knob 30 units right, while walkAngle
                        // keeps the real direction.
                        if (Vector2.dst(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y) > 30f) {
                            joystick.x = joystickCenter.x + MathUtils.cosDeg(walkAngle) * 30f;
                            joystick.y = joystickCenter.y + MathUtils.sinDeg(walkAngle) * 30f;
                        }
                        player.moveInDirection(walkAngle);
                    }
                    if (!player.dead && Gdx.input.justTouched()) {
                        if (fireBounds.contains(xLand, yLand)) {
                            dropBomb();
                        }
                    }
                }
            }
            if (!moving) {
                player.charActive.setAnimation("idle", true);
            }
        }
    }

    private int getPlayersAlive() {
        int activePlayers = 0;
        for (int i = 0; i < 4; i++) {
            Player p = players.get(i);
            if (!p.dead && p.active) {
                activePlayers++;
            }
        }
        return activePlayers;
    }

    private void spawnPowerup(int tileX, int tileY, int p) {
        if (p == -1) {
            return;
        }
        powerups.add(new PowerUp(this, tileX, tileY, p));
    }

    private void dropBomb() {
        int tileX = player.tileX, tileY = player.tileY;
        // A bomb needs a free slot under bombLimit (1 after each reset), an unblocked tile and no
        // running constipatedT timer.
        if (bombsActive < bombLimit && !tileBlocked[tileX][tileY] && !(player.constipatedT > 0)) {
            bombsActive++;
            game.playSound(placeBombS);
            addBomb(tileX, tileY, player.index, player.bombPower);
        }
    }

    void reduceBombsActive(int index) {
        // Decrements the counter of each bot whose player has this index; the local player's
        // bombsActive is not changed here.
        for (Bot b : bots) {
            if (b.player.index == index) {
                b.bombsActive--;
            }
        }
    }

    void addBomb(int tileX, int tileY, int index, int power) {
        bombs.add(new Bomb(this, tileX, tileY, index, power));
    }

    @Override
    public void load() {
        // Sets orientation, hides banners and registers this screen as the running app before
        // starting to load, then shows the menu.
        game.main.setOrientation(PORTRAIT);
        ads.showBanners(false);
        game.app = this;
        loadAssets();
        reset();
        setMenuActive();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.pet);
        // MUSIC makes this path music/music21.mp3; updateAssets must fetch with the same string.
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/char_back/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/char_side/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/char_front/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/crateExplosion.mp3", Sound.class);
        manager.load(folder + "/curse.mp3", Sound.class);
        manager.load(folder + "/death.mp3", Sound.class);
        manager.load(folder + "/explosion.mp3", Sound.class);
        manager.load(folder + "/placeBomb.mp3", Sound.class);
        manager.load(folder + "/powerup.mp3", Sound.class);
        manager.load(folder + "/explosion1.mp3", Sound.class);
        manager.load(folder + "/explosion2.mp3", Sound.class);
        manager.load(folder + "/victory.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true only when every queued asset has loaded; until then only the
        // progress value is refreshed.
        if (manager.update()) {
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            TextureAtlas ta = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = ta.findRegion("background");
            bombR = ta.findRegion("bomb");
            fireR = ta.findRegion("fire");
            joystickR = ta.findRegion("joystick");
            joystickBkR = ta.findRegion("joystickBk");
            menuR = ta.findRegion("menu");
            tombstoneR = ta.findRegion("tombstone");
            wallFrontR = ta.findRegion("wallFront");
            cloudR = ta.findRegion("cloud");
            shieldR = ta.findRegion("shield");
            speedBoostR = ta.findRegion("speedBoost");
            charHighlightR = ta.findRegion("charHighlight");
            globeR = ta.findRegion("globe");
            disconnectR = ta.findRegion("disconnect");
            magnifyGlassR = ta.findRegion("magnifyGlass");
            arrowR = ta.findRegion("arrow");
            leaveGameR = ta.findRegion("leaveGame");
            ghostFrontR = ta.findRegion("ghostFront");
            ghostSideR = ta.findRegion("ghostSide");
            ghostBackR = ta.findRegion("ghostBack");
            Tools.loadArray(ta, powerupR, "powerup");
            Tools.loadArray(ta, blockR, "block");
            Tools.loadArray(ta, crateR, "crate");
            Tools.loadArray(ta, explosionR, "exp");
            Tools.loadArray(ta, poisonR, "poison");

            TextureAtlas charSideAtlas = manager.get(folder + "/char_side/skeleton.atlas", TextureAtlas.class);
            TextureAtlas charBackAtlas = manager.get(folder + "/char_back/skeleton.atlas", TextureAtlas.class);
            TextureAtlas charFrontAtlas = manager.get(folder + "/char_front/skeleton.atlas", TextureAtlas.class);
            // The skeleton data depends on the matching atlases fetched just above, and
            // onTexturesLoaded below needs charFrontD to build the menu characters.
            charFrontD = assets.createSkeletonData(charFrontAtlas, folder + "/char_front", 1);
            charSideD = assets.createSkeletonData(charSideAtlas, folder + "/char_side", 1);
            charBackD = assets.createSkeletonData(charBackAtlas, folder + "/char_back", 1);

            crateExplosionS = manager.get(folder + "/crateExplosion.mp3", Sound.class);
            curseS = manager.get(folder + "/curse.mp3", Sound.class);
            deathS = manager.get(folder + "/death.mp3", Sound.class);
            explosionS = manager.get(folder + "/explosion.mp3", Sound.class);
            placeBombS = manager.get(folder + "/placeBomb.mp3", Sound.class);
            powerupS = manager.get(folder + "/powerup.mp3", Sound.class);
            explosion1S = manager.get(folder + "/explosion1.mp3", Sound.class);
            explosion2S = manager.get(folder + "/explosion2.mp3", Sound.class);
            victoryS = manager.get(folder + "/victory.mp3", Sound.class);
            loadingAssets = false;
            onTexturesLoaded();
        }
    }

    private void onTexturesLoaded() {
        for (int i = 0; i < 4; i++) {
            players.get(i).loadSpineData();
            menuChar[i] = new SpineObject(game, charFrontD, "idle");
            menuChar[i].setSkin("character" + i);
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void leave() {
        game.appTransition.start(Game.APP_TO_MAIN);
    }

    void addCoins(int n, float x, float y) {
        game.playSound(assets.coinS);
        game.addCoins(n);
        // The shown coins are clamped to between 5 and 10 whatever was added, e.g. n = 2 shows 5
        // and n = 20 shows 10.
        coinManager.addCoins(MathUtils.clamp(n, 5, 10), x, y, 0.8f);
    }

    @Override
    public void draw() {
        batch.begin();
        // The background is drawn opaque, skipping blending for a full-screen image.
        batch.disableBlending();
        batch.draw(backgroundR, 0, 0);
        batch.enableBlending();
        //Draw blocks & players
        entities.clear();
        entities.addAll(players);
        entities.addAll(bombs);
        entities.addAll(powerups);
        entities.addAll(blocks);
        arrangeDrawOrder();
        for (Entity e : entities) {
            if (e instanceof Player) {
                // Players are hidden in the menu and while inactive; bombs, powerups and blocks
                // still draw behind the menu overlay.
                if (!menu) {
                    Player p = (Player) e;
                    if (p.active) {
                        p.draw();
                    }
                }
            } else {
                e.draw();
            }
        }
        // Drawn after every entity so the front wall covers anything on the bottom rows.
        main.drawTexture(wallFrontR, 400, -2.5f);
        coinManager.draw();
        if (!menu) {
            // Same condition as handlePlayerInput, so the joystick is shown exactly when input is
            // read; the fire button needs the player alive.
            if (online && !multiplayerSearch || !player.dead) {
                main.drawTexture(joystickBkR, 100, 100);
                main.drawTexture(joystickR, joystick.x, joystick.y);
                if (!player.dead) {
                    main.drawTexture(fireR, 700, 100);
                }
            }
        }
        player.drawArrow(delta);
        assets.font.getData().setScale(0.45f);
        assets.font.setColor(Color.WHITE);
        if (startCountdown > 0) {
            // MathUtils.ceil rounds up, e.g. 2.3 seconds left shows "Starting in 3".
            assets.font.draw(batch, "Starting in " + MathUtils.ceil(startCountdown),
                    0, 270, WIDTH, 1, false);
        }
        if (matchEnded) {
            assets.font.draw(batch, victoryMessage,
                    0, 270, WIDTH, 1, false);
            assets.font.getData().setScale(0.32f);
            assets.font.draw(batch, "New game starting soon...",
                    0, 210, WIDTH, 1, false);
        }
        game.drawCoins(0, -58);
        if (menu) {
            main.drawOverlay(Colors.OVERLAY_GREEN, 0.60f);
            main.drawTexture(menuR, 400, 220);
            for (int i = 0; i < 4; i++) {
                menuChar[i].setPosition(characterRect[i].x + characterRect[i].width / 2f,
                        characterRect[i].y + 7.5f);
                if (playerSkin == i) {
                    menuChar[i].update(delta);
                    main.drawTexture(charHighlightR,
                            characterRect[i].x + characterRect[i].width / 2f + 0.5f,
                            characterRect[i].y + characterRect[i].height / 2f);
                }
                menuChar[i].draw();
            }
        }
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
        batch.end();
        // The transition draws after batch.end, so it renders over the finished frame.
        resetTransition.draw();
    }

    //For collision testing purposes only!
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        Rectangle pR = player.bounds;
        debug.rect(pR.x, pR.y, pR.width, pR.height);
        for (Bomb b : bombs) {
            b.drawExplosionDebug();
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    boolean tileEmpty(int tileX, int tileY) {
        if (tileX > 8 || tileY > 8 || tileX < 0 || tileY < 0) {
            return false;
        }
        // A tile counts as empty if unblocked, or if it holds a bomb while the local player's
        // godWalkT is running.
        if (!tileBlocked[tileX][tileY] || player.godWalkT > 0 && tileIsBomb(tileX, tileY)) {
            return true;
        }
        return false;
    }

    boolean tileIsBomb(int tileX, int tileY) {
        for (int i = 0; i < bombs.size; i++) {
            Bomb b = bombs.get(i);
            if (b.tileX == tileX && b.tileY == tileY) {
                return true;
            }
        }
        return false;
    }

    void checkForVictory() {
        // matchEnded makes this run once per match, so the sound and payout are not repeated.
        if (getPlayersAlive() < 2) {
            if (!matchEnded) {
                matchEnded = true;
                game.playSound(victoryS);
                if (!player.dead) {
                    victoryMessage = "You won!";
                    victoryCoinCount = 10;
                    victoryCoinT = 0;
                    return;
                } else {
                    // With no one left alive, getLastPlayerName finds nobody and the message reads
                    // "unknown has won!".
                    victoryMessage = getLastPlayerName() + " has won!";
                }
            }
        }
    }

    String getLastPlayerName() {
        // Returns the first active, living player by index; a null or empty name falls back to the
        // index, e.g. "Player 2".
        for (int i = 0; i < 4; i++) {
            Player p = players.get(i);
            if (p.active && !p.dead) {
                if (p.name != null) {
                    if (p.name.length() > 0) {
                        return p.name;
                    }
                }
                return "Player " + p.index;
            }
        }
        return "unknown";
    }

    private void reset() {
        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 9; i++) {
                tileBlocked[j][i] = false;
            }
        }
        for (int i = 0; i < 4; i++) {
            Player p = players.get(i);
            p.reset();
        }
        for (Bot b : bots) {
            b.reset();
        }
        victoryCoinCount = 0;
        coinManager.clear();
        matchEnded = false;
        multiplayerQueue.clear();
        joystick.set(joystickCenter.x, joystickCenter.y);
        // Search mode skips the 3 second countdown.
        startCountdown = multiplayerSearch ? 0 : 3;
        playerDeathT = 0;
        bombsActive = 0;
        if (multiplayer) {
            player.arrowT = 5f;
        }
        powerups.clear();
        bombs.clear();
        resetBlocks();
        bombLimit = DEFAULT_BOMB_LIMIT;
        // Only the host randomises the board; createBlocks must run before removeRandomCrates so
        // interior crates are still there to convert.
        if (player.index == hostIndex) {
            createBlocks();
            removeRandomCrates();
        }
    }

    private void createBlocks() {
        createdBlocks.clear();
        // Both bounds are inclusive, so 8 to 16 blocks. Picks only count when a crate is found
        // there, and tiles 1 to 7 by 1 to 6 hold no reserved tile, so all 42 start as crates and
        // the loop always finishes.
        int blockCount = MathUtils.random(8, 16);
        while (blockCount > 0) {
            int tileX = MathUtils.random(1, 7);
            int tileY = MathUtils.random(1, 6);
            if (!reservedTile(tileX, tileY)) {
                if (convertCrateToBlock(tileX, tileY)) {
                    createdBlocks.add(new Tile(tileX, tileY));
                    blockCount--;
                }
            }
        }
    }

    private void removeRandomCrates() {
        removedCrates.clear();
        // Picks random indices until 5 to 10 crates are gone; walls are skipped, and with at least
        // 44 crates left after createBlocks enough remain.
        int crateCount = MathUtils.random(5, 10);
        while (crateCount > 0) {
            Block b = blocks.get(MathUtils.random(blocks.size - 1));
            if (b.type == 1) {
                removedCrates.add(new Tile(b.tileX, b.tileY));
                removeCrate(b.tileX, b.tileY);
                crateCount--;
            }
        }
    }

    private boolean convertCrateToBlock(int tileX, int tileY) {
        Block b = getCrate(tileX, tileY);
        if (b != null) {
            b.type = 0;
            return true;
        }
        return false;
    }

    void removeCrate(int tileX, int tileY) {
        // Removes every block at the tile whatever its type, and unblocks the tile; it scans
        // backwards so removals do not skip entries.
        for (int i = blocks.size - 1; i >= 0; i--) {
            Block b = blocks.get(i);
            if (b.tileX == tileX && b.tileY == tileY) {
                tileBlocked[tileX][tileY] = false;
                blocks.removeIndex(i);
            }
        }
    }

    /**
     * Only type 1 blocks match, so a converted block or wall returns null.
     */
    public Block getCrate(int tileX, int tileY) {
        for (int i = 0; i < blocks.size; i++) {
            Block b = blocks.get(i);
            if (b.type == 1 && b.tileX == tileX && b.tileY == tileY) {
                return b;
            }
        }
        return null;
    }

    /**
     * Tile to world x with 50-unit tiles offset by 200, e.g. tile 4 gives 400, the centre of the
     * 800-wide view.
     */
    float getX(int tileX) {
        return tileX * 50 + 200;
    }

    /**
     * Tile to world y with an offset of 40, e.g. the wall row 8 sits at 440.
     */
    float getY(int tileY) {
        return tileY * 50 + 40;
    }
}
