/*
 * Runs a tile-tapping piano game on a 480x800 portrait view, with four 120 px columns and five 200
 * px rows that are reused as they scroll off the bottom. load shows the instructions, calls reset
 * and queues the assets; update only polls loading until every asset is ready. Each correct tap
 * inside the tap band plays the next note of a randomly chosen song, adds score and a coin, and
 * queues 200 px of scrolling. A wrong tap or the 30-second clock running out calls gameOver, which
 * saves a new record and starts a transition whose listener calls reset. draw renders the
 * background, tiles, clock and scores, then the overlays and the transition.
 */
package com.fenlavex.games;

import com.fenlavex.cat.Main;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Tiles extends AppHandler {
  static final int WIDTH = 480, HEIGHT = 800;
  static final boolean PORTRAIT = true;
  static final String folder = "tiles";

  /**
   * Each value in these songs is an index into pianoS, which has 30 entries, so every value must
   * stay within 0 to 29.
   */
  static final int[] SONG0 = {
          28, 27, 28, 27,
          28, 23, 26, 24,
          21, 12, 16, 21,
          23, 16, 20, 23,
          24, 16, 28, 27,
          28, 27, 28, 23,
          26, 24, 21, 12,
          16, 21, 23, 16,
          24, 23, 21, 23,
          24, 26, 28, 19,
          29, 28, 26, 17,
          28, 26, 24, 16,
          26, 24, 23, 16,
          28, 27, 28, 27,
          28, 23, 26, 24,
          21, 12, 16, 21,
          23, 16, 20, 23,
          24, 16, 28, 27,
          28, 27, 28, 23,
          26, 24, 21, 12,
          16, 21, 23, 16,
          24, 23, 21
  };

  static final int[] SONG1 = {
          16, 16, 16, 14, 12, 19, 19, 17, 16, 16, 16, 14, 12, 19, 19, 17,
          16, 17, 19, 17, 16, 14, 12, 19, 17, 16, 17, 19, 21, 19, 12, 19,
          17, 16, 17, 19, 21, 19, 12, 21, 19, 17, 16, 14, 12, 14, 12, 14
  };

  static final int[] SONG2 = {
          7, 7, 14, 14, 16, 16, 14, 12, 12, 11, 11, 9, 9, 7, 14, 14, 12,
          12, 11, 11, 9, 14, 14, 12, 12, 11, 11, 9, 7, 7, 14, 14, 16, 16,
          14, 12, 12, 11, 11, 9, 9, 7,
  };

  static final int[] SONG3 = {
          16, 16, 16, 16, 16, 16, 16, 19, 12, 14, 16, 17, 17, 17, 17, 17,
          16, 16, 16, 16, 16, 14, 14, 16, 14, 19, 16, 16, 16, 16, 16, 16,
          16, 19, 12, 14, 16, 17, 17, 17, 17, 17, 16, 16, 16, 16, 19, 19,
          17, 14, 12
  };

  static final int[] SONG4 = {
          22, 21, 22, 26, 24, 22, 24, 26, 24, 22, 21, 19, 21,
          22, 26, 26, 24, 22, 21, 19, 26, 28, 26, 25, 21, 24, 22, 21, 24,
          26, 27, 24, 21, 22, 26, 21, 24, 21, 19, 23, 26, 29, 26, 23, 24,
          19, 21, 22, 21, 19, 17, 17, 24, 24, 24, 23, 24, 26, 24, 26, 22,
          22, 24, 24, 24, 23, 24, 27, 26, 24, 22, 22, 24, 24, 26, 26, 26,
          24, 26, 29, 27, 19, 26, 24, 24, 22, 21, 22, 25, 24, 22, 24, 22,
          21, 22, 26, 24
  };

  static final int[] SONG5 = {
          12, 16, 16, 16, 14, 16, 17, 16, 16, 14, 14, 14, 12, 14, 16,
          12, 12, 16, 16, 16, 14, 16, 17, 21, 21, 19, 19, 19, 17, 14,
          12, 16, 19, 19, 19, 21, 21, 19, 16, 19, 19, 19, 21, 21, 19,
          12, 16, 16, 16, 14, 16, 17, 16, 16, 14, 14, 14, 12, 14, 16,
          12, 12, 16, 16, 16, 14, 16, 17, 21, 21, 19, 19, 19, 17, 14,
          12
  };

  static final int[] SONG6 = {
          14, 19, 23, 19, 23, 21, 19, 16, 14, 14, 19, 23, 19, 23, 21,
          26, 23, 26, 23, 26, 23, 19, 14, 16, 19, 19, 16, 14, 14, 19,
          23, 19, 23, 21, 19
  };

  /**
   * reset picks one of these by index, and update steps through it one note per correct tap.
   */
  static final int[][] SONGS = {SONG0, SONG1, SONG2, SONG3, SONG4, SONG5, SONG6};

  TextureRegion verticalLineR, backgroundR, clockR, tileR, filledR, instructionsR, scoreR, wrongR;
  TextureRegion[] clockPartR = new TextureRegion[3];
  Sound[] pianoS = new Sound[30];
  Sound pianoWrongS;

  /**
   * tileY holds the bottom edge of each row and starts at 0, 200, 400, 600 and 800; tileScale is
   * the growing size of the filled overlay for each tapped row.
   */
  float[] tileY = {0, 200, 400, 600, 800}, tileScale = new float[5];
  /**
   * yDstToMove is the scrolling still to be done, in pixels; bk0 and bk1 are the y positions of
   * two stacked copies of the 800 px background.
   */
  float time_remaining, clockDeg, instrAlpha, bk0, bk1, delta, x, y, redScale, yDstToMove;
  boolean instructions, isTouched, justTouched, gameOver, clickedTile, started;
  /**
   * Each entry is the column (0 to 3) of the tile in that row, or -1 for no tile, which reset uses
   * for row 0.
   */
  int[] tilesUsed = new int[5];
  boolean[] tileTapped = new boolean[5];
  /**
   * redTile is the column of the wrong tap, or -1 if there is none; currentTile is the row that
   * must be tapped next, and correctTile is its column.
   */
  int redTile, correctTile, currentTile, score, note, song;
  Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 660, 34);

  OrthographicCamera cam;
  ShapeRenderer debug;
  AssetManager manager;
  Transition transition;
  /**
   * reset runs only when the transition finishes, so the game-over screen stays up for the whole
   * transition.
   */
  TransitionListener listener = new TransitionListener() {
    @Override
    public void transitionDone(int id) {
      reset();
    }
  };

  int record;

  public Tiles(Game g) {
    super(g);
    cam = new OrthographicCamera();
    cam.setToOrtho(false, WIDTH, HEIGHT);

    debug = new ShapeRenderer();
    manager = new AssetManager();

    landscape = !PORTRAIT;

    transition = new Transition(g);
    transition.setSpeed(.7f);
    transition.setBlackoutDuration(0.6f);
    transition.setListener(listener);

    // Uses the same key that gameOver writes when the record is beaten.
    record = prefs.getInteger("tilesRecord");
  }

  /**
   * Fades instrAlpha by 2 per second, so a full fade takes 0.5 s; the play and close buttons work
   * only when the overlay is at least 95% visible.
   */
  void updateInstructions() {
    if (instructions && instrAlpha < 1.0f) {
      instrAlpha += delta * 2;
      if (instrAlpha > 1.0f) {
        instrAlpha = 1.0f;
      }
    }
    if (!instructions && instrAlpha > 0.0f) {
      instrAlpha -= delta * 2;
      if (instrAlpha < 0.0f) {
        instrAlpha = 0.0f;
      }
    }
    if (justTouched && instrAlpha >= 0.95f) {
      if (playCirc.contains(x, y)) {
        instructions = false;
      } else {
        if (closeCirc.contains(x, y)) {
          leave();
        }
      }
    }
  }

  @Override
  public void leave() {
    g.appTransition.start(Game.APP_TO_MAIN);
  }

  void reset() {
    gameOver = false;
    time_remaining = 30;
    started = false;
    redTile = -1;
    redScale = 0;
    score = 0;
    clockDeg = 0;
    note = 0;
    bk0 = 0;
    bk1 = 800;
    yDstToMove = 0;
    song = MathUtils.random(SONGS.length - 1);

    for (int i = 0; i < 5; i++) {
      tileY[i] = i * 200;
      tileTapped[i] = false;
    }
    // Row 0 starts empty, so the first row to tap is row 1, which lies between y 200 and 400
    // inside the tap band.
    tilesUsed[0] = -1;
    for (int i = 1; i < 5; i++) {
      tilesUsed[i] = MathUtils.random(3);
    }
    correctTile = tilesUsed[1];
    currentTile = 1;
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    isTouched = g.m.isTouched;
    justTouched = g.m.justTouched;
    x = g.m.x;
    y = g.m.y;
    // While assets load, neither the transition nor input is processed.
    if (this.loadingAssets) {
      updateAssets();
      return;
    }

    transition.update(delta);

    if (!gameOver && !instructions) {
      if (justTouched) {
        // Only taps with y between 160 and 460 count; the column is floor(x / 120), so x = 250
        // gives column 2.
        if (y > 160 && y < 460) {
          int targetTile = MathUtils.floor(x / 120);

          if (correctTile == targetTile) {
            if (!started) {
              started = true;
            }
            g.addCoins(1);
            score += 1;
            int n = SONGS[song][note];
            g.playSound(pianoS[n], 1);
            // The note index wraps to 0, so songs repeat while the player keeps tapping correctly.
            note++;
            if (note >= SONGS[song].length) {
              note = 0;
            }
            clickedTile = false;
            // Each correct tap adds one row height of scrolling, and several quick taps add up.
            yDstToMove += 200;
            tileTapped[currentTile] = true;
            // The rows form a ring of five, so the expected row wraps from 4 back to 0.
            currentTile += 1;
            if (currentTile > 4) {
              currentTile = 0;
            }
            correctTile = tilesUsed[currentTile];
          } else {
            gameOver();
            g.playSound(pianoWrongS, 1);
            // redTile is set after gameOver, so the red overlay grows from redScale 0, the value
            // reset left it at.
            redTile = targetTile;
          }
        }
      }
    }

    for (int i = 0; i < 5; i++) {
      if (tileTapped[i]) {
        if (tileScale[i] < 1.0f) {
          // Grows by 5 per second, so a full fill takes 0.2 s.
          tileScale[i] += 5 * delta;
          if (tileScale[i] > 1.0f) {
            tileScale[i] = 1.0f;
          }
        }
      }
    }

    if (yDstToMove > 0) {
      float startDst = yDstToMove;
      // scroll faster while more than one row is still pending
      float scrollSpeed = 1000;
      // The speed scales with the backlog, so 600 px pending scrolls at 3000 px/s; at 200 px or
      // less it stays 1000 px/s.
      if (yDstToMove > 200) {
        scrollSpeed = (yDstToMove / 200) * 1000;
      }
      yDstToMove -= scrollSpeed * delta;
      if (yDstToMove < 0) {
        yDstToMove = 0;
      }
      // Scrolling moves in whole pixels, with the remainder recomputed from the rounded step, so
      // positions stay integers. For example, 200 pending at 16.7 px per frame scrolls 17 and
      // leaves 183. Because of the clamp above, the step never goes past what was pending.
      int yScroll = MathUtils.ceil(startDst - yDstToMove);
      yDstToMove = startDst - yScroll;
      bk0 -= yScroll;
      bk1 -= yScroll;
      // Once a background copy is fully below the screen, it jumps 1600 px up to sit above the
      // other.
      if (bk0 <= -800) {
        bk0 += 1600;
      }
      if (bk1 <= -800) {
        bk1 += 1600;
      }

      for (int i = 0; i < 5; i++) {
        tileY[i] -= yScroll;
        // A row that has gone fully below the screen moves up 1000 px (five rows) to the top, gets
        // a new random column and loses its filled state.
        if (tileY[i] <= -200) {
          tileY[i] += 1000;
          tilesUsed[i] = MathUtils.random(3);
          tileTapped[i] = false;
          tileScale[i] = 0;
        }
      }
    }

    if (redTile > -1) {
      if (redScale < 1) {
        redScale += 5 * delta;
        if (redScale > 1) {
          redScale = 1;
        }
      }
    }

    // The clock starts only after the first correct tap; the hand turns at -90 degrees per second.
    if (started && !gameOver && !instructions) {
      clockDeg -= 90 * delta;
      time_remaining -= delta;
      if (time_remaining <= 0) {
        gameOver();
      }
    }
    // The exit button also works during game over, but not while the instructions are showing.
    if (justTouched && exitCirc.contains(x, y) && !instructions) {
      leave();
    }

    updateInstructions();
  }

  /**
   * Sets this as the active app and shows the instructions fully at once; music is muted until
   * dispose restores it.
   */
  @Override
  public void load() {
    g.app = this;
    g.m.setOrientation(PORTRAIT);
    instrAlpha = 1.0f;
    instructions = true;

    reset();
    m.MUSIC_VOLUME = 0;

    loadAssets();
  }

  /**
   * Queues two images, the wrong-note sound and one sound per pianoS slot, named piano0 to
   * piano29.
   */
  private void loadAssets() {
    this.loadingAssets = true;

    Tools.setupLoadingScreen(g.pet);
    manager.load("arcade/" + folder + "/background.png", Texture.class);
    manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);

    manager.load("arcade/" + folder + "/sounds/pianoWrong.mp3", Sound.class);
    for (int i = 0; i < pianoS.length; i++) {
      manager.load("arcade/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
    }
  }

  /**
   * manager.update returns true only when every queued asset is loaded; the tile and line regions
   * are then cut at fixed pixel rectangles from the background texture.
   */
  private void updateAssets() {
    this.loadingProgress = manager.getProgress();
    if (manager.update()) {
      TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
      Texture background = manager.get("arcade/" + folder + "/background.png", Texture.class);
      backgroundR = new TextureRegion(background, 0, 0, 480, 800);
      verticalLineR = new TextureRegion(background, 495, 0, 1, 800);
      instructionsR = atlas.findRegion("instructions");
      clockR = atlas.findRegion("clock");
      scoreR = atlas.findRegion("score");
      Tools.loadArray(atlas, clockPartR, "clockPart");

      tileR = new TextureRegion(background, 130, 825, 119, 199);
      filledR = new TextureRegion(background, 0, 825, 119, 199);
      wrongR = new TextureRegion(background, 260, 825, 119, 199);

      pianoWrongS = manager.get("arcade/" + folder + "/sounds/pianoWrong.mp3", Sound.class);
      for (int i = 0; i < pianoS.length; i++) {
        pianoS[i] = manager.get("arcade/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
      }

      loadingAssets = false;
    }
  }

  /**
   * The transition id 0 is not checked by the listener; the record is stored through prefs as soon
   * as it is beaten.
   */
  private void gameOver() {
    gameOver = true;
    transition.start(0);
    if (score > record) {
      record = score;
      prefs.putInteger("tilesRecord", record);
    }
  }

  /**
   * Clears and disposes the loaded assets and the shape renderer, and puts the music volume back
   * to the default.
   */
  public void dispose() {
    manager.clear();
    manager.dispose();
    debug.dispose();
    m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
  }

  public void draw() {

    b.setProjectionMatrix(cam.combined);
    b.begin();

    {
      // Blending is off for the opaque background and turned back on for the sprites drawn over
      // it.
      b.disableBlending();
      b.draw(backgroundR, 0, bk0);
      b.draw(backgroundR, 0, bk1);
      b.enableBlending();

      for (int i = 0; i < 5; i++) {
        if (tilesUsed[i] > -1) {
          // Tiles are offset by 1 px and are 119x199, so they sit inside the divider lines.
          b.draw(tileR, 1 + (tilesUsed[i] * 120), 1 + tileY[i]);
          if (tileTapped[i]) {
            // The filled overlay scales about its centre (59.5, 99.5) from 0 up to full size.
            b.draw(filledR, 1 + (tilesUsed[i] * 120), 1 + tileY[i], 60 - 0.5f, 100 - 0.5f, 119, 199, tileScale[i], tileScale[i], 0);
          }
          if (redTile > -1) {
            // The red overlay is placed on the currentTile row, the row that was expected when the
            // wrong tap happened.
            b.draw(wrongR, 1 + (redTile * 120), 1 + tileY[currentTile], 60 - 0.5f, 100 - 0.5f, 119, 199, redScale, redScale, 0);
          }
        }
      }

      for (int i = 0; i < 5; i++) {
        // The lines sit at x = 0, 120, 240, 360 and 480; the last one is moved to 479 so it stays
        // on screen.
        b.draw(verticalLineR, (i * 120) - (i == 4 ? 1 : 0), 0);
      }

      b.draw(clockR, 0 + 9, 800 - 270);
      // Both hands turn about their bottom-centre point, and the second one turns 3.5 times faster
      // than the first.
      b.draw(clockPartR[0], 0 + 16 + 9, 800 - 254, a.w(clockPartR[0]) / 2f, 1, a.w(clockPartR[0]),
              a.h(clockPartR[0]), 1, 1, clockDeg);
      b.draw(clockPartR[1], 0 + 16 + 9, 800 - 254, a.w(clockPartR[1]) / 2f, 1, a.w(clockPartR[1]),
              a.h(clockPartR[1]), 1, 1, clockDeg * 3.5f);
      b.draw(clockPartR[2], 0 + 16 + 9, 800 - 254);

      b.draw(scoreR, 0 + 11, 800 - 223);

      a.font.getData().setScale(0.4f);
      a.font.setColor(1, 1, 1, 1);
      final float margin = 50;
      // The time is shown rounded up, so 29.2 seconds shows as 30.
      a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 0 + margin, 800 - 241);
      a.font.draw(b, score + "(" + record + ")", 0 + margin, 800 - 191);
      drawDefaultUI();
      drawInstructions();

    }

    b.end();
    // Called after b.end because drawGameOver draws the transition and then begins its own batch.
    drawGameOver();
  }

  private void drawGameOver() {
    transition.draw();
    if (gameOver) {
      b.begin();
      a.font.setColor(1, 1, 1, 1);
      a.font.getData().setScale(1);
      a.font.draw(b, "Game\nOver", 0, HEIGHT * .575f, WIDTH, Align.center, true);
      b.end();
    }
  }

  /**
   * Sets up a world-sized orthographic projection and a 60% opaque red with GL blending on, so
   * shapes drawn in the filled pass would be see-through.
   */
  private void drawDebug() {
    Gdx.gl.glEnable(GL20.GL_BLEND);

    debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
    debug.updateMatrices();
    debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
    debug.begin(ShapeRenderer.ShapeType.Filled);
    debug.end();

    Gdx.gl.glDisable(GL20.GL_BLEND);
  }

  void drawDefaultUI() {
    // The exit button fades in as the instructions fade out; the colour goes back to opaque before
    // the coins are drawn.
    float alpha = 1 - instrAlpha;

    b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha);
    {
      m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
    }
    b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
    {
      g.drawCoins(-2, 165);
    }
  }

  void drawInstructions() {
    // Skipped once fully hidden; otherwise the panel scales with its alpha, so it grows as it
    // fades in, and is centred at x 245.
    if (instrAlpha == 0.0f) {
      return;
    }
    b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, instrAlpha);
    {
      b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
              a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,
              0);
    }
    b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
  }

}
