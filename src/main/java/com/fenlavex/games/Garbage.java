/*
 * Runs a sorting minigame in which five columns of 85-pixel slots scroll down toward five trash
 * cans, and trash rides the slots until it drops into the can below it. The player drags trash
 * between slots to steer it; a can whose column equals the trash type pays coins, and any other
 * can ends the round. The update method polls the asset manager until loading finishes, waits for
 * the instructions to fade, grows the beams for a second, then moves slots, trash and lids each
 * frame. Game over starts a transition, and its listener rebuilds the board through reset.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Garbage extends AppHandler {
	static final String folder = "garbage";
	
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	
	static final int MUSIC = 9;
	
	static final boolean PORTRAIT = true;
	
	/**
	 * Eleven rows of 85 pixels span 935 pixels, more than the 800-pixel height, so the top row
	 * always starts above the screen.
	 */
	static final int SLOTS_PER_COLUMN = 11;
	/**
	 * Half of the 85-pixel slot width. Columns are 96.25 apart from x = 5, so a column's centre is
	 * column * 96.25 + 47.5, the expression repeated for beams, cans, lids and coins.
	 */
	static final float SLOT_HALF_WIDTH = 42.5f;
	
	Random gen;
	
	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	
	Transition transition;
	/**
	 * The transition is started only by gameOver, so finishing it always rebuilds a fresh board.
	 */
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int which) {
			reset();
		}
	};
	
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	
	TextureRegion[] trashR = new TextureRegion[5];
	TextureRegion[] trashCanR = new TextureRegion[5];
	TextureRegion[] trashCanBkR = new TextureRegion[5];
	TextureRegion[] trashCanLidR = new TextureRegion[5];
	
	TextureRegion[] beamR = new TextureRegion[5];
	
	Sound[] trashS = new Sound[3];
	
	float timePlayed;
	
	float delta;
	float x, y;
	float slotSpeed;
	
	float beamScale;
	
	boolean justTouched;
	boolean isTouched;
	
	boolean instructions;
	boolean gameOver;
	
	boolean playedBeamSound;
	
	Sound laserS;
	
	float instrAlpha;
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(450, 30, 35);
	
	/**
	 * For each column, the slot placed most recently, which is the highest one; new or recycled
	 * slots stack 85 pixels above it.
	 */
	Slot[] lastChangedSlot = new Slot[5];
	
	Array<Slot> slots = new Array<Slot>();
	Array<Trash> trash = new Array<Trash>();
	
	TrashCan[] trashCan = new TrashCan[5];
	
	public Garbage(Game g){
		super(g);
		
		gen = new Random();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		landscape = false;
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for(int i = 0; i < trashCan.length; i ++){
			trashCan[i] = new TrashCan(i);
		}
	}
	
	/**
	 * At 0.8 per second a full fade takes 1.25 s, and the buttons answer only near full opacity,
	 * so a half-faded panel ignores taps.
	 */
	void updateInstructions(){
		if(instructions && instrAlpha < 1){
			instrAlpha += delta * 0.8f;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta * 0.8f;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
				return;
			}
			
			if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	/**
	 * The column stack is emptied before the slots are rebuilt so that row 0 starts again at
	 * yLimit, and trash is cleared first so the spawn rule again forces the first two items.
	 */
	void reset(){
		timePlayed = 0;
		
		for(int i = 0; i < lastChangedSlot.length; i ++){
			lastChangedSlot[i] = null;
		}
		
		beamScale = 0;
		
		slots.clear();
		trash.clear();
		
		playedBeamSound = false;
		
		g.coinArray.clear();
		
		// Rows are the outer loop, so the five row-10 slots are built last at y = 20 + 10 * 85 =
		// 870, and only they can spawn trash.
		for(int y = 0; y < SLOTS_PER_COLUMN; y ++){
			for(int x = 0; x < 5; x ++){
				slots.add(new Slot(x, y));
			}
		}
		
		for(int i = 0; i < trashCan.length; i ++){
			trashCan[i].reset();
		}
		
		gameOver = false;
	}
	
	@Override
	public void update(float delta){
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(loadingAssets){
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// Play advances only while no round has ended, the instructions have fully faded and no
		// transition is running, so the board freezes during the blackout.
		if(!gameOver && (!instructions && instrAlpha == 0) && !transition.active()){
			for(int i = 0; i < trashCan.length; i ++){
				trashCan[i].update();
			}
			
			// The beams grow from zero to full height over about one second before any slot moves;
			// the laser sound plays once per reset.
			if(beamScale < 1){
				if(!playedBeamSound){
					playedBeamSound = true;
					g.playSound(laserS, 1f);
				}
				
				beamScale += delta;
			} else {
				timePlayed += delta;
				
				// Speed climbs from 55 to a cap of 125 pixels per second, reached at 126 s; at 36
				// s it is 36 / 1.8 + 55 = 75.
				slotSpeed = Math.min(timePlayed / 1.8f, 70) + 55;
			
				for(Slot s : slots){
					s.update();
				}
			
				// Walking backwards lets inactive items be removed without skipping the next one.
				for(int i = trash.size - 1; i >= 0; i --){
					Trash t = trash.get(i);
					
					t.update();
					
					if(!t.active)
						trash.removeIndex(i);
				}
			}
		}
		
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		updateInstructions();
	}
	
	@Override
	public void load(){
		g.app = this;
		
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		
		manager.load("arcade/" + folder + "/laser.mp3", Sound.class);
		
		for(int i = 0; i < 3; i ++)
			manager.load("arcade/" + folder + "/trash" + i + ".mp3", Sound.class);
	}
	
	/**
	 * Runs until the manager reports completion, then fetches every queued asset by the same path.
	 * reset must come after the regions load, because TrashCan.reset reads the lid region width.
	 */
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		if(manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			Tools.loadArray(atlas, trashCanBkR, "trashCanBk");
			Tools.loadArray(atlas, trashR, "trash");
			Tools.loadArray(atlas, trashCanR, "trashCan");
			Tools.loadArray(atlas, trashCanLidR, "trashCanLid");
			Tools.loadArray(atlas, trashCanLidR, "trashCanLid");
			
			Tools.loadArray(atlas, beamR, "beam");
			
			for(int i = 0; i < 3; i ++)
				trashS[i] = manager.get("arcade/" + folder + "/trash" + i + ".mp3", Sound.class);
			
			laserS = manager.get("arcade/" + folder + "/laser.mp3", Sound.class);
			
			loadingAssets = false;
			
			reset();
		}
	}
	
	/**
	 * The transition's listener calls reset when it finishes, so the Game Over text shows only
	 * during the transition.
	 */
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose(){
		manager.clear();
		manager.dispose();
		debug.dispose();
	}

	@Override
	public void draw(){
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		
		// Can backs and smoke go under the beams and trash, and the can fronts are drawn after
		// them, so falling trash appears to drop inside the can.
		for(int i = 0; i < trashCan.length; i ++){
			trashCan[i].drawBehind();
		}
		
		// Each beam is centred on its column and its height is scaled by beamScale, giving the
		// growing intro effect.
		for(int i = 0; i < 5; i ++){
			b.draw(beamR[i], (i * 96.25f) + SLOT_HALF_WIDTH + 5 - a.w(beamR[i]) / 2f, 40, a.w(beamR[i]), a.h(beamR[i]) * beamScale);
		}
		

		for(Trash t : trash){
			t.draw();
		}
		
		g.renderFlyingCoins();
		
		for(int i = 0; i < trashCan.length; i ++){
			trashCan[i].drawFront();
		}
		
		for(int i = 0; i < trashCan.length; i ++){
			trashCan[i].drawLid();
		}
		
		drawDefaultUI();
		
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	/**
	 * Drawn after the main batch closes, so the transition and text cover the whole scene.
	 */
	private void drawGameOver(){
		transition.draw();
		
		if(gameOver){
			b.begin();
			
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			
			b.end();
		}
	}
	
	/**
	 * Fills each slot's bounds in translucent red with its own 480x800 projection.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.2f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		for(Slot s : slots){
			debug.rect(s.bounds.x, s.bounds.y, s.bounds.width, s.bounds.height);
		}
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	void drawDefaultUI(){
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		// The exit button slides in as the instructions fade: at alpha = 0 it is offset by (-278,
		// +210), at alpha = 1 it sits on exitCirc.
		m.drawTexture(a.button_exitR, exitCirc.x - 278 + 278f * alpha, exitCirc.y + 210 - 210f * alpha, false, false, 1 + instrAlpha*0.5f, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-4, -492);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0) return;
		
		b.setColor(1, 1, 1, instrAlpha);
		
		// Scales the panel about its centre by instrAlpha, so it shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * A scrolling cell of a column that can carry at most one trash item; slots are recycled to
	 * the top instead of being recreated.
	 */
	class Slot {
		static final float yLimit = 20;
		
		Rectangle bounds;
		
		Trash trashOnSlot;
		
		int column;
		
		Slot(int column, int row){
			bounds = new Rectangle();
			
			this.column = column;
			
			changePosition(row);
		}
		
		/**
		 * Places the slot 85 above the column's current top slot, or at yLimit when the column is
		 * empty, then makes it the new top.
		 */
		void changePosition(int row){
			float y;
			
			if(lastChangedSlot[column] == null){
				y = yLimit;
			} else {
				y = lastChangedSlot[column].bounds.y + 85;
			}
			
			bounds.set(column * 96.25f + 5, y, 85, 85);
			
			lastChangedSlot[column] = this;
		
			// A spawn is forced while fewer than two trash items exist, otherwise the chance grows
			// from 0.05 to a cap of 0.23, reached at 57.6 s of play. Only the top slot of a column
			// (row of 10) that is empty can receive trash.
			if(trash.size < 2 || MathUtils.randomBoolean(0.05f + Math.min(timePlayed / 320f, 0.18f)))
				if(trashOnSlot == null && row == SLOTS_PER_COLUMN - 1){
					trashOnSlot = new Trash(this);
					trash.add(trashOnSlot);
				}
		}
		
		/**
		 * Once a slot reaches yLimit it jumps to the top of its column, which keeps the column's
		 * 11 slots contiguous.
		 */
		void update(){
			if(bounds.y <= yLimit){
				Slot previous = lastChangedSlot[column];
				changePosition(SLOTS_PER_COLUMN - 1);
				// A predecessor earlier in the list has already moved this frame.
				if(slots.indexOf(previous, true) < slots.indexOf(this, true)) bounds.y += slotSpeed * delta;
			}
			
			bounds.y -= slotSpeed * delta;
		}
	}
	
	/**
	 * A draggable trash item tied to a slot; its type is compared against the column of the can it
	 * lands in.
	 */
	class Trash {
		Slot slot;
		DragableObject dragable;
		
		int type;
		
		float scale;
		
		boolean active;
		boolean falling;
		
		/**
		 * On release, the trash moves to the first slot containing the release point; if no slot
		 * contains it, it stays with its old slot.
		 */
		DragableListener listener = new DragableListener(){
			@Override
			public void releasedObject(float x, float y) {
				for(Slot s : slots){
					if(s.bounds.contains(x, y)){
						setNewSlot(s);
						break;
					}
				}
			}
		};
		
		Trash(Slot fromSlot){
			slot = fromSlot;
			
			type = MathUtils.random(0, 4);
			
			active = true;
			
			dragable = new DragableObject(g, fromSlot.bounds.x + SLOT_HALF_WIDTH, fromSlot.bounds.y + SLOT_HALF_WIDTH);
			dragable.setReturnSpeed(800);
			dragable.setListener(listener);
			
			scale = 1;
		}
		
		/**
		 * Swaps with any trash already on the target slot, so each slot keeps at most one item.
		 * Dropping onto its own slot leaves everything unchanged.
		 */
		void setNewSlot(Slot newSlot){
			Slot oldSlot = slot;
			
			if(newSlot.trashOnSlot != null){
				Trash t = newSlot.trashOnSlot;
				
				t.slot = oldSlot;
				oldSlot.trashOnSlot = t;
			} else {
				oldSlot.trashOnSlot = null;
			}
			
			slot = newSlot;
			newSlot.trashOnSlot = this;
		}

		void update(){
			// Keeps the return speed 30 above the scroll speed so the item can catch up with its
			// moving slot.
			dragable.setMinReturnSpeed(slotSpeed + 30);
			
			if(falling){
				// At 4 per second the item shrinks to nothing in 0.25 s, and it lands at y 80 or
				// below or at zero scale, whichever comes first.
				scale -= delta * 4f;
				if(scale < 0) scale = 0;
				
				dragable.setOrig(dragable.getX(), 0);
				if(dragable.getY() <= 80 || scale == 0){
					dragable.setPosition(dragable.getX(), 70);
					// The can is picked by x, not by slot column: x = 250 gives floor(250 / 96) =
					// 2, and the result is clamped to 0..4.
					trashCan[MathUtils.clamp(MathUtils.floor(dragable.getX() / (480f / trashCan.length)), 0, trashCan.length - 1)].collectedItem(type);
					active = false;
				}
			} else {
				if(!dragable.draging()){
					// While the item is not held, its origin follows the slot centre. Once it dips
					// below 136, the slot is freed and the item falls.
					dragable.setOrig(slot.bounds.x + SLOT_HALF_WIDTH, slot.bounds.y + SLOT_HALF_WIDTH);
					
					if(dragable.getY() < 136){
						dragable.setReturnSpeed(400);
						falling = true;
						slot.trashOnSlot = null;
					}
				}
				
				if(justTouched && slot.bounds.contains(x, y)){
					dragable.startDraging();
				}
			}
				
			// The pointer y is floored at 106, so a dragged item cannot be pulled down into the
			// cans.
			dragable.update(delta, x, Math.max(y, 106), isTouched);
		}
		
		void draw(){
			dragable.draw(trashR[type], scale, 0);
		}
	}
	
	/**
	 * One can per column. It holds a lid that is blown off once per round, a smoke effect and a
	 * squash tween shared by its three draw calls.
	 */
	class TrashCan {
		float lidX, lidY;
		float lidVelX, lidVelY, lidAcc;
		float lidRotation;
		float lidRotSpd;
		
		static final float oyLimit = 90;
		
		boolean blownLid;
		
		boolean tweening;
		Tweenable tween;
		
		ParticleEffect smoke;
		
		int column;
		
		TrashCan(int column){
			this.column = column;
			
			smoke = new ParticleEffect();
			smoke.load(Gdx.files.internal("particles/garbage" + column), Gdx.files.internal("particles"));
			tween = new Tweenable();
		}
		
		void update(){
			smoke.update(delta);
			
			// The first update after reset launches the lid with a random sideways and upward
			// velocity, and the lid starts moving on the next frame.
			if(!blownLid){
				blownLid = true;
				
				lidVelX = MathUtils.random(70f, 200f) * (MathUtils.randomBoolean() ? 1 : -1);
				lidVelY = MathUtils.random(350f, 500f);
				lidRotSpd = MathUtils.random(0.8f, 1.5f) * (MathUtils.randomBoolean() ? 1 : -1);
				
				return;
			}
			
			// The lid stops updating at y -100, and drawLid hides it from then on.
			if(lidY <= -100) return;
			
			lidRotation += delta * lidRotSpd * 460f;
			
			lidX += lidVelX * delta;
			lidY += lidVelY * delta;
			
			// Gravity of 600 pixels per second squared, so a lid launched at 500 peaks after about
			// 0.83 s.
			lidVelY -= delta * 50f * 12f;
		}
		
		void reset(){
			blownLid = false;
			lidRotation = 0;

			// Centres the lid over the column at y 90. This uses the lid region, so reset needs
			// loaded assets.
			lidX = column * 96.25f + SLOT_HALF_WIDTH + 5 - a.w(trashCanLidR[column]) / 2f;
			lidY = 90;
			
			smoke.setPosition(column * 96.25f + SLOT_HALF_WIDTH + 5 - 24, oyLimit);
		}
		
		void collectedItem(int type){
			
			// A match pays three coins and spawns three flying coins at the can mouth; any other
			// type ends the round.
			if(type == column){
				g.addCoins(3);
				g.playSound(trashS[MathUtils.random(2)], 1f);
				
				for(int i = 0; i < 3; i ++){
					g.coinArray.add(new Coin(g, column * 96.25f + SLOT_HALF_WIDTH + 5, oyLimit + 2));
				}
				
				g.playSound(a.coinS);
			} else {
				gameOver();
			}
			
			// The tween moves to -0.1 over 0.2 s and yoyos back once, and a new squash is not
			// started while one is running.
			if(!m.tweenManager.containsTarget(tween))
				Tween.to(tween, 0, 0.2f).ease(TweenEquations.easeInOutSine).target(-0.1f).repeatYoyo(1, 0).start(m.tweenManager);
		}
		
		void drawBehind(){
			// With tween value v, width scales by 1 - v and height by 1 + v about the bottom
			// centre; at v = -0.1 the can is 1.1 wide, 0.9 tall and 7 pixels lower.
			b.draw(trashCanBkR[column], column * 96.25f + SLOT_HALF_WIDTH + 5 - a.w(trashCanBkR[column]) * 0.5f, oyLimit + tween.getValue() * 70 + 2, a.w(trashCanBkR[column]) * 0.5f, 0, a.w(trashCanBkR[column]), a.h(trashCanBkR[column]), 1 - tween.getValue(), 1 + tween.getValue(), 0);
			
			if(blownLid){
				smoke.draw(b);
			}
		}
		
		void drawFront(){
			b.draw(trashCanR[column], column * 96.25f + SLOT_HALF_WIDTH + 5 - a.w(trashCanR[column]) * 0.5f, 37, a.w(trashCanR[column]) * 0.5f, 0, a.w(trashCanR[column]), a.h(trashCanR[column]), 1 - tween.getValue(), 1 + tween.getValue(), 0);
		}
		
		void drawLid(){
			if(lidY > -100){
				b.draw(trashCanLidR[column], lidX, lidY, a.w(trashCanLidR[column]) / 2f, a.h(trashCanLidR[column]) / 2f, a.w(trashCanLidR[column]), a.h(trashCanLidR[column]), 1 - tween.getValue(), 1 + tween.getValue(), lidRotation);
			}
		}
	}
}
