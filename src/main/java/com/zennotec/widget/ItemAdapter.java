package com.zennotec.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zennotec.widget.item.Item;
import com.zennotec.widget.itemview.ItemView;

import java.util.List;

/**
 * List adapter over Items of any kind. A recycled row is reused only for an item of the class it
 * was made for; otherwise the item makes a new view with newView.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

	public ItemAdapter(Context context) {
		// Resource id 0 is fine because getView is overridden and never inflates an ArrayAdapter
		// layout.
		super(context, 0);
	}

	/**
	 * items is used as the backing list, so add and clear change it too.
	 */
	public ItemAdapter(Context context, List<Item> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		ItemView cell;
		// The tag is the item class set below; a row with another tag is not reused.
		if (convertView != null && convertView.getTag() == item.getClass()) {
			cell = (ItemView) convertView;
		} else {
			cell = item.newView(getContext(), parent);
			((View) cell).setTag(item.getClass());
			// Runs once per created view, before its first setObject.
			cell.prepareItemView();
		}
		cell.setObject(item);
		return (View) cell;
	}

}
