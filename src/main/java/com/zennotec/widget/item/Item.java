package com.zennotec.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennotec.widget.itemview.ItemView;

/**
 * One row of an ItemAdapter. Each subclass inflates its own ItemView in newView; the adapter then
 * calls prepareItemView once and setObject with the item on every bind.
 */
public abstract class Item {

	/**
	 * Must return a View that implements ItemView; ItemAdapter casts it to View and tags it.
	 */
	public abstract ItemView newView(Context c, ViewGroup parent);

	/**
	 * Inflates layoutId without attaching it; parent only supplies the layout params and may be
	 * null.
	 */
	public static View createCellFromXml(Context c, int layoutId, ViewGroup parent) {
		return LayoutInflater.from(c).inflate(layoutId, parent, false);
	}

}
