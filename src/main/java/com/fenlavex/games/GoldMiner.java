/*
 * Runs a swinging-hook mini-game. While the rope is idle it sweeps back and forth, and a tap sends
 * it outward. Each stone tests itself against the hook circle, and the hooked stone is pulled back
 * at a speed set by its type; when the rope is fully back its value is paid out as coins. update()
 * does nothing else until the assets have loaded. hookBound is recomputed in draw() and read in
 * update() and Stone.update(), so collision and edge tests use the hook position from the previous
 * frame.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class GoldMiner extends AppHandler {

	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	Transition transition;

	final static int WIDTH = 480;
	final static int HEIGHT = 800;

	final static String folder = "gold";
	static final int MUSIC = 10;
	float x, y, delta;
	boolean isTouched,justTouched;

	boolean instructions, gameOver;

	TextureRegion instructionsR,backgroundR, reelSupportR, reelR, ropeR, hookR, hookClosedR, bombR;

	TextureRegion stoneR[] = new TextureRegion[ 6];

	Sound gripS;

	Circle exitCirc = new Circle(443,660,34);
	Circle closeCirc = new Circle(168,245,60);
	Circle playCirc = new Circle(312,245,60);
	float instrAlpha;
	/**
	 * angle is in degrees around the reel at (240, 615), so 270 points straight down; stretch is
	 * the extra rope length beyond the drawn base.
	 */
	float stretch =1, angle = 270;
	/**
	 * Scales how fast the rope pulls back; it is 1 after reset or a finished pull, and hooking a
	 * stone replaces it with that stone's type multiplier.
	 */
	float returnMultiplier = 200;
	boolean ropeRight,extendingRope,readyToExtend = true;
	Circle hookBound = new Circle();
	Array<Stone> stones;
	Stone hookedStone;

	public GoldMiner(final Game g) {
		super(g);

		stones = new Array<Stone>();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();

		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Puts the rope back into its idle, retracted state and adds a new batch of stones to the
	 * array.
	 */
	void reset() {

		gameOver = false;
		returnMultiplier = 1;
		stretch = 1;readyToExtend = true;extendingRope = false;
		createStones();
		hookedStone = null;
		
	}

	private void createStones() {

		// Adds between 8 and 15 stones, inclusive. Each Stone constructor re-rolls its position
		// until it overlaps none of the stones already in the array.
		int num = MathUtils.random(8,15);
		for(int i=0;i<num;i++){
		  stones.add(new Stone());	
		}
		
	}

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int m) {
			reset();
		}
	};

	public void update(float delta) {

		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;

		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		// Sweeps at 60 degrees per second only while idle and with the instructions hidden. The
		// direction flips after passing a limit, so angle can overshoot slightly: 339.5 + 60 *
		// 0.016 gives 340.46, and then the rope swings back.
		if(readyToExtend&&!instructions){
		if(ropeRight){
		  angle += 60*delta;
		  if(angle>340){
			  ropeRight = false;
		  }
		}else{
		  angle -= 60*delta;
		  if(angle<200){
			  ropeRight = true;
		  }
		}
		}
		
		if(!instructions&&justTouched&&readyToExtend){
		 extendingRope = true;	
		 readyToExtend = false;
		 
		}
		
		
		// Walks backward so removeIndex does not shift an element that has not been visited yet.
		for(int i=stones.size-1;i>=0;i--){
		  Stone s = stones.get(i);	
		  s.update();
		  if(!s.active)stones.removeIndex(i);
		}
		
		// Once the last stone is collected, a fresh field is generated.
		if(stones.size==0){
			reset();
		}
		
		if(extendingRope){
		  stretch += 180*delta;
		  // Extension stops past 550, as soon as a stone is hooked, or when the hook comes within
		  // 10 of either side wall.
		  if(stretch>550||hookedStone!=null||hookBound.x<10||hookBound.x>WIDTH-10){
			extendingRope = false;  
		  }
		  
		}
		if(!extendingRope){
		  if(stretch>1){
		    // Retracts at 240 * returnMultiplier per second. For a type 4 stone the multiplier is
		    // 0.2, which gives 48 per second, so a 500 stretch takes about 10 seconds.
		    stretch -= 240*delta*returnMultiplier;
		    if(stretch<=1){
		    	stretch = 1;
		    	returnMultiplier =1;
		    	readyToExtend = true;
		    	// Pays out only after the rope is fully home: value coins, each worth 1, fly from
		    	// the stone. Deactivating the stone lets the stone loop remove it on the next
		    	// frame.
		    	if(hookedStone!=null){
		  	       if(hookedStone.value>0){
		  		     g.addCoins(hookedStone.value);
		  		     g.playSound(a.coinS);
		  		     for(int i=0;i<hookedStone.value;i++){
		  			  g.coinArray.add(new Coin(g,hookedStone.bound.x,hookedStone.bound.y,1,true));
		  		     }
		  	       }
		  		   hookedStone.active = false;
		  		   hookedStone = null;
		    	}
		    }
		  }
		  
		  
		}
		  

		transition.update(delta);
		// The exit button is ignored while the instructions are showing.
		if(justTouched&&exitCirc.contains(x, y)){
			if(!instructions)leave();
		}
		updateInstructions();
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.lookAt(hookBound.x, hookBound.y);
		g.pet.setSize(0.45f);
		g.pet.draw(330,596, delta);
		
		
		for(Stone e: stones)e.draw();
		
		b.draw(reelSupportR, 240-a.w(reelSupportR)/2, 590);
		
		// The rope pivots on its left-edge midpoint at the reel, and its width grows with stretch
		// so its far end tracks the hook.
		b.draw(ropeR,240-a.h(ropeR)/2, 615,0,a.h(ropeR)/2,a.w(ropeR)+stretch-1+25,a.h(ropeR),1,1,angle);
		b.draw(reelR, 240-a.w(reelR)/2, 612);
		
		
		TextureRegion hook = hookedStone == null ? hookR: hookClosedR;
		// The hook sits at distance stretch + 44 along angle. hookBound is set to the same point
		// with radius 15 for the next frame's hit tests.
		b.draw(hook,240-a.w(hookR)/2-a.h(ropeR)/2+MathUtils.cosDeg(angle)*(stretch+44), 615-a.h(hookR)/2+MathUtils.sinDeg(angle)*(stretch+44), a.w(hookR)/2,a.h(hookR)/2,a.w(hookR),a.h(hookR),1,1,angle);
		hookBound.set(240+MathUtils.cosDeg(angle)*(stretch+44), 615+MathUtils.sinDeg(angle)*(stretch+44),15);	
		
		g.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		
		drawGameOver();
		
	}

	private void drawDebug() {

		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(hookBound.x,hookBound.y,hookBound.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		
	}

	/**
	 * Alpha changes by 2 per second, so a full fade takes half a second. The play and close
	 * buttons respond only once the panel is at least 95% opaque.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
					return;
				}
				if (closeCirc.contains(x, y))
					leave();
			}
		}
	}

	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Registers this app, shows the instructions, builds a field and queues the assets; update()
	 * then polls loading until it finishes.
	 */
	public void load() {
		g.app = this;
		g.m.setOrientation(true);

		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen (g.pet);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas",TextureAtlas.class);
		manager.load("arcade/" + folder + "/grip.mp3",Sound.class);
		
	}

	/**
	 * manager.update() returns true only when every queued asset is ready, and only then are the
	 * atlas regions and sound fetched.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bombR = atlas.findRegion("bomb");
			hookR = atlas.findRegion("hook");
			hookClosedR = atlas.findRegion("hookClosed");
			ropeR = atlas.findRegion("rope");
			reelR = atlas.findRegion("reel");
			reelSupportR = atlas.findRegion("reelSupport");
			
			gripS = manager.get("arcade/" + folder + "/grip.mp3",Sound.class);
			
			Tools.loadArray(atlas, stoneR, "stone");
			
			loadingAssets = false;
		}
	}

	/**
	 * Shows the Game Over text and starts the transition; when the transition finishes, its
	 * listener calls reset().
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	public void dispose() {
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	/**
	 * The transition is drawn every frame. The game-over text opens its own batch pass because
	 * draw() has already ended the first one.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1,
				0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2,165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,a.h(instructionsR) / 2, a.w(instructionsR),a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	class Stone{
		
		
		/**
		 * Per-type tables indexed by type: diameter, retraction multiplier and coin value. Type 5
		 * is the smallest, pulls back fastest and is worth 15.
		 */
		final float SIZE[] = new float[]{45,68,40,70,100,31};
		final float returnMult [] = new float[]{1.2f,0.3f,1.2f,0.3f,0.2f,1.2f};
		int stoneValue[] = new int[]{1,1,3,5,8,15}; 
		int type,value;
		boolean active = true;
		Circle bound;
		
		Stone(){
			
			bound = new Circle();
		
			// Types 0–4 are equally likely, then a 5% roll overrides the result to type 5.
			type = MathUtils.random(4);
			if(MathUtils.randomBoolean(0.05f))type = 5;
			value = stoneValue[type];
			
			// Keeps centers at least 35 in from the sides and bottom and no higher than 485
			// (HEIGHT - 315), well below the reel at 615.
			float x = MathUtils.random((float)35,WIDTH-35);
			float y = MathUtils.random((float)35,HEIGHT-315);
			bound.set(x,y,SIZE[type]/2);
			while(overlapsOtherStone()){
				x = MathUtils.random((float)35,WIDTH-35);
				y = MathUtils.random((float)35,HEIGHT-315);
				bound.set(x,y,SIZE[type]/2);
			}
		
		}
		
		private boolean overlapsOtherStone() {
		
			for(int i=0;i<stones.size;i++){
			 Stone s = stones.get(i);	
			 if(s!=this){
				 if(Intersector.overlaps(bound, s.bound))return true;
			 }
			}
			
			return false;
		}

		/**
		 * Only one stone can be hooked at a time; the first stone reached in the backward loop
		 * that overlaps the hook claims it.
		 */
		void update(){
			
		  if(active&&hookedStone==null){
			 if(Intersector.overlaps(bound, hookBound)){
			   hookedStone = this;
			   g.playSound(gripS, 1);
			   returnMultiplier = returnMult[type];
			 }  
		  }
		  
		  // The hooked stone's center rides at stretch + 35 + radius along the rope, so its edge
		  // stays just past the hook whatever its size.
		  float distAdd = stretch+35+bound.radius;
		  
		  if(hookedStone == this){
		  bound.x = 240+MathUtils.cosDeg(angle)*(distAdd);
		  bound.y = 615+MathUtils.sinDeg(angle)*(distAdd); 
		  }
		}
		
		void draw(){
		  m.drawTexture(stoneR[type], bound.x, bound.y, false,false,1,0);	
		}
	}

}
