/*
 * Runs a guitar screen on an 800x480 landscape layout. load queues the atlas and every sound array
 * on an AssetManager, and update polls it each frame; once loading finishes, it resolves the
 * assets and only then installs the gesture detector. Touch-down and pan events over one of six
 * horizontal string bands play that string, and the chord column under the finger picks either a
 * chord-specific sample or the plain string sample. Tapping one of five chord buttons plays the
 * whole chord and starts the strings vibrating one after another. update decays each string's
 * vibration, which draw turns into a sine wobble in y.
 */
package com.fenlavex.rooms;

import com.fenlavex.cat.Main;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

public class Guitar extends AppHandler {
     
    //Assets
    TextureRegion backgroundR;
    /**
     * Indexed by string 0..5 from top to bottom on screen, the same order as stringRect, stringS
     * and the per-string float arrays.
     */
    TextureRegion[] stringR = new TextureRegion[6];
    TextureRegion[] chordR = new TextureRegion[5];
    
    Sound[] stringS = new Sound[6];
    Sound[] chordS = new Sound[5];
    /**
     * Chord-specific samples; each array is as long as its matching Special list, because
     * playSound indexes it by the position found in that list.
     */
    Sound[] amS = new Sound[3];
    Sound[] dS = new Sound[3];
    Sound[] emS = new Sound[2];
    Sound[] gS = new Sound[3];
    Sound[] cS = new Sound[3];

    //Variables
    boolean[] stringPlayed = new boolean[6];
    /**
     * Current wobble amplitude per string: a pluck sets it to 4 and update lowers it by 1.8 per
     * second, so a pluck rings for about 2.2 seconds.
     */
    float[] stringVibration = new float[6];
    /**
     * Sine phase in degrees that draw feeds to MathUtils.sinDeg.
     */
    float[] stringDeg = new float[6];
    /**
     * Per-string delay in seconds before a chord's vibration reaches that string; zero means no
     * chord is pending.
     */
    float[] chordT = new float[6];
    
    //Strings that use a chord-specific sound, per chord column
    static final int[] emSpecial = new int[] {1,2};
    /**
     * Order matters, because a string's position in its list selects the sample: under amSpecial,
     * string 3 is at position 1 and plays amS[1].
     */
    static final int[] amSpecial = new int[] {2,3,4};
    static final int[] dSpecial = new int[] {3,4,5};
    static final int[] gSpecial = new int[] {0,1,5};
    static final int[] cSpecial = new int[] {1,2,4};

    //Objects
    Circle exitCirc = new Circle(763,385,40);
    /**
     * Chord button centres are set in the constructor at x 80, 220, 360, 500 and 640, y 385,
     * radius 26.
     */
    Circle[] chordCirc = new Circle[5];
    /**
     * Touch bands 714 wide and 45 tall, stepping down 55 from y 295, so string 0 covers y 295..340
     * and string 5 covers y 20..65.
     */
    Rectangle[] stringRect = new Rectangle[6];
     
    //General
    float delta;
    /**
     * Touch position in layout units; update overwrites it from g.m each frame, while the gesture
     * handlers set x just before playSound reads it.
     */
    float x,y;
    
    //Input
    boolean isTouched;
    boolean justTouched;

    /**
     * Converts screen pixels to layout units by dividing by Tools.Sx and Tools.Sy, flipping y
     * because touch input counts from the top, then plucks every band under the point that has not
     * yet sounded during this touch.
     */
    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

        @Override
        public boolean touchDown(float screenX, float screenY, int pointer, int button) {
            float x1 = screenX/Tools.Sx;
            float y1 = (Gdx.graphics.getHeight() - screenY)/Tools.Sy;
            x = x1;
            for (int i = 0; i < stringRect.length; i++) {
                if (stringRect[i].contains(x1, y1) && !stringPlayed[i]) {
                    playSound(i);
                }
            }
            return false;
        }

        @Override
        public boolean pan(float screenX, float screenY, float deltaX, float deltaY) {
            // Runs the same test while dragging, so sweeping a finger across the bands strums each
            // string once in turn.
            float x1 = screenX/Tools.Sx;
            x = x1;
            float y1 = (Gdx.graphics.getHeight() - screenY)/Tools.Sy;
            for (int i = 0; i < stringRect.length; i++) {
                if (stringRect[i].contains(x1, y1) && !stringPlayed[i]) {
                    playSound(i);
                }
            }
            return false;
        }
    };
       
    AssetManager manager = new AssetManager();
    ShapeRenderer debug;
    GestureDetector detector;
    public Guitar(Game g) {
        super(g);
        landscape = true;
        debug = new ShapeRenderer();
        detector = new GestureDetector(adapter);
        for (int i = 0; i < chordCirc.length; i++) {
            chordCirc[i] = new Circle(80+i*140, 385, 26);
        }
        for (int i = 0; i < stringRect.length; i++) {
            stringRect[i] = new Rectangle(0,295-i*55,714,45);
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        // Buttons and the exit are hit-tested with g.m's touch state here, not through the gesture
        // detector.
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // Nothing below runs until the assets resolve, because the region and sound arrays are
        // still empty until then.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // Lifting the finger re-arms every string for the next touch.
        if (!isTouched) {
            for (int i = 0; i < 6; i++) {
                stringPlayed[i] = false;
            }
        }
        
        for (int i = 0; i < 6; i++) {
            //Chord Animation
            if (chordT[i] > 0) {
                chordT[i]-=delta;
                // When a chord's delay runs out, the string starts vibrating at full amplitude 4.
                if (chordT[i] <= 0) {
                    chordT[i] = 0;
                    stringVibration[i] = 4;
                }
            }
            //String Vibration
            stringDeg[i]+=860*delta*stringVibration[i];
            if (stringVibration[i] > 0) {
                stringVibration[i]-=1.8f*delta;
                if (stringVibration[i] < 0) {
                    stringVibration[i] = 0;
                }
            }
        }

        // Setting g.backInputT to 0.5 closes this check until that value drops below zero again,
        // so one press does not trigger leave twice.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }
        if (justTouched) {
            if (exitCirc.contains(x,y)) {
                leave();
            }
            // Only the first chord button that contains the tap reacts, and the return ends this
            // frame's input handling.
            for (int i = 0; i < chordCirc.length; i++) {
               if (chordCirc[i].contains(x,y)) {
                   chordS[i].play();
                   for (int j = 0; j < 6; j++) {
                       // Staggers the start so string 0 moves after 0.1 s and string 5 after 0.35
                       // s, which shows a strum.
                       chordT[j] = 0.1f+0.05f*j;
                   }
                   return;
               }
            }
        }
       
    }

    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        m.MUSIC_VOLUME = 0f;
        loadAssets();
    }
    
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("guitar/items.atlas",TextureAtlas.class);
        // Each call queues name0 up to name(length-1); getSound must later be called with the same
        // arrays and names.
        loadSound(stringS,"string");
        loadSound(chordS,"chord");
        loadSound(amS, "am");
        loadSound(dS, "d");
        loadSound(emS, "em");
        loadSound(gS, "g");
        loadSound(cS, "c");
    }
    
    private void updateAssets() {
        // Progress is read before update, so the loading screen shows the value from before this
        // frame's loading step.
        loadingProgress = manager.getProgress();
        // update returns true only when every queued asset is loaded, and get is only valid after
        // that.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("guitar/items.atlas",TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            for (int i = 0; i < 6; i++) {
                stringR[i] = atlas.findRegion("string"+i);
            }
            for (int i = 0; i < 5; i++) {
                chordR[i] = atlas.findRegion("chord"+i);
            }
            getSound(stringS,"string");
            getSound(chordS,"chord");
            getSound(amS, "am");
            getSound(dS, "d");
            getSound(emS, "em");
            getSound(gS, "g");
            getSound(cS, "c");
            loadingAssets = false;
            // Gesture input starts only now, so touches cannot reach playSound before the sounds
            // are resolved.
            Gdx.input.setInputProcessor(detector);
        }
    }
    
    void loadSound(Sound[] s, String name) {
         for (int i = 0; i < s.length; i++) {
            // For example, amS queues guitar/sounds/am0.mp3 through am2.mp3.
            manager.load("guitar/sounds/"+name+i+".mp3",Sound.class);
        }
    }
    
    void getSound(Sound[] s, String name) {
        for (int i = 0; i < s.length; i++) {
            s[i] = manager.get("guitar/sounds/"+name+i+".mp3",Sound.class);
        }
    }

    public void dispose() {
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
        // clear unloads everything this manager loaded, textures and sounds alike.
        manager.clear();
    }

    public void leave() {
        g.appTransition.start(Game.APP_TO_MAIN);
        // Detaching the detector stops strings from sounding while the transition runs.
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
    }

    public void draw() {
        b.begin();
        //Background
        b.disableBlending();
        // The opaque full-screen background is drawn with blending off.
        b.draw(backgroundR, 0, 0,800,480);
        b.enableBlending();
        //Chord Buttons
        for (int i = 0; i < chordR.length; i++) {
            m.drawTexture(chordR[i], chordCirc[i].x, chordCirc[i].y, false, false, 1, 0);
        }
        //Strings
        for (int i = 0; i < 6; i++) {
            // Each string rests at y = 320 - i*55 and moves by sin(phase) times its amplitude;
            // strings 3 to 5 move only half as far.
            m.drawTexture(stringR[i], 400,320-i*55+MathUtils.sinDeg(stringDeg[i])*stringVibration[i]*(i > 2 ? 0.5f : 1),false,false,1,0);
        }
        //draw Exit
        b.draw(a.button_exitR,exitCirc.x-a.w(a.button_exitR)/2,exitCirc.y-a.h(a.button_exitR)/2);
        
        b.end();
    }
    
    private void drawDebug() {
        // Blending must be on for the 0.6 alpha red overlay over the touch bands to show through.
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        debug.updateMatrices();
        debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < stringRect.length; i++) {
            debug.rect(stringRect[i].x, stringRect[i].y, stringRect[i].width, stringRect[i].height);
        }
        debug.end();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
    }

    private void playSound(int i) {
        //Chord column under the touch
        int column = MathUtils.floor(x/143);
        // Marks the string before playing it, so repeated pan events during the same touch skip
        // it.
        stringPlayed[i] = true;
        stringVibration[i] = 4;
        int pos;
        switch (column) {
            case 0:
                pos = Tools.getPositionInArray(emSpecial, i);
                if (pos == -1) {
                    stringS[i].play();
                } else {
                    emS[pos].play();
                }
                break;
            case 1:
                pos = Tools.getPositionInArray(amSpecial, i);
                if (pos == -1) {
                    stringS[i].play();
                } else {
                    amS[pos].play();
                }
                break;
            case 2:
                // A result of -1 is treated as the string not being in the list. With x = 300 and
                // string 4, dSpecial {3,4,5} gives position 1, so dS[1] plays, while string 0
                // falls back to stringS[0].
                pos = Tools.getPositionInArray(dSpecial, i);
                if (pos == -1) {
                    stringS[i].play();
                } else {
                    dS[pos].play();
                }
                break;
            case 3:
                pos = Tools.getPositionInArray(gSpecial, i);
                if (pos == -1) {
                    stringS[i].play();
                } else {
                    gS[pos].play();
                }
                break;
            case 4:
                pos = Tools.getPositionInArray(cSpecial, i);
                if (pos == -1) {
                    stringS[i].play();
                } else {
                    cS[pos].play();
                }
                break;
        }
    }
}
