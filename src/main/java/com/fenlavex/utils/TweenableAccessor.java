package com.fenlavex.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine read and write a Tweenable's one value, whatever the tween type.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {

	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues) {
		returnValues[0] = target.getValue();
		return 1;
	}

	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues) {
		target.setValue(newValues[0]);
	}
}
