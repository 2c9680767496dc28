/*
 * Click callback for a child View inside a row, receiving the clicked View, its Item and the
 * ItemView showing it.
 */
package com.zennotec.widget;

import android.view.View;

import com.zennotec.widget.item.Item;
import com.zennotec.widget.itemview.ItemView;

public interface ItemChildViewOnclickListen {
	void onClick(View v, Item item, ItemView itemView);
}
