/*
 * Runs the pet game's shared top-level state: coins, settings, the rate prompt, the mini-game gift
 * bar, saving and the switches between the main room and the individual apps. The constructor
 * loads saved values first, and postConstruct must follow once, to build every room and apply time
 * spent away. Each frame, update and then draw send work either to the active app or to the main
 * room, pet, menu and shop. Transition calls back into transitionDone to dispose of the old screen
 * and load appToLoad. Visible counters (visualCoins, visualMiniGameProgress) trail their real
 * values and catch up a little each frame.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.rooms.Aquarium;
import com.fenlavex.rooms.Blocks;
import com.fenlavex.rooms.Cards;
import com.fenlavex.rooms.Christmas;
import com.fenlavex.rooms.Closet;
import com.fenlavex.rooms.Cooking;
import com.fenlavex.rooms.Drums;
import com.fenlavex.rooms.Garage;
import com.fenlavex.rooms.Garden;
import com.fenlavex.rooms.Guitar;
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.LevelUp;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.PetEvolution;
import com.fenlavex.rooms.PetEvolutionWater;
import com.fenlavex.rooms.Piano;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.Toys;
import com.fenlavex.rooms.Zoo;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ShopParticles;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Game implements TransitionListener{

	/**
	 * Transition types passed back through transitionDone to choose which screen is torn down and
	 * which is loaded.
	 */
	public static final int MAIN_TO_APP = 0, APP_TO_MAIN = 1, APP_TO_APP = 2;
	
	public Preferences prefs;
	public Main m;
	public Assets a;
	public SpriteBatch b;
	public Communicator com;
	public Main main; // another name of m
	/**
	 * autoSaveTimer starts at 30 and is only reset by autoSave, which writes nothing until it has
	 * reached zero or below.
	 */
	public float x, y, delta, autoSaveTimer = 30; //save every 30 seconds
	public float adTimer = Main.ADS_INITIAL_CD; //delay before the first ad can show
	public String name = "";
	public Transition appTransition;
	public ShopParticles shopParticles;
	public boolean soundOn, removedAds;
	boolean rated, showRatePrompt, musicOn, notifOn, recievedListing,
		downloadedListingDetails, resettingProgressBar, twoHoursRated;
	public float multiplayerT, iconPulse, backInputT;
	/**
	 * app is the screen currently running, or null while the main room is shown; appToLoad is the
	 * one that transitionDone loads next.
	 */
	public AppHandler app, appToLoad;
	public SkeletonRenderer renderer;
	public SkeletonMeshRenderer meshRenderer;
	public SpineObject miniGameReward;
	boolean coinsVisible = true;
	float coinT, timePlayed;
	public int coins;
	/**
	 * visualCoins and visualMiniGameProgress are display values that move toward coins and
	 * miniGameProgress; miniGameProgress stays within 0 to 1.
	 */
	float visualCoins, miniGameProgress, visualMiniGameProgress;
	public AppLoader appLoader;
	int coinsEarned, coinF;
	public Array<Coin> coinArray = new Array<Coin>();
	
	public Pet pet;
	public MainRoom mainRoom;
	public Stats stats;
	public Menu menu;
	public MainShop mainRoomShop;
	public Outdoor outdoor;
	public Garden garden;
	public Aquarium aquarium;
	public Blocks blocks;
	public Paint paint;
	public PetEvolution petEvolve;
	public PetEvolutionWater petEvolveWater;
	public Cards cards;
	public Stickers stickers;
	public LevelUp levelUp;
	public Drums drums;
	public Piano piano;
	public Guitar guitar;
	public Cooking cooking;
	public Garage garage;
	public Toys toys;
	public Bomber bomber;
	public Introduction introduction;
	public Zoo zoo;
	public Closet closet;
	public Christmas christmas;
	public Restaurant restaurant;
	public Platformer platformer;
	public Terraria terraria;
	
	Bone miniGameBone;
	
	Tweenable settingsTween = new Tweenable(), iapTween = new Tweenable(),
		coinTween = new Tweenable();
	
	//settings UI
	Circle promptAccept 	= new Circle(240, 272, 55),
		promptDeny 			= new Circle(387, 444, 35),
		closeMenuWindowCirc = new Circle(240, 569, 40),
		soundCirc 			= new Circle(139, 329, 35),
		musicCirc 			= new Circle(240, 329, 35),
		notifCirc 			= new Circle(341, 329, 35),
		privacyCirc			= new Circle(372, 540, 20),
		rateCirc            = new Circle(140, 256, 40);
	Rectangle changeNameBounds = new Rectangle(118, 486, 223, 64);
	Tweenable pulseTween = new Tweenable();
	
	CoinManager coinManager, overlayCoinManager;

	/**
	 * Copies the shared references from Main and loads saved values, but creates no rooms; those
	 * need a finished Game and are built in postConstruct.
	 */
	Game(Main m) {
		this.m = m;
		a = m.a;
		b = m.b;
		com = m.communicator;
		main = m;
		prefs = m.prefs;
		
		renderer = new SkeletonRenderer();
		meshRenderer = new SkeletonMeshRenderer();
		coinManager = new CoinManager(this);
		overlayCoinManager = new CoinManager(this);
		
		appTransition = new Transition(this);
		appTransition.setListener(this); //set listener to implement TransitionListener
		appTransition.setSpeed(5);
		appTransition.setBlackoutDuration(0.1f);
		
		loadData();
		
		// pulseTween swings between 0 and 1 forever; update maps it to iconPulse.
		Tween.to(pulseTween, 0, 1).target(1).ease(TweenEquations.easeOutSine).repeatYoyo(-1, 0).start(m.tweenManager);
	}
	
	/**
	 * Rooms are built after the constructor because each of them takes this Game. The mini-game
	 * reward listener and the rate-prompt checks below depend on them and on the loaded
	 * timePlayed.
	 */
	void postConstruct(){
		pet = new Pet(this, true);
		stats = new Stats(this);
		mainRoom = new MainRoom(this);
		garden = new Garden(this);
		outdoor = new Outdoor(this);
		blocks = new Blocks(this);
		aquarium = new Aquarium(this);
		paint = new Paint(this);
		petEvolve = new PetEvolution(this);
		petEvolveWater = new PetEvolutionWater(this);
		cards = new Cards(this);
		stickers = new Stickers(this);
		closet = new Closet(this);
		levelUp = new LevelUp(this);
		drums = new Drums(this);
		piano = new Piano(this);
		appLoader = new AppLoader(this);
		guitar = new Guitar(this);
		menu = new Menu(this);
		cooking = new Cooking(this);
		garage = new Garage(this);
		toys = new Toys(this);
		bomber = new Bomber(this);
		zoo = new Zoo(this);
		christmas = new Christmas(this);
		restaurant = new Restaurant(this);
		mainRoomShop = new MainShop(this);
		shopParticles = new ShopParticles(this);
		platformer = new Platformer(this);
		terraria = new Terraria(this);
		
		// The same elapsed time is applied to the aquarium, the garden, the pet and the main room,
		// so offline progress is applied evenly.
		int time_elapsed = stats.time_elapsed; //time elapsed since last stats update
		aquarium.elapseTime(time_elapsed);
		garden.elapseTime(time_elapsed);
		pet.elapseTime(time_elapsed);
		mainRoom.elapseTime(time_elapsed);
		
		pet.setLevelSize();
		pet.setIdle();
		
		miniGameReward = new SpineObject(this, a.miniGameRewardD);
		miniGameBone = miniGameReward.getSkel().findBone("Reward");
		miniGameReward.setListener(new SpineListener(){
			@Override
			public void onEvent(String event) {
				if (event.equals("spawn_coins")){
					m.out("add coins from gift");
					// A reward animation that reaches its "spawn_coins" event shows 20 flying
					// coins from the Reward bone's world position and adds 100 real coins.
					coinManager.addCoins(20, miniGameReward.getX() + miniGameBone.getWorldX(), miniGameReward.getY() + miniGameBone.getWorldY(), 0.6f);
					addCoins(100);
				}
			}
		});
		
		if (m.introduction){
			introduction = new Introduction(this); //load starting room
			a.setMainMusic(0, true);
			introduction.load();
		} else {
			// 30*60 is 30 minutes and 2*60*60 is two hours of timePlayed in seconds. Because of
			// the else-if, at most one prompt is shown per start. The first prompt marks rated, so
			// a later start can reach the two-hour one.
			if (timePlayed >= 30*60 && !rated){
				rated = true;
				showRatePrompt = true;
				a.loadRatePrompt(true);
			} else if (timePlayed >= 2*60*60 && !twoHoursRated){
				showRatePrompt = true;
				twoHoursRated = true;
				a.loadRatePrompt(true);
			}
			a.setMainMusic(-1, true);
		}
	}
	
	/**
	 * Skips the call if the tweenable is already animating, so repeated taps cannot stack tweens.
	 * repeatYoyo(1) goes to finalValue and back again once.
	 */
	public void startItemTween(Tweenable tween, TweenEquation equation, float duration, float finalValue){
		if (m.tweenManager.containsTarget(tween)) return;
		Tween.to(tween, 0, duration).ease(equation).repeatYoyo(1, 0).target(finalValue).start(m.tweenManager);
	}
	
	public void startItemTween(Tweenable tween, TweenEquation equation, float duration){
		startItemTween(tween, equation, duration, 1);
	}
	
	/**
	 * Opens the platform text input, prefilled with the current name unless newName is true. Both
	 * outcomes tell the Introduction when it is the running app, so it can continue after naming.
	 */
	public void setName(boolean newName){
		String initialText = newName ? "" : name;
		Gdx.input.getTextInput(new Input.TextInputListener(){
			@Override
			public void input(String text) {
				// Input longer than 8 characters is cut, so "Whiskersworth" becomes "Whiskers".
				// Empty input falls back to the fixed default name.
				if (text.length() > 8) text = text.substring(0, 8); //shorten to 8 characters
				name = text.length() == 0 ? "Oliver" : text; //default name to Oliver
				
				if (introduction != null && app == introduction)
					introduction.onSetName();
			}
			@Override
			public void canceled() {
				if (name.equals("")) name = "Oliver"; //set default name if canceled with blank name
				
				if (introduction != null && app == introduction)
					introduction.onSetName();
			}
		}, Language.NAMING, initialText, "");
	}
	
	public void playSound(Sound sound){
		playSound(sound, 1);
	}
	
	/**
	 * Volume is clamped to 0..1 before it reaches Sound.play; nothing plays while sound is off.
	 */
	public void playSound(Sound sound, float volume){
		if (soundOn) sound.play(MathUtils.clamp(volume, 0, 1));
	}

	/**
	 * Per-frame logic. The updateAlways calls run first, so background rooms keep going even while
	 * the rate prompt freezes everything after them.
	 */
	void update(float deltaTime){
		delta = deltaTime;
		x = m.x;
		y = m.y;
		
		// Maps the 0..1 pulse to -0.075..0.075; for example, a pulse of 0.5 gives 0.
		iconPulse = pulseTween.getValue() * 0.15f - 0.075f;
		timePlayed += delta;
		
		mainRoom.updateAlways(delta);
		garden.updateAlways(delta);
		zoo.updateAlways(delta);
		
		if (showRatePrompt) {updateRatePrompt(); return;}
		
		overlayCoinManager.update(delta);
		coinManager.update(delta);
		updateCurrencyVisuals();
		stats.update(delta);
		
		// While the app is still loading its assets, the transition is held so that it does not
		// finish over an empty screen.
		if (app == null || !app.loadingAssets)
			appTransition.update(delta);

		// An open settings window takes all input. The app or the main room updates only while the
		// window is fully closed.
		if (settingsTween.getValue() > 0){
			updateSettings();
		} else {
			// The app also updates during a transition while it is loading, so that its loading
			// can progress.
			if (app != null && (!appTransition.active() || app.loadingAssets)){
				app.update(delta);
				if (appLoader.inApp){
					updateMiniGameRewards();
					// backInputT is a debounce: every back press sets it to 0.5, and only a value
					// below zero accepts a new press.
					if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0){
						backInputT = 0.5f;
						app.leave();
						return;
					}
				}
			} else if (!appTransition.active()){
				mainRoom.update(delta);
				menu.update(delta);
				mainRoomShop.update(delta);
				// The pet is frozen while the app window of the menu is even partly open.
				if (menu.appWindowTween.getValue() == 0)
					pet.update(delta);
			}
		}
	}
	
	/**
	 * Only a touch inside the accept or deny circle closes the prompt; other touches are ignored.
	 * Accepting also marks the two-hour prompt as done.
	 */
	void updateRatePrompt(){
		if (m.justTouched){
			if (promptAccept.contains(x, y)){
				twoHoursRated = true;
				showRatePrompt = false;
				a.loadRatePrompt(false);
				com.openURL("market://details?id=YOUR_APP_ID");
				return;
			} else if (promptDeny.contains(x, y)){
				showRatePrompt = false;
				a.loadRatePrompt(false);
				return;
			}
		}
	}
	
	/**
	 * The target comes from coinsVisible at the start, while the flag itself flips only when the
	 * tween finishes. Two calls in quick succession therefore aim at the same end value.
	 */
	public void toggleCoins(){ //slides the coin display out or back in
		Tween.to(coinTween, 0, 0.5f).target(coinsVisible ? 1 : 0)
			.setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) { coinsVisible = !coinsVisible; }
			}).ease(TweenEquations.easeInOutCubic).start(m.tweenManager);
	}
	
	/**
	 * Writes the top-level values and asks each room to save its own. Nothing is written while the
	 * Introduction runs.
	 */
	public void save(boolean showNotification){
		if (app != null && app == introduction) return; //don't save in the Introduction
		prefs.putBoolean("soundOn", soundOn);
		prefs.putString("name", name);
		prefs.putBoolean("rated", rated);
		prefs.putInteger("coins", coins);
		prefs.putBoolean("twoHoursRated", twoHoursRated);
		prefs.putBoolean("removedAds", removedAds);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("notificationsOn", notifOn);
		prefs.putFloat("timePlayed", timePlayed);
		prefs.putInteger("coinsEarned", coinsEarned);
		prefs.putFloat("miniGameProgress", miniGameProgress);
		christmas.saveData();
		aquarium.saveData();
		garden.saveData();
		stats.saveData();
		platformer.saveData();
		paint.saveData();
		petEvolve.saveData();
		petEvolveWater.saveData();
		stickers.saveData();
		cards.saveData();
		closet.saveData();
		pet.saveData();
		mainRoom.saveData();
		mainRoomShop.saveData();
		outdoor.saveData();
		garage.saveData();
		toys.saveData();
		bomber.saveData();
		zoo.saveData();
		restaurant.saveData();
		terraria.saveData();
		
		if (showNotification && notifOn){
			stats.setNotification();
			// Remaining gift cooldown in seconds is rounded up to minutes, with a floor of 20. For
			// example, 3000 s left gives 50 minutes, and 600 s left gives 10, which is raised to
			// 20.
			int delayMinutes = Math.max(20, MathUtils.ceil((MainRoom.GIFT_CD-mainRoom.giftT)/60f)); //at least 20 minutes from now
			com.setNotification("Gift for your Oliver!", "Can you find it? ;)", delayMinutes, 5);
		}
	}

	/**
	 * The presence of the "soundOn" key marks an existing save. Without it, the defaults are used
	 * and no other key is read.
	 */
	void loadData(){
		if (!prefs.contains("soundOn")){ //default values
			soundOn = true;
			musicOn = true;
			notifOn = true;
			coins = 500;
			visualCoins = coins;
			return;
		}
		miniGameProgress = prefs.getFloat("miniGameProgress");
		visualMiniGameProgress = miniGameProgress;
		name = prefs.getString("name");
		rated = prefs.getBoolean("rated");
		twoHoursRated = prefs.getBoolean("twoHoursRated");
		soundOn = prefs.getBoolean("soundOn");
		musicOn = prefs.getBoolean("musicOn");
		notifOn = prefs.getBoolean("notificationsOn");
		coins = prefs.getInteger("coins");
		visualCoins = coins;
		removedAds = prefs.getBoolean("removedAds");
		timePlayed = prefs.getFloat("timePlayed");
		coinsEarned = prefs.getInteger("coinsEarned");
	}
	
	/**
	 * Runs only without ad removal and once adTimer has dropped below zero. Either the redirect or
	 * the interstitial is shown, and the cooldown restarts.
	 */
	public void showInterstitial(){
		if (!removedAds && adTimer < 0){
			if (m.redirectManager.shouldShowRedirect())
				m.redirectManager.showRedirect();
			else com.showInterstitial();
			adTimer = Main.ADS_CD; //2.5 minutes
		}
	}
	
	/**
	 * A running app draws itself (nothing while it loads) and the main room is skipped. Otherwise
	 * the main room is drawn back to front in a fixed 480x800 view.
	 */
	void draw(){
		if (app != null) {if (!app.loadingAssets) app.draw(); return;}
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();

		mainRoom.draw();
		drawPet();
		mainRoom.drawInFront();
		menu.draw();
		mainRoomShop.draw();
		stats.draw(delta);
		mainRoom.kitchen.drawFridge();
		drawCoins(0 - coinTween.getValue() * 140, 170);
		drawSettings();
		
		//rate prompt
		if (showRatePrompt){
			m.drawOverlay(Color.BLACK, 0.8f);
			b.draw(a.ratePromptR, 240 - a.w(a.ratePromptR)/2, 220);
		}
		
		// The app window comes after the rate prompt and settings so it covers them while an app
		// opens. Flying coins and overlay coins are drawn last, so they appear on top.
		menu.drawAppWindow(); //draw below app when app starting
		
		renderFlyingCoins();
		overlayCoinManager.draw();
		
		b.end();
	}
	
	/**
	 * While the menu's app window is open, a time scale of 0 freezes the pet's animation.
	 */
	private void drawPet(){
		float timeScale = menu.appWindowTween.getValue() > 0 ? 0 : 1;
		if (mainRoom.newRoom == MainRoom.BEDROOM || mainRoom.room == MainRoom.BEDROOM){ //pet jumps over when moving to or from room 2
			float progress = Math.abs(mainRoom.roomTween.getValue());
			// progress runs 0..1 across the jump. It rises while entering the bedroom, falls while
			// leaving it, and stays at 1 while the pet rests there.
			progress = mainRoom.room == MainRoom.BEDROOM ? (mainRoom.changingRoom ? 1-progress : 1) : progress;
			// Makes a half-sine arc. At progress 0.5, y is 300 before the lift below is added, and
			// x is 17.5. The shadow fades as y rises from 0 to 50.
			float y = MathUtils.sinDeg(progress * 180) * 300;
			float x = 35 * progress;
			if (y > 0 && y < 50) pet.setShadowAlpha(1 - y/50);
			// Adds a lift that grows with progress and shrinks with pet.size, so larger pets end
			// lower.
			y += progress * (222 - pet.size * 105);
			pet.draw(240 + x, 200 + y, delta * timeScale);
		} else
			pet.draw(240, 200, delta * timeScale);
	}
	
	/**
	 * The back key and taps count only once the window is fully open (value 1), so nothing reacts
	 * during the opening or closing animation.
	 */
	private void updateSettings(){
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0){
			backInputT = 0.5f;
			if (settingsTween.getValue() == 1)
				toggleMenuWindow(settingsTween, Assets.UNLOAD);
		}
		
		if (m.justTouched){
			if (settingsTween.getValue() == 1){
				if (closeMenuWindowCirc.contains(x, y)){
					toggleMenuWindow(settingsTween, Assets.UNLOAD);
					playSound(a.menuButtonS);
					return;
				} else if (soundCirc.contains(x, y)){
					soundOn = !soundOn;
					playSound(a.menuButton1S);
				} else if (musicCirc.contains(x, y)){
					musicOn = !musicOn;
					playSound(a.menuButton1S);
				} else if (notifCirc.contains(x, y)){
					notifOn = !notifOn;
					playSound(a.menuButton1S);
				} else if (privacyCirc.contains(x, y)){
					// A confirm dialog asks first; the page opens only on yes.
					com.confirm(new ConfirmInterface(){
						@Override
						public void yes() {
							com.openURL("http://www.studio.example/privacy-policy");
						}
						@Override
						public void no() {} //not used
					}, "Would you like to view the Privacy Policy?");
				} else if (rateCirc.contains(x, y)){
					com.openURL("market://details?id=YOUR_APP_ID");
					twoHoursRated = true;
					rated = true;
					playSound(a.menuButton1S);
				} else if (changeNameBounds.contains(x, y)){
					setName(false);
					playSound(a.menuButton1S);
				}
			}
		}
	}
	
	/**
	 * All parts scale with the tween value. The side toggles slide 101 px inward and 200 px down
	 * into place, and the name and birth texts slide in from opposite sides to an x of 140.
	 */
	private void drawSettings(){
		float value = settingsTween.getValue();
		if (value <= 0) return;
		m.drawOverlay(Color.BLACK, value * 0.7f);
		m.drawTexture(a.menuWindowR, 240, 400, settingsTween.getValue(), 0);
		m.drawTexture(soundOn ? a.settingsOnR : a.settingsOffR,
							soundCirc.x + 101 - value*101, soundCirc.y + 200 - value*200, value, 0);
		m.drawTexture(musicOn ? a.settingsOnR : a.settingsOffR,
							musicCirc.x, musicCirc.y + 200 - value*200, value, 0);
		m.drawTexture(notifOn ? a.settingsOnR : a.settingsOffR,
				notifCirc.x - 101 + value*101, notifCirc.y + 200 - value*200, value, 0);
		
		a.font.getData().setScale(0.38f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, name, -160+value*300, 519, 200, 1, false);
		a.font.draw(b, stats.birth, 440-value*300, 452, 200, 1, false);
	}
	
	/**
	 * Opening removes the input processor and loads the window texture; closing hands input back
	 * to the main room. The tween eases back in either direction over one second.
	 */
	public void toggleMenuWindow(Tweenable tween, int windowType){
		boolean open = tween.getValue() > 0;
		if (!open){
			playSound(a.swoshS);
			Gdx.input.setInputProcessor(null);
			a.loadWindowTexture(windowType);
		} else {
			mainRoom.setInputProcessor();
		}
		Tween.to(tween, 0, 1).target(open ? 0 : 1)
			.ease(open ? TweenEquations.easeInBack : TweenEquations.easeOutBack)
			.setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// With UNLOAD, the window texture is only released after the tween ends, so it
					// stays drawable while closing.
					if (windowType == Assets.UNLOAD) {
						m.out("unload texture");
						a.loadWindowTexture(Assets.UNLOAD);
					}
				}
			})
			.start(m.tweenManager);
	}
	
	/**
	 * x and y shift the whole coin counter; draw passes an x of up to -140 so it slides
	 * off-screen. The gift bar and reward appear only while an app is running and loaded.
	 */
	public void drawCoins(float x, float y) {
		//draw mini game progress bar and gift
		if (app != null && !app.loadingAssets && appLoader.inApp){
			b.draw(a.miniGameProgressR, 27+x, 465+y);
			// The bar texture's width is scaled by visualMiniGameProgress, so a progress of 0.5
			// draws half the bar.
			b.draw(a.miniGameProgressBarR, 46.5f+x, 472.6f+y, a.w(a.miniGameProgressBarR) * visualMiniGameProgress, a.h(a.miniGameProgressBarR));
			miniGameReward.setSize(0.8f);
			miniGameReward.setPosition(159+x, 490+y);
			if (!miniGameReward.isComplete())
				miniGameReward.render(delta);
			
			coinManager.draw();
		}
		
		updateVisualCoins();
		m.drawTexture(a.coinBkR, 65+x, 502+y);
		// Records where the counter is on screen; these values are written into static fields of
		// Coin.
		Coin.counterX = 65+x; Coin.counterY = 502+y;
		a.font.getData().setScale(0.33f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, Integer.toString((int) visualCoins), x-20, y+510, 200, 1, false);
		// Two-digit levels use a smaller font, and single digits sit 4 px higher.
		a.font.getData().setScale(stats.level < 10 ? 0.32f : 0.25f);
		a.font.draw(b, Integer.toString(stats.level), x-75, y+493 + (stats.level < 10 ? 4 : 0), 200, 1, false);
	}
	
	/**
	 * The step grows with the gap: speed is the difference divided by 10, with a floor of 1. With
	 * 0 shown and 500 owned, the speed is 50, so the counter rises 1000 per second at first. A gap
	 * of 5 moves 20 per second, and clamping prevents overshoot.
	 */
	void updateVisualCoins(){
		float adjustSpeed = Math.max(Math.abs(visualCoins - coins)/10f, 1);
		if (visualCoins < coins){
			visualCoins += 20*delta * adjustSpeed;
			if (visualCoins > coins) visualCoins = coins;
		} else if (visualCoins > coins){
			visualCoins -= 20*delta * adjustSpeed;
			if (visualCoins < coins) visualCoins = coins;
		}
	}
	
	public void renderFlyingCoins(){ renderFlyingCoins(0); }
	public void renderFlyingCoins(float y){
		// The list is walked backwards so that removeIndex does not skip the coin after a removed
		// one.
		for (int i = coinArray.size-1; i >= 0; i--){
			Coin c = coinArray.get(i);
			c.update(delta, y);
			c.draw();
			if (c.alpha <= 0 || c.scale <= 0) //destroy if reached destination basically
				coinArray.removeIndex(i);
		}
	}
	
	/**
	 * Every coin also gives twice its amount in experience. The gift bar grows only inside an app
	 * and not while the bar is draining after a reward.
	 */
	public void addCoins(int amount){
		coins += amount;
		stats.addExperience(amount * 2);
		coinsEarned += amount;
		
		if (app == null || !appLoader.inApp || resettingProgressBar) return;
		
		//add to gift progress bar
		miniGameProgress += amount/300f; //each coin adds 0.33%
		// 300 coins fill the bar; 100 coins add about 0.333.
		if (miniGameProgress > 1) miniGameProgress = 1;
	}
	
	/**
	 * Refills the bar at 0.3 per second, so going from empty to full takes about 3.3 s. When the
	 * bar reaches 1, a reward is made, and only after its animation completes does the bar drain
	 * at 1 per second back to 0.
	 */
	private void updateMiniGameRewards(){ //progress bar on top left of screen
		if (visualMiniGameProgress < miniGameProgress){
			visualMiniGameProgress += delta * 0.3f; //about 3 seconds to fill
			if (visualMiniGameProgress > miniGameProgress){
				visualMiniGameProgress = miniGameProgress;
			}
			if (visualMiniGameProgress >= 1 && miniGameProgress >= 1){ //create new reward
				visualMiniGameProgress = 1;
				createMiniGameReward();
			}
		} else if (miniGameReward.isComplete()) {
			if (resettingProgressBar){
				visualMiniGameProgress -= delta;
				if (visualMiniGameProgress < 0){
					resettingProgressBar = false;
					visualMiniGameProgress = 0;
				}
			}
		}
	}
	
	/**
	 * Resets the real progress at once and sets resettingProgressBar, which lets the visible bar
	 * drain and stops addCoins from refilling it.
	 */
	private void createMiniGameReward(){
		miniGameProgress = 0;
		resettingProgressBar = true;
		
		//0 = coins, 1 = cards, 2 = stickers
		int randomValue = MathUtils.random(2);
		
		// MathUtils.random(2) returns 0, 1 or 2. A roll for cards or stickers that cannot be
		// obtained is rolled again, and 0 (coins) is always accepted, so the loop ends.
		while ((!cards.canObtainMoreCards() && randomValue == 1) ||
				(!stickers.canObtainMoreStickers() && randomValue == 2)){
			randomValue = MathUtils.random(2);
		}
		
		miniGameReward.clearAnimations();
		
		switch (randomValue){
		case 1:
			miniGameReward.setAnimation("win_cards", false);
			cards.cardsAvailable++;
			break;
		case 2:
			miniGameReward.setAnimation("win_stickers", false);
			stickers.stickersAvailable++;
			break;
		case 0:
			miniGameReward.setAnimation("win_coin", false);
			break;
		}
	}
	
	/**
	 * The coin frame advances every 0.04 s through 20 frames, so one cycle lasts 0.8 s. Resetting
	 * coinT to 0 drops any time left over.
	 */
	void updateCurrencyVisuals(){ //coin animation
		coinT += delta;
		if (coinT >= 0.04f){
			coinT = 0;
			coinF++;
			if (coinF > 19) coinF = 0;
		}
	}

	/**
	 * Called by appTransition at the blackout. Flying coins are cleared first so none carry over
	 * to the next screen.
	 */
	@Override
	public void transitionDone(int transitionType) {
		coinArray.clear();
		
		switch(transitionType){
			case (MAIN_TO_APP): //from main room to app
				Gdx.input.setInputProcessor(null);
				autoSave();
				pet.resetValues();
				// Input is disabled and the main room's resources are released before the app
				// loads.
				mainRoom.disposeAll();
				com.showBanners(true);
				appToLoad.load();
				break;
			case (APP_TO_MAIN): //from app to main room
				autoSave();
				pet.resetValues(); //reset bones transform
				app.dispose();
				pet.setLevelSize();
				app = null;
				if (a.music != a.mainMusic) a.setMainMusic(-1, true);
				if (m.portrait) showInterstitial();
				m.setOrientation(true);
				appLoader.inApp = false;
				if (menu.appWindowOpen) com.showBanners(false);
				mainRoom.activate();
				break;
			case (APP_TO_APP):
				autoSave();
				pet.resetValues();
				// app is set to null even when it was already null, so the next app loads with no
				// previous app left.
				if (app != null) app.dispose(); app = null;
				
				appToLoad.load();
				break;
		}
	}
	
	void autoSave(){
		if (autoSaveTimer <= 0) {
			save(false);
			prefs.flush();
			autoSaveTimer = 30;
		}
	}

	/**
	 * True while either the settings window or the purchase window is even partly visible.
	 */
	public boolean menuWindowOpen() { return settingsTween.getValue() > 0 || iapTween.getValue() > 0; }
	
	/**
	 * Types without a case give no reward. Type 0 adds 100 real coins and shows 50 overlay coins.
	 */
	public void onCompletedVideoAd(int adType){
		//reward depends on where the video ad was started
		switch (adType){
			case 0:
				addCoins(100);
				overlayCoinManager.addCoins(50, 190, 350, 100, 100);
				break;
			case 1:
				closet.onCompletedVideoAd();
				break;
			case 2:
				mainRoomShop.onCompletedVideoAd();
				break;
			case 3:
				stickers.onCompletedVideoAd();
				break;
			case 4:
				cards.onCompletedVideoAd();
				break;
		}
	}

}
