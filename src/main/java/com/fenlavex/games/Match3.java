/*
 * A timed match-three game on an 8 by 8 board. Each frame, update reads the pointer and waits for
 * assets to load. It then fades the instruction panel, runs the 90 second round and, only while no
 * candy is moving, turns a drag between two adjacent cells into a swap. After both swap tweens
 * end, checkSwappedCandy either swaps back or calls removeCandy; removeCandy clears the run, sets
 * off special candies, and calls adjustCandy and replaceCandy to drop and refill the board. Every
 * moved candy goes into candyToCheck so that cascades are found frame by frame. grid holds
 * references by tile, and Candy writes itself into its new cell when its tween ends.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

import java.util.ArrayList;
import java.util.Random;

public class Match3 extends AppHandler{

	/**
	 * Type codes stored in Candy.type are NO_COMBO 0, HORIZONTAL_COMBO 1, VERTICAL_COMBO 2,
	 * X_COMBO 3 and COLOR_COMBO 4. ALL_COLORS 6 is a colour value, not a type, and checkGem treats
	 * it as a wildcard. The grid's second dimension is GRID_TOP, but every loop here stops at
	 * GRID_HEIGHT.
	 */
	protected static final int ALL_COLORS = 6, HORIZONTAL_COMBO = 1, VERTICAL_COMBO = 2, NO_COMBO = 0, COLOR_COMBO = 4
			, X_COMBO = 3, GRID_WIDTH = 8, GRID_HEIGHT = 8, GRID_TOP = 16;
	/**
	 * PARTICLE and the two STRIPE codes are Particle.type values; MUSIC is the number in the music
	 * file name.
	 */
	static final int MUSIC = 7, PARTICLE = 2, STRIPE_VERT = 0, STRIPE_HORIZ = 1;
	TextureRegion backgroundR, instructionsR, skyR, candyOverlayR,
			candyBkR, candySkyR, candyStripesR, candyBarR;
	private String tr;
	/**
	 * toCheck* keep the two cells of the last swap until checkSwappedCandy judges it;
	 * firstX/firstY is the cell where the press began; combo counts removals since the last press.
	 */
	private int toCheckTx, toCheckTy, toCheckFx, toCheckFy, score, firstX, firstY, pulses,
			record, combo;
	/**
	 * user_t counts idle seconds toward a hint, and gameOverT counts down the 3 second pause after
	 * time runs out.
	 */
	float delta, user_t, instrAlpha, combo_alpha, combo_y, x, y, time_remaining,
			gameOverT;
	/**
	 * The board is 8*57 = 456 pixels wide and 8*57.5 = 460 high, starting at (10, 148), so its top
	 * edge is at 608, just under the sky drawn at 612.
	 */
	static final float
			TOTAL_TIME = 90,
			TILE_W = 57,
			TILE_H = 115/2f,
			X_OFFSET = 10,
			Y_OFFSET = 148;
	/**
	 * swappingGem stays true from a press until the drag reaches an adjacent cell; gemsToCheck
	 * stays true from a swap until its result is checked.
	 */
	boolean instructions, isTouched, swappingGem, showingHint, hint_enlarge, justTouched,
			gemsToCheck;
	Candy cToSwap, hintCandy1, hintCandy2;
	protected static final float[]
			COLOR_CHOCOLATE = {0.470588f, 0.266666f, 0.129411f}, COLOR_SUN = {1.0f, 0.964705f, 0.835294f},
			COLOR0 = new float[]{214/255f, 103/255f, 243/255f},
			COLOR1 = new float[]{245/255f, 105/255f, 105/255f},
			COLOR2 = new float[]{89/255f, 131/255f, 237/255f},
			COLOR3 = new float[]{120/255f, 197/255f, 217/255f},
			COLOR4 = new float[]{255/255f, 211/255f, 116/255f},
			COLOR5 = new float[]{157/255f, 224/255f, 112/255f},
			COLORS[] = new float[][]{COLOR0, COLOR1, COLOR2, COLOR3, COLOR4, COLOR5};
	/**
	 * candyR has six regions, and index 5 is used for COLOR_COMBO candies. The colour of such a
	 * candy is ALL_COLORS (6), which is past the end of both arrays. New candies only get colours
	 * 0 to 4.
	 */
	TextureRegion candyR[] = new TextureRegion[6], candySpecialR[] = new TextureRegion[5];
	Sound candyClearS, candyComboS[] = new Sound[3];
	Circle playCirc = new Circle(240+72, 245, 60), closeCirc = new Circle(240-72, 245, 60),
			exitCirc = new Circle(443, 658, 34);
	Random gen = new Random();
	/**
	 * Indexed [x][y], with row 0 at the bottom: the camera is y-up and a candy's screen y is
	 * tileY*TILE_H plus Y_OFFSET.
	 */
	public Candy grid[][] = new Candy[GRID_WIDTH][GRID_TOP];
	/**
	 * candy holds every drawn candy, including removed ones until they have shrunk to scale 0.
	 * candyToCheck holds candies that moved and need a streak test once their tween ends.
	 * candyToRemove gathers one match inside removeCandy. hintArray holds swap pairs at even and
	 * odd positions.
	 */
	ArrayList<Candy> candy = new ArrayList<Candy>(), candyToCheck = new ArrayList<Candy>(),
			candyToRemove = new ArrayList<Candy>(), hintArray = new ArrayList<Candy>();
	Array<Particle> particles = new Array<Particle>();
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	ParticleEffectPool particlePool;

	public Match3(Game g){
		super(g);
		cam.setToOrtho(false, 480, 800);
		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("particles/candyParticle"), Gdx.files.internal("particles"));
		// The pool starts with 5 effects and keeps at most 30 freed ones.
		particlePool = new ParticleEffectPool(effect, 5, 30);
		record = g.prefs.getInteger("candyRecord");
	}

	/**
	 * instrAlpha moves 2 per second, so a full fade takes half a second. The buttons respond only
	 * once the panel is at least 95% opaque.
	 */
	void updateInstructions(){
		if(instructions && instrAlpha < 1){
			instrAlpha += delta*2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta*2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			} else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}

	@Override
	public void leave(){
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Restores a fresh round. The grid and candy list are emptied before populateGrid so that the
	 * new board builds on empty cells.
	 */
	void reset(){
		gameOverT = 0;
		score = 0;
		time_remaining = TOTAL_TIME;
		combo_alpha = 0;
		combo = 0;
		user_t = 0;
		hintArray.clear();
		for(int x = 0; x < GRID_WIDTH; x++){
			for(int y = 0; y < GRID_HEIGHT; y++){
				grid[x][y] = null;
			}
		}
		candy.clear();
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;
		populateGrid();
	}

	@Override
	public void update(float delta){
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		// Nothing else runs until updateAssets reports that every queued asset has loaded.
		if(loadingAssets){
			updateAssets();
			return;
		}

		updateInstructions();
		
		g.pet.lookAt(x, y);
		uiAnimations();


		if(justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		if(showingHint) showHint();

		// Drops candies that deActivate has shrunk to nothing; the loop runs backward so that
		// removals do not skip entries.
		for(int i = candy.size()-1; i >= 0; i--){
			if(candy.get(i).scale == 0) candy.remove(i);
		}
		// The board freezes while the instructions are up.
		if(!instructions){
			for(Candy c : candy){
				c.update(delta);
			}
			// During the countdown the board is idle; when it ends, a new record is saved and the
			// board is rebuilt.
			if(gameOverT > 0){
				gameOverT -= delta;
				if(gameOverT <= 0){
					if(score > record){
						record = score;
						g.prefs.putInteger("candyRecord", record);
					}
					reset();
				}
				return;
			}
			// The round ends when its time runs out, with a 3 second countdown to the new board.
			time_remaining -= delta;
			if(time_remaining <= 0){
				time_remaining = 0;
				gameOverT = 3;
				return;
			}
			// Input, hints and match checks wait until no candy is tweening, because grid
			// references change only when tweens finish.
			boolean tweening = false;
			for(Candy c : candy){
				if(c.tweening){
					tweening = true;
					break;
				}
			}
	
			if(!tweening){
				user_t += delta;
				// After 3 idle seconds, getHint looks for a move. If it finds none it rebuilds the
				// board, and showingHint stays false.
				if(user_t > 3){
					getHint();
					user_t = 0;
					showingHint = hintArray.size() > 0;
					hint_enlarge = true;
					pulses = 0;
				}
				// Only presses inside the board area start or continue a swap; swapping clamps
				// edge presses to the last cell.
				if(x >= X_OFFSET && x <= 480-X_OFFSET && y >= Y_OFFSET && y <= Y_OFFSET+8*TILE_H && !instructions){
					swapping(x, y, justTouched);
				}
				// The swapped pair is checked before the falling candies, so the player's move is
				// judged first.
				if(gemsToCheck) checkSwappedCandy();
				if(candyToCheck.size() > 0) checkFallingCandy();
			}
		}
	}

	/**
	 * The combo value fades at 0.8 per second while rising 50 pixels per second: from 1 it lasts
	 * 1.25 s and climbs 62.5 pixels.
	 */
	void uiAnimations(){
		if(combo_alpha > 0){
			combo_alpha -= delta*0.8f;
			combo_y += delta*50;
			if(combo_alpha < 0){
				combo_alpha = 0;
			}
		}
	}

	/**
	 * Each point also adds one coin through g.addCoins.
	 */
	public void addScore(int p){
		score += p;
		g.addCoins(p);
	}

	/**
	 * Both candies follow the scale of hintCandy1, at 1 unit per second between 1 and about 1.3.
	 * Each turn counts as a pulse, so 4 pulses make two full grow-and-shrink cycles.
	 */
	void showHint(){
		if(hint_enlarge){
			hintCandy1.scale += delta;
			hintCandy2.scale += delta;
			if(hintCandy1.scale > 1.3){
				hint_enlarge = false;
				pulses++;
			}
		} else {
			hintCandy1.scale -= delta;
			hintCandy2.scale -= delta;
			if(hintCandy1.scale <= 1f){
				hintCandy1.scale = 1;
				hintCandy2.scale = 1;
				hint_enlarge = true;
				pulses++;
				if(pulses >= 4){
					showingHint = false;
				}
			}
		}
	}
	
	@Override
	public void load(){
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	/**
	 * Sets loadingAssets so that update polls updateAssets until the atlas, the music and the four
	 * sounds have all loaded.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("arcade/match3/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/match3/candyClear.mp3", Sound.class);
		for(int i = 0; i < 3; i++){
			manager.load("arcade/match3/candyCombo"+i+".mp3", Sound.class);
		}
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset has loaded; only then are the
		// regions and sounds fetched.
		if(manager.update()){
			TextureAtlas atlas = manager.get("arcade/match3/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			skyR = atlas.findRegion("sky");
			candyOverlayR = atlas.findRegion("candyOverlay");
			candyBkR = atlas.findRegion("candyBk");
			candySkyR = atlas.findRegion("candySky");
			candyStripesR = atlas.findRegion("candyStripes");
			candyBarR = atlas.findRegion("candyBar");
			Tools.loadArray(atlas, candyR, "candy");
			Tools.loadArray(atlas, candySpecialR, "candySpecial");
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			candyClearS = manager.get("arcade/match3/candyClear.mp3", Sound.class);
			for(int i = 0; i < 3; i++){
				candyComboS[i] = manager.get("arcade/match3/candyCombo"+i+".mp3", Sound.class);
			}
			loadingAssets = false;
			g.pet.setSize(0.65f);
		}
	}

	@Override
	public void draw(){
		// The background is drawn with blending off because it fills the whole 480 by 800 view.
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		if(gameOverT > 0){
			a.font.getData().setScale(1);
			// The countdown shows the ceiling of gameOverT, so 2.3 seconds shows 3, at no more
			// than half opacity.
			float alpha = gameOverT;
			if(alpha > 0.5f) alpha = 0.5f;
			a.font.setColor(1, 1, 1, alpha);
			a.font.draw(b, Integer.toString(MathUtils.ceil(gameOverT)), 0, 400, 480, Align.center, true);
		}
		for(Candy c : candy){
			// Each candy is centred in its cell and scaled about its own centre, which lets shrink
			// and hint pulses grow from the middle.
			if(c.type == NO_COMBO){
				b.draw(candyR[c.color], c.x+TILE_W/2-a.w(candyR[c.color])/2+X_OFFSET, c.y+TILE_H/2-a.h(candyR[c.color])/2+Y_OFFSET, a.w(candyR[c.color])/2, a.h(candyR[c.color])/2
						, a.w(candyR[c.color]), a.h(candyR[c.color]), c.scale, c.scale, 0);
			} else if(c.type >= 1 && c.type <= 3){
				b.draw(candySpecialR[c.color], c.x+TILE_W/2-a.w(candySpecialR[c.color])/2+X_OFFSET, c.y+TILE_H/2-a.h(candySpecialR[c.color])/2+Y_OFFSET,
						a.w(candySpecialR[c.color])/2, a.h(candySpecialR[c.color])/2
						, a.w(candySpecialR[c.color]), a.h(candySpecialR[c.color]), c.scale, c.scale, 0);
			} else if(c.type == COLOR_COMBO){
				// COLOR_COMBO candies use region 5, because their colour is ALL_COLORS (6) and
				// cannot index either array.
				b.draw(candyR[5], c.x+TILE_W/2-a.w(candyR[5])/2+X_OFFSET, c.y+TILE_H/2-a.h(candyR[5])/2+Y_OFFSET, a.w(candyR[5])/2, a.h(candyR[5])/2
						, a.w(candyR[5]), a.h(candyR[5]), c.scale, c.scale, 0);
			}
		}
		b.draw(skyR, 0, 612);
		// The time left, as a bar along the top of the board.
		b.draw(candyBarR, X_OFFSET, 612, (480-2*X_OFFSET)*time_remaining/TOTAL_TIME, a.h(candyBarR));
		g.pet.draw(240, -20, delta);
		// The loop runs backward so that removeIndex does not skip the next particle. Pooled
		// effects go back to the pool once complete, and stripes are dropped once faded.
		for(int i = particles.size-1; i >= 0; i--){
			Particle p = particles.get(i);
			p.update();
			p.draw();
			if(p.type == PARTICLE && p.fx.isComplete()){
				p.fx.free();
				particles.removeIndex(i);
			}
			if((p.type == STRIPE_HORIZ || p.type == STRIPE_VERT) && p.alpha == 0){
				particles.removeIndex(i);
			}
		}
		drawDefaultUI();
		drawInstructions();
		b.end();
	}

	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1-instrAlpha;
		if(alpha > 1) alpha = 1;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions(){
		if(instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with instrAlpha as well, so it shrinks while it fades.
		b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2,
				a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	/**
	 * Only candies that have stopped moving are tested. After one removal the loop breaks, because
	 * removeCandy changes the grid and this list, and the rest are tested in later frames.
	 */
	public void checkFallingCandy(){
		for(int i = 0; i < candyToCheck.size(); i++){
			Candy c = candyToCheck.get(i);
			if(!c.tweening){
				if(isStreak(c.tileX, c.tileY)){
					removeCandy(c.tileX, c.tileY);
					candyToCheck.remove(c);
					break;
				} else {
					candyToCheck.remove(i);
				}
			}
		}
	}

	/**
	 * Callers reach this only when isStreak(x, y) holds. The candy at (x, y) is added first, and
	 * its colour is saved before it may turn into a special one, so that its neighbours are still
	 * matched by the original colour.
	 */
	public void removeCandy(int x, int y){
		Candy c = grid[x][y];
		candyToRemove.add(c);
		int vStreak = 0, hStreak = 0;
		int color = grid[x][y].color;
		vStreak = verticalStreak(x, y);
		hStreak = horizontalStreak(x, y);
		if(vStreak >= 2 || hStreak >= 2){
			// The matched candy becomes a special one and stays on the board: a run of exactly 4
			// gives a stripe type, and a run of 5 gives X_COMBO or COLOR_COMBO at random. Example:
			// four reds at x=2 to 5 with the swap at x=3 give hStreak 4, so (3,y) becomes
			// HORIZONTAL_COMBO and only the other three are removed.
			if(c.type == NO_COMBO){
				if(vStreak == 4){
					particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
					candyToRemove.remove(c);
					candyToCheck.add(c);
					c.type = VERTICAL_COMBO;
				}
				if(hStreak == 4){
					candyToRemove.remove(c);
					candyToCheck.add(c);
					particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
					c.type = HORIZONTAL_COMBO;
				}
				if(hStreak == 5 || vStreak == 5){
					candyToRemove.remove(c);
					candyToCheck.add(c);
					particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
					// nextInt(2) gives 0 or 1, so the type is 3 or 4; a colour bomb becomes a
					// wildcard.
					c.type = X_COMBO+gen.nextInt(2);
					if(c.type == COLOR_COMBO){
						c.color = ALL_COLORS;
					}
				}
			}
			// Walks outward along the run in each direction with more than two candies and gathers
			// its neighbours for removal.
			if(vStreak > 2){
				int temp = y;
				while(checkGem(color, x, temp-1)){
					temp--;
					candyToRemove.add(grid[x][temp]);
				}
				temp = y;
				while(checkGem(color, x, temp+1)){
					temp++;
					candyToRemove.add(grid[x][temp]);
				}
			}
			if(hStreak > 2){
				int temp = x;
				while(checkGem(color, temp-1, y)){
					temp--;
					candyToRemove.add(grid[temp][y]);
				}
				temp = x;
				while(checkGem(color, temp+1, y)){
					temp++;
					candyToRemove.add(grid[temp][y]);
				}
			}
			combo++;
			if(combo > 1){
				combo_alpha = 1;
				combo_y = 0;
			}
			boolean comboS = true;
			// Special candies caught in the match set off their row, column or colour clear. The
			// clear helpers skip candies already in candyToRemove, because this loop frees those
			// itself, one point each.
			for(Candy cr : candyToRemove){
				color = cr.color;
				if(cr.type == HORIZONTAL_COMBO){
					g.playSound(candyClearS, 1f);
					clearHorizontal(cr.tileY);
					comboS = false;
				}
				if(cr.type == VERTICAL_COMBO){
					g.playSound(candyClearS, 1f);
					clearVertical(cr.tileX);
					comboS = false;
				}
				if(cr.type == X_COMBO){
					g.playSound(candyClearS, 1f);
					clearHorizontal(cr.tileY);
					clearVertical(cr.tileX);
					comboS = false;
				}
				if(cr.type == COLOR_COMBO){
					g.playSound(candyClearS, 1f);
					clearColor(cr.hiddenColor);
					comboS = false;
				}
				addScore(1);
				particles.add(new Particle(PARTICLE, cr.x+TILE_W/2, cr.y+TILE_H/2));
				grid[cr.tileX][cr.tileY] = null;
				candyToCheck.remove(cr);
				cr.deActivate();
			}
			// The random combo sound plays only when no special clear played the clear sound.
			if(comboS){
				g.playSound(candyComboS[gen.nextInt(3)], 1f);
			}
			candyToRemove.clear();
			// Gravity runs before refilling, so new candies fill only the empty cells left at the
			// top of each column.
			adjustCandy();
			replaceCandy();
		} else {
			candyToRemove.remove(c);
		}
	}

	/**
	 * hiddenColor, which streak scans set, chooses the colour that a colour bomb clears. Tweening
	 * candies are skipped.
	 */
	public void clearColor(int color){
		for(int i = 0; i < candy.size(); i++){
			Candy c = candy.get(i);
			if(!candyToRemove.contains(c) && !c.tweening && c.color == color){
				particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
				addScore(1);
				grid[c.tileX][c.tileY] = null;
				c.deActivate();
			}
		}
	}

	public void clearHorizontal(int y){
		// The stripe is centred on the screen width and on the row's middle, in screen
		// coordinates.
		particles.add(new Particle(STRIPE_HORIZ, 240, y*TILE_H+TILE_H/2+Y_OFFSET));
		for(int x = 0; x < GRID_WIDTH; x++){
			Candy c = grid[x][y];
			if(c != null && !candyToRemove.contains(c)){
				particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
				addScore(1);
				grid[x][y] = null;
				c.deActivate();
			}
		}
	}

	public void clearVertical(int x){
		// 378 is Y_OFFSET plus four cell heights (148 + 230), the board's vertical middle.
		particles.add(new Particle(STRIPE_VERT, x*TILE_W+TILE_W/2+X_OFFSET, 378));
		for(int y = 0; y < GRID_HEIGHT; y++){
			Candy c = grid[x][y];
			if(c != null && !candyToRemove.contains(c)){
				particles.add(new Particle(PARTICLE, c.x+TILE_W/2, c.y+TILE_H/2));
				addScore(1);
				grid[x][y] = null;
				c.deActivate();
			}
		}
	}

	/**
	 * A particle is either a pooled effect or a stripe sprite that stretches and fades.
	 * Candy-based callers pass board coordinates, so the constructor adds the offsets for pooled
	 * effects; stripe callers already pass screen coordinates.
	 */
	class Particle {
		private float x, y, scale, alpha;
		private int type;
		ParticleEffectPool.PooledEffect fx;
		
		Particle(int type, float x, float y){
			this.y = y;
			this.x = x;
			this.type = type;
			if(type == PARTICLE){
				fx = particlePool.obtain();
				fx.setPosition(x+X_OFFSET, y+Y_OFFSET);
			} else {
				alpha = 1;
				scale = 0.2f;
			}
		}

		/**
		 * A stripe grows 30 units per second from 0.2 to 2.5, in about 0.08 s, then fades at 3 per
		 * second, in about 0.33 s.
		 */
		void update(){
			if(scale < 2.5f){
				scale += delta*30f;
				if(scale > 2.5f) scale = 2.5f;
			}
			if(scale == 2.5f){
				alpha -= delta*3f;
				if(alpha < 0) alpha = 0;
			}
		}

		void draw(){
			if(type == PARTICLE){
				fx.draw(g.b, g.delta);
			} else {
				float rot = 0;
				// The stripe stretches only on its y axis; turning it 90 degrees makes the stretch
				// run across the row.
				if(type == STRIPE_HORIZ){
					rot = 90;
				}
				b.setColor(1, 1, 1, alpha);
				b.draw(candyStripesR, x-a.w(candyStripesR)/2, y-a.h(candyStripesR)/2, a.w(candyStripesR)/2,
						a.h(candyStripesR)/2, a.w(candyStripesR), a.h(candyStripesR), 1, scale, rot);
				b.setColor(1, 1, 1, 1);
			}
		}
	}

	/**
	 * Each empty cell in a column gets a candy that starts above the board, at row 10 plus the
	 * number already added to that column. Two empty cells start at rows 10 and 11 and fall in
	 * order. New candies are queued for streak checks.
	 */
	public void replaceCandy(){
		for(int x = 0; x < GRID_WIDTH; x++){
			int vCount = 0;
			for(int y = 0; y < GRID_HEIGHT; y++){
				if(grid[x][y] == null){
					candy.add(new Candy(x, 8+vCount+2, x, y, gen.nextInt(5), NO_COMBO));
					vCount++;
					candyToCheck.add(grid[x][y]);
				}
			}
		}
	}

	public void cancelHint(){
		showingHint = false;
		hintCandy1.scale = 1;
		hintCandy2.scale = 1;
	}

	/**
	 * The pointer is converted to a cell and clamped to 0 to 7. A press records the cell and
	 * resets combo and the idle timer. Dragging into an orthogonal neighbour swaps once, since
	 * swappingGem is cleared.
	 */
	public void swapping(float x, float y, boolean justTouched){
		int tx = (int) Math.floor((x-X_OFFSET)/TILE_W),
				ty = (int) Math.floor((y-Y_OFFSET)/TILE_H);
		if(tx < 0) tx = 0;
		if(ty < 0) ty = 0;
		if(ty > 7) ty = 7;
		if(tx > 7) tx = 7;
		if(isTouched){
			if(justTouched){
				if(showingHint) cancelHint();
				combo = 0;
				user_t = 0;
				firstX = tx;
				firstY = ty;
				swappingGem = true;
			} else {
				if(isAdjacent(tx, ty, firstX, firstY) && swappingGem){
					swappingGem = false;
					swapGem(tx, ty, firstX, firstY);
					gemsToBeChecked(tx, ty, firstX, firstY);
				}
			}
		}
	}

	public void getHint(){
		hintArray.clear();
		// Each cell tests a swap with its right neighbour and with the one below. The checks on x
		// and y keep x+1 and y-1 on the board. Only grid references are swapped, and each swap is
		// undone before the next test.
		for(int y = 7; y >= 0; y--){
			for(int x = 0; x < GRID_WIDTH; x++){
				//check horizontal swap
				if(x < 7){
					swapGrid(x, y, x+1, y);
					if(isStreak(x, y) || isStreak(x+1, y)){
						hintArray.add(grid[x][y]);
						hintArray.add(grid[x+1][y]);
					}
					swapGrid(x, y, x+1, y);
				}
				//check vertical swap
				if(y > 0){
					swapGrid(x, y, x, y-1);
					if(isStreak(x, y) || isStreak(x, y-1)){
						hintArray.add(grid[x][y]);
						hintArray.add(grid[x][y-1]);
					}
					swapGrid(x, y, x, y-1);
				}
			}
		}
		// Pairs sit at even and odd indices, so a random index is mapped to its pair: index 5
		// gives entries 4 and 5, and index 4 gives entries 4 and 5 too.
		int size = hintArray.size();
		if(size == 0){
			//no possible moves left
			rePopulateGrid();
		} else {
			int i = gen.nextInt(size);
			if(i % 2 == 0){
				hintCandy1 = hintArray.get(i);
				hintCandy2 = hintArray.get(i+1);
			} else {
				hintCandy1 = hintArray.get(i-1);
				hintCandy2 = hintArray.get(i);
			}
		}
	}
	
	/**
	 * Rebuilds the board as reset does but keeps the score, the timer and the combo.
	 */
	public void rePopulateGrid(){
		for(int x = 0; x < GRID_WIDTH; x++){
			for(int y = 0; y < GRID_HEIGHT; y++){
				grid[x][y] = null;
			}
		}
		candy.clear();
		user_t = 0;
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;
		populateGrid();
	}

	/**
	 * Swaps only the grid references; tile fields and positions stay as they are, which lets
	 * getHint test a move without animating it.
	 */
	public void swapGrid(int x1, int y1, int x2, int y2){
		Candy g1 = grid[x1][y1];
		grid[x1][y1] = grid[x2][y2];
		grid[x2][y2] = g1;
	}

	public void gemsToBeChecked(int tx, int ty, int fx, int fy){
		toCheckTx = tx;
		toCheckTy = ty;
		toCheckFx = fx;
		toCheckFy = fy;
		gemsToCheck = true;
	}

	/**
	 * Waits until both candies have finished moving, which also means Candy.update has written
	 * them into their new cells. A swap with no streak is tweened back and not rechecked.
	 */
	public void checkSwappedCandy(){
		if(!grid[toCheckTx][toCheckTy].tweening && !grid[toCheckFx][toCheckFy].tweening){
			gemsToCheck = false;
			boolean toXY = isStreak(toCheckTx, toCheckTy), frXY = isStreak(toCheckFx, toCheckFy);
			// The first removal may clear or shift the other cell. The second removal runs only if
			// the same candy is still there and still in a streak.
			Candy frCandy = grid[toCheckFx][toCheckFy];
			if(!toXY && !frXY){
				swapGem(toCheckTx, toCheckTy, toCheckFx, toCheckFy);
			} else {
				if(toXY){
					removeCandy(toCheckTx, toCheckTy);
				}
				if(frXY && grid[toCheckFx][toCheckFy] == frCandy && isStreak(toCheckFx, toCheckFy)){
					removeCandy(toCheckFx, toCheckFy);
				}
			}
		}
	}

	/**
	 * Only tweens are started here; the grid exchange takes place when each candy's tween ends and
	 * Candy.update writes it into its target cell.
	 */
	public void swapGem(int tx, int ty, int fx, int fy){
		int t1 = grid[tx][ty].tileX, t2 = grid[tx][ty].tileY;
		grid[tx][ty].tweenTo(grid[fx][fy].tileX, grid[fx][fy].tileY, Cubic.INOUT, 0.5f);
		grid[fx][fy].tweenTo(t1, t2, Cubic.INOUT, 0.5f);
	}

	/**
	 * Fills cells from the bottom row up and left to right. Each colour is rerolled until the new
	 * candy forms no run with the candies already placed below and to its left; the empty cells
	 * beyond count as non-matching. Candies start 10 rows higher and fall in.
	 */
	public void populateGrid(){
		for(int y = 0; y < GRID_HEIGHT; y++){
			for(int x = 0; x < GRID_WIDTH; x++){
				while(true){
					int color = gen.nextInt(5);
					if(grid[x][y] != null){
						candy.remove(grid[x][y]);
						grid[x][y] = null;
					}
					candy.add(new Candy(x, y+10, x, y, color, NO_COMBO));
					if(!isStreak(x, y)) break;
				}
			}
		}
	}

	/**
	 * Cells off the board or empty never match. A wildcard cell records the colour it is compared
	 * with in hiddenColor, and a wildcard on either side matches anything.
	 */
	public boolean checkGem(int color, int x, int y){
		if(x >= 8 || x < 0 || y >= 8 || y < 0) return false;
		if(grid[x][y] == null) return false;
		if(grid[x][y].color == ALL_COLORS){
			grid[x][y].hiddenColor = color;
		}
		return grid[x][y].color == color || grid[x][y].color == ALL_COLORS || color == ALL_COLORS;
	}

	/**
	 * Counts the run through (x, y) in both directions, including the cell itself: three
	 * same-coloured cells at x=1 to 3, tested at x=2, give 3.
	 */
	public int horizontalStreak(int x, int y){
		if(grid[x][y].color == ALL_COLORS){
			return horizontalAllColors(x, y);
		}
		int streak = 1;
		int color = grid[x][y].color;
		int temp = x;
		while(checkGem(color, temp-1, y)){
			temp--;
			streak++;
		}
		temp = x;
		while(checkGem(color, temp+1, y)){
			temp++;
			streak++;
		}
		return streak;
	}

	public int verticalStreak(int x, int y){
		if(grid[x][y].color == ALL_COLORS){
			return verticalAllColors(x, y);
		}
		int streak = 1;
		int color = grid[x][y].color;
		int temp = y;
		while(checkGem(color, x, temp-1)){
			temp--;
			streak++;
		}
		temp = y;
		while(checkGem(color, x, temp+1)){
			temp++;
			streak++;
		}
		return streak;
	}

	/**
	 * For a wildcard, the left run uses the left neighbour's colour and the right run uses the
	 * right neighbour's colour. If both are real colours and differ, the right count restarts at 1
	 * so the two runs are not joined. Example: two reds on the left and one blue on the right give
	 * 3 (hiddenColor red) against 2, so the result is 3.
	 */
	public int horizontalAllColors(int x, int y){
		int color = ALL_COLORS;
		if(x > 0) color = grid[x-1][y].color;
		int streak = 1;
		int temp = x;
		while(checkGem(color, temp-1, y)){
			temp--;
			streak++;
		}
		if(streak > 2){
			grid[x][y].hiddenColor = color;
		}
		int leftColor = color, leftStreak = streak;
		if(x < 7) color = grid[x+1][y].color;
		if(leftColor != color && leftColor != ALL_COLORS && color != ALL_COLORS) streak = 1;
		temp = x;
		while(checkGem(color, temp+1, y)){
			temp++;
			streak++;
		}
		if(streak > 2){
			grid[x][y].hiddenColor = color;
		}
		return Math.max(streak, leftStreak);
	}

	/**
	 * The same as horizontalAllColors, using the cells below and above.
	 */
	public int verticalAllColors(int x, int y){
		int color = ALL_COLORS;
		if(y > 0) color = grid[x][y-1].color;
		int streak = 1;
		int temp = y;
		while(checkGem(color, x, temp-1)){
			temp--;
			streak++;
		}
		if(streak > 2){
			grid[x][y].hiddenColor = color;
		}
		int lowColor = color, lowStreak = streak;
		if(y < 7) color = grid[x][y+1].color;
		if(lowColor != color && lowColor != ALL_COLORS && color != ALL_COLORS) streak = 1;
		temp = y;
		while(checkGem(color, x, temp+1)){
			temp++;
			streak++;
		}
		if(streak > 2){
			grid[x][y].hiddenColor = color;
		}
		return Math.max(streak, lowStreak);
	}

	/**
	 * Also has a side effect: scanning can set hiddenColor on wildcard cells.
	 */
	public boolean isStreak(int x, int y){
		return (horizontalStreak(x, y) > 2 || verticalStreak(x, y) > 2);
	}

	/**
	 * Applies gravity from the bottom up: each empty cell pulls the nearest candy above it in the
	 * same column. setTile moves the reference at once, and the tween animates the fall. Example:
	 * empty rows 0 and 1 under candies at rows 2 and 3 pull them down to rows 0 and 1; rows 2 and
	 * 3 then find nothing above and stay empty for replaceCandy.
	 */
	public void adjustCandy(){
		for(int y = 0; y < GRID_HEIGHT; y++){
			for(int x = 0; x < GRID_WIDTH; x++){
				if(grid[x][y] == null){
					for(int i = y; i < GRID_HEIGHT; i++){
						Candy c = grid[x][i];
						if(c != null){
							grid[x][i].tweenTo(x, y, Bounce.OUT, 1f);
							grid[x][i].setTile(x, y);
							candyToCheck.add(grid[x][y]);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Exposes the candy's pixel offset within the board as the two tween values. Registering in
	 * the constructor replaces the accessor for the class, which works for any instance because
	 * getValues and setValues use target.
	 */
	class Candy implements TweenAccessor<Candy>{
		private float x, y, scale = 1;
		private int color, type, tileX, tileY, targetTileX, targetTileY, hiddenColor = -1 ;
		TweenManager manager = new TweenManager();
		private boolean tweening, active;

		/**
		 * sx and sy give the starting cell and x and y the final cell. The candy takes its grid
		 * cell at once and falls in only when the two differ.
		 */
		private Candy(int sx, int sy, int x, int y, int color, int specialType){
			Tween.registerAccessor(Candy.class, this);
			this.color = color;
			type = specialType;
			tileX = x;
			tileY = y;
			active = true;
			this.x = sx*TILE_W;
			this.y = sy*TILE_H;
			grid[x][y] = this;
			if(sx != x || sy != y){
				tweenTo(x, y, Bounce.OUT, 1f);
			}
		}

		/**
		 * The caller has already emptied the grid cell; the candy then shrinks at 3 per second in
		 * update until update removes it at scale 0.
		 */
		void deActivate(){
			active = false;
		}
		
		private void setTile(int x, int y){
			grid[tileX][tileY] = null;
			tileX = x;
			tileY = y;
			grid[tileX][tileY] = this;
		}
		
		/**
		 * Each candy drives its own TweenManager. When the tween ends, the target tile is
		 * committed and written into grid.
		 */
		private void update(float dt){
			if(!active){
				if(scale > 0){
					scale -= dt*3f;
					if(scale < 0) scale = 0;
				} else return;
			} else {
				manager.update(dt);
				if(tweening && manager.getRunningTweensCount() == 0){
					tileX = targetTileX;
					tileY = targetTileY;
					grid[tileX][tileY] = this;
					tweening = false;
				}
			}
		}
	
		/**
		 * tx and ty are cells, and speed is the duration in seconds: cell (2,3) tweens to the
		 * pixel offset (114, 172.5).
		 */
		private void tweenTo(int tx, int ty, TweenEquation equation, float speed){
			tweening = true;
			Tween.to(this, 0, speed).target(tx*TILE_W, ty*TILE_H).ease(equation).start(manager);
			targetTileX = tx;
			targetTileY = ty;
		}
		
		@Override
		public int getValues(Candy target, int tweenType, float[] returnValues) {
	        returnValues[0] = target.x;
	        returnValues[1] = target.y;
	        return 2;
	    }
	 
		@Override
		public void setValues(Candy target, int tweenType, float[] newValues) {
	        target.x = newValues[0];
	        target.y = newValues[1];
	    }
	}

	@Override
	public void dispose(){
		manager.clear();
		manager.dispose();
	}

	/**
	 * Only orthogonal neighbours count; diagonal and equal cells return false.
	 */
	public boolean isAdjacent(int x1, int y1, int x2, int y2){
		if((x1-1 == x2 || x1+1 == x2) && y1 == y2){
			return true;
		} else if((y1-1 == y2 || y1+1 == y2) && x1 == x2){
			return true;
		} else {
			return false;
		}
	}
}
