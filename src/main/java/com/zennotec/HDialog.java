/*
 * Callbacks a request's dialog receives: show at start, error or hit at the end, and percent
 * updates.
 */
package com.zennotec;

public interface HDialog {
	void show();

	void error();

	void hit();
	
	void setPercent(int percent);
}
