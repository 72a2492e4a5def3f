package com.fenlavex.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

/**
 * Moves a camera toward a target, eased when smooth, and keeps the view inside the limits.
 */
public class CamHandler {

	OrthographicCamera cam;
	boolean smooth;
	float targetX, targetY, targetZoom = 1;
	// Unlimited until a limit is set.
	float minX = -Float.MAX_VALUE, maxX = Float.MAX_VALUE, minY = -Float.MAX_VALUE, maxY = Float.MAX_VALUE;

	public CamHandler(OrthographicCamera cam, boolean smooth) {
		this.cam = cam;
		this.smooth = smooth;
	}

	/**
	 * Snaps the camera there.
	 */
	public void setValues(float x, float y, float zoom) {
		setTarget(x, y, zoom);
		cam.position.set(x, y, 0);
		cam.zoom = zoom;
	}

	public void setTarget(float x, float y) {
		setTarget(x, y, targetZoom);
	}

	public void setTarget(float x, float y, float zoom) {
		targetX = x;
		targetY = y;
		targetZoom = zoom;
	}

	public void update() {
		// Covers a sixth of the remaining way per 1/60 s when smooth.
		float f = smooth ? Math.min(1, Gdx.graphics.getDeltaTime() * 10) : 1;
		cam.position.x += (targetX - cam.position.x) * f;
		cam.position.y += (targetY - cam.position.y) * f;
		cam.zoom += (targetZoom - cam.zoom) * f;
		// The centre stays half a view inside the limits, so the view never shows past them.
		float halfW = cam.viewportWidth * cam.zoom / 2, halfH = cam.viewportHeight * cam.zoom / 2;
		cam.position.x = MathUtils.clamp(cam.position.x, minX + halfW, maxX - halfW);
		cam.position.y = MathUtils.clamp(cam.position.y, minY + halfH, maxY - halfH);
		cam.update();
	}

	public OrthographicCamera getCam() {
		return cam;
	}

	public void setHorizontalLimit(float min, float max) {
		minX = min;
		maxX = max;
	}

	public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
		setHorizontalLimit(minX, maxX);
		this.minY = minY;
		this.maxY = maxY;
	}
}
