/*
 * Runs the kitchen scene of the pet game. It covers a plate of owned food that the player cycles
 * through and drags to the pet's mouth, a fridge shop overlay where food is bought with coins, a
 * window that can be knocked on, and a microphone that records and plays back the player's voice.
 * update runs each frame: it copies touch state from main, then advances the mic, the recorder,
 * the fridge scroll, the plate and the purchase ghosts, while tap handles single taps when the
 * fridge is closed. Opening the fridge fades the overlay in, then slides the shelves in and hands
 * input to a GestureDetector that scrolls and buys; closing slides the shelves out first and then
 * returns input to the main room. The food list is shared by the plate, the fridge quantity labels
 * and saveData/loadData.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.VoiceListener;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.Ghost;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.VoiceRecorder;
import com.fenlavex.utils.shop.Prices;

public class Kitchen extends BaseClass {

	public boolean fridgeOpen;
	/**
	 * True while the fridge open/close tween runs; toggleFridge ignores calls until the tween
	 * callback clears it, so repeated taps cannot start overlapping tweens.
	 */
	private boolean fridgeTweening;

	/**
	 * fridgeShopTween and shelfTween are tweened between 0 (hidden) and 1 (shown) to drive the
	 * overlay and the shelf slide; fridgeTween and windowTween are started through
	 * game.startItemTween and scale the fridge and window in draw.
	 */
	Tweenable foodArrow = new Tweenable(),
			fridgeShopTween = new Tweenable(),
			shelfTween = new Tweenable(),
			fridgeTween = new Tweenable(),
			windowTween = new Tweenable();

	/**
	 * Owned food, one entry per category/index pair with a running quantity, because addFood
	 * merges duplicates.
	 */
	Array<Food> food = new Array<Food>();

	/**
	 * Kept inside 0..food.size-1 by setFood, which wraps it around.
	 */
	int currentFoodIndex;
	/**
	 * The entry shown on the plate; null when nothing is selected.
	 */
	Food currentFood;

	/**
	 * chewDuration counts down the seconds of the current chew; menuPos is the fridge shelf scroll
	 * offset, clamped by updateSwipe; flingVel is the per-frame scroll speed left by a fling.
	 */
	float chewDuration, menuPos, flingVel;

	/**
	 * getFoodQuantity counts only the FRIDGE category, and bought food is always added under
	 * FRIDGE.
	 */
	public static final int FRIDGE = 0, PASTRY = 1;

	Circle mouthCircle, closeFridgeBounds, nextFoodCircle, prevFoodCircle, foodCircle;

	Rectangle openFridgeBounds, fridgeWindowBounds, windowBounds, micBounds;

	public DragableObject dragableFood;

	/**
	 * Becomes true once the shelves have finished sliding in; closing the fridge, swiping and
	 * buying all wait on it, so none of them can happen mid-slide.
	 */
	private boolean shelvesInPlace;

	GestureDetector detector;
	Array<Ghost> ghosts = new Array<Ghost>();

	SpineObject spineMic;

	public Kitchen(Game game) {
		super(game);
		voiceRecorder = new VoiceRecorder(game);
		voiceRecorder.setListener(voiceListener);

		foodCircle = new Circle(240, 159, 45);
		float arrowGap = 85;
		nextFoodCircle = new Circle(240+arrowGap, 167, 35);
		prevFoodCircle = new Circle(240-arrowGap, 167, 35);

		mouthCircle = new Circle(240, 302, 45);
		openFridgeBounds = new Rectangle(0, 274, 194, 302);
		closeFridgeBounds = new Circle(240, 574, 40);
		fridgeWindowBounds = new Rectangle(93, 216, 295, 324);
		windowBounds = new Rectangle(267, 449, 179, 179);
		micBounds = new Rectangle(369, 247, 82, 153);
		detector = new GestureDetector(adapter);
		dragableFood = new DragableObject(game);
		dragableFood.setListener(dragFoodListener);
		fixFoodOrigin();
		spineMic = new SpineObject(game, assets.micD, "idle");
	}

	public void update(float delta) {
		this.delta = delta;
		justTouched = main.justTouched;
		isTouched = main.isTouched;
		x = main.x;
		y = main.y;

		spineMic.update(delta);
		voiceRecorder.update(delta);
		updateSwipe(); 
		updateFood();
		updateGhost();
		
		// The back key only closes the fridge, but backInputT is reset to 0.5 on every press,
		// which debounces the key even when nothing happens.
		if(Gdx.input.isKeyPressed(Keys.BACK) && game.backInputT<0) {
			game.backInputT = 0.5f;
			if(fridgeOpen && shelvesInPlace)
				toggleFridge();
		}

		if(justTouched) {
			if(fridgeOpen && closeFridgeBounds.contains(x, y)) {
				if(shelvesInPlace)
					toggleFridge();
			}
		}
	}
	
	/**
	 * Checks run in order: the fridge door (unless the touch is on the pet), then an empty plate
	 * as a shortcut into the shop, then the mic, gift and window, but only while the menu is
	 * closed. A knock only starts when windowTween reads 0.
	 */
	void tap() {
		if(!fridgeOpen) {
			if(openFridgeBounds.contains(x, y) && !Pet.BOUNDS.contains(x, y))
				toggleFridge();
			else if(!Pet.BOUNDS.contains(x, y) && currentFood==null && food.size==0 && foodCircle.contains(x, y))
				toggleFridge();
			else if(!game.menu.open()) {
				if(micBounds.contains(x, y)) 
					voiceRecorder.start();
				else if(game.mainRoom.gift.bounds.contains(x, y))
					game.mainRoom.gift.onTap(0);
				else if (windowBounds.contains(x, y) && windowTween.getValue()==0) {
					game.startItemTween(windowTween, TweenEquations.easeNone, 0.7f);
					game.playSound(assets.knockOnGlassS);
				}
			}
		}
	}


	public void onMicPermissionGranted() {
		voiceRecorder.start();
	}

	private void updateGhost() {
		// Iterates backwards so removeIndex does not shift the next unvisited ghost into the slot
		// just handled.
		for(int i=ghosts.size-1; i>=0; --i) {
			Ghost ghost = ghosts.get(i);
			ghost.update(delta);
			if(ghost.alpha<=0)
				ghosts.removeIndex(i);
		}
	}

	public boolean fridgeActive() {
		// True from the moment the overlay starts fading in until it has fully faded out.
		return fridgeShopTween.getValue()>0;
	}

	private void setupFridge() {
		toggleShelves();
	}

	/**
	 * Picks its direction from the current flag: sliding out takes 0.5 s to 0 with easeInCubic,
	 * sliding in takes 0.6 s to 1 with easeOutBack. The flag flips only in the callback, so during
	 * the slide it still holds the old state.
	 */
	private void toggleShelves() {
		Tween.to(shelfTween, 0, shelvesInPlace?0.5f : 0.6f).ease(shelvesInPlace?TweenEquations.easeInCubic : TweenEquations.easeOutBack)
		.target(shelvesInPlace? 0 : 1).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				shelvesInPlace = !shelvesInPlace;
				if(shelvesInPlace) {
					setInputAdapter();
				}
			}
		}).start(main.tweenManager);
	}

	private void setInputAdapter() {
		Gdx.input.setInputProcessor(detector);
	}

	/**
	 * Opening fades the overlay in over 0.5 s, and its callback marks the fridge open and slides
	 * the shelves in. Closing slides the shelves out, delays the fade by the same 0.5 s, and then
	 * restores main-room input. fridgeOpen flips only when the fade ends.
	 */
	private void toggleFridge() {
		if(fridgeTweening) return;
		fridgeTweening = true;

		if(fridgeOpen) {
			toggleShelves();
			// No processor while closing, so no pan or tap can reach the detector during the
			// slide-out.
			Gdx.input.setInputProcessor(null);
			game.playSound(assets.fridgeCloseS);
		} else {
			game.playSound(assets.fridgeOpenS);
			if(game.menu.openingMenu)
				game.menu.toggleMenu();
			game.startItemTween(fridgeTween, TweenEquations.easeOutCirc, 0.2f);
		}

		// Closing waits for the shelves to slide out first
		Tween.to(fridgeShopTween, 0, 0.5f).target(fridgeOpen? 0 : 1).delay(fridgeOpen? 0.5f : 0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				fridgeTweening = false;
				fridgeOpen = !fridgeOpen;
				if(fridgeOpen) {
					setupFridge();
				} else {
					game.mainRoom.setInputProcessor();
				}
			}
		}).ease(TweenEquations.easeOutCubic).start(main.tweenManager);
	}

	/**
	 * Fills an empty plate from the list before handling touches. The HUNGER stat is modified
	 * every frame while a chew lasts.
	 */
	private void updateFood() {
		if(currentFood==null && food.size>0) setFood(false, true);
		if(chewDuration>0) {
			chewDuration -= delta;
			game.stats.modifyStat(Stats.HUNGER, 0.003f);
		}

		dragableFood.update(delta, x, y, isTouched);

		if(justTouched) {
			// The open animation is skipped while chewing, so a new grab does not cut the chew
			// short.
			if(foodCircle.contains(x, y) && currentFood!=null) {
				dragableFood.startDraging();
				if(!game.pet.isAnimationActive("food_chew")) {
					game.pet.setAnimation("food_open", false);
					game.pet.queueAnimation("food_idle", true);
				}
			} else if(food.size>1) {
				if(prevFoodCircle.contains(x, y)) {
					game.playSound(assets.menuButton1S);
					setFood(true, false);
				} else if(nextFoodCircle.contains(x, y)) {
					game.playSound(assets.menuButton1S);
					setFood(true, true);
				}
			} 
		}
	}

	/**
	 * Hit-tests the Kitchen's own touch copy rather than the x, y passed in. A full pet refuses
	 * the food. Otherwise one unit is eaten unless a chew is already running, and chewDuration is
	 * set to the pet's mood-prefixed chew animation length, so hunger changes last exactly as long
	 * as the animation.
	 */
	DragableListener dragFoodListener = new DragableListener() {
		@Override
		public void releasedObject(float x, float y) {
			if(mouthCircle.contains(Kitchen.this.x, Kitchen.this.y)) {
				if(game.stats.stat[Stats.HUNGER]>=1f) {
					game.pet.setAnimation("food_refuse", false);
					game.pet.queueIdle();
				}
				else if(!game.pet.isAnimationActive("food_chew")) {
					currentFood.quantity--;
					chewDuration = game.pet.spine.getAnimationDuration(Pet.moodPrepend[game.pet.mood]+"_food_chew");
					game.pet.setAnimation("food_chew", false);
					game.pet.queueIdle();
					game.playSound(assets.eatS, 1f);
					dragableFood.reset();

					if(currentFood.quantity<=0) {
						// Identity removal drops this exact entry. setFood then keeps the index
						// and wraps it: with 3 items, eating the last of index 2 leaves size 2, so
						// index 2 wraps to 0.
						food.removeValue(currentFood, true);
						currentFood = null;
						setFood(false, false);
					}
				} 
			} else if(!game.pet.isAnimationActive("food_chew"))
				game.pet.setIdle();
		}
	};
	/**
	 * Every handler returns false, so gestures are never consumed. Dividing by Tools.Sy turns
	 * screen pixels into the scaled units used for drawing, the inverse of the multiplication in
	 * drawFridge's scissor.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(canSwipeFridge()) 
				menuPos -= deltaY/Tools.Sy;

			return false;
		}
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if(canSwipeFridge()) 
				flingVel = velocityY/35f/Tools.Sy;
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// Touching down stops a running fling.
			if(canSwipeFridge()) 
				flingVel = 0;
			return false;
		}
		@Override
		public boolean tap(float x, float y, int count, int button) {
			if(canSwipeFridge()) {
				// Uses the touch copied in update, not the gesture arguments. Columns are 98.3
				// wide from x 93, rows 95 high from the top, and the index is col + row*3. For
				// x=200, y=500 and menuPos=0: col=floor(107/98.3)=1, row=floor(28/95)=0, so i=1.
				// Indices outside the food array are ignored.
				int col = MathUtils.floor((Kitchen.this.x-93)/98.3f);
				int i = col + MathUtils.floor((800-Kitchen.this.y-272+menuPos)/95f)*3;
				if(i>=0 && i<assets.fridgeFoodR.length) 
					buyFood(i);
			}

			return false;
		}
	};

	public void fixFoodOrigin() {
		dragableFood.forcePosition(240, foodCircle.y);
	}

	/**
	 * With force set, the index steps by one and wraps: with 3 items, forward from 2 gives 0 and
	 * back from 0 gives 2. Without force it only fills an empty plate.
	 */
	public void setFood(boolean force, boolean forward) {
		if(currentFood==null || force) {
			if(food.size>0) {
				if(force) currentFoodIndex+= forward?1 : -1;
				if(currentFoodIndex<0) currentFoodIndex = food.size-1;
				else if(currentFoodIndex>=food.size) currentFoodIndex = 0;
				currentFood = food.get(currentFoodIndex);
			}
		}
	}

	public void addFood(int category, int index) {
		boolean foundFood = false;
		for(Food food : this.food) {
			if(food.index==index && food.category==category) {
				food.quantity++;
				foundFood = true;
				break;
			}	
		}
		if(!foundFood)
			food.add(new Food(index, category, 1));
	}

	/**
	 * A failed recording asks for mic permission, and onMicPermissionGranted restarts the
	 * recorder. Both failure and finish restore the default music volume.
	 */
	VoiceListener voiceListener = new VoiceListener() {
		@Override
		public void startRecording() {
			spineMic.setAnimation("rec", true);
		}
		@Override
		public void failedToRecord() {
			platform.requestPermissionMicrophone();
			game.pet.setIdle();
			spineMic.setAnimation("idle", true);
			main.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
		}
		@Override
		public void startPlayback() {
			spineMic.setAnimation("play", true);
			game.pet.setAnimation("talking", false);
		}
		@Override
		public void finished() {
			main.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
			spineMic.setAnimation("idle", true);
			game.pet.setIdle();
		}
	};	

	VoiceRecorder voiceRecorder;
	/**
	 * Floor and wall are drawn with blending off. The fridge is scaled about its bottom centre
	 * down to 0.8 when fridgeTween is 1. The window grows up to 1.15, and its last argument runs
	 * through two full sine cycles as windowTween goes from 0 to 1.
	 */
	public void draw(float x, TextureRegion wall, TextureRegion floor, TextureRegion fridge, int windowIndex) {
		batch.disableBlending();
		batch.draw(floor, x, 0);
		batch.draw(wall, x, 380);
		batch.enableBlending();

		spineMic.setPosition(410+x, 250);
		spineMic.draw();
		batch.draw(fridge, -40+x, 270, assets.w(fridge)/2, 0, assets.w(fridge), assets.h(fridge),
				1-fridgeTween.getValue()*0.2f, 1-fridgeTween.getValue()*0.2f, 0);

		float windowScale = 1+windowTween.getValue()*0.15f;
		main.drawTexture(assets.kitchenRightR[windowIndex], x+360, 530, 
				windowScale, MathUtils.sinDeg(windowTween.getValue()*360*2));
	}

	void drawFood(float x) {
		main.drawTexture(assets.plateR, 240+x, 160);
		if(currentFood!=null) {	
			TextureRegion foodRegion = assets.foodR[currentFood.category][currentFood.index];
			// The origin is the texture's bottom centre, so the food follows the drag point
			// horizontally centred.
			batch.draw(foodRegion, dragableFood.getX()-assets.w(foodRegion)/2+x, dragableFood.getY(), assets.w(foodRegion)/2, 0,
					assets.w(foodRegion), assets.h(foodRegion), 1, 1, 0);
			// The count shows only for stacks above one and only while the food rests on the
			// plate.
			if(currentFood.quantity>1 && dragableFood.atOrigin()) {
				assets.font.getData().setScale(0.4f);
				assets.font.setColor(Color.WHITE);
				assets.font.draw(batch, Integer.toString(currentFood.quantity), dragableFood.getX()+10+x, dragableFood.getY()+15);
			}
			if(food.size>1) {
				main.drawTexture(assets.arrowLeftR, prevFoodCircle.x+x, prevFoodCircle.y, 0.8f, 0);
				main.drawTexture(assets.arrowRightR, nextFoodCircle.x+x, nextFoodCircle.y, 0.8f, 0);
			}
		}
	}

	public void saveData() {
		// Each entry is stored as "index,category,quantity" under food0..foodN-1. Keys left from a
		// longer list stay, but loadData reads only up to foodSize.
		prefs.putInteger("foodSize", food.size);
		for(int i=0; i<food.size; ++i) {
			Food food = this.food.get(i);
			prefs.putString("food"+i, Integer.toString(food.index)+","+Integer.toString(food.category)+
					","+Integer.toString(food.quantity));
		}
	}
	public void loadData() {
		// Appends to the current list. With no saved foodSize, libGDX's getInteger default of 0
		// loads nothing.
		for(int i=0; i<prefs.getInteger("foodSize"); ++i) {
			String[] split = prefs.getString("food"+i).split(",");
			int index = Integer.parseInt(split[0]);
			int category = Integer.parseInt(split[1]);
			int quantity = Integer.parseInt(split[2]);
			food.add(new Food(index, category, quantity));
		}
	}


	class Food {
		int index, category, quantity;
		Food(int index, int category, int quantity) {
			// Clamps into the texture table so bad saved values still draw: a category of 5 with
			// two categories becomes 1.
			this.category = MathUtils.clamp(category, 0, assets.foodR.length-1);
			this.index = MathUtils.clamp(index, 0, assets.foodR[this.category].length-1);
			this.quantity = quantity;
		}
	}

	public void drawInFront(float x) {
		game.mainRoom.gift.draw(0, x);
		drawFood(x);
	}
	/**
	 * batch.flush is needed before enabling and before disabling the scissor, so that queued
	 * sprites draw under the right clip; the clip rectangle is scaled into pixels by Tools.Sx/Sy.
	 * Shelves slide in from the left and food from the right, and both offsets reach 0 when
	 * shelfTween is 1. Items sit three per row, 105 apart, with rows 95 apart, shifted by menuPos.
	 */
	public void drawFridge() {
		if(fridgeShopTween.getValue()<=0) return;
		main.drawOverlay(Colors.OVERLAY_BLUE, fridgeShopTween.getValue()*0.8f);
		main.drawTexture(assets.fridgeR, 160*fridgeShopTween.getValue()+80, 420-40*fridgeShopTween.getValue(), fridgeShopTween.getValue(), 0);

		batch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int)(fridgeWindowBounds.x*Tools.Sx), (int)(fridgeWindowBounds.y*Tools.Sy), 
				(int)(fridgeWindowBounds.width*Tools.Sx), (int)(fridgeWindowBounds.height*Tools.Sy));

		float shelfOffsetX = -310 + shelfTween.getValue()*310;
		float foodOffsetX = 310 - shelfTween.getValue()*310;
		assets.font.getData().setScale(0.3f);
		assets.font.setColor(Color.WHITE);
		for(int i=0; i<assets.fridgeFoodR.length; ++i) {
			if(i%3==0) 
				main.drawTexture(assets.fridgeShelfR, shelfOffsetX+240, 465-MathUtils.floor(i/3)*95+menuPos);

			batch.draw(assets.fridgeFoodR[i], 135+(i%3)*105-assets.w(assets.fridgeFoodR[i])/2+foodOffsetX, 465-MathUtils.floor(i/3)*95+menuPos);
			main.drawTexture(assets.fridgePriceR, 139+(i%3)*105+shelfOffsetX, 448-MathUtils.floor(i/3)*95+menuPos);
			assets.font.draw(batch, Integer.toString(Prices.FOOD[i]), 36+(i%3)*105+foodOffsetX, 
					454.5f-MathUtils.floor(i/3)*95+menuPos, 200, Align.center, false);
			assets.font.getData().setScale(0.35f);
		}

		for(Ghost ghost : ghosts)
			ghost.draw(foodOffsetX, 0);
		for(int i=0; i<assets.fridgeFoodR.length; ++i) {
			int quantity = getFoodQuantity(i);
			if(quantity>0) {
				assets.font.draw(batch, Integer.toString(quantity), 58+(i%3)*105+shelfOffsetX, 
						484-MathUtils.floor(i/3)*95+menuPos, 200, Align.center, false);
			}
		}

		batch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	public int getFoodQuantity(int i) {
		// Only FRIDGE entries count, matching the fridge grid index.
		for(Food f : food)
			if(f.index==i && f.category==FRIDGE) return f.quantity;
		return 0;
	}

	protected void buyFood(int index) {
		// Does nothing without enough coins. The ghost starts at the item's on-screen shelf
		// position, including the current scroll.
		if(game.coins>=Prices.FOOD[index]) {
			game.playSound(assets.purchaseS);
			game.coins -= Prices.FOOD[index];
			addFood(FRIDGE, index);
			ghosts.add(new Ghost(game, 135+(index%3)*105, 465-MathUtils.floor(index/3)*95+menuPos, assets.fridgeFoodR[index]));
		}
	}

	protected boolean canSwipeFridge() {
		return shelvesInPlace && fridgeWindowBounds.contains(x, y);
	}

	void updateSwipe() {
		// Speeds of 3.5 or less no longer move the list but still decay by 7% each frame.
		if(flingVel>3.5f || flingVel<-3.5f)
			menuPos -= flingVel;

		flingVel *= 0.93f;

		// Scrolling goes beyond the first three rows only: 15 items give ceil(2)*95=190. With
		// fewer than 9 items the limit is negative, and the next check brings menuPos back to 0.
		if(menuPos>MathUtils.ceil((assets.fridgeFoodR.length-9)/3f)*95) {
			menuPos = MathUtils.ceil((assets.fridgeFoodR.length-9)/3f)*95;
			flingVel = 0;
		}
		if(menuPos<0) {
			menuPos = 0;
			flingVel = 0;
		}
	}
}
