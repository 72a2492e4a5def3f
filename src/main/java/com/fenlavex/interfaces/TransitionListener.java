/*
 * Callback told that a transition has finished, with its id.
 */
package com.fenlavex.interfaces;

public interface TransitionListener {

	void transitionDone(int id);
}
