/*
 * Gives HDialog implementations no-op show and setPercent, leaving error and hit to subclasses.
 */
package com.zennotec;

public abstract class HDefaultDialog implements HDialog {

	@Override
	public void show() {
	}
	@Override
	public void setPercent(int percent) {
	}

}
