/*
 * Runs the libGDX application: create builds the sprite batch with a 480x800 virtual projection,
 * assets, tween manager, game, redirect manager and an asset transition, then may show a GDPR
 * dialog. Each render frame clamps delta, maps the touch point into portrait and landscape virtual
 * coordinates, advances tweens and music, and then either loads assets or updates and draws the
 * game. When loading finishes, the asset transition runs, and its listener calls onAssetsLoaded to
 * switch to the game screen and set initializationDone. pause and resume forward to game
 * subsystems only after that flag is set. Other classes read the public per-frame fields such as
 * delta, touch positions and the batch.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.RedirectManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {

	public static final boolean SKIP_STUFF = false;
	public static final boolean DEBUG_PVP = false;

	public static final boolean DEBUG_LVL = false;
	public static final int TEST_LVL = 10;
	public static final boolean TEST_GIFT = false;
	public static final boolean TEST_LEVELUP_ANIM = false;
	public static final boolean TEST_POOP = false;
	public static final boolean DEBUG_COINS = false;
	public static final int TEST_COINS = 860;

	public static final boolean SHOW_BANNERS = true;
	public static final boolean SHOW_INTERSTITIALS = true;
	public static final boolean DEBUG_INTRO = false;

	public static final boolean MUSIC_ENABLED = true;
	public static final boolean SHOW_REDIRECT=true;
	public static final boolean DEBUG_ROOM=false;

	protected static final float ADS_CD = 150f;
	protected static final float ADS_INITIAL_CD = 80f;

	public static final boolean DEBUG_LOG = false;
	public static final boolean PRINT_CORDS=false;

	public static final float DEFAULT_MUSIC_VOLUME = .4f;
	/**
	 * Target volume that playMusic fades toward each frame; it is an instance field, so it can
	 * differ from the default at runtime.
	 */
	public float MUSIC_VOLUME = DEFAULT_MUSIC_VOLUME;

	public static final boolean BOTTOM_STATS = false;
	public static final boolean TEST_ADS = false;

	//screenshot
	public boolean shareScreen;
	static final String screenCapturePath = "cat/screenCapture.png";

	//pvp
	int invitationRoom;
	String invitationName = "Demo Guest";

	public static final int TOTAL_PVP_PLAYERS = 4;

	public Assets a;
	/**
	 * screen is never assigned before onAssetsLoaded, so it starts at 0, which is LOADING.
	 */
	static final int LOADING = 0, GAME = 2;
	ShapeRenderer adRenderer;

	public Preferences prefs;

	public float delta;
	public float x, y;//touch position in portrait coordinates
	public float xLand, yLand;//touch position in landscape coordinates
	public boolean justTouched, isTouched;

	int screen;

	public SpriteBatch b;
	public Game g;
	public RedirectManager redirectManager;

	public boolean portrait=true;
	private Circle acceptInvitationBounds = new Circle(240, 324, 60);
	private Circle declineInvitationBounds = new Circle(415, 480, 45);
	private Circle acceptInvitationLandBounds = new Circle(400, 155, 60);
	private Circle declineInvitationLandBounds = new Circle(571, 310, 45);

	static public final float MUSIC_INTERMISSION=3;

	/**
	 * Starting at the full intermission means the first frame pushes it past the threshold, so
	 * music starts without a wait.
	 */
	public float musicIntermissionT=MUSIC_INTERMISSION;

	public Communicator communicator;

	public boolean showingGDPR;
	public boolean initializationDone;
	public boolean introduction;
	float timeSinceResume;

	public TweenManager tweenManager;
	public boolean showInvitation;
	public Transition assetTransition;
	float inputDelay;

	public Main (Communicator communicator){
		this.communicator=communicator;
	}

	@Override
	public void create () {

		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		prefs=Gdx.app.getPreferences("cat");

		// The introduction stays active until the key exists in preferences, whatever value it
		// holds.
		introduction=!prefs.contains("introductionCompleted");

		b = new SpriteBatch();

		// All drawing uses virtual 480x800 units regardless of the real screen size.
		b.getProjectionMatrix().setToOrtho2D(0, 0,480, 800);

		a=new Assets(this);

		Language.setLanguage(communicator.getLanguage());

		setOrientation(true);

		// The accessor must be registered before any tween on a Tweenable is started.
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
		tweenManager = new TweenManager();

		adRenderer=new ShapeRenderer();

		g=new Game(this);
		redirectManager=new RedirectManager(this);

		// Created after g because Transition takes the game. Its listener calls onAssetsLoaded
		// when the transition finishes.
		assetTransition = new Transition(g);
		assetTransition.setListener(assetTransListener);

		// Catching BACK and MENU keeps the OS from handling them; resume sets them again.
		Gdx.input.setCatchKey(Keys.BACK, true);
		Gdx.input.setCatchKey(Keys.MENU, true);
		checkGDPR();
	}

	@Override
	public void render () {

		// Caps the step at 0.04 s so that a stall, such as a resume, does not make animations and
		// timers jump.
		delta=Math.min(.04f, Gdx.graphics.getDeltaTime());
		// Scales raw pixels to virtual units and flips y because input has a top-left origin. For
		// example, on a 1080x1920 screen a touch at (540, 480) gives x=240 and y=600.
		x=Gdx.input.getX()*480f/ Gdx.graphics.getWidth();
		y=(Gdx.graphics.getHeight()-Gdx.input.getY())*800f/ Gdx.graphics.getHeight();
		xLand=Gdx.input.getX()*800f/ Gdx.graphics.getWidth();
		yLand=(Gdx.graphics.getHeight()-Gdx.input.getY())*480f/ Gdx.graphics.getHeight();
		justTouched=Gdx.input.justTouched();
		isTouched=Gdx.input.isTouched();

		// While the GDPR dialog is open, the asset transition is frozen, so loading cannot hand
		// over to the game screen.
		if (!showingGDPR) assetTransition.update(delta);
		tweenManager.update(delta);

		inputDelay-=delta;
		
		//clears previous frame
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		playMusic();
		
		switch (screen){
		case LOADING:
			a.update();

			// The started() check makes sure the transition is started only once after loading
			// completes, not on every frame.
			if (a.done&&!assetTransition.started()) assetTransition.start(0);

			break;
		case GAME:

			redirectManager.update();
			// While a redirect is active, game logic is paused but the game is still drawn beneath
			// the redirect.
			if (!redirectManager.active) g.update(delta);
			g.draw();

			g.appTransition.draw();

			if (g.app!=null&&g.app.loadingAssets){
				Tools.drawLoadingAsyncProgress(this, g.app.loadingProgress,g.app.landscape);
			}

			drawTestAds();

			redirectManager.draw();

			// The ad timer does not count down during the introduction, while the autosave and
			// back-input timers always do.
			if (!introduction) g.adTimer-=delta;
			g.autoSaveTimer-=delta;
			g.backInputT-=delta;
			timeSinceResume+=delta;

			break;
		}


		// Drawn after the screen content, so the transition overlays both the loading and game
		// screens.
		assetTransition.draw();

	}

	private void checkGDPR() {
		// Answering yes stores the key. Answering no only closes the dialog, so it appears again
		// on the next launch.
		if (!prefs.contains("shownGDPR")){
			showingGDPR=true;
			communicator.showGDPR(new ConfirmInterface() {
				@Override
				public void yes() {
					showingGDPR=false;
					prefs.putBoolean("shownGDPR", true);
					prefs.flush();
				}

				@Override
				public void no() {
					showingGDPR=false;
				}
			});
		}
	}

	private void playMusic() {

		if (a.music!=null){
			if (g.musicOn) {

				// Volume moves by delta/4, which is 0.25 per second, then snaps to the target if
				// it overshoots. For example, fading from 0 to 0.4 takes 1.6 s.
				if (a.music.getVolume()<MUSIC_VOLUME)	{
					a.music.setVolume(MathUtils.clamp(a.music.getVolume()+delta/4,0,1));
					if (a.music.getVolume()>MUSIC_VOLUME) a.music.setVolume(MUSIC_VOLUME);
				} else if (a.music.getVolume()>MUSIC_VOLUME){
					a.music.setVolume(MathUtils.clamp(a.music.getVolume()-delta/4,0,1));
					if (a.music.getVolume()<MUSIC_VOLUME) a.music.setVolume(MUSIC_VOLUME);
				}
			}

			boolean playing=a.music.isPlaying();
			// After a track stops, it restarts only once the intermission has passed. Its volume
			// is then set to 0 so the fade above brings it back in.
			if (g.musicOn&&!playing){

				musicIntermissionT+=delta;
				if (musicIntermissionT>MUSIC_INTERMISSION) {
					a.music.play();
					a.music.setVolume(0);
				}
			}else if (!g.musicOn&&playing){
				a.music.pause();

			}
		}
	}

	public Music.OnCompletionListener onMusicCompletedListener = new Music.OnCompletionListener() {

		@Override
		public void onCompletion(Music music) {

			// Resetting the timer creates a gap of MUSIC_INTERMISSION seconds before the next
			// play, except while inside an app.
			if (g.app==null||!g.appLoader.inApp) musicIntermissionT = 0;

			if (g.app==null&&!g.appTransition.active()){
				a.setMainMusic(-1, false);
			}
		}
	};


	public void setOrientation(boolean portrait){
		this.portrait=portrait;
		communicator.setOrientation(portrait);

	}

	public void out(String string){
	}

	public void drawOverlay(Color c, float alpha) {
		b.setColor(c.r, c.g, c.b, alpha);
		// Covers the whole virtual screen: 480x800 in portrait, 800x480 in landscape.
		b.draw(a.whiteR, 0, 0, portrait?480:800,portrait?800:480);
		b.setColor(Color.WHITE);
	}

	public void drawTexture(TextureRegion t, float x, float y){
		drawTexture(t,x,y,false,false,1,0);
	}
	public void drawTexture(TextureRegion t, float x, float y, float scale){
		this.drawTexture(t,x,y,false,false,scale,0);
	}
	public void drawTexture(TextureRegion t, float x, float y, float scale, float rotation){
		drawTexture(t,x,y,false,false,scale,rotation);
	}

	public void drawTexture(TextureRegion t, float x, float y, boolean flipX, boolean flipY, float scale, float rotation){
		// Centres the region on (x, y) with the origin at its middle, so scaling and rotation
		// happen around the centre. A negative scale produces the flip.
		b.draw(t, x-a.w(t)/2,y-a.h(t)/2,a.w(t)/2,a.h(t)/2,a.w(t),a.h(t),scale* (flipX?-1:1), scale*(flipY?-1:1), rotation);
	}

	/**
	 * Runs from the asset transition listener. Loading-only assets are freed, and the flag set
	 * here lets pause and resume reach the game subsystems.
	 */
	void onAssetsLoaded(){
		a.disposeLoading();
		screen=GAME;
		setOrientation(true);
		initializationDone=true;
		communicator.postConstruct();
		g.postConstruct();

	}



	@Override
	public void resume() {
		Gdx.input.setCatchKey(Keys.BACK, true);
		Gdx.input.setCatchKey(Keys.MENU, true);

		communicator.cancelNotification();
		// Game subsystems are not ready before onAssetsLoaded, so only the key catching and
		// notification cancel happen before that.
		if (!initializationDone) return;
		g.closet.onResume();
		g.paint.onResume();
		redirectManager.downloader.onResume();

	}

	@Override
	public void resize(int width, int height) {
		// Recomputes scaling for the current orientation on every size change.
		Tools.setScaling(portrait);
	}

	@Override
	public void pause() {
		if (!initializationDone) return;
		out("Pause");
		timeSinceResume=0;
		// The paint app is paused only when it is the active app. The other subsystems are always
		// paused.
		if (g.app==g.paint) g.paint.onPause();
		redirectManager.downloader.onPause();
		g.mainRoomShop.onPause();

		g.closet.onPause();
		g.outdoor.onPause();
		g.aquarium.onPause();
		g.restaurant.shop.onPause();

		if (a.music!=null) a.music.pause();

		// Game state is saved before the preferences are flushed, so the save is written to
		// storage.
		g.save(true);
		prefs.flush();
	}

	@Override
	public void dispose () {
		a.dispose();
		b.dispose();
		adRenderer.dispose();
	}

	TransitionListener assetTransListener = new TransitionListener() {

		@Override
		public void transitionDone(int id) {
			onAssetsLoaded();
		}
	};

	void drawTestAds() {
	}

}
