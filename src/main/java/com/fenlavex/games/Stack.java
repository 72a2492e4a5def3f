/*
 * A block-stacking arcade screen in a 480x800 y-up view. Blocks slide side to side, and a tap
 * slices the moving block against the one beneath it. The overhang falls away, and coins are paid
 * by how close the drop was. load() resets state and queues assets, and update() polls the loader
 * until it finishes. After that, each frame reads touch input, slices, eases the scroll offset
 * displayHeight upward, spawns a block when none is moving, updates every block and counts down a
 * game over. draw() renders the scrolled scenery, then the blocks, coins, exit button and
 * instructions. The inner Block class reads and writes the outer fields currentBlock, prevBlock,
 * blockWidth, blockSpeed, delta and gameOverT.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Stack extends AppHandler {

    /**
     * Numeric suffix of the music file queued in loadAssets, which gives the path
     * "music/music7.mp3".
     */
    final static int MUSIC = 7;

    Random gen;

    Circle playCirc, closeCirc, exitCirc;

    TextureRegion backgroundR, instructionsR, counterR, benchR;
    /**
     * Six textures filled from the atlas; each block picks its index with gen.nextInt(6), which
     * yields 0 to 5.
     */
    TextureRegion [] stackR;

    Sound stackS;

    Array<Block> blocks;

    OrthographicCamera cam;

    float delta;
    float x, y;

    boolean justTouched, isTouched;

    int blockSpeed;
    int blockWidth;

    float prevHeight;
    float heightDelta;
    /**
     * The y at which the next block spawns; it starts at 167 and rises by 80, the texture height,
     * per spawned block.
     */
    float height;
    /**
     * Scroll offset subtracted from every scrolled draw y; update eases it toward height minus
     * 400.
     */
    float displayHeight;
    /**
     * Seconds left before reset after a missed slice; zero means play is live, and both spawning
     * and sliding stop while it is positive.
     */
    float gameOverT;

    boolean instructions;
    float instrAlpha;

    /**
     * currentBlock is the sliding block and is null between a slice and the next spawn;
     * prevBlock's span bounds the next slice.
     */
    Block currentBlock, prevBlock;

    AssetManager manager;

    public Stack(Game gam) {
        super(gam);

        manager = new AssetManager();
        blocks = new Array<>();
        gen = new Random();

        playCirc = new Circle(312, 245, 60);
        closeCirc = new Circle(168, 245, 60);
        exitCirc = new Circle(443, 632, 34);

        stackR = new TextureRegion[6];

        cam = new OrthographicCamera();
        cam.setToOrtho(false,480,800);
    }

    /**
     * Fades instrAlpha at 2 per second, so a full fade takes half a second; the buttons only react
     * once alpha reaches 0.95, so taps during a fade are ignored.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1)
                if ((instrAlpha += 2 * delta) > 1)
                    instrAlpha = 1;
        }
        if (!instructions) {
            if (instrAlpha > 0)
                if ((instrAlpha -= 2 * delta) < 0)
                    instrAlpha = 0;
        }
        if (justTouched) {
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x,y)) {
                    instructions = false;
                } else if (closeCirc.contains(x,y)) {
                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    /**
     * A blockWidth of 300 equals the full texture width, so the first block uses its region
     * uncropped.
     */
    void reset() {
        blocks.clear();
        blockWidth = 300;
        height = 167;
        prevHeight = 0;
        displayHeight = 0;
        blockSpeed = 170;

        currentBlock = null;
        prevBlock = null;

        gameOverT = 0;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        // Input is cached in fields so that Block methods and updateInstructions all see the same
        // values this frame.
        x = g.m.x;
        y = g.m.y;
        justTouched = g.m.justTouched;
        isTouched = g.m.isTouched;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        g.pet.lookAt(x,y);

        if (justTouched) {
            // Exit is ignored while instructions show; otherwise a tap slices the moving block.
            // Without a previous block, it is cut against 90..390, the 300-wide span centered in
            // 480.
            if (exitCirc.contains(x,y) && !instructions)
                leave();
            else if (currentBlock != null){
                if (prevBlock == null)
                    currentBlock.slice(90,390);
                else
                    currentBlock.slice(prevBlock.posX, prevBlock.posX + prevBlock.width);
            }
        }

        // Scrolls at 4 units per frame at 60 fps, or 240 per second, clamped to height minus 400.
        // For example, after four spawns height is 487, so the target is 87.
        if (displayHeight < height - 400) {
            if ((displayHeight += 4 * delta * 60) > height - 400)
                displayHeight = height - 400;
        }

        updateHeightDelta();

        // The new block takes the current height, which then moves up one block.
        if (currentBlock == null && !instructions && gameOverT == 0) {
            blocks.add(currentBlock = new Block(blockWidth, height));
            height += 80;
        }

        for (Block block : blocks)
            block.update();

        updateInstructions();

        // A miss sets this to 1, so the round resets about one second later.
        if (gameOverT > 0) {
            if ((gameOverT -= delta) <= 0)
                reset();
        }
    }

    @Override
    public void load() {
        g.app = this;
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    /**
     * Only queues the assets; loading then proceeds a step per frame in updateAssets.
     */
    private void loadAssets() {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);

        manager.load("arcade/cakeStack/items.atlas", TextureAtlas.class);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/cakeStack/stack1.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // update() returns true once every queued asset is loaded, so regions and sounds are
        // fetched only then.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("arcade/cakeStack/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            counterR = atlas.findRegion("counter");
            benchR = atlas.findRegion("bench");
            Tools.loadArray(atlas, stackR,"stack");

            stackS = manager.get("arcade/cakeStack/stack1.mp3", Sound.class);

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            loadingAssets = false;
        }
    }

    /**
     * Per-frame change of displayHeight.
     */
    void updateHeightDelta() {
        heightDelta = displayHeight - prevHeight;
        prevHeight = displayHeight;
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is drawn with blending off, as opaque; once scrolled with displayHeight,
        // and once fixed at the origin.
        b.disableBlending();
        b.draw(backgroundR,0,-7 - displayHeight);
        b.draw(backgroundR,0,0);
        b.enableBlending();
        // The counter scrolls at one eighth of the rate, and the bench scrolls fully with the
        // blocks.
        b.draw(counterR,0,-displayHeight/8);
        b.draw(benchR,0,-displayHeight);
        for (Block block : blocks) {
            block.draw();
        }
        g.renderFlyingCoins();
        drawDefaultUI();
        drawInstructions();
        b.end();
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        float alpha = 1 - instrAlpha;

        b.setColor(1,1,1,alpha);
        {
            m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        }
        b.setColor(1,1,1,1);

        g.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha == 0)
            return;

        b.setColor(1,1,1,instrAlpha);
        {
            // Centered on x 245 at y 200, and scaled by instrAlpha about its own center, so the
            // panel grows as it fades in.
            b.draw(instructionsR,245-a.w(instructionsR)/2,200,a.w(instructionsR)/2, a.h(instructionsR)/2
            , a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
        }
        b.setColor(1,1,1,1);
    }

    @Override
    public void dispose() {
        // Unloads every asset before the manager itself is disposed.
        manager.clear();
        manager.dispose();
    }

    class Block {

        float posY;
        /**
         * Offset, rotation, downward speed and fade of the piece cut off by the last slice,
         * relative to posY.
         */
        float fallX, fallY, fallRot, fallAcc, fallAlpha = 1;

        float alpha = 0;

        int width;
        int type;

        int fallDir;

        //1 ->
        //-1 <-
        int dir;
        int posX;

        TextureRegion text, fallingTexture;

        int slideWidth;

        /**
         * Picks a random texture and starts at the left edge moving right, or the right edge
         * moving left. Once the width has shrunk, the texture is cropped from its left to
         * blockWidth by 80.
         */
        Block(int width, float posY) {
            this.width = width;
            this.posY = posY;
            type = gen.nextInt(6);
            if (gen.nextBoolean()) {
                //(-) Dir
                posX = 480 - width;
                dir = -1;
            } else {
                //(+) Dir
                posX = 0;
                dir = 1;
            }
            if (blockWidth == 300)
                text = stackR[type];
            else
                text = new TextureRegion(stackR[type], 0, 0, blockWidth, 80);
        }

        void update() {
            updateMovingBlock();
            updateFallingTexture();
            updateAlpha();
        }

        void updateMovingBlock() {
            if (this == currentBlock && gameOverT == 0) {
                // posX is an int, so the compound assignment truncates each step. For example, 170
                // * 0.016 = 2.72 moves only 2 units.
                posX += dir * blockSpeed * delta;
                if (posX > 480 - width) {
                    posX = 480 - width;
                    dir = -1;
                } else if (posX < 0) {
                    posX = 0;
                    dir = 1;
                }
            }

        }

        void updateAlpha() {
            if (alpha < 1)
                if ((alpha += 2 * delta) > 1)
                    alpha = 1;
        }

        /**
         * Downward speed grows 450 per second. The piece drifts 40 per second toward fallDir,
         * rotating the opposite way. It fades over one second and is then dropped.
         */
        void updateFallingTexture() {
            if (fallingTexture != null) {

                final float gravity = 9;

                fallAcc += gravity * delta * 50;
                fallY -= fallAcc * delta;

                fallX += fallDir * delta * 40;
                fallRot -= fallDir * delta * 40;

                if ((fallAlpha -= delta) < 0) {
                    fallingTexture = null;
                    fallAlpha = 0;
                }
            }
        }

        void rewardCoins(int coins) {
            g.addCoins(coins);
            for (int i = 0; i < coins; i++) {
                // Coins spawn at the block's center, shifted by the scroll into screen space.
                g.coinArray.add(new Coin(g, posX + width/2, posY + 40 - displayHeight));
            }
            g.playSound(a.coinS);
            g.playSound(stackS, 1);
        }

        /**
         * Compares the block with the span left..right. Example: left 90, posX 60, width 300 gives
         * a 30-wide left overhang, and the block becomes posX 90, width 270. Example: right 390,
         * posX 120 gives a 30-wide right overhang at x 390. Only an exact posX equal to left
         * counts as perfect. With no overlap, the whole block falls and the game-over countdown
         * starts.
         */
        void slice(int left, int right) {
            int newWidth = 0;

            if (posX == left) {
                //perfect drop
                rewardCoins(3);
            } else if (posX < left && posX + width > left) {
                //(-) dir
                fallDir = -1;

                newWidth = left - posX;
                fallingTexture = new TextureRegion(stackR[type], 0, 0, newWidth, 80);
                fallX = posX;
                posX += newWidth;
                text = new TextureRegion(stackR[type], newWidth, 0, width - newWidth, 80);
            } else if (posX + width > right && posX < right) {
                //(+) dir
                newWidth = posX + width - right;
                fallDir = 1;

                text = new TextureRegion(stackR[type], 0, 0, width - newWidth, 80);
                fallingTexture = new TextureRegion(stackR[type], width - newWidth, 0, newWidth, 80);
                fallX = posX + width - newWidth;
            } else {
                //fall & lose
                fallingTexture = new TextureRegion(text);
                fallX = posX;
                text = null;

                gameOverT = 1;

                fallDir = 0;
            }

            // blockWidth shrinks with it, so the next block spawns already trimmed.
            width -= newWidth;
            blockWidth -= newWidth;

            // A trim under 5 pays 2 coins and adds 5 to the speed. A larger trim pays 1 coin and
            // adds 10. A perfect drop pays 3 and leaves the speed unchanged.
            if (newWidth > 0) {
                if (newWidth < 5) {
                    //reward + little speed
                    rewardCoins(2);
                    blockSpeed += 5;
                } else {
                    rewardCoins(1);
                    blockSpeed += 10;
                }
            }

            prevBlock = this;
            // Clearing currentBlock lets the next update spawn a new block, unless the game is
            // over.
            currentBlock = null;
        }

        void draw() {
            if (text != null) {
                b.setColor(1, 1, 1, alpha);
                b.draw(text, posX, posY - displayHeight);
            }

            if (fallingTexture != null) {
                b.setColor(1, 1, 1, fallAlpha);
                // A right-falling piece rotates about its bottom-left corner and a left-falling
                // piece about its bottom-right. A whole block that falls straight down is drawn
                // unrotated.
                if (fallDir == 1) {
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight, 0, 0, a.w(fallingTexture), a.h(fallingTexture), 1, 1, fallRot);
                } else if (fallDir == -1) {
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight, a.w(fallingTexture), 0, a.w(fallingTexture), a.h(fallingTexture), 1, 1, fallRot);
                }else
                    b.draw(fallingTexture, fallX, posY + fallY - displayHeight);

            }
            b.setColor(1, 1, 1, 1);
        }
    }
}
