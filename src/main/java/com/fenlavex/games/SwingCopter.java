/*
 * A dodging minigame in a 480x800 view: a sprite in a bubble near the bottom slides sideways, each
 * tap reversing its push, while pairs of pipes with swinging maces fall past it. update copies
 * input into fields, feeds asset loading until every queued asset is ready, and fades the
 * instructions. It then advances the world, but only once the instructions are dismissed and
 * gameOver is clear. A hit sets gameOver and starts the transition, whose listener calls reset
 * when it finishes. Pipe and Trail are inner classes that read the outer delta and bounds.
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SwingCopter extends AppHandler {
	
	final static String folder = "swingCopter";
	
	final static int 
	WIDTH = 480,
	HEIGHT = 800,
	MUSIC = 2;
	
	/**
	 * Sign of the horizontal acceleration: reset sets it to 1 and each tap flips it.
	 */
	private int direction;
	
	TextureRegion
	instructionsR, maceR, bubbleR, backgroundR,
	pipeR[] = new TextureRegion[2];
	
	OrthographicCamera cam;
	
	ShapeRenderer debug;
	AssetManager manager;
	
	Transition transition;
	
	Sound
	checkpointS, moveS,
	dieS;
	
	static final float TRAIL_COOLDOWN = 0.2f;
	
	Circle 
	bounds,
	playCirc = new Circle(312, 245, 60),
	closeCirc = new Circle(168, 245, 60),
	exitCirc = new Circle(443, 660, 34);
	
	/**
	 * spawnPipeT starts at the field default 0, so the first pair of pipes spawns on the first
	 * active frame; reset does not restore it.
	 */
	float spawnPipeT, delta,  trailT, posX, accX, 
		x, y, instrAlpha;
	
	boolean isTouched, justTouched, gameOver, instructions;
	Array<Coin> coins = new Array<Coin>();
	Array<Pipe> pipes = new Array<Pipe>();
	Array<Trail> trail = new Array<Trail>();
	
	public SwingCopter(Game game){
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		bounds = new Circle();
		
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
			updateAssets();
			return;
		}
		
		updateInstructions();
		
		if(justTouched){
			if(exitCirc.contains(x, y) && !instructions){
				leave();
			}
		}
		
		transition.update(delta);
		// The transition still advances during game over so it can finish and trigger reset; the
		// return freezes pipes, coins, trail and movement meanwhile.
		if(instructions || gameOver) return;
		
		// Spawn pipes
		spawnPipeT -= delta;
		// The left pipe's inner edge lies between 50 and 220 and the right one sits 200 further,
		// leaving a 200 px gap; for example, side 100 gives edges at 100 and 300. Both pipes share
		// rotVel and rotRange, so their maces swing in step. At 150 px/s, a 2.5 s interval spaces
		// pairs 375 px apart.
		if(spawnPipeT < 0){
			float side = MathUtils.random() * 170 + 50;
			float rotVel = MathUtils.random(0.8f, 1.8f);
			float rotRange = MathUtils.random(0.6f, 2);
			pipes.add(new Pipe(side,false, rotVel, rotRange));
			pipes.add(new Pipe(side + 200,true, rotVel, rotRange));
			
			spawnPipeT = 2.5f;
		}
		
		// update coins
		for(int i = coins.size - 1;i >= 0;i--){
			Coin coin = coins.get(i);
			coin.update(delta);
			
			if(coin.alpha <= 0){
				coins.removeIndex(i);
			}
		}
		
		// update trail
		for(int i = trail.size - 1;i >= 0;i--){
			Trail tra = trail.get(i);
			tra.update();
			
			if(tra.scale <= 0 || tra.alpha <= 0){
				trail.removeIndex(i);
			}
		}
		
		// Input
		if(justTouched){
			g.playSound(moveS);
			direction *= -1;
			accX *= 0.7f;
		}
		
		// Create trail
		trailT -= delta;
		if(trailT < 0){
			trailT = TRAIL_COOLDOWN;
			trail.add(new Trail());
		}
		
		// update pipes
		for(int i = pipes.size - 1;i >= 0; i--){
			Pipe pipe = pipes.get(i);
			pipe.update();
			
			// add coins
			if(pipe.posY < 219 && pipe.valuable){
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int j = 0; j < 3; j++) {
					coins.add(new Coin(g, bounds.x, bounds.y));
				}
				pipe.valuable = false;
			}
			
			// Check for collision
			if(Intersector.overlaps(bounds, pipe.pipeBound) || Intersector.overlaps(bounds, pipe.maceBound)){
				gameOver();
				g.playSound(dieS);
			}
			
			// Remove pipe from the game
			if(pipe.posY < -100){
				pipes.removeIndex(i);
			}
		}
		
		// bounds
		bounds.set(posX, 179 + a.h(bubbleR) / 2, 40);
		
		// Move
		accX += delta * 6 * direction;
		posX += accX;
		
		// The bubble's centre is kept half a bubble width inside either edge, and the velocity is
		// zeroed so it does not push against the wall.
		if(posX < a.w(bubbleR) / 2){
			posX = a.w(bubbleR) / 2;
			accX = 0;
		} else if(posX > WIDTH - a.w(bubbleR) / 2){
			posX = WIDTH - a.w(bubbleR) / 2;
			accX = 0;
		}
		
		
	}

	@Override
	public void draw() {
		
		// Draw background
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// draw pipes
		for(Pipe p: pipes){
			p.draw();
		}
		
		// Draw g.pet
		g.pet.setSize(0.27f);
		// The pet tilts and looks in proportion to its sideways velocity.
		g.pet.setRotation(-accX * 3);
		g.pet.draw(posX, 194, delta);
		g.pet.moveEyes(90 - accX * 12, 6.19f);
		
		// Draw trail
		for(Trail t: trail){
			t.draw();
		}
		
		// Draw bubble
		b.draw(bubbleR, posX - a.w(bubbleR) / 2, 179);
		
		// draw coins
		for(Coin c:coins){
			c.draw();
		}
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}

	@Override
	public void dispose() {
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// Instructions start fully visible, so play waits for the play circle.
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
		manager.load("arcade/" + folder + "/checkpoint.mp3", Sound.class);
		manager.load("arcade/" + folder + "/die.mp3", Sound.class);
		manager.load("arcade/" + folder + "/move.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true once every queued asset has loaded; only then are they
		// fetched, and the loading flag is cleared.
		if(manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC +".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bubbleR = atlas.findRegion("bubble");
			maceR = atlas.findRegion("mace");
			
			Tools.loadArray(atlas, pipeR, "pipe");
			
			// Sound
			checkpointS = manager.get("arcade/" + folder + "/checkpoint.mp3", Sound.class);
			dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
			moveS = manager.get("arcade/" + folder + "/move.mp3", Sound.class);

			loadingAssets = false;
		} 
	}
	
	/**
	 * Leaves instructions and instrAlpha alone, so after a game over play restarts without showing
	 * the instructions again.
	 */
	void reset(){
		trailT = TRAIL_COOLDOWN;
		gameOver = false;
		posX = WIDTH / 2;
		accX = 0;
		direction = 1;
		
		coins.clear();
		pipes.clear();
		trail.clear();
		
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
	
	class Pipe{
		
		float posX, posY, degMult, rotMult, deg, rot;
		Rectangle pipeBound = new Rectangle();
		Circle maceBound = new Circle();
		int type;
		
		boolean rightSide, valuable;
		
		Pipe(float posX, boolean rightSide, float degMult, float rotMult){
			this.rightSide = rightSide;
			this.degMult = degMult;
			this.rotMult = rotMult;
			// random(1) yields 0 or 1, an index into pipeR.
			type = MathUtils.random(1);
			this.posX = posX;
			// Spawns 140 above the top edge so the mace, which hangs below the pipe, starts
			// off-screen.
			posY = HEIGHT + 140;
			
			valuable = true;
			
		}
		
		void update(){
			deg += 100 * delta * degMult;
			posY -= delta * 150;
			// The swing angle stays within ±10·rotMult degrees, for example ±20° when rotMult is
			// 2; deg advances 100·degMult degrees per second.
			rot = 10 * MathUtils.sinDeg(deg) * rotMult;
			
			// Set bounds
			if(rightSide) {
				
				// A right pipe spans rightward from posX, and a left pipe spans leftward to posX.
				pipeBound.set(posX, posY, a.w(pipeR[type]), a.h(pipeR[type]));
			}
			else pipeBound.set(posX - a.w(pipeR[type]), posY, a.w(pipeR[type]), a.h(pipeR[type]));
			
			// This is the mace's pivot, matching the origin used in draw: posX−61 for a left pipe
			// and posX−16 for a right one, plus half the mace width, at the mace's full height
			// above posY−140.
			float posX = this.posX - 61 + a.w(maceR) / 2;
			float posY = this.posY - 140 + a.h(maceR);
				
			if(this.rightSide) posX += 45;
			
			// The collision circle sits 103 px from the pivot along rot−90°; at rot 0 that puts it
			// straight below the pivot.
			float offX = 103 * MathUtils.cosDeg(rot - 90);
			float offY = 103 * MathUtils.sinDeg(rot - 90);
					
			maceBound.set(posX + offX, posY + offY, 33);
		}
		
		void draw(){
			if(!rightSide){
				b.draw(maceR, this.posX - 61, this.posY - 140, a.w(maceR) / 2, a.h(maceR), a.w(maceR), a.h(maceR), 1, 1, rot);
				// The negative width makes this region line up with pipeBound, which ends at posX
				// on the left side.
				b.draw(pipeR[type], this.posX, this.posY, -a.w(pipeR[type]), a.h(pipeR[type]));
			} else{
				b.draw(maceR, this.posX - 16, this.posY - 140, a.w(maceR) / 2, a.h(maceR), a.w(maceR), a.h(maceR), 1, 1, rot);
				b.draw(pipeR[type], this.posX, this.posY, a.w(pipeR[type]), a.h(pipeR[type]));
			}
		}
	}
	
	class Trail{
		
		float posX, posY, alpha, scale;
		
		Trail(){
			posX = bounds.x;
			posY = bounds.y - 55;
			
			// Alpha starts above 1 and is clamped when drawn, so a bubble stays opaque for about
			// 0.24 s. It is removed after about 0.59 s, well before scale would reach 0.
			alpha = 1.7f;
			scale = 0.5f;
		}

		void update(){
			alpha -= delta * 2.9f;
			scale -= delta * 0.3f;
			
			posY -= delta * 250;
		}
		
		void draw(){
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(bubbleR, posX, posY, scale, 0);
			b.setColor(Color.WHITE);
		}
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
		
		// Gives the shape renderer the same 480x800 coordinates as the game.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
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
		
		// The exit button fades in as the instructions fade out, matching update, which accepts
		// exit taps only while the instructions are hidden.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		
		b.setColor(1, 1, 1, instrAlpha);
		// The scale equals instrAlpha, so the panel shrinks about its centre as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, HEIGHT / 4f, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1, 1, 1, 1);
	}

}
