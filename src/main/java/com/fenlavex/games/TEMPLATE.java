/*
 * A minigame skeleton in a 480x800 view: load queues a music track and an atlas, and update feeds
 * the asset manager until both are ready. After that, update advances the transition, handles the
 * exit tap and fades the instructions. draw paints the background, exit button, coin counter and
 * instructions, then the transition and, while gameOver is set, a caption. gameOver() sets the
 * flag and starts the transition, whose listener runs reset when it completes.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TEMPLATE extends AppHandler {
	
	/**
	 * Asset paths are built under arcade/ plus this folder name.
	 */
	final static String folder = "replace";
	
	final static int 
	WIDTH = 480,
	HEIGHT = 800,
	MUSIC = 6;
	
	TextureRegion
	instructionsR, backgroundR;
	
	OrthographicCamera cam;
	
	ShapeRenderer debug;
	AssetManager manager;
	
	Transition transition;
	
	Sound sound;
	
	Circle 
	playCirc = new Circle(312, 245, 60),
	closeCirc = new Circle(168, 245, 60),
	exitCirc = new Circle(443, 660, 34);
	
	float delta, x, y, instrAlpha;
	
	boolean isTouched, justTouched, gameOver, instructions;
	
	public TEMPLATE(Game game){
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// asset loading
		if(loadingAssets){
			// Returning here keeps the regions unread until updateAssets has set them.
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// Exit taps count only while the instructions are hidden, when the exit button is visible.
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		updateInstructions();
	}

	@Override
	public void draw() {
		
		// Draw background
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		drawDefaultUI();
		
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}

	@Override
	public void dispose() {
		// The manager disposes the music and atlas it loaded.
		manager.dispose();
		debug.dispose();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		
		// setup loading screen
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC +".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true once every queued asset has loaded; only then are the
		// regions fetched and the loading flag cleared.
		if(manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC +".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			loadingAssets = false;
		} 
	}
	
	/**
	 * Clears only gameOver; the instructions stay hidden after a restart.
	 */
	void reset(){
		gameOver = false;
		
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int transitionId) {
			
			reset();
		}
	};
	
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1f);
			// Centres the caption across the full 480 width.
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
			b.end();
		}
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color c){
		// Every debug shape gets a fixed 0.6 alpha, drawn with blending enabled by drawDebug.
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}
	
	void updateInstructions(){
		
		// Fades at 2 per second, so showing or hiding takes 0.5 s.
		if(instructions) if(instrAlpha < 1) if((instrAlpha += delta * 2) > 1) instrAlpha = 1;
		if(!instructions) if(instrAlpha > 0) if((instrAlpha -= delta * 2) < 0) instrAlpha = 0;
		
		// Input
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	void drawDefaultUI(){
		
		// The exit button appears as the instructions disappear.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha, the panel shrinks about its centre while fading.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, HEIGHT / 4f, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1, 1, 1, 1);
	}

}
