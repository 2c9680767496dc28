/*
 * Contract for row views: prepareItemView finds child views, then setObject binds an Item to them.
 */
package com.zennotec.widget.itemview;

import com.zennotec.widget.item.Item;

public interface ItemView {

	public void prepareItemView();
	
	public void setObject(Item item);

}
