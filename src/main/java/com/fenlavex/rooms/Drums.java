/*
 * Runs an interactive drum kit in an 800x480 world: touches are mapped from screen pixels to world
 * coordinates and tested against eight hand-traced outline polygons, and a hit plays that piece's
 * sound and bumps its scale to 1.1. update shrinks each bumped scale back to 1 over time and
 * leaves on the back key or a tap in the exit circle, while draw renders each piece at its current
 * scale. load mutes music and installs the gesture detector; leave and dispose both clear the
 * input processor and restore the default music volume.
 */
package com.fenlavex.rooms;

import com.fenlavex.cat.Main;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

public class Drums extends AppHandler {

    /**
     * These ids index drumPoly and drumScale; they are not sound file numbers, which playSound
     * maps separately.
     */
    static final int BASS = 0;
    static final int HIHAT = 1;
    static final int SNARE = 2;
    static final int TOM0  = 3;
    static final int TOM1  = 4;
    static final int TOM2  = 5;
    static final int CYMBAL0  = 6;
    static final int CYMBAL1  = 7;
    
    float x, y, delta;
    boolean isTouched, justTouched;

    /**
     * Per-piece draw scale: a hit sets it to 1.1 and update lowers it back to 1, so a piece pulses
     * briefly.
     */
    float drumScale[] = {1,1,1,1,1,1,1,1};
    /**
     * Exit hit area in world coordinates; draw also centers the exit image on it.
     */
    Circle exitCirc = new Circle(752, 383, 35);
    Polygon drumPoly[] = new Polygon[8];

    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter () {
	@Override
	public boolean touchDown (float x, float y, int pointer, int button) {
	    // screen coordinates to the 800x480 world
	    x /= Tools.Sx;
	    // Screen y grows downward while world y grows upward, so y is measured from the screen
	    // height before scaling.
	    y = (Gdx.graphics.getHeight()-y) / Tools.Sy;

	    // Every polygon containing the point counts as hit, so where outlines overlap one touch
	    // plays more than one sound.
	    for (int i = 0; i < drumPoly.length; i++) {
		if (drumPoly[i].contains(x, y)) {
		    playSound(i);
		    drumScale[i] = 1.1f;
		}
	    }

	    return false;
	}
    };

    public Drums(Game game) {
	super(game);

	for (int i = 0; i < drumPoly.length; i++) {
	    drumPoly[i] = new Polygon();
	}
	
	// Vertices are x,y pairs in world coordinates, roughly tracing each piece's drawn image.
	drumPoly[SNARE].setVertices(new float[]{158, 0, 283, 0, 309, 22, 321, 67, 290, 142, 239, 164, 150, 138, 120, 78});
	drumPoly[BASS].setVertices(new float[]{301, 84, 352, 20, 439, 17, 486, 65, 498, 122, 487, 172, 398, 199, 311, 169, 300, 114});
	drumPoly[HIHAT].setVertices(new float[]{78, 184, 175, 172, 251, 207, 251, 260, 168, 278, 89, 247, 70, 227});
	drumPoly[CYMBAL0].setVertices(new float[]{189, 291, 262, 306, 301, 349, 276, 398, 178, 413, 102, 372, 105, 321});
	drumPoly[TOM0].setVertices(new float[]{333, 199, 393, 226, 400, 251, 383, 318, 351, 336, 292, 322, 266, 286, 284, 218});
	drumPoly[TOM1].setVertices(new float[]{451, 201, 512, 208, 521, 228, 539, 284, 510, 322, 452, 335, 415, 315, 403, 244, 428, 211});
	drumPoly[CYMBAL1].setVertices(new float[]{618, 253, 708, 281, 725, 339, 658, 399, 575, 407, 512, 369, 508, 334, 541, 280, 577, 263});
	drumPoly[TOM2].setVertices(new float[]{495, 0, 644, 0, 705, 118, 651, 182, 563, 201, 514, 165, 475, 43});
    }

    Sound sound[] = new Sound[8];
    
    @Override
    public void update(float delta) {
	this.delta = delta;

	isTouched = g.m.isTouched;
	justTouched = g.m.justTouched;
	x = g.m.xLand;
	y = g.m.yLand;

	// Scale drops by delta each frame, so a 1.1 bump returns to 1 after about 0.1 seconds; the
	// clamp stops it going below 1.
	for (int i = 0; i < drumPoly.length; i++) {
	    if (drumScale[i] > 1) {
		drumScale[i] -= delta;
		if (drumScale[i] < 1) drumScale[i] = 1;
	    }
	}

	// The timer must be below zero to leave, and is set to 0.5 so the same press cannot leave
	// again until it falls below zero.
	if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
	    g.backInputT = 0.5f;
	    leave();
	}
	if (justTouched) {
	    // Exit taps are read from the polled touch state in g.m, not from the gesture adapter.
	    if (exitCirc.contains(x, y)) leave();
	}
    }
    
    private void playSound (int id) {

	// Piece ids and sound files are ordered differently, e.g. HIHAT (1) plays drumSound7 while
	// SNARE (2) plays drumSound1.
	switch (id) {
	case BASS:
	    sound[0].play();
	    break;
	case HIHAT:
	    sound[7].play();
	    break;
	case SNARE:
	    sound[1].play();
	    break;
	case TOM0:
	    sound[4].play();
	    break;
	case TOM1:
	    sound[3].play();
	    break;
	case TOM2:
	    sound[2].play();
	    break;
	case CYMBAL0:
	    sound[5].play();
	    break;
	case CYMBAL1:
	    sound[6].play();
	    break;
	}
    }
    
    @Override
    public void load() {
	g.m.setOrientation(false);
	g.app = this;
	loadTextures();
	// loadTextures runs first, so the sounds and regions exist before the detector can deliver
	// touches.
	Gdx.input.setInputProcessor(detector);
	m.MUSIC_VOLUME = 0;
    }
    
    private void loadTextures() {

	atlas = new TextureAtlas(Gdx.files.internal("drums/items.atlas"));

	// Files drumSound0 to drumSound7 fill sound slots 0 to 7 in order.
	for (int i = 0; i < sound.length; i++) {
	    sound[i] = Gdx.audio.newSound(Gdx.files.internal("drums/sounds/drumSound" + i + ".mp3"));
	}
	
	backgroundR = atlas.findRegion("background");
	bassR = atlas.findRegion("bass");
	hihatR = atlas.findRegion("hihat");
	hihatStandR = atlas.findRegion("hihatStand");
	snareR = atlas.findRegion("snare");

	Tools.loadArray(atlas, cymbalR, "cymbal");
	Tools.loadArray(atlas, cymbalStandR, "cymbalStand");
	Tools.loadArray(atlas, tomR, "tom");
    }
    
    @Override
    public void dispose() {
	Gdx.input.setInputProcessor(null);
	m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
	atlas.dispose();
	for (int i = 0; i < sound.length; i++) {
	    sound[i].dispose();
	}
    }
    
    @Override
    public void leave() {
	g.appTransition.start(Game.APP_TO_MAIN);
	Gdx.input.setInputProcessor(null);
	m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
    }

    TextureAtlas atlas;
    TextureRegion backgroundR, bassR, hihatR, hihatStandR, snareR;

    TextureRegion cymbalR[] = new TextureRegion[2];
    TextureRegion cymbalStandR[] = new TextureRegion[2];
    TextureRegion tomR[] = new TextureRegion[3];
    
    @Override
    public void draw() {
	
	b.begin();

	// Blending is off for the opaque full-screen background and back on for the pieces drawn over
	// it.
	b.disableBlending();
	b.draw(backgroundR, 0, 0, 800, 480);
	b.enableBlending();

	// Stands are drawn first at fixed scale 1, so they sit behind the pieces and never pulse.
	m.drawTexture(cymbalStandR[0], 225, 182, false, false, 1, 0);
	m.drawTexture(cymbalStandR[1], 599, 200, false, false, 1, 0);

	m.drawTexture(bassR, 401, 127, false, false, drumScale[BASS], 0);
	m.drawTexture(hihatStandR, 165, 172, false, false, 1, 0);
	m.drawTexture(hihatR, 164, 227, false, false, drumScale[HIHAT], 0);
	m.drawTexture(snareR, 220, 72, false, false, drumScale[SNARE], 0);
	m.drawTexture(tomR[0], 333, 267, false, false, drumScale[TOM0], 0);
	m.drawTexture(tomR[1], 471, 267, false, false, drumScale[TOM1], 0);
	m.drawTexture(cymbalR[0], 199, 352, false, false, drumScale[CYMBAL0], 0);
	m.drawTexture(cymbalR[1], 617, 330, false, false, drumScale[CYMBAL1], 0);
	m.drawTexture(tomR[2], 590, 80, false, false, drumScale[TOM2], 0);

	// Offsetting by half the image size centers the exit button on exitCirc.
	b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);

	b.end();
    }

    ShapeRenderer debug = new ShapeRenderer();

    /**
     * Outlines every hit polygon in translucent red over the 800x480 world, for checking the
     * polygons against the drawn pieces.
     */
    private void drawDebug() {
    	Gdx.gl.glEnable(GL20.GL_BLEND);
    	debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
    	debug.updateMatrices();
    	
    	debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
    	
    	debug.begin(ShapeRenderer.ShapeType.Line);

    	for (int i = 0; i < drumPoly.length; i++) {
    		// Skips any polygon whose vertex array holds fewer than two pairs.
    		if (drumPoly[i].getVertices().length > 2)
    			debug.polygon(drumPoly[i].getVertices());
    	}
    	debug.end();
    	Gdx.gl.glDisable(GL20.GL_BLEND);
    }
    
    GestureDetector detector = new GestureDetector(adapter);
    
}
