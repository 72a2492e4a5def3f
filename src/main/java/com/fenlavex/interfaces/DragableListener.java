/*
 * Callback given the point where a dragged object was released.
 */
package com.fenlavex.interfaces;

public interface DragableListener {

	void releasedObject(float x, float y);
}
