/*
 * Callback with one method for each answer to a question.
 */
package com.fenlavex.interfaces;

public interface ConfirmInterface {

	void yes();

	void no();
}
