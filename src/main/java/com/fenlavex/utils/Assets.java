/*
 * Loads and holds the game's textures, atlas regions, font, Spine skeleton data, sounds and music,
 * and draws a progress screen while they load. The constructor loads the small loading atlas at
 * once and queues everything else on a libGDX AssetManager. update() is then called repeatedly:
 * each call draws the loading bar and lets the manager load another slice. Once the manager
 * reports the queue finished, createTextures runs once and copies textures, regions, skeleton data
 * and then sounds into the public fields, so those fields stay null until done is true. Intro
 * assets, window and rate-prompt textures and music are created directly through paired load and
 * unload calls, outside the manager.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Menu;
import com.fenlavex.utils.shop.Prices;

public class Assets {
	/**
	 * Window types for loadWindowTexture: SETTINGS and IAP each create a texture, and UNLOAD
	 * disposes the current one.
	 */
	public static final int SETTINGS = 0, IAP = 1, UNLOAD = -1;
	/**
	 * Becomes true the first time update() finds the queue finished, right after createTextures().
	 * It also stops the loading stripes from moving.
	 */
	public boolean done;
	Main m;
	/**
	 * Owns every queued asset, and dispose() clears it. Each path queued in the constructor must
	 * match the path later passed to get, because get throws for an asset that was never loaded.
	 */
	AssetManager manager;
	
	//font
	public Texture fontT;
	public BitmapFont font;
	public Texture sharePromptT, statBarT, statT, roomT, expBarT;
	/**
	 * The main atlas, set in createTextures. loadArray and most single regions are read from it.
	 */
	TextureAtlas items;
	public Texture whiteT;
	public TextureRegion whiteR;
	public Texture blackT;
	public TextureRegion blackR;
	
	//loading
	TextureAtlas loadingA;
	/**
	 * These regions come from loadingA, which is loaded synchronously, so they can be drawn before
	 * anything queued has arrived.
	 */
	public TextureRegion loadingBackgroundR, loadingBarR, loadingStripeR;
	
	/**
	 * The number of loading stripes. It is a float so the loops compare against it directly, and
	 * it is cast to int for the array size.
	 */
	final static float STRIPES = 10;
	
	/**
	 * The left x of each stripe. The constructor spaces them 48 apart, from 0 to 432, which covers
	 * the 480-wide span they wrap over in drawLoading.
	 */
	float[] stripeX = new float[(int)STRIPES];
	
	/**
	 * Each array size fixes how many numbered regions loadArray reads, so the atlas must hold
	 * prefix0 up to prefix(length-1). gameIconR gets one slot per entry across the four Menu order
	 * arrays.
	 */
	public TextureRegion cloudR, poopR, bubbleR, bedR, showerR, spongeR, shopIconSparkleR, waterDropR,
										ratePromptR, flyR[] = new TextureRegion[2], wallBkR, wallFrontR,
										bucketR, button_returnR, menuCloseR, menuOpenR, statsBkR, statsFrontR,
										statsParticleR, statsStrokeR, statsShadowR, gameRecordR, button_restartR,
										button_shopR, button_menuR, plateR, newR, invitationR, expEndR,
										loading_shadowR, loading_bkR, loading_barR, loading_gearR, emptySlotR, starR,
										coinR[] = new TextureRegion[20],
										arrowLeftR, arrowRightR, moveLeftR, moveRightR, moveUpR, moveDownR,
										expOverlayR,shopVideoBkR, shopUnequippedR, shopLockedR, shopLockR, shopEquippedR,
										shopCoinR, shopPurchaseBkR, statR[] = new TextureRegion[3], menuButtonR[] = new TextureRegion[5],
										gameIconR[] = new TextureRegion[Menu.actionOrder.length + Menu.casualOrder.length + Menu.puzzleOrder.length
										                    + Menu.vehicleOrder.length],
										expBkR, coinBkR, miniGameProgressBarR, miniGameProgressR, fridgeShelfR, fridgeR, settingsOnR, settingsOffR,
										fridgePriceR, button_exitR, appCategoriesR,
										appCategoriesHighlightR, petShadowR, expBarR, sleepyR, kitchenRightR[] = new TextureRegion[Prices.KITCHEN_RIGHT.length],
										bedroomShopR[] = new TextureRegion[4], kitchenShopR[] = new TextureRegion[4], bathroomShopR[] = new TextureRegion[4],
										bathroomLeftR[] = new TextureRegion[Prices.BATHROOM_LEFT.length], fridgeFoodR[] = new TextureRegion[Prices.FOOD.length],
										multiplayerIconR, roomIconR[] = new TextureRegion[Menu.roomOrder.length], pastryR[] = new TextureRegion[10],
										introductionR, introLampR, introLampOnR;
	
	/**
	 * These hold the same array objects declared above, not copies. When loadArray later fills
	 * kitchenShopR, bathroomShopR or bedroomShopR, the change shows up here too. Field
	 * initializers run in source order, so the arrays already exist at this point.
	 */
	public TextureRegion[][] mainRoomShopR = {kitchenShopR, bathroomShopR, bedroomShopR};
	public TextureRegion[][] foodR = {fridgeFoodR, pastryR};

	/**
	 * eggD and toyD are set by loadIntroduction, and the rest by createTextures through
	 * getSkeletonData.
	 */
	public SkeletonData moyD, eggD, toyD, tutorialD, miniGameRewardD, giftD, micD, dreamD;
	/**
	 * These atlases are not in the manager. Only loadIntroduction(true) creates them, and
	 * loadIntroduction(false) releases them.
	 */
	TextureAtlas eggA, toyA, introA;
	
	/**
	 * Set by setMainMusic. disposeCurrentMusic releases it together with music.
	 */
	public Music mainMusic;
	/**
	 * Track numbers used to build music/musicN.mp3 names when setMainMusic picks a track at
	 * random.
	 */
	int[] mainMusicIDs = {0, 15, 16};
	/**
	 * The track number last loaded by setMainMusic, used to avoid repeats. It starts at 0, so the
	 * first random pick never chooses track 0.
	 */
	int lastMainMusicIndex;
	/**
	 * The track currently in use, whether it came from setMusic or setMainMusic.
	 */
	public Music music;
	
	/**
	 * Most of these are fetched from the manager in createSounds, but the intro ones are created
	 * in loadIntroduction instead. An array length sets the numbered files used; for example,
	 * basketS of length 3 means basket0 to basket2.
	 */
	public Sound coinS, timberFallS, diamondS, changeRoomS, roomConnectS, eatS, basketball_netS, rimS,
							 garden_doorS, soap_bubblesS, garden_plantS, garden_sprayS, lamp_iconS,
							 moy_lvlS, paint_bucketS, paint_trashS, plate_fallS, presentS, sticker_openS,
							 stickers_epicS, stickers_normalS, stickers_rareS, aq_bubblesS, aq_foodS, aq_wipeS,
							 evolve_fartS, evolve_impactS, evolve_stageS, evolveS, garden_fertilizerS, garden_lvlS,
							 sunS, moonS, toiletS, showerS, aq_knockS, slideS, fridgeOpenS, fridgeCloseS,
							 introHatchS, introTapEggS,
							 introQuestionS, introSlideS, introThudS, introPickNameS, introSpawnS, lightSwitchS,
							 knockOnGlassS, ouchS, swoshS, menuButtonS, levelUpS, menuButton1S, purchaseS,
							 evolutionEvolveS, evolutionStartS, gardenWaterS, openGiftS, washerCompleteS,
							 washingMachineS, levelupS[] = new Sound[4], boingS[] = new Sound[4], basketS[] = new Sound[3],
							 evolutionS[] = new Sound[5], jumpS[] = new Sound[3], introScratchS[] = new Sound[3];
	/**
	 * Each of these is queued in loadPetSounds and fetched in createPetSounds under the same path.
	 */
	public Sound glad_food_refuseS, glad_idle0S, glad_poked0S, glad_poked1S, glad_poked2S,
							 glad_poked3S, glad_poked4S, glad_special0S, glad_special1_0S, glad_special1_1S,
							 glad_special1_2S, glad_special2S, glad_special3S, glad_special4S,
							 glad_special5S, neutral_food_refuseS, neutral_poked0S, neutral_poked1S,
							 neutral_poked2S, neutral_poked3S, neutral_poked4S, neutral_special0S,
							 neutral_special1S, neutral_special2S, neutral_special5S, sad_food_refuseS,
							 sad_poked0S, sad_poked1S, sad_poked2S, sad_special0S, sad_special1S,
							 sad_special2S, sad_special3S, sad_special4S, sleep_idleS;

	/**
	 * The SpriteBatch taken from Main. In this class only drawLoading uses it.
	 */
	SpriteBatch b;
	/**
	 * Starts loading but does not wait for it. On return only the loading regions are usable, and
	 * the queued files arrive over later update() calls.
	 */
	public Assets(Main m){
		this.m = m;
		this.b = m.b;
		
		manager = new AssetManager();
		
		//load loading screen first
	  loadingA = new TextureAtlas("loading/items.atlas");
		// loadingA on the line above is built synchronously, outside the manager, so the first
		// drawLoading call already has these regions.
		loadingBackgroundR = loadingA.findRegion("background");
		loadingBarR = loadingA.findRegion("bar");
		loadingStripeR = loadingA.findRegion("stripe");
		
		//assign stripe x values
		for(int i = 0; i < STRIPES; i++){
			stripeX[i] = i * 48;
		}
		
		// These calls only queue files; nothing can be read until the manager finishes. The
		// skeleton atlases queued here are the ones getSkeletonData later reads by folder name.
		manager.load("font.png", Texture.class);
		manager.load("white.png", Texture.class);
		manager.load("black.png", Texture.class);
		manager.load("stats/statBar.png", Texture.class);
		manager.load("items.atlas", TextureAtlas.class);
		manager.load("pet/skeleton.atlas", TextureAtlas.class);
		manager.load("expBar.png", Texture.class);
		manager.load("tutorial/skeleton.atlas", TextureAtlas.class);
		manager.load("gift/skeleton.atlas", TextureAtlas.class);
		manager.load("mini_game_reward/skeleton.atlas", TextureAtlas.class);
		manager.load("mic/skeleton.atlas", TextureAtlas.class);
		manager.load("dream/skeleton.atlas", TextureAtlas.class);
		
		// Sounds join the same queue, so manager.getProgress() and the loading bar include them.
		loadSounds();
	}
	
	/**
	 * Every path queued here is fetched again in createSounds, and the two lists must stay in
	 * step.
	 */
	private void loadSounds(){
		manager.load("sounds4/rim.mp3", Sound.class);
		manager.load("sounds4/basketball_net.mp3", Sound.class);
		// The names come from the array lengths: basket0 to basket2 and boing0 to boing3.
		for(int i = 0; i < basketS.length; i++){
			manager.load("sounds4/basket" + i + ".mp3", Sound.class);
		}
		for(int i = 0; i < boingS.length; i++){
			manager.load("sounds4/boing" + i + ".mp3", Sound.class);
		}
		manager.load("sounds3/ouch.mp3", Sound.class);
		manager.load("sounds2/timberFall.mp3", Sound.class);
		manager.load("sounds2/changeRoom.mp3", Sound.class);
		manager.load("sounds1/coin.mp3", Sound.class);
		manager.load("sounds1/diamond.mp3", Sound.class);
		manager.load("sounds/roomConnect.mp3", Sound.class);
		manager.load("sounds/eat.mp3", Sound.class);
		manager.load("sounds/garden_door.mp3", Sound.class);
		manager.load("sounds/soap_bubbles.mp3", Sound.class);
		manager.load("sounds/garden_plant.mp3", Sound.class);
		manager.load("sounds/garden_spray.mp3", Sound.class);
		manager.load("sounds/lamp_icon.mp3", Sound.class);
		manager.load("sounds/moy_lvl.mp3", Sound.class);
		manager.load("sounds/paint_bucket.mp3", Sound.class);
		manager.load("sounds/paint_trash.mp3", Sound.class);
		manager.load("sounds/plate_fall.mp3", Sound.class);
		manager.load("sounds/present.mp3", Sound.class);
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_normal.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
		manager.load("sounds/aquarium_bubbles.mp3", Sound.class);
		manager.load("sounds/aquarium_food.mp3", Sound.class);
		manager.load("sounds/aquarium_wipe.mp3", Sound.class);
		manager.load("sounds/evolve_fart.mp3", Sound.class);
		manager.load("sounds/evolve_impact.mp3", Sound.class);
		manager.load("sounds/evolve_stage.mp3", Sound.class);
		manager.load("sounds/evolve.mp3", Sound.class);
		manager.load("sounds/garden_fertilizer.mp3", Sound.class);
		manager.load("sounds/garden_lvl.mp3", Sound.class);
		manager.load("sounds/sun.mp3", Sound.class);
		manager.load("sounds/moon.mp3", Sound.class);
		manager.load("sounds/aquarium_knock.mp3", Sound.class);
		manager.load("sounds/slide.mp3", Sound.class);
		manager.load("sounds5/fridgeClose.mp3", Sound.class);
		manager.load("sounds5/fridgeOpen.mp3", Sound.class);
		manager.load("sounds5/knockOnGlass.mp3", Sound.class);
		manager.load("sounds5/levelUp.mp3", Sound.class);
		manager.load("sounds5/lightSwitch.mp3", Sound.class);
		manager.load("sounds5/menuButton.mp3", Sound.class);
		manager.load("sounds5/menuButton1.mp3", Sound.class);
		manager.load("sounds5/openGift.mp3", Sound.class);
		manager.load("sounds5/purchase.mp3", Sound.class);
		manager.load("sounds5/shower.mp3", Sound.class);
		manager.load("sounds5/toilet.mp3", Sound.class);
		manager.load("sounds5/washingMachine.mp3", Sound.class);
		manager.load("sounds5/gardenWater.mp3", Sound.class);
		manager.load("sounds5/swosh.mp3", Sound.class);
		manager.load("sounds5/evolutionEvolve.mp3", Sound.class);
		manager.load("sounds5/evolutionStart.mp3", Sound.class);
		manager.load("sounds5/washerComplete.mp3", Sound.class);
		// Pet sounds go onto the same queue.
		loadPetSounds();
	}
	
	/**
	 * Queues the files that createPetSounds reads back in the same order of names.
	 */
	private void loadPetSounds(){
		manager.load("pet_sounds/glad_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/glad_idle0.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked0.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked1.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked2.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked3.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked4.mp3", Sound.class);
		manager.load("pet_sounds/glad_special0.mp3", Sound.class);
		manager.load("pet_sounds/glad_special1_0.mp3", Sound.class);
		manager.load("pet_sounds/glad_special1_1.mp3", Sound.class);
		manager.load("pet_sounds/glad_special1_2.mp3", Sound.class);
		manager.load("pet_sounds/glad_special2.mp3", Sound.class);
		manager.load("pet_sounds/glad_special3.mp3", Sound.class);
		manager.load("pet_sounds/glad_special4.mp3", Sound.class);
		manager.load("pet_sounds/glad_special5.mp3", Sound.class);
		manager.load("pet_sounds/neutral_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked0.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked1.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked2.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked3.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked4.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special0.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special1.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special2.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special5.mp3", Sound.class);
		manager.load("pet_sounds/sad_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked0.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked1.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked2.mp3", Sound.class);
		manager.load("pet_sounds/sad_special0.mp3", Sound.class);
		manager.load("pet_sounds/sad_special1.mp3", Sound.class);
		manager.load("pet_sounds/sad_special2.mp3", Sound.class);
		manager.load("pet_sounds/sad_special3.mp3", Sound.class);
		manager.load("pet_sounds/sad_special4.mp3", Sound.class);
		manager.load("pet_sounds/sleep_idle.mp3", Sound.class);
		// Numbered files run from 0 to length-1: evolution0 to evolution4, jump0 to jump2 and
		// levelup0 to levelup3.
		for(int i = 0; i < evolutionS.length; i++){
			manager.load("pet_sounds/evolution" + i + ".mp3", Sound.class);
		}
		for(int i = 0; i < jumpS.length; i++){
			manager.load("pet_sounds/jump" + i + ".mp3", Sound.class);
		}
		for(int i = 0; i < levelupS.length; i++){
			manager.load("pet_sounds/levelup" + i + ".mp3", Sound.class);
		}
	}
	
	/**
	 * Meant to be called every frame while loading. manager.update() loads part of the queue on
	 * each call and returns true once the queue is empty. It keeps returning true after that, so
	 * the done check is what limits createTextures to a single run.
	 */
	public void update(){
		drawLoading();
		if(manager.update() && !done){
			//done loading
			createTextures();
			
			done = true;
		}
	}
	
	/**
	 * Draws the background, then the bar filled to the load progress, then moving stripes clipped
	 * to the filled part of the bar.
	 */
	void drawLoading(){
		b.begin();
		// The background is drawn with blending off, and blending is restored for the bar drawn
		// over it.
		b.disableBlending();
		b.draw(loadingBackgroundR, 0, 0);
		b.enableBlending();
		// The region width is truncated to int and then scaled by progress. For example, a
		// 300-wide bar at progress 0.4 is drawn 120 wide from x 65.
		b.draw(loadingBarR, 65, 210, (int)w(loadingBarR) * manager.getProgress(), h(loadingBarR));
		// This flush sends the background and bar out before the scissor test is switched on, so
		// they are not clipped.
		b.flush();
		
		//crop loading bar
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// The clip box is the filled part of the bar. It is scaled by Tools.Sx and Tools.Sy
		// because glScissor takes window pixels, and its width is rounded up so a partial pixel
		// still shows.
		Gdx.gl.glScissor((int)(65 * Tools.Sx), (int)(210 * Tools.Sy), MathUtils.ceil(w(loadingBarR) * manager.getProgress() * Tools.Sx), (int)(h(loadingBarR) * Tools.Sy));
		
		//draw stripes
		for(int i = 0; i < STRIPES; i++){
			//update
			if(!done) stripeX[i] -= Gdx.graphics.getDeltaTime() * 100;
			// A stripe wraps 480 to the right when it reaches x 0. At 60 fps it moves about 1.67
			// per frame, so a stripe at 1.0 goes to -0.67 and then to 479.33.
			if(stripeX[i] <= 0){
				stripeX[i] += 480;
			}
			//draw
			b.draw(loadingStripeR, stripeX[i], 202);
		}

		// This flush happens while the scissor test is still on, so the stripes are clipped to the
		// bar.
		b.flush();
		
		// Turned off again so that later drawing in the frame is not clipped.
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		
		b.end();
	}
	
	/**
	 * Runs once, after the manager has finished. items must be assigned before any loadArray call,
	 * and sounds are fetched last through createSounds.
	 */
	void createTextures(){
		fontT = manager.get("font.png", Texture.class);
		fontT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// This region starts at the texture's top-left and is 512 by 512.
		TextureRegion r = new TextureRegion(fontT, 512, 512);
		// The glyph layout comes from font.fnt, read directly from internal files rather than
		// through the manager, and the glyph images come from region r.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), r, false);
		// Lets drawn strings carry inline color tags.
		font.getData().markupEnabled = true;
		// The intro assets are created in this same pass, but only if Main's introduction flag is
		// set.
		loadIntroduction(true);
		whiteT = manager.get("white.png", Texture.class);
		// A 2 by 2 region from the top-left of the texture. blackR below is built the same way.
		whiteR = new TextureRegion(whiteT, 2, 2);
		blackT = manager.get("black.png", Texture.class);
		blackR = new TextureRegion(blackT, 2, 2);
		statBarT = manager.get("stats/statBar.png", Texture.class);
		items = manager.get("items.atlas", TextureAtlas.class);
		button_shopR = items.findRegion("button_shop");
		moveRightR = items.findRegion("moveRight");
		moveLeftR = items.findRegion("moveLeft");
		moveUpR = items.findRegion("moveUp");
		moveDownR = items.findRegion("moveDown");
		bubbleR = items.findRegion("bubble");
		starR = items.findRegion("star");
		emptySlotR = items.findRegion("emptySlot");
		newR = items.findRegion("new");
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		invitationR = items.findRegion("invitation");
		bedR = items.findRegion("bed");
		showerR = items.findRegion("shower");
		waterDropR = items.findRegion("waterDrop");
		shopIconSparkleR = items.findRegion("shopIconSparkle");
		wallBkR = items.findRegion("wallBk");
		wallFrontR = items.findRegion("wallFront");
		statsParticleR = items.findRegion("statsParticle");
		statsFrontR = items.findRegion("statsFront");
		statsStrokeR = items.findRegion("statsStroke");
		statsShadowR = items.findRegion("statsShadow");
		gameRecordR = items.findRegion("gameRecord");
		button_restartR = items.findRegion("button_restart");
		cloudR = items.findRegion("cloud");
		poopR = items.findRegion("poop");
		bucketR = items.findRegion("bucket");
		button_returnR = items.findRegion("button_return");
		button_menuR = items.findRegion("button_menu");
		plateR = items.findRegion("plate");
		loading_gearR = items.findRegion("loading_gear");
		loading_shadowR = items.findRegion("loading_shadow");
		loading_barR = items.findRegion("loading_bar");
		loading_bkR = items.findRegion("loading_bk");
		expEndR = items.findRegion("expEnd");
		spongeR = items.findRegion("sponge");
		multiplayerIconR = items.findRegion("multiplayerIcon");
		menuCloseR = items.findRegion("menuClose");
		menuOpenR = items.findRegion("menuOpen");
		statsBkR = items.findRegion("statsBk");
		// A 10 by 19 region from the top-left of expBar.png, which is a separate texture and not
		// part of items.
		expBarR = new TextureRegion(manager.get("expBar.png", Texture.class), 10, 19);
		expOverlayR = items.findRegion("expOverlay");
		expBkR = items.findRegion("expBk");
		coinBkR = items.findRegion("coinBk");
		shopPurchaseBkR = items.findRegion("shopPurchaseBk");
		shopVideoBkR = items.findRegion("shopVideoBk");
		shopCoinR = items.findRegion("shopCoin");
		shopEquippedR = items.findRegion("shopEquipped");
		shopUnequippedR = items.findRegion("shopUnequipped");
		shopLockedR = items.findRegion("shopLocked");
		shopLockR = items.findRegion("shopLock");
		appCategoriesR = items.findRegion("appCategories");
		appCategoriesHighlightR = items.findRegion("appCategoriesHighlight");
		miniGameProgressR = items.findRegion("miniGameProgress");
		miniGameProgressBarR = items.findRegion("miniGameProgressBar");
		fridgeR = items.findRegion("fridge");
		fridgeShelfR = items.findRegion("fridgeShelf");
		fridgePriceR = items.findRegion("fridgePrice");
		settingsOffR = items.findRegion("settingsOff");
		settingsOnR = items.findRegion("settingsOn");
		button_exitR = items.findRegion("button_exit");
		
		//arrayed textures
		loadArray(statR, "stat");
		// Each array is filled from regions named prefix plus index. For example, coinR has 20
		// slots read from coin0 to coin19. A name missing from the atlas leaves that slot null.
		loadArray(coinR, "coin");
		loadArray(flyR, "fly");
		loadArray(menuButtonR, "menuButton");
		loadArray(gameIconR, "gameIcon");
		loadArray(bathroomLeftR, "bathroomLeft");
		loadArray(kitchenRightR, "kitchenRight");
		loadArray(bedroomShopR, "bedroomShop");
		loadArray(bathroomShopR, "bathroomShop");
		loadArray(kitchenShopR, "kitchenShop");
		// The fridge food regions use the prefix food rather than the field name.
		loadArray(fridgeFoodR, "food");
		loadArray(roomIconR, "room");
		loadArray(pastryR, "pastry");
		
		//skeleton datas
		moyD = getSkeletonData("pet", 1);
		tutorialD = getSkeletonData("tutorial", 1);
		miniGameRewardD = getSkeletonData("mini_game_reward", 1);
		giftD = getSkeletonData("gift", 1);
		micD = getSkeletonData("mic", 1);
		dreamD = getSkeletonData("dream", 1);
		
		// The shadow comes from the pet skeleton atlas, not from items.
		petShadowR = manager.get("pet/skeleton.atlas", TextureAtlas.class).findRegion("body/shadow");
		
		createSounds();
	}
	
	/**
	 * With load true this creates the intro atlases, skeleton data and sounds, and with load false
	 * it disposes them. Both branches do nothing unless Main's introduction flag is set. None of
	 * these assets are in the manager, so dispose() does not release them.
	 */
	public void loadIntroduction(boolean load){
		if(m.introduction){
			if(load){
				// Loaded synchronously at the point of the call.
				introA = new TextureAtlas(Gdx.files.internal("intro/items.atlas"));
				introductionR = introA.findRegion("background");
				introLampR = introA.findRegion("lamp");
				introLampOnR = introA.findRegion("lampOn");
				
				eggA = new TextureAtlas(Gdx.files.internal("intro/egg/skeleton.atlas"));
				// createSkeletonData is used because these atlases are not held by the manager.
				eggD = createSkeletonData(eggA, "intro/egg", 1);
				toyA = new TextureAtlas(Gdx.files.internal("intro/toy/skeleton.atlas"));
				toyD = createSkeletonData(toyA, "intro/toy", 1);
				
				// These are created straight from files and stay owned here until the unload
				// branch runs.
				introHatchS = Gdx.audio.newSound(Gdx.files.internal("intro/hatch.mp3"));
				introPickNameS = Gdx.audio.newSound(Gdx.files.internal("intro/pickName.mp3"));
				introQuestionS = Gdx.audio.newSound(Gdx.files.internal("intro/question.mp3"));
				introSlideS = Gdx.audio.newSound(Gdx.files.internal("intro/slide.mp3"));
				introTapEggS = Gdx.audio.newSound(Gdx.files.internal("intro/tapEgg.mp3"));
				introThudS = Gdx.audio.newSound(Gdx.files.internal("intro/crate_thud.mp3"));
				introSpawnS = Gdx.audio.newSound(Gdx.files.internal("intro/spawn.mp3"));
				
				for(int i = 0; i < introScratchS.length; i++){
					introScratchS[i] = Gdx.audio.newSound(Gdx.files.internal("intro/scratch"+i+".mp3"));
				}
			}else{
				// Releases everything the load branch created. Each field is used without a null
				// check, so this branch needs an earlier load made while the flag was set.
				introA.dispose();
				eggA.dispose();
				toyA.dispose();
				introHatchS.dispose();
				introPickNameS.dispose();
				introQuestionS.dispose();
				introSlideS.dispose();
				introTapEggS.dispose();
				introThudS.dispose();
				introSpawnS.dispose();
				
				for(int i = 0; i < introScratchS.length; i++){
					introScratchS[i].dispose();
				}
			}
		}
	}
	
	/**
	 * Copies the queued effect sounds out of the manager under the same paths used in loadSounds.
	 * It then calls createPetSounds.
	 */
	private void createSounds(){
		eatS = manager.get("sounds/eat.mp3", Sound.class);
		garden_doorS = manager.get("sounds/garden_door.mp3", Sound.class);
		soap_bubblesS = manager.get("sounds/soap_bubbles.mp3", Sound.class);
		coinS = manager.get("sounds1/coin.mp3", Sound.class);
		diamondS = manager.get("sounds1/diamond.mp3", Sound.class);
		timberFallS = manager.get("sounds2/timberFall.mp3", Sound.class);
		changeRoomS = manager.get("sounds2/changeRoom.mp3", Sound.class);
		ouchS = manager.get("sounds3/ouch.mp3", Sound.class);
		rimS = manager.get("sounds4/rim.mp3", Sound.class);
		basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
		for(int i = 0; i < basketS.length; i++){
			basketS[i] = manager.get("sounds4/basket" + i + ".mp3", Sound.class);
		}
		for(int i = 0; i < boingS.length; i++){
			boingS[i] = manager.get("sounds4/boing" + i + ".mp3", Sound.class);
		}
		garden_plantS = manager.get("sounds/garden_plant.mp3", Sound.class);
		garden_sprayS = manager.get("sounds/garden_spray.mp3", Sound.class);
		lamp_iconS = manager.get("sounds/lamp_icon.mp3", Sound.class);
		moy_lvlS = manager.get("sounds/moy_lvl.mp3", Sound.class);
		paint_bucketS = manager.get("sounds/paint_bucket.mp3", Sound.class);
		paint_trashS = manager.get("sounds/paint_trash.mp3", Sound.class);
		plate_fallS = manager.get("sounds/plate_fall.mp3", Sound.class);
		presentS = manager.get("sounds/present.mp3", Sound.class);
		sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
		stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
		stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
		stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);
		aq_bubblesS = manager.get("sounds/aquarium_bubbles.mp3", Sound.class);
		aq_foodS = manager.get("sounds/aquarium_food.mp3", Sound.class);
		aq_wipeS = manager.get("sounds/aquarium_wipe.mp3", Sound.class);
		evolve_fartS = manager.get("sounds/evolve_fart.mp3", Sound.class);
		evolve_impactS = manager.get("sounds/evolve_impact.mp3", Sound.class);
		evolve_stageS = manager.get("sounds/evolve_stage.mp3", Sound.class);
		evolveS = manager.get("sounds/evolve.mp3", Sound.class);
		garden_fertilizerS = manager.get("sounds/garden_fertilizer.mp3", Sound.class);
		garden_lvlS = manager.get("sounds/garden_lvl.mp3", Sound.class);
		sunS = manager.get("sounds/sun.mp3", Sound.class);
		moonS = manager.get("sounds/moon.mp3", Sound.class);
		roomConnectS = manager.get("sounds/roomConnect.mp3", Sound.class);
		aq_knockS = manager.get("sounds/aquarium_knock.mp3", Sound.class);
		slideS = manager.get("sounds/slide.mp3", Sound.class);
		fridgeCloseS = manager.get("sounds5/fridgeClose.mp3", Sound.class);
		fridgeOpenS = manager.get("sounds5/fridgeOpen.mp3", Sound.class);
		knockOnGlassS = manager.get("sounds5/knockOnGlass.mp3", Sound.class);
		levelUpS = manager.get("sounds5/levelUp.mp3", Sound.class);
		lightSwitchS = manager.get("sounds5/lightSwitch.mp3", Sound.class);
		menuButtonS = manager.get("sounds5/menuButton.mp3", Sound.class);
		menuButton1S = manager.get("sounds5/menuButton1.mp3", Sound.class);
		openGiftS = manager.get("sounds5/openGift.mp3", Sound.class);
		purchaseS = manager.get("sounds5/purchase.mp3", Sound.class);
		showerS = manager.get("sounds5/shower.mp3", Sound.class);
		toiletS = manager.get("sounds5/toilet.mp3", Sound.class);
		washingMachineS = manager.get("sounds5/washingMachine.mp3", Sound.class);
		gardenWaterS = manager.get("sounds5/gardenWater.mp3", Sound.class);
		swoshS = manager.get("sounds5/swosh.mp3", Sound.class);
		evolutionEvolveS = manager.get("sounds5/evolutionEvolve.mp3", Sound.class);
		evolutionStartS = manager.get("sounds5/evolutionStart.mp3", Sound.class);
		washerCompleteS = manager.get("sounds5/washerComplete.mp3", Sound.class);

		createPetSounds();
	}
	
	public void loadWindowTexture(int windowType){
		switch(windowType){
		case SETTINGS:
			// Both window types share menuWindowT and menuWindowR. A load points them at the newly
			// created texture.
			menuWindowT = new Texture("settings.png");
			break;
		case IAP:
			menuWindowT = new Texture("inapp.png");
			break;
		case UNLOAD:
			// Only this case releases the texture. It expects a SETTINGS or IAP load to have
			// happened first.
			menuWindowT.dispose();
			break;
		}
		
		// After unloading, no filter is set and no region is built. The region is the top-left
		// 334x382 area.
		if(windowType != UNLOAD){
			menuWindowT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			menuWindowR = new TextureRegion(menuWindowT, 334, 382);
		}
	}
	/**
	 * Set only by loadWindowTexture, and null until the first SETTINGS or IAP call.
	 */
	public Texture menuWindowT;
	public TextureRegion menuWindowR;
	
	/**
	 * Reads back the pet sounds queued in loadPetSounds. The numbered arrays use the same 0 to
	 * length-1 names.
	 */
	private void createPetSounds(){
		glad_food_refuseS = manager.get("pet_sounds/glad_food_refuse.mp3", Sound.class);
		glad_idle0S = manager.get("pet_sounds/glad_idle0.mp3", Sound.class);
		glad_poked0S = manager.get("pet_sounds/glad_poked0.mp3", Sound.class);
		glad_poked1S = manager.get("pet_sounds/glad_poked1.mp3", Sound.class);
		glad_poked2S = manager.get("pet_sounds/glad_poked2.mp3", Sound.class);
		glad_poked3S = manager.get("pet_sounds/glad_poked3.mp3", Sound.class);
		glad_poked4S = manager.get("pet_sounds/glad_poked4.mp3", Sound.class);
		glad_special0S = manager.get("pet_sounds/glad_special0.mp3", Sound.class);
		glad_special1_0S = manager.get("pet_sounds/glad_special1_0.mp3", Sound.class);
		glad_special1_1S = manager.get("pet_sounds/glad_special1_1.mp3", Sound.class);
		glad_special1_2S = manager.get("pet_sounds/glad_special1_2.mp3", Sound.class);
		glad_special2S = manager.get("pet_sounds/glad_special2.mp3", Sound.class);
		glad_special3S = manager.get("pet_sounds/glad_special3.mp3", Sound.class);
		glad_special4S = manager.get("pet_sounds/glad_special4.mp3", Sound.class);
		glad_special5S = manager.get("pet_sounds/glad_special5.mp3", Sound.class);
		neutral_food_refuseS = manager.get("pet_sounds/neutral_food_refuse.mp3", Sound.class);
		neutral_poked0S = manager.get("pet_sounds/neutral_poked0.mp3", Sound.class);
		neutral_poked1S = manager.get("pet_sounds/neutral_poked1.mp3", Sound.class);
		neutral_poked2S = manager.get("pet_sounds/neutral_poked2.mp3", Sound.class);
		neutral_poked3S = manager.get("pet_sounds/neutral_poked3.mp3", Sound.class);
		neutral_poked4S = manager.get("pet_sounds/neutral_poked4.mp3", Sound.class);
		neutral_special0S = manager.get("pet_sounds/neutral_special0.mp3", Sound.class);
		neutral_special1S = manager.get("pet_sounds/neutral_special1.mp3", Sound.class);
		neutral_special2S = manager.get("pet_sounds/neutral_special2.mp3", Sound.class);
		neutral_special5S = manager.get("pet_sounds/neutral_special5.mp3", Sound.class);
		sad_food_refuseS = manager.get("pet_sounds/sad_food_refuse.mp3", Sound.class);
		sad_poked0S = manager.get("pet_sounds/sad_poked0.mp3", Sound.class);
		sad_poked1S = manager.get("pet_sounds/sad_poked1.mp3", Sound.class);
		sad_poked2S = manager.get("pet_sounds/sad_poked2.mp3", Sound.class);
		sad_special0S = manager.get("pet_sounds/sad_special0.mp3", Sound.class);
		sad_special1S = manager.get("pet_sounds/sad_special1.mp3", Sound.class);
		sad_special2S = manager.get("pet_sounds/sad_special2.mp3", Sound.class);
		sad_special3S = manager.get("pet_sounds/sad_special3.mp3", Sound.class);
		sad_special4S = manager.get("pet_sounds/sad_special4.mp3", Sound.class);
		sleep_idleS = manager.get("pet_sounds/sleep_idle.mp3", Sound.class);
		
		for(int i = 0; i < evolutionS.length; i++){
			evolutionS[i] = manager.get("pet_sounds/evolution"+i+".mp3", Sound.class);
		}
		
		for(int i = 0; i < jumpS.length; i++){
			jumpS[i] = manager.get("pet_sounds/jump"+i+".mp3", Sound.class);
		}
		
		for(int i = 0; i < levelupS.length; i++){
			levelupS[i] = manager.get("pet_sounds/levelup"+i+".mp3", Sound.class);
		}
	}
	
	/**
	 * Builds skeleton data from an atlas already loaded by the manager, so this must only run
	 * after loading is done. A scale of 1 keeps the sizes stored in the JSON.
	 */
	SkeletonData getSkeletonData(String name, float scale){
		TextureAtlas a = manager.get(name + "/skeleton.atlas", TextureAtlas.class);
		SkeletonJson json = new SkeletonJson(a);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(name+"/skeleton.json"));
	}
	
	/**
	 * Does the same as getSkeletonData, except the caller supplies the atlas. This serves atlases
	 * loaded outside the manager, such as the intro ones.
	 */
	public SkeletonData createSkeletonData(TextureAtlas a, String name, float scale){
		SkeletonJson json = new SkeletonJson(a);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(name+"/skeleton.json"));
	}
	
	/**
	 * Replays or switches the track held in music. It is passed a Music object that the caller has
	 * already created.
	 */
	public void setMusic(Music track){
		// This is an identity comparison: passing the current track only rewinds it to the start.
		if(track == music){
			music.setPosition(0);
		}else{
			// Disposes both mainMusic and music, so the main track is released as well when a
			// different track is set.
			disposeCurrentMusic();
			music = track;
			track.setOnCompletionListener(m.onMusicCompletedListener);
			// The new track starts playing at volume 0.
			music.setVolume(0);
			music.play();
		}
	}
	
	/**
	 * The same as setMusic(track), but the caller chooses whether the outgoing track is disposed
	 * or only stopped.
	 */
	public void setMusic(Music track, boolean dispose){
		if(track == music){
			music.setPosition(0);
		}else{
			if(dispose){
				disposeCurrentMusic();
			}else{
				// stop keeps the outgoing Music object alive, so a caller holding it can pass it
				// back later.
				music.stop();
			}
			music = track;
			track.setOnCompletionListener(m.onMusicCompletedListener);
			music.setVolume(0);
			music.play();
		}
	}
	
	/**
	 * Creates the main track and makes it the current music. An index of -1 or less picks a random
	 * entry from mainMusicIDs that differs from the last one loaded.
	 */
	public void setMainMusic(int index, boolean play){
		disposeCurrentMusic();
		
		//first track
		int i = mainMusicIDs[MathUtils.random(mainMusicIDs.length - 1)];
		//if random
		if(index <= -1){
			// This loop rerolls until the pick differs from the last track. For example, if the
			// last track was 15 and the roll gives 15, it rolls again until it gets 0 or 16.
			index = i;
			//avoid repeating the last track
			while(index == lastMainMusicIndex){
				//new track
				index = mainMusicIDs[MathUtils.random(mainMusicIDs.length - 1)];
			}
		}
		
		// The file name is built from the track number, so 15 gives music/music15.mp3. An explicit
		// index is used as given, without the repeat check.
		mainMusic = Gdx.audio.newMusic(Gdx.files.internal("music/music"+index+".mp3"));
		lastMainMusicIndex = index;
		
		music = mainMusic;
		music.setOnCompletionListener(m.onMusicCompletedListener);
		music.setVolume(0);
		// With play false, the track is loaded and set as music but left stopped.
		if(play)music.play();
	}
	
	/**
	 * Releases whichever music objects are held. The references are not cleared afterwards.
	 */
	void disposeCurrentMusic(){
		if(mainMusic != null)mainMusic.dispose();
		if(music != null)music.dispose();
	}
	
	/**
	 * Fills each slot from the items atlas by name plus index. Because it reads items, it only
	 * works after createTextures has assigned that atlas.
	 */
	void loadArray(TextureRegion[] array, String name){
		for(int i = 0; i < array.length; i++){
			array[i] = items.findRegion(name+i);
		}
	}
	
	/**
	 * Returns the region size in pixels as a float, and h below does the same for height.
	 * drawLoading uses both for the bar size.
	 */
	public float w(TextureRegion r){
		return r.getRegionWidth();
	}
	
	public float h(TextureRegion r){
		return r.getRegionHeight();
	}

	/**
	 * width and height give the same results as w and h.
	 */
	public float width(TextureRegion r){
		return w(r);
	}

	public float height(TextureRegion r){
		return h(r);
	}
	
	/**
	 * Clears every asset held by the manager. Assets created directly, such as loadingA, the intro
	 * assets, music, the window texture and the rate prompt, are not affected.
	 */
	public void dispose(){
		manager.clear();
	}
	
	/**
	 * Releases the loading atlas. drawLoading uses its regions, so it must not run after this
	 * call.
	 */
	public void disposeLoading(){
		loadingA.dispose();
	}
	
	/**
	 * With load true this creates the rate prompt texture and its region at 0,0 of size 329 by
	 * 236. With load false it disposes the texture, which requires an earlier load.
	 */
	public void loadRatePrompt(boolean load){
		if(load){
			ratePromptT = new Texture("rate_prompt.png");
			ratePromptR = new TextureRegion(ratePromptT, 0, 0, 329, 236);
		}else ratePromptT.dispose();
	}
	/**
	 * Set only by loadRatePrompt(true).
	 */
	public Texture ratePromptT;
}
