/*
 * Tracks the pet's three needs, its level and experience, and draws the stat bars, the experience
 * bar, flying stars and highlight particles that circle a closed spline. The constructor builds
 * the spline and particles, then loads saved values; loadData and saveData use the same preference
 * keys, with time stored in whole minutes. Each frame, update advances a seconds counter that
 * turns into per-stat minute counts, and statUpdate converts those minutes into need decay. It
 * also animates displayed experience toward real experience and triggers level-ups, while draw
 * renders everything offset by tweenY.
 */
package com.fenlavex.cat;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.FlyingObject;
import com.fenlavex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;

public class Stats extends BaseClass {

	// constants
	static final boolean CLOSED_PATH = true;
	/**
	 * Indices shared by stat, mins, statFrontLight, TICKS_STAT and the stat icons.
	 */
	public static final int HUNGER = 0, HYGIENE = 1, SLEEP = 2;
	static final int PARTICLES = 40;
	static final float GAP = 1f / 100f, GROWTH = 3f / 250f,
			INITIAL_TARGET_EXP = 1100f, START_SCL = 1f;
	/**
	 * Minutes per 0.05 drop of each need; hunger loses 0.05 every 28 minutes.
	 */
	public static final int TICKS_HUNGER = 28, TICKS_HYGIENE = 35,
			TICKS_SLEEP = 38;
	public static final int[] TICKS_STAT = { TICKS_HUNGER, TICKS_HYGIENE,
			TICKS_SLEEP };

	// level and experience
	public int level;
	/**
	 * displayExperience is the animated bar value, chasing experience; both are measured against
	 * targetExperience.
	 */
	float displayExperience, experience;
	float targetExperience = INITIAL_TARGET_EXP;
	Array<FlyingObject> flyingStars = new Array<FlyingObject>();
	/**
	 * starF counts frames of bar growth until the next flying star; time_elapsed is the number of
	 * minutes since the last save.
	 */
	int starF, time_elapsed;
	float delta, counter, accum;
	/**
	 * -1 means no resync is pending; a leading particle sets its trail's value when it wraps past
	 * the end of the path.
	 */
	float syncTrail0 = -1f, syncTrail1 = -1f;

	public float[] stat = new float[3];
	/**
	 * Minutes counted per stat that have not yet been turned into decay.
	 */
	int[] mins = new int[3];
	/**
	 * Brightness from 0 to 1 of each stat's front overlay, fading in for the stat of the current
	 * room.
	 */
	float[] statFrontLight = new float[3];

	// visibility
	public boolean statsVisible = true, tweenActive;
	public float tweenY;
	Tweenable tween = new Tweenable();

	float pulseDeg;
	CatmullRomSpline<Vector2> particlePath;
	Vector2[] nodes;
	Array<StatParticle> statParticles = new Array<StatParticle>();
	ShapeRenderer renderer = new ShapeRenderer();
	String birth;

	Stats(Game game) {
		super(game);
		nodes = new Vector2[] { new Vector2(143f, 60f), new Vector2(158f, 44f),
				new Vector2(206f, 44f), new Vector2(222f, 60f),
				new Vector2(222f, 110f), new Vector2(206f, 123f),
				new Vector2(158f, 123f), new Vector2(143f, 110f) };
		createParticlePath();
		generateParticles();
		loadData();
	}

	/**
	 * Builds two trails of 40 particles each. Trail 1 starts GAP*50 = 0.5 further along the loop.
	 * Sizes fall by GROWTH per step, from 1 down to 1 - 39*0.012 = 0.532, so the size-1 leader is
	 * always first in its trail.
	 */
	private void generateParticles() {
		float t = 00f;
		float size = 1f;
		for (int n = 0; n < PARTICLES; n++) {
			statParticles.add(new StatParticle(t, size, 0));
			statParticles.add(new StatParticle(GAP * 50f + t, size, 1));
			t += GAP;
			size -= GROWTH;
		}
	}

	private void createParticlePath() {
		// Reverses the node order so the closed spline is traversed the other way round.
		for (int n = 0; n < nodes.length / 2; n++) {
			Vector2 swap = nodes[n];
			nodes[n] = nodes[nodes.length - n - 1];
			nodes[nodes.length - n - 1] = swap;
		}
		particlePath = new CatmullRomSpline<Vector2>(nodes, CLOSED_PATH);
	}

	public void loadData() {
		// Without a saved timestamp this is a first run: level 1, stats left at zero, and a
		// D-M-YYYY birth string; the month gets +1 because Calendar months start at zero.
		if (!prefs.contains("lastTimePlayed")) {
			level = 1;
			Calendar calendar = Calendar.getInstance();
			birth = calendar.get(Calendar.DATE) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.YEAR);
			prefs.putString("birth", birth);
		} else {
			experience = prefs.getFloat("experience");
			targetExperience = prefs.getFloat("targetExperience");
			displayExperience = prefs.getFloat("displayExperience");
			level = prefs.getInteger("level");
			birth = prefs.getString("birth");
			// lastTimePlayed is saved in minutes, so this is offline minutes; it is clamped to 0
			// if the clock went backwards.
			time_elapsed = (int) (System.currentTimeMillis() / 60000 - prefs
					.getLong("lastTimePlayed"));

			if (time_elapsed < 0)
				time_elapsed = 0;

			for (int i = 0; i < 3; i++) {
				// Offline minutes are added to each counter so the statUpdate below applies all
				// missed decay at once.
				mins[i] = prefs.getInteger("mins" + i) + time_elapsed;
				stat[i] = prefs.getFloat("stat" + i);
			}
		}
		statUpdate();
		updateMood();
		game.pet.setDirt(stat[HYGIENE]);
	}

	/**
	 * Empties all needs and refreshes mood and dirt, but leaves the minute counters alone.
	 */
	public void bottomStats() {
		Arrays.fill(stat, 0.0f);
		updateMood();
		game.pet.setDirt(stat[HYGIENE]);
	}

	public void saveData() {
		prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000);
		prefs.putFloat("experience", experience);
		prefs.putFloat("targetExperience", targetExperience);
		prefs.putFloat("displayExperience", displayExperience);
		prefs.putInteger("level", level);
		prefs.putString("birth", birth);

		for (int i = 0; i < 3; i++) {
			prefs.putInteger("mins" + i, mins[i]);
			prefs.putFloat("stat" + i, stat[i]);
		}
	}

	public void update(float delta) {
		this.delta = delta;
		secCounter();
		updateExperience();
		updateStatFrontClr();

		// Iterates backwards so removeIndex does not skip the next star.
		for (int i = flyingStars.size - 1; i >= 0; i--) {
			FlyingObject star = flyingStars.get(i);
			star.update(delta);
			if (!star.active)
				flyingStars.removeIndex(i);
		}
	}

	private void updateStatFrontClr() {
		for (int n = 0; n < statFrontLight.length; n++) {
			// When no room change is under way, the current room's stat lights up; during a
			// change, the destination room's stat does. A full fade takes one second.
			if (!game.mainRoom.changingRoom && game.mainRoom.room == n
					|| game.mainRoom.changingRoom
					&& game.mainRoom.newRoom == n)
				statFrontLight[n] += delta * 1f;
			else
				statFrontLight[n] -= delta * 1f;
			statFrontLight[n] = MathUtils.clamp(statFrontLight[n], 0f, 1f);
		}
	}

	void updateExperience() {
		// Experience only animates, and level-ups only happen, when no app, transition, rate
		// prompt or menu window is showing and the stats are visible.
		if (game.app == null && !game.appTransition.active()
				&& !game.showRatePrompt && !game.menuWindowOpen()
				&& game.menu.appWindowTween.getValue() == 0f && statsVisible) {
			if (displayExperience < experience) {
				// Speed is the remaining fraction times 500, with a floor of 50. For example,
				// display 0 of 10 gives 500, and display 9 of 10 gives 50. It is then scaled by
				// target/1100 so that larger targets fill in the same time.
				float speed = Math.max(0.1f, 1f - displayExperience
						/ experience)
						* 500f;
				displayExperience += delta * speed
						* (targetExperience / INITIAL_TARGET_EXP);
				if (displayExperience > experience)
					displayExperience = experience;
				// With speed 500, floor(5.5/500) = 0, which is clamped to 1, so a star is spawned
				// on the next frame.
				if (--starF <= 0) {
					starF = MathUtils.clamp(
							MathUtils.floor(5.5f / speed),
							1, PARTICLES);
					// The star starts near the bar's current end, using nearly the same mapping as
					// drawExperience.
					flyingStars.add(new FlyingObject(game, assets.starR,
							MathUtils
									.floor(displayExperience
											/ targetExperience * 450f + 12f),
							MathUtils.random(7, 20), MathUtils.random(
									0.5f, 1f),
							1.5f, true, MathUtils.clamp(
									speed * 0.5f, 0.05f, 1f)));
				}
			}
			// On level-up, leftover experience carries over, the target grows by 700 per level
			// (1100, 1800, 2500...), and the levelUp app opens through the transition.
			if (displayExperience >= targetExperience) {
				experience -= targetExperience;
				if (experience < 0)
					experience = 0f;
				displayExperience = 0f;
				level++;
				targetExperience += 700f;
				game.appToLoad = game.levelUp;
				game.appTransition.start(Game.MAIN_TO_APP);
			}
		}
	}

	/**
	 * Mood is the floor of the summed needs clamped to 0..2; for example, 0.4+0.5+0.3 = 1.2 gives
	 * 1.
	 */
	void updateMood() {
		if (game.pet != null)
			game.pet.mood = MathUtils.floor(MathUtils.clamp(stat[HUNGER]
					+ stat[HYGIENE] + stat[SLEEP], 0, 2));
	}

	/**
	 * Real seconds accumulate; every 60 seconds, each stat's minute counter gains one.
	 */
	public void secCounter() {
		counter += delta;
		if (counter >= 60f) {
			counter -= 60f;
			for (int i = 0; i < 3; i++)
				mins[i]++;

			statUpdate();
		}
	}

	public void draw(float delta2) {
		tweenY = tween.getValue() * 140f;
		for (int n = 0; n < 3; n++) {
			// A bar is never shorter than 0.1 of 82 px, so an empty need still shows 8.2 px.
			float len = MathUtils.clamp(stat[n], 0.1f, 1f) * 82f;
			int floorY = -MathUtils.round(len);
			// draw back trail of stat bar
			float x = 20 + n * 120;
			// This runs once per stat each frame, so the pulse advances 600 degrees per second,
			// and each icon is offset by 60 degrees.
			pulseDeg += 200f * delta2;
			// Icons pulse by ±4% only while their need is at 0.2 or below.
			float s = stat[n] > 0.2f ? 1f : MathUtils.sinDeg(
					(pulseDeg + n * 60f))
					* 0.04f + 1f;
			batch.setColor(0.18039216f, 0.16078432f, 0.15686275f, 1f);
			batch.draw(assets.statsBkR, x + 2, 42f - tweenY);
			batch.setColor(Color.WHITE);
			batch.draw(assets.statBarT, x + 2, 42f - floorY - tweenY, 0, 82,
					82, floorY);

			batch.setColor(Color.WHITE);
			// The top stroke is drawn only when the bar is not full.
			if (len < 81f) {
				// horizontal inset of the stroke where the bar edge curves
				float offset;
				// For example, len 75 gives (8.2/17.3)*11.6 - 2 ≈ 3.5, and len 10 gives 2.5. The
				// stroke then narrows by twice the offset, centred.
				if (len >= 66.8f && len < 84.1f)
					offset = (len - 66.8f) / 17.3f * 11.6f - 2f;
				else if (len >= 78.1f)
					offset = (len - 78.1f) / 6f - 4.2f;
				else if (len < 14f)
					offset = 2.5f;
				else
					offset = 0;

				batch.draw(assets.statsStrokeR, x + 2 + offset,
						42f - floorY - 3f - tweenY,
						assets.w(assets.statsStrokeR) - offset * 2f,
						assets.h(assets.statsStrokeR));
			}
			batch.draw(assets.statsShadowR, x + 2, 41f - tweenY);
			main.drawTexture(assets.statR[n], x + 43, 83f - tweenY, s, 0f);
			// draw front stats
			batch.setColor(statFrontLight[n], statFrontLight[n],
					statFrontLight[n], 1f);
			// The front overlay's grey level follows statFrontLight, so only the active room's
			// stat appears bright.
			batch.draw(assets.statsFrontR, x, 42f - 2f - tweenY);
			batch.setColor(Color.WHITE);
		}

		drawHighlightParticles();
		drawExperience();
	}

	private void drawHighlightParticles() {
		for (StatParticle particle : statParticles) {
			particle.update();
			particle.draw();
		}
		// Resyncs run after every particle has moved this frame, and the flags are then cleared to
		// -1.
		if (syncTrail0 >= 0) {
			syncTrail(0, syncTrail0);
			syncTrail0 = -1f;
		}
		if (syncTrail1 >= 0) {
			syncTrail(1, syncTrail1);
			syncTrail1 = -1f;
		}
	}

	/**
	 * Restores the generated spacing: in list order, the k-th smaller particle of the trail is
	 * placed k*GAP ahead of the leader's new time.
	 */
	private void syncTrail(int trail, float start) {
		float offset = GAP;
		for (int n = 0; n < statParticles.size; n++) {
			StatParticle particle = statParticles.get(n);
			if (particle.trail == trail && particle.size < 1f) {
				particle.time = start + offset;
				offset += GAP;
			}
		}
	}

	void drawExperience() {
		// Maps progress onto a width from 15 to 465 px.
		float expWidth = MathUtils.floor(displayExperience / targetExperience
				* 450f + 15f);
		batch.draw(assets.expBkR, 0, 0 - tweenY);
		batch.draw(assets.expBarR, 0, 5 - tweenY, expWidth, assets.h(assets.expBarR));
		// The end cap's right edge sits at the bar's end.
		batch.draw(assets.expEndR, expWidth - assets.w(assets.expEndR), 5 - tweenY);
		batch.draw(assets.expOverlayR, 0, 0-tweenY);

		for (FlyingObject f : flyingStars) {
			f.draw();
		}
	}

	/**
	 * Each full block of ticks lowers a need by 0.05 and the remainder is kept. For example, mins
	 * 90 with hunger's 28 gives 3 blocks, a remainder of 6, and -0.15.
	 */
	void statUpdate() {
		for (int n = 0; n < 3; n++) {
			if (mins[n] >= TICKS_STAT[n]) {
				int floorMins = mins[n] / TICKS_STAT[n];
				mins[n] %= TICKS_STAT[n];
				modifyStat(n, floorMins * -0.05f);
			}
		}
	}

	/**
	 * The value is clamped to 0..1. Gains made while the need stays below 1 add difference*60 to
	 * accum, and passing 1 grants one experience point and resets it. A +0.02 gain (1.2) grants it
	 * at once, while +0.01 needs two calls.
	 */
	public void modifyStat(int index, float difference) {
		stat[index] = MathUtils.clamp(stat[index] + difference, 0f, 1f);
		if (stat[index] < 1f && difference > 0
				&& (accum += difference * 60f) > 1f) {
			accum = 0f;
			addExperience(1);
		}
		if (index == HYGIENE)
			game.pet.setDirt(stat[index]);
		updateMood();
	}

	/**
	 * Estimates minutes until each need reaches zero (hunger at 0.5 gives 10*28 = 280) and
	 * notifies for the soonest one, never sooner than 30 minutes.
	 */
	public void setNotification() {
		float lowestMinutes = 999999f;
		int lowestStat = -1;
		for (int n = 0; n < 3; n++) {
			float minutes = stat[n] / 0.05f * TICKS_STAT[n];
			if (minutes < lowestMinutes) {
				lowestMinutes = minutes;
				lowestStat = n;
			}
		}

		int delayMinutes = MathUtils.ceil(lowestMinutes);
		if (delayMinutes <= 30)
			delayMinutes = 30;
		game.com.setNotification("Oliver",
				game.name + " " + Language.NOTIFICATION[lowestStat], delayMinutes,
				lowestStat);
	}

	public void addExperience(int quantity) {
		experience += quantity;
	}

	/**
	 * Calls made during the tween are ignored. Hiding tweens toward 1, sliding everything down 140
	 * px through tweenY, and statsVisible flips only when the tween completes.
	 */
	public void toggle() {
		if (tweenActive)
			return;
		tweenActive = true;
		Tween.to(tween, 0, 0.5f)
				.target(statsVisible ? 1f : 0f).delay(0f)
				.ease(TweenEquations.easeInOutCubic)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						tweenActive = false;
						statsVisible = !statsVisible;
					}
				}).start(main.tweenManager);
	}

	class StatParticle {
		float time, speed = 0.1f;
		float size, sizeMult, sizeDeg;
		int trail;
		Vector2 out = new Vector2();

		StatParticle(float time, float size, int trail) {
			this.trail = trail;
			this.size = Math.min(size, 1f);
			this.time = time;
			sizeMult = MathUtils.random(0.5f, 1.5f);
		}

		void update() {
			sizeDeg += delta * 200f * sizeMult;
			speed = 10f;
			particlePath.derivativeAt(out, time);
			// Dividing by the derivative's length keeps movement near 10 px/s along the curve
			// wherever the control points are bunched.
			time += delta * speed / out.len();
			if (time >= 1f) {
				time -= 1f;
				// Only the size-1 leader of each trail reports its wrap, which triggers syncTrail
				// for that trail.
				if (size == 1f) {
					if (trail == 0)
						syncTrail0 = time;
					else if (trail == 1)
						syncTrail1 = time;
				}
			}
			particlePath.valueAt(out, time);
		}

		void draw() {
			// The scale shrinks to 0 halfway through a room change and grows back; 0.25 and 0.75
			// both give 0.5.
			float change = Math.abs(game.mainRoom.roomTween.getValue());
			float scl = 1f;
			if (change > 0f && change < 0.5f)
				scl = 1f - change * 2f;
			else if (change >= 0.5f)
				scl = (change - 0.5f) * 2f;

			float diff = 0;
			// Shifts the particles 120 px left or right to sit on the active room's stat,
			// switching at the halfway point where their scale is 0.
			if ((change < 0.5f && game.mainRoom.room == MainRoom.KITCHEN)
					|| (change >= 0.5f && game.mainRoom.newRoom == MainRoom.KITCHEN))
				diff = -120f;
			else if ((change < 0.5f && game.mainRoom.room == MainRoom.BEDROOM)
					|| (change >= 0.5f && game.mainRoom.newRoom == MainRoom.BEDROOM))
				diff = 120f;
			else if (change >= 0.5f && game.mainRoom.newRoom == MainRoom.BATHROOM)
				diff = 0;

			main.drawTexture(assets.statsParticleR, out.x + diff, out.y
					- tweenY, 0.3f * size * scl, 0f);
		}
	}
}
