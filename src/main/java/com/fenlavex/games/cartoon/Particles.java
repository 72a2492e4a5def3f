/*
 * Owns the game's particle effects: coin stars come from a pool and several can run at once, while
 * diamond, stone smoke and smoke are single shared effects that a new call restarts or moves. Coin
 * and diamond positions are stored here and advanced by cartoon.speed on each draw, so those
 * effects scroll with the world. drawParticles draws coins, smoke and the diamond; drawSmoke draws
 * stone smoke alone, letting the caller place it at a different point in the draw order.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Particles {

	/**
	 * Caps live coin effects and sizes coinX and coinY, which are indexed in step with effects.
	 */
	protected static final int MAX_EFFECTS = 40;
	
	Cartoon cartoon;
	SpriteBatch batch;
	
	ParticleEffect diamondEffect;
	ParticleEffect stoneSmoke;
	ParticleEffect smoke;
	ParticleEffectPool effectPool;
	
	Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();
	private float[] coinX = new float[MAX_EFFECTS];
	private float[] coinY = new float[MAX_EFFECTS];
	float diamondX, diamondY;
	
	public Particles(Cartoon cartoon) {
		this.cartoon = cartoon;
		this.batch = cartoon.b;
		
		diamondEffect = new ParticleEffect();
		// Each load takes the effect file and the directory its images are read from.
		diamondEffect.load(Gdx.files.internal("arcade/cartoon/data/diamondParticle"), Gdx.files.internal("arcade/cartoon/data"));
		stoneSmoke = new ParticleEffect();
		stoneSmoke.load(Gdx.files.internal("arcade/cartoon/data/stoneSmoke"), Gdx.files.internal("arcade/cartoon/data"));
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("arcade/cartoon/data/smoke"), Gdx.files.internal("arcade/cartoon/data"));
		
		ParticleEffect effect = new ParticleEffect();
		effect.load(Gdx.files.internal("arcade/cartoon/data/starParticle"), Gdx.files.internal("arcade/cartoon/data"));
		// The pool starts with room for 2 and keeps at most 5 freed effects for reuse.
		effectPool = new ParticleEffectPool(effect, 2, 5);
	}
	
	public void createCoinEffect(float x, float y) {
		// With 40 coin effects live, further requests are dropped silently.
		if(effects.size >= MAX_EFFECTS)
			return;
		
		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.setPosition(x, y);
		effect.start();
		// The new effect will sit at index effects.size, so its coordinates are written there
		// before add grows the array.
		coinX[effects.size] = x;
		coinY[effects.size] = y;
		effects.add(effect);
	}
	
	public void createDiamondEffect(float x, float y) {
		diamondX = x;
		diamondY = y;
		diamondEffect.setPosition(x, y);
		diamondEffect.start();
	}
	
	public void createStoneSmoke(float x, float y) {
		// reset restarts the effect even if an earlier puff is still playing.
		stoneSmoke.reset();
		stoneSmoke.setPosition(x, y);
		stoneSmoke.start();
	}
	
	public void removeSmoke() {
		// The smoke is not stopped, only moved off screen, and drawParticles keeps drawing it.
		smoke.setPosition(-999, -999);
	}
	
	public void setSmokePos(float x, float y) {
		smoke.setPosition(x, y);
	}

	public void drawParticles(float delta) {
		// Iterating from the end lets removeIndex shift later entries without skipping any.
		for(int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			coinX[i] += cartoon.speed * delta;
			effect.setPosition(coinX[i], coinY[i]);
			effect.draw(batch, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
				// keep the coin positions aligned with the shifted effects
				System.arraycopy(coinX, i + 1, coinX, i, effects.size - i);
				System.arraycopy(coinY, i + 1, coinY, i, effects.size - i);
			}
		}
		
		smoke.draw(batch, delta);
		// The diamond position advances only while the effect runs; calling createDiamondEffect
		// again restarts it at the new spot.
		if(!diamondEffect.isComplete()) {
			diamondX += cartoon.speed * delta;
			diamondEffect.setPosition(diamondX, diamondY);
			diamondEffect.draw(batch, delta);
		}
	}
	
	public void drawSmoke(float delta) {
		if(!stoneSmoke.isComplete())
			stoneSmoke.draw(batch, delta);
	}
}
