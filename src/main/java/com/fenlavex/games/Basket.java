/*
 * Runs a basketball mini-game on a fixed 480 by 800 view. Each frame, update reads the shared
 * touch state and loads assets first. It then swings a power meter until a tap starts the pet's
 * throw animation. The animation's callback throwBall launches the ball at a speed taken from the
 * meter, and updateBall integrates gravity, counts passes through the ring and bounces the ball
 * off rims, board and floor until the shot ends. A miss costs a life. At zero lives, gameOver
 * starts a transition whose listener calls reset for a new round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Basketball: a tap stops the swinging power meter and the pet throws. The throw animation's
 * "basket" event (Pet.onEvent) releases the ball, which flies to the hoop and either drops through
 * the net or bounces off the rim and board. Three misses end the round.
 */
public class Basket extends AppHandler {

	final static String folder = "basket";

	/**
	 * LIVES is the number of misses a round allows. MUSIC picks the track file queued in
	 * loadAssets.
	 */
	final static int WIDTH = 480, HEIGHT = 800, MUSIC = 5, LIVES = 3;
	/**
	 * Units are pixels of the 480 by 800 view with y pointing up, so GRAVITY is negative. HAND_X,
	 * HAND_Y is where the ball waits and where each flight starts.
	 */
	final static float GRAVITY = -1500, ANGLE = 72, BALL_RAD = 18, RIM_RAD = 4, RIM_HALF = 30,
		HOOP_Y = 520, FLOOR_Y = 90, PET_X = 110, PET_Y = 100, HAND_X = 130, HAND_Y = 260;

	TextureRegion backgroundR, instructionsR, ballR, hoopR, netR;

	AssetManager manager = new AssetManager();
	Transition transition;

	/**
	 * Tap areas of the instruction screen's play and close buttons and of the exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
		exitCirc = new Circle(443, 660, 34);
	/**
	 * Reused every frame so the physics allocates nothing. rim is scratch space for the current
	 * rim end.
	 */
	Vector2 ball = new Vector2(), vel = new Vector2(), rim = new Vector2();

	int score, lives, bounces;
	float delta, x, y, instrAlpha, power, powerT, hoopX, ballRot;
	/**
	 * throwing covers the throw animation with the ball still in hand, and flying covers the ball
	 * in the air. throwBall moves play from the first state to the second.
	 */
	boolean isTouched, justTouched, gameOver, instructions, throwing, flying, scored;

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int transitionId) {
			// Runs when the game-over transition finishes and starts a fresh round. The transition
			// id is not checked.
			reset();
		}
	};

	public Basket(Game game) {
		super(game);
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

		// Nothing else runs while loading, so no drawing or physics touches regions that are still
		// unset.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		if (!instructions && !gameOver) {
			// power only changes before a throw, so the value at the tap is the one throwBall
			// reads. Because reset zeroes powerT, the meter starts full. For example, powerT 0.5
			// gives power 0.5.
			if (!throwing && !flying) {
				// The meter swings 0..1..0 once every 1.6 s until the tap.
				power = Math.abs(((powerT += delta / 0.8f) % 2) - 1);
				if (justTouched && !exitCirc.contains(x, y)) {
					throwing = true;
					g.pet.setAnimation("throw", false);
					g.pet.queueIdle();
				}
			}
			if (flying) updateBall();
		}

		// Exit is ignored while the instructions are up, so their own buttons get the tap.
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

		// This runs after the play block. The tap that closes the instructions was therefore seen
		// with instructions still true, and it does not also throw.
		updateInstructions();
	}

	/**
	 * Called by Pet on the throw animation's "basket" event.
	 */
	public void throwBall() {
		throwing = false;
		flying = true;
		scored = false;
		bounces = 0;
		ball.set(HAND_X, HAND_Y);
		// Speed spans 800 at an empty meter to 1250 at a full one. At power 0.5 the speed is 1025,
		// which at 72 degrees is about 317 across and 975 up.
		float speed = 800 + power * 450;
		vel.set(MathUtils.cosDeg(ANGLE) * speed, MathUtils.sinDeg(ANGLE) * speed);
		g.playSound(a.basketS[MathUtils.random(a.basketS.length - 1)]);
	}

	private void updateBall() {
		// lastY lets the scoring test see the ball cross HOOP_Y within this step.
		float lastY = ball.y;
		vel.y += GRAVITY * delta;
		ball.mulAdd(vel, delta);
		ballRot -= vel.x * delta;

		// Passing down through the ring between the rims scores.
		if (!scored && vel.y < 0 && lastY >= HOOP_Y && ball.y < HOOP_Y && Math.abs(ball.x - hoopX) < RIM_HALF - RIM_RAD) {
			// scored allows one score per shot. The centre must cross within 26 (RIM_HALF minus
			// RIM_RAD) of hoopX.
			scored = true;
			score++;
			g.playSound(a.basketball_netS);
			g.addCoins(3);
			for (int i = 0; i < 3; i++) g.coinArray.add(new Coin(g, hoopX, HOOP_Y, 0.8f, true));
		}

		// Both rim ends are small circles the ball bounces off.
		for (int side = -1; side <= 1; side += 2) {
			rim.set(hoopX + side * RIM_HALF, HOOP_Y);
			float dst = rim.dst(ball);
			if (dst < BALL_RAD + RIM_RAD) {
				// n is the unit vector from the rim end to the ball centre. A negative dot means
				// the ball is moving into the rim.
				float nx = (ball.x - rim.x) / dst, ny = (ball.y - rim.y) / dst, dot = vel.x * nx + vel.y * ny;
				if (dot < 0) {
					// Reflects the velocity about n (v minus 2(v·n)n) and keeps 70 percent of it.
					vel.add(-2 * dot * nx, -2 * dot * ny).scl(0.7f);
					g.playSound(a.rimS);
				}
				// Moves the ball to exact touching distance even when it is already leaving, so it
				// cannot stay inside the rim.
				ball.set(rim.x + nx * (BALL_RAD + RIM_RAD), rim.y + ny * (BALL_RAD + RIM_RAD));
			}
		}

		// The backboard stands just behind the far rim.
		float board = hoopX + RIM_HALF + 12;
		// Only a ball moving right, with its centre still left of the board and its height between
		// 510 and 650, hits the board. It is then set against the board and sent back at 60
		// percent speed.
		if (vel.x > 0 && ball.x + BALL_RAD > board && ball.x < board && ball.y > HOOP_Y - 10 && ball.y < HOOP_Y + 130) {
			ball.x = board - BALL_RAD;
			vel.x *= -0.6f;
			g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)]);
		}

		if (ball.y - BALL_RAD < FLOOR_Y && vel.y < 0) {
			ball.y = FLOOR_Y + BALL_RAD;
			vel.y *= -0.6f;
			vel.x *= 0.8f;
			bounces++;
			g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)]);
		}

		// The shot is over after two floor bounces or once the ball leaves the screen.
		if (bounces >= 2 || ball.x < -BALL_RAD || ball.x > WIDTH + BALL_RAD) {
			flying = false;
			// A scored shot moves the hoop to a random x from 330 to 420. The third miss of a
			// round ends it.
			if (scored) hoopX = MathUtils.random(330, 420);
			else if (--lives <= 0) gameOver();
		}
	}

	void reset() {
		gameOver = throwing = flying = false;
		score = 0;
		lives = LIVES;
		hoopX = 380;
		powerT = 0;
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void draw() {
		// The projection is set every frame, so drawing always uses this game's 480 by 800 view.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// The hoop region (board and back of the ring) is centred on the ring; the net is drawn
		// over the ball so the ball drops inside it.
		m.drawTexture(hoopR, hoopX, HOOP_Y + 50);
		g.pet.setSize(0.5f);
		g.pet.draw(PET_X, PET_Y, delta);
		if (flying) m.drawTexture(ballR, ball.x, ball.y, 1, ballRot);
		else m.drawTexture(ballR, HAND_X, HAND_Y, 1, 0);
		// The net is centred on hoopX with its top at ring height.
		b.draw(netR, hoopX - a.w(netR) / 2, HOOP_Y - a.h(netR));

		// Power meter beside the pet.
		b.setColor(0, 0, 0, 0.5f);
		// A 20 by 200 dark track, filled in orange to a height of 200 times power.
		b.draw(a.whiteR, 30, 150, 20, 200);
		b.setColor(Color.ORANGE);
		b.draw(a.whiteR, 30, 150, 20, 200 * power);
		b.setColor(Color.WHITE);

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, Integer.toString(score), 0, 780, WIDTH, Align.center, false);
		// One small ball per remaining life, drawn leftward from x 450 in 32-pixel steps.
		for (int i = 0; i < lives; i++) m.drawTexture(ballR, WIDTH - 30 - i * 32, 765, 0.6f);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();

		transition.draw();
		// Drawn after the transition so the text stays visible over its blackout.
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	@Override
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
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update returns true once every queued asset is loaded. Only then are regions looked up
		// and loadingAssets cleared.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ballR = atlas.findRegion("ball");
			hoopR = atlas.findRegion("hoop");
			netR = atlas.findRegion("net");
			loadingAssets = false;
		}
	}

	void updateInstructions() {
		// Alpha changes by 2 per second, so a full fade takes half a second.
		if (instructions) if (instrAlpha < 1) if ((instrAlpha += delta * 2) > 1) instrAlpha = 1;
		if (!instructions) if (instrAlpha > 0) if ((instrAlpha -= delta * 2) < 0) instrAlpha = 0;

		// Taps during a fade are ignored, because the buttons only respond when alpha is at least
		// 0.95.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by its alpha about its own centre, so the picture shrinks as it fades.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, HEIGHT / 4f, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
			a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
		// clear unloads every loaded asset before dispose releases the manager.
		manager.clear();
		manager.dispose();
	}
}
