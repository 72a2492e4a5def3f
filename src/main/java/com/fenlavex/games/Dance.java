package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;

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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Dance extends AppHandler {						

	// Total width and height of the X-Y plane
	final static int WIDTH = 480;
	final static int HEIGHT = 800;
	
	// Music track number
	final static int MUSIC = 22;
	
	// The folder of all the assets loaded in the manager
	final static String folder = "dance";

	/**
	 * The order matches symbol type and the arrowR and symbolSound indices.
	 */
	static final String[] arrowSound = { "l", "d", "u", "r" };
	
	// Other variables
	boolean justTouched;
	boolean isTouched;
	float x;
	float y;
	float greenA;
	
	float cordY;
	float cordDeg;	
	float cordAngle;
	
	float arrowX;
	
	int lives;
	int pose;
	
	float gameDifficulty;
	float sparkleDeg;
	float symbolCD;
	float redOverlayT;
	float flipFloorT;
	
	// Manages the coin effects
	CoinManager coinManager;
	
	// If the instructions are being shown
	boolean instructions;
	// Alpha for the instructions when showing
	float instrAlpha;
	// The random number generator
	Random gen;
	
	float delta;
	
	TextureRegion[] moyR;
	TextureRegion instructionsR;
	TextureRegion heartR;
	TextureRegion sparkleR;
	TextureRegion[] arrowR;
	TextureRegion discoR;
	TextureRegion overlayR;
	TextureRegion overlayGreenR;
	TextureRegion backgroundR;
	TextureRegion arrowBarR;
	TextureRegion cordR;
	
	// Tween values for the press animation of each button
	Tweenable[] btnTween = { new Tweenable(), new Tweenable(), new Tweenable(), new Tweenable() };
	
	// List of the symbols
	Array<Symbol> symbols;
	
	// circle bounds of the play button
	Circle playCirc;
	// circle bounds of the close button
	Circle closeCirc;
	// circle bounds of the exit button on the main menu
	Circle exitCirc;
	Rectangle[] symbolBounds;
	
	// Sound effects
	Sound[] symbolSound;
	
	boolean gameOver;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	
	// AssetManager manages all the assets being loaded
	AssetManager manager;
	Transition transition;
	
	/**
	 * Runs when the game-over transition finishes, so play restarts with fresh state.
	 */
	TransitionListener listener = new TransitionListener(){	
		
		@Override
		public void transitionDone(int index) {
			reset();	
		}
	};
	
	
	public Dance(Game g) {
		super(g);
		
		arrowR = new TextureRegion[4];
		moyR = new TextureRegion[5];
		symbolSound = new Sound[4];
		
		// Setup the default libgdx camera and ShapeRenderer for debug rendering
		cam = new OrthographicCamera();		
		cam.setToOrtho(false, WIDTH, HEIGHT);			
		debug = new ShapeRenderer();
		
		// Setup the asset manager
		manager = new AssetManager();		
		
		// Create the coin manager
		coinManager = new CoinManager(g);
				
		gen = new Random();

		symbols = new Array<Symbol>();
		
		playCirc = new Circle(312, 245,60);
		closeCirc = new Circle(168, 245, 60);
		
		exitCirc = new Circle(443, 660, 34);		
		
		symbolBounds = new Rectangle[4];
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// Four 120-wide columns cover the full 480 width, one per arrow.
		for(int i=0;i<4;i++)		
			symbolBounds[i] = new Rectangle(i*120, 0, 120, 140);
		
		
	}

	
	// Update takes the delta between to make the game consistent regardless of the speed of a device
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// If the assets are still being loaded, don't update
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		if(justTouched)
			if(exitCirc.contains(x,y) && !instructions)
				leave();
		
		// Update coin manager
		coinManager.update(delta);
		
		// Update the instructions and not update the current game if showing instructions
		updateInstructions();
		
		transition.update(delta);
		
		// Coins, instructions and the transition keep updating while the game itself is paused.
		if(instructions || gameOver)
			return;
		
		// Update all symbols
		for(int i=symbols.size-1;i>=0;i--){
			Symbol s = symbols.get(i);
			s.update();
			if(!s.active)
				symbols.removeIndex(i);
		}
		
		greenA -= delta * 3;
		
		cordDeg += 60f * delta;
		// The cord swings between -15 and 15 degrees, one full swing every 6 seconds.
		cordAngle = MathUtils.cosDeg(cordDeg) * 15f;
		
		sparkleDeg += delta * 100f;
		
		
		redOverlayT -= delta;
		
		// Difficulty grows by 1 every 40 seconds and stops at 4, so the top speed is reached after
		// 120 seconds.
		gameDifficulty += delta / 40f;
		gameDifficulty = MathUtils.clamp(gameDifficulty, 1, 4);
		
		symbolCD -= delta;
		if(symbolCD < 0){
			symbols.add(new Symbol());
			// Spawn gap shrinks as difficulty rises, with a 20% chance of a 1.2s shorter gap,
			// never below 0.5s. At difficulty 1 it is 2.5s (or 1.3s); from difficulty 3 on it is
			// always 0.5s.
			symbolCD = Math.max(0.5f, 2.5f - (gameDifficulty-1) - (MathUtils.randomBoolean(0.2f) ? 1.2f : 0));
		}
		
		flipFloorT -= delta;
		// Counts from 0.3 down to -0.3, so the floor flips every 0.3 seconds.
		if(flipFloorT < -0.3F)
			flipFloorT = 0.3F;
		
		// Only taps in the button row count.
		if(justTouched && y < 130){
			Symbol selectedSymbol = null;
			for(int i=0;i<4;i++){
				if(symbolBounds[i].contains(x,y)){
					pressBtn(i);

					// Only the first unmatched symbol inside the hit zone counts
					boolean found = false;
					for(Symbol s:symbols){
						// The hit zone is posX 200 to 280. Symbol.update costs a life once an
						// unmatched symbol passes 280, so the tap window ends there.
						if(!s.matched && s.posX > 200 && s.posX < 280){
							s.setMatched();
							if(s.type == i)
								selectedSymbol = s;
							else	
								s.setShrink();

							found = true;
							break;
						}
					}
					if(found)
						break;


				}
			}
			
			// A tap in the button row with no symbol in the zone, or with the wrong arrow, costs a
			// life. A wrong arrow also shrinks that symbol away.
			if(selectedSymbol == null)
				lostLife();
			else{
				greenA = 1.5f;
				
				g.addCoins(5);
				coinManager.addCoins(5, 240, 550);
				
				g.playSound(symbolSound[selectedSymbol.type]);
				
				// Maps symbol type (l, d, u, r) to the number of the pet's dance animation.
				int[] danceForType = { 2,0,3,1 };
				g.pet.spine.setAnimation("dance" + danceForType[selectedSymbol.type], false);
				g.pet.spine.addAnimation("dance_idle", true);
			}
		}
	}
		
	private void pressBtn(int i){
		// Scales the arrow from 1 to 1.2 and back over 0.2 seconds.
		Tween.to(btnTween[i], 0, 0.1f).target(0.2f).repeatYoyo(1, 0).start(m.tweenManager);
	}
	
	private void lostLife(){
		redOverlayT = 0.5f;
		lives--;
		
		if(lives <= 0)
			gameOver();
	}
	
	
	// Draw is used to draw to the screen
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		
		// Begin the sprite batch
		b.begin();			
		
		// The background is drawn without blending, so its alpha is ignored.
		b.disableBlending();		
		if(flipFloorT >= 0)
			b.draw(backgroundR,0,0);
		else
			b.draw(backgroundR,WIDTH,0,-a.w(backgroundR),a.h(backgroundR));
		b.enableBlending();
				
		
		b.draw(cordR,320 - a.w(cordR)/2, cordY, a.w(cordR)/2, a.h(cordR), a.w(cordR), a.h(cordR), 1, 1, cordAngle);
		
		
		cordY = 437;
		// The cord pivots at its top (cordY + height). The ball sits at its lower end: at angle 0
		// this gives ballX 320, ballY cordY.
		float ballX = 320 + MathUtils.cosDeg(cordAngle-90) * a.h(cordR);
		float ballY = cordY + a.h(cordR) + MathUtils.sinDeg(cordAngle-90) * a.h(cordR);
		m.drawTexture(sparkleR, ballX,ballY, 1 + MathUtils.sinDeg(sparkleDeg)*0.1f, sparkleDeg * 0.7f);
		m.drawTexture(discoR, ballX,ballY, 1, MathUtils.sinDeg(cordAngle)*55f);		
		
		m.drawTexture(arrowBarR, 240, 550);
		
		for(Symbol s:symbols)
			s.draw();
		
		m.drawTexture(overlayR, 240, 550);

		if(greenA > 0){
			// greenA starts at 1.5 and falls 3 per second, so the flash stays fully opaque for
			// about 0.17s and then fades over 0.33s.
			b.setColor(1,1,1,MathUtils.clamp(greenA,0,1));
			m.drawTexture(overlayGreenR, 240,550);
			b.setColor(Color.WHITE);
		}
		
					
		g.pet.setSize(1);
		g.pet.draw(240, 150, delta);
		
		for(int i=0;i<4;i++){
			m.drawTexture(arrowR[i], 60 + i*120, 66, btnTween[i].getValue() + 1,0);
		}
		
		coinManager.draw();
		
		// Hearts at or beyond the remaining lives are drawn black.
		for(int i=0;i<3;i++){
			if(lives <= i)
				b.setColor(0,0,0,1);
			m.drawTexture(heartR, 200 + i * 40, 625, 0.7f, 0);			
		}
		b.setColor(Color.WHITE);
		
		if(redOverlayT > 0 && !gameOver){
			// Alpha starts at 1 (0.5 * 2) after a lost life and fades out over half a second.
			b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT * 2);
			b.draw(a.whiteR, 0,0, WIDTH, HEIGHT);
			b.setColor(Color.WHITE);
		}
		
		// Draw default UI
		drawDefaultUI();

		drawInstructions();
		
		// Ends the b and actually renders batched items onscreen
		b.end();
		
		// Called after b.end() because it draws the transition and begins its own batch.
		drawGameOver();
	}
	
	private void drawDebug(){
		
		// Enable alpha blending
		Gdx.gl.glEnable(GL20.GL_BLEND);		
		debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);

		debug.begin(ShapeRenderer.ShapeType.Filled);		

		debug.end();				

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color c){
		debug.setColor(c.r,c.g,c.b,0.6f);
	}
	
	
	
	// Fades the instructions in or out and handles their buttons
	void updateInstructions(){

		// If showing instructions
		if(instructions){
			if(instrAlpha < 1){
				instrAlpha += delta * 2;
				if(instrAlpha > 1)
					instrAlpha = 1;
			}
		}

		// If showing game
		if(!instructions){
			if(instrAlpha > 0){
				instrAlpha -= delta * 2;
				if(instrAlpha < 0)
					instrAlpha = 0;
			}
		}

		// Buttons respond only once the instructions have almost fully faded in, which takes about
		// half a second.
		if(this.justTouched && instrAlpha >= 0.95f){

			if(playCirc.contains(x,y)){
				instructions = false;
				return;
			}

			if(closeCirc.contains(x,y)){
				leave();
			}
		}			
	}
	
	// Called when leaving the app - starts the transition out
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);		
	}

	// Resets the game state
	void reset(){
		gameOver = false;
		
		lives = 3;
		gameDifficulty = 1;
		
		redOverlayT = 0;
		symbols.clear();
		coinManager.clear();
		
		g.pet.spine.setAnimation("dance_idle", true);
	}

	// Called when the app is loaded
	@Override
	public void load() {		
		g.app = this;	
		
		com.showBanners(false);	
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;			
		reset();
		loadAssets();
		
		g.pet.spine.setAnimation("dance_idle", true);
	}
	
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
				
		// These paths must match the ones read back in updateAssets.
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		manager.load("arcade/" + folder + "/" + "items.atlas", TextureAtlas.class);
		for(int i=0;i<4;i++)
			manager.load("arcade/" + folder + "/" + "arrow" + "_" + arrowSound[i] + ".mp3", Sound.class);
		
	}
	
	private void updateAssets(){		
		loadingProgress = manager.getProgress();
		
		// update() returns true only once every queued asset is loaded. Regions and sounds must
		// not be fetched before that.
		if(manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/" + "items.atlas", TextureAtlas.class);
			for(int i=0;i<4;i++)
				symbolSound[i] = manager.get("arcade/" + folder + "/" + "arrow" + "_" + arrowSound[i] + ".mp3", Sound.class);			
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			heartR = atlas.findRegion("heart");
			discoR = atlas.findRegion("disco");
			overlayR = atlas.findRegion("overlay");
			sparkleR = atlas.findRegion("sparkle");
			arrowBarR = atlas.findRegion("arrowBar");
			cordR = atlas.findRegion("cord");
			overlayGreenR = atlas.findRegion("overlayGreen");
			
			Tools.loadArray(atlas, arrowR, "arrow");
			Tools.loadArray(atlas, moyR, "bear");
			
			loadingAssets = false;

		}
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	// Any disposal methods are run here
	@Override
	public void dispose() {
		manager.clear();
		manager.dispose();
		debug.dispose();
	}
	
	// Draws the transition and the game over text
	private void drawGameOver(){					
		
		transition.draw();
		
		if(gameOver){
			
			b.begin();

			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);		

			
			b.end();
		}
	}
	
	// Draws the top bar UI, the small buttons
	void drawDefaultUI(){
		float exitA = 1f - instrAlpha;
		
		b.setColor(1,1,1,exitA);
		
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2, 165);
	}
	
	// Draws instructions
	void drawInstructions(){
		if(instrAlpha == 0)
			return;			

		b.setColor(1, 1, 1, instrAlpha);

		// Scaled by alpha so the panel grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200,a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);	
		
		b.setColor(1,1,1,1);
	}
	
	
	class Symbol{
		
		int type;
		float size;
		
		float posX;
		boolean active;
		
		boolean matched;
		
		boolean shrink;
		
		Symbol(){
			active = true;
			size = 1;
			type = MathUtils.random(3);
			// A new symbol starts just off the left edge.
			posX = -a.w(arrowR[type])/2;
		}
		
		public void setMatched() {
			matched = true;
		}
		
		void setShrink(){
			shrink = true;
		}
		
		void update(){
			if(!shrink)
				posX += 100 * delta * gameDifficulty;
		
			// A symbol is removed once it has fully left the right edge.
			if(posX > a.w(arrowR[type])/2 + 480){
				active = false;
			}
			
			if(!matched && posX > 280){
				lostLife();
				// Marked matched so a missed symbol costs only one life.
				matched = true;
			}
			
			if(shrink){
				
				// A shrinking symbol stays in place and vanishes within half a second.
				size -= delta * 2;
				if(size < 0){
					size = 0;
					active = false;
				}
				
			}
			
		}
		
		void draw(){
			m.drawTexture(arrowR[type], posX, 550, size * 0.75f, 0);
		}
		
	}

	
}
