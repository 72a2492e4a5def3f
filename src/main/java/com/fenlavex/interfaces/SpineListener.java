/*
 * Callback receiving an animation event, identified by its name.
 */
package com.fenlavex.interfaces;

public interface SpineListener {

	void onEvent(String name);
}
