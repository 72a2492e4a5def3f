package com.fenlavex.utils;

/**
 * One float value for the tween engine to animate (TweenableAccessor). Starts at 0 and may go
 * negative.
 */
public class Tweenable {

	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
