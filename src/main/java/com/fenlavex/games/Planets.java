/*
 * A planet-throwing arcade minigame. Each frame, update reads the touch state and launches the
 * highest waiting planet straight up into a ring of planets orbiting a central sun. It then tests
 * every pair of planets for overlap, and any overlap involving an orbiting planet ends the round.
 * Once every planet is in orbit, all planets shrink to zero, which raises the level (capped at 4)
 * and rebuilds the round through nextLevel. Gameplay only runs after the AssetManager reports that
 * loading is finished. A game over starts a transition whose listener resets to level 0 and starts
 * a fresh round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Planets extends AppHandler{
	static final int music = 8;
	
	Random gen = new Random();
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	//TextureRegions
	TextureRegion backgroundR, instructionsR, planetR[] = new TextureRegion[6];
	TextureRegion spaceShuttleR, shuttleGlassR, planetScoreR, sunR;
	//Sounds
	Sound planetThrowS, planetFitS[] = new Sound[4];
	
	Array<Planet> planets = new Array<Planet>();

	float x, y, delta;
	int level, record, orbitDir;
	int planetsToFire, initOrbitPlanets, planetsInOrbit;
	int score;
	boolean justTouched, isTouched, instructions, gameOver;
	float orbitSpd, sunRot;

	float instrAlpha;
	
	/**
	 * Runs when the game-over transition completes and restarts from level 0. The transition id is
	 * ignored.
	 */
	TransitionListener listener = new TransitionListener(){

		@Override
		public void transitionDone(int id) {
			reset();
			nextLevel();
		}
	};

	OrthographicCamera cam;
	AssetManager manager = new AssetManager();
	
	Transition transition;
	
	public Planets(Game game){
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		record = g.prefs.getInteger("planetRecord");
	}
	
	/**
	 * Fades the overlay toward 1 or 0 at 2 units per second, so a 0.25 s frame moves instrAlpha by
	 * 0.5. Its buttons react only at 0.95 or above, so taps during a fade do nothing.
	 */
	void updateInstructions(){
		if(instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if(instrAlpha > 1)
				instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if(instrAlpha < 0)
				instrAlpha = 0;
		}
		
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			}else{
				if(closeCirc.contains(x, y)){
					leave();
				}
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	void nextLevel(){
		gameOver = false;
		// Cleared before any Planet is built, because each planet constructed in orbit increments
		// it.
		planetsInOrbit = 0;
		planets.clear();
		planetsToFire = 5 + level;

		int dir;
		if(gen.nextBoolean()){
			dir = 1;
		}else{
			dir = -1;
		}
		orbitDir = dir;
		// Speed grows by 5 degrees per second per level, and the sign sets the direction; level 2
		// gives 70 or -70.
		orbitSpd = (60 + level * 5) * dir;
		
		initOrbitPlanets = 3 + level;
		//Create planets
		for(int i = 0; i < planetsToFire; i ++){
			Planet planet = new Planet(-1, i);
			planets.add(planet);
		}
		for(int i = 0; i < initOrbitPlanets; i ++){
			// Integer division spreads the orbit planets around the circle: at level 0 there are 3
			// planets at 120, 240 and 360 degrees. With 7 planets the step is 51, so the spacing
			// is not exact.
			Planet planet = new Planet(360 / initOrbitPlanets + 360 / initOrbitPlanets * i, 0);
			planets.add(planet);
		}
		
		// Planets start at scale 0 and grow toward this target. A target of 0 later ends the
		// level.
		planetScale(1);
	}
	
	void planetScale(float scale){
		for(Planet p : planets){
			p.targetScale = scale;
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		
		if(loadingAssets){
			updateAssets();
		}else{
			transition.update(delta);
			
			if(gameOver){
				return;
			}else{
				g.pet.lookAt(x, y);

				// A tap on the exit button never launches a planet.
				if(justTouched && !instructions && !exitCirc.contains(x, y)){
					//Find the highest planet that is not launched or orbiting
					float highestY = -100;
					Planet nextPlanet = null;
					for(Planet planet : planets){
						if(!planet.inOrbit && !planet.launched){
							if(planet.pos.y > highestY){
								highestY = planet.pos.y;
								nextPlanet = planet;
							}
						}
					}
					if(nextPlanet != null){
						if(nextPlanet.pos.y > 0){
							nextPlanet.launch();
						}
					}
				}
				// Walks the array backwards. nextLevel clears and rebuilds the planets, so the
				// loop breaks at once instead of using old indices.
				for(int i = planets.size - 1; i >= 0; i --){
					Planet planet = planets.get(i);
					planet.update(delta);
					//Level is complete here
					if(planet.resetGame){
						planet.resetGame = false;
						nextLevel();
						break;
					}
					// Overlaps between two waiting or flying planets are allowed. A pair only
					// counts when at least one planet is in orbit.
					for(int c = planets.size - 1; c >= 0; c --){
						if(i != c){
							Planet planetCheck = planets.get(c);
							if(Intersector.overlaps(planet.bounds, planetCheck.bounds)){
								if(planetCheck.inOrbit || planet.inOrbit){
									gameOver();
								}
							}
						}
					}
				}

				// The sun turns at 20 degrees per second, against the orbit direction.
				sunRot += delta * 20 * -orbitDir;
				if(justTouched && exitCirc.contains(x, y)){
					if(!instructions){
						leave();
					}
				}
			}
			
			updateInstructions();
		}
	}
	
	/**
	 * Only level and gameOver are reset here, because nextLevel rebuilds the rest of the round
	 * state.
	 */
	void reset(){
		//Reset game
		level = 0;
		gameOver = false;
	}

	@Override
	public void load() {
		g.app = this;

		//reset instructions
		instrAlpha = 1;
		instructions = true;

		// Planets are created before assets load, so the round already exists once loading ends.
		reset();
		nextLevel();

		//Load everything
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		//Setup the loading screen
		Tools.setupLoadingScreen(g.pet);
		//load assets
		manager.load("arcade/planets/items.atlas", TextureAtlas.class);
		manager.load("music/music"+music+".mp3", Music.class);
		manager.load("arcade/planets/planetThrow.mp3", Sound.class);
		for(int i = 0; i < 4; i ++){
			manager.load("arcade/planets/planetFit" + i + ".mp3", Sound.class);
		}
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// update returns true only once every queued asset has loaded. The regions and sounds are
		// fetched then, and only then.
		if(manager.update()){
			//Music
			a.setMusic(manager.get("music/music"+music+".mp3", Music.class));
			//Textures
			TextureAtlas atlas = manager.get("arcade/planets/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			planetScoreR = atlas.findRegion("planetScore");
			sunR = atlas.findRegion("sun");
			shuttleGlassR = atlas.findRegion("shuttleGlass");
			spaceShuttleR = atlas.findRegion("spaceShuttle");
			Tools.loadArray(atlas, planetR, "planet");
			//Sounds
			planetThrowS = manager.get("arcade/planets/planetThrow.mp3", Sound.class);
			for(int i = 0; i < 4; i ++){
				planetFitS[i] = manager.get("arcade/planets/planetFit" + i + ".mp3", Sound.class);
			}
			//Finish loading
			loadingAssets = false;
			//	Resize the pet
			g.pet.setSize(0.38f);
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		//draw background without transparency
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		//draw everything else with transparency
		b.enableBlending();
		//Draw space shuttle
		b.draw(spaceShuttleR, 320, -4);
		//Draw pet
		g.pet.draw(397, 24, delta);
		//Draw space shuttle glass
		b.draw(shuttleGlassR, 347, 10);
		//Draw sun
		if(planets.size > 0){
			// The sun uses the first planet's scale, so it grows and shrinks together with the
			// round.
			b.draw(sunR, 240 - a.w(sunR) / 2, 473 - a.h(sunR) / 2, a.w(sunR) / 2, a.h(sunR) / 2, a.w(sunR), a.h(sunR), planets.get(0).scale, planets.get(0).scale, sunRot);
		}
		
		//Draw every planet
		for(Planet p : planets){
			p.draw();
		}
		
		drawDefaultUI();

		//Draw instructions
		drawInstructions();

		b.end();
		
		// Called after b.end because drawGameOver opens its own batch.
		drawGameOver();
	}

	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		//Draw coins
		g.drawCoins(-2, 165);
	}

	void drawInstructions(){
		if(instrAlpha==0) return;
		b.setColor(1, 1, 1, instrAlpha);
		
		// The overlay is scaled by its alpha, so it shrinks while it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void dispose() {
		manager.clear();
		manager.dispose();
	}
	
	class Planet{
		static final float planetRad = 18, dstToSun = 195;
		static final float planetDst = 45;
		Vector2 pos = new Vector2();
		Circle bounds = new Circle();
		float scale, targetScale, rotation, deg;
		boolean launched, inOrbit, resetGame;
		int type, index;
		
		/**
		 * index is the planet's slot in the waiting stack, with 0 being the top.
		 */
		Planet(float deg, int index){
			type = gen.nextInt(6);
			//a deg of -1 marks a planet waiting to be launched
			if(deg == -1){
				this.index = index;
				this.deg = -90;
				pos.x = 240;
				// Index 2 starts at y -170 and rises to its rest point at 114 - 90 = 24.
				pos.y = -80 - index * planetDst;
			}else{
				inOrbit = true;
				this.deg = deg;
				planetsInOrbit ++;
			}
		}
		
		void update(float delta){
			scale();
			move();
			
			bounds.set(pos.x, pos.y, planetRad);
			rotation += delta * 50 * orbitDir;
		}
		
		/**
		 * Grows at 2 per second and shrinks at 1 per second, using the outer frame delta. Each
		 * planet that reaches 0 sets resetGame and may raise level, but the update loop acts on
		 * the first one and nextLevel discards the others.
		 */
		void scale(){
			if(scale > targetScale){
				scale -= delta * 1;
				if(scale <= 0){
					if(level < 4){
						level ++;
					}
					resetGame = true;
				}
			}
			if(scale < targetScale){
				scale += delta * 1 * 2;
				if(scale >= 1){
					scale = 1;
				}
			}
		}
		
		void move(){
			if(inOrbit){
				// Orbit angle advances by orbitSpd degrees per second around the centre point
				// (240, 471).
				deg += delta * orbitSpd;
				pos.x = 240 + MathUtils.cosDeg(deg) * dstToSun;
				pos.y = 471 + MathUtils.sinDeg(deg) * dstToSun;
			}else{
				if(!launched){
					if(pos.y < 114 - index * planetDst){
						pos.y += delta * 360;
						if(pos.y >= 114 - index * planetDst){
							pos.y = 114 - index * planetDst;
						}
					}
				}else{
					// A launched planet flies up at 640 units per second. It snaps to y 275, which
					// equals 471 - 195, the bottom of the orbit. That point matches the -90
					// degrees set in the constructor, so the orbit continues smoothly from there.
					pos.y += delta * 640;
					if(pos.y >= 275){
						g.playSound(planetFitS[gen.nextInt(4)], 0.5f);
						pos.y = 275;
						inOrbit = true;
						
						planetsInOrbit ++;
						score ++;
						g.addCoins(1);
						
						// When every planet of the round is in orbit, the level is complete and
						// all planets start shrinking.
						if(planetsInOrbit == initOrbitPlanets + planetsToFire){
							planetScale(0);
						}
					}
				}
			}
		}
		
		/**
		 * Every planet still waiting moves up one slot and then rises at 360 units per second to
		 * its new rest point. This planet is marked launched first, so it is excluded from the
		 * shift.
		 */
		void launch(){
			launched = true;
			g.playSound(planetThrowS, 0.3f);
			//fill in spaces in planets yet to be launched
			for(int i = planets.size - 1; i >= 0; i --){
				Planet planet = planets.get(i);
				if(!planet.launched && !planet.inOrbit){
					planet.index --;
				}
			}
		}
		
		void draw(){
			b.draw(planetR[type], pos.x - a.w(planetR[type]) / 2, pos.y - a.h(planetR[type]) / 2, a.w(planetR[type]) / 2, a.h(planetR[type]) / 2, a.w(planetR[type]), a.h(planetR[type]), scale, scale, rotation);
		}
	}
	
	/**
	 * Game over is started with transition id 0, which the listener ignores.
	 */
	public void gameOver(){
		gameOver = true;

		transition.start(0);
	}
	
	private void drawGameOver(){
		transition.draw();
		// The text is drawn after the transition, so it appears above it.
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver",
					0,
					480 - 20, 480, Align.center, true);

			b.end();
		}
	}
}
