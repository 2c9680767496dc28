package com.zennotec.dialogs;

/**
 * Colour picking: ScrawlActivity takes the chosen colour through OnColorChangedListener.
 */
public class ColorPickerDialog {

	/**
	 * The dialog calls colorChanged on this listener with the colour the user chose.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
