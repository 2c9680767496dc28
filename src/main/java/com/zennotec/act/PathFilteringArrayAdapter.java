/*
 * Base list adapter that keeps every item in allItems and exposes only those matching a
 * word-prefix filter through filteredItems, which backs getCount and getItem. Mutators and
 * filter(String) change allItems or the pattern, then rely on notifyDataSetChanged to sort and
 * refilter.
 */
package com.zennotec.act;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PathFilteringArrayAdapter extends BaseAdapter
{
	private final List allItems;
	private final List filteredItems;
	private final Comparator comparator;
	private String filterPattern;

	public PathFilteringArrayAdapter(Comparator itemComparator)
	{
		allItems = new ArrayList();
		filteredItems = new ArrayList();
		comparator = itemComparator;
	}
	
	/**
	 * Items are matched by their toString() text, split on single spaces.
	 */
	private void filter()
	{
		filteredItems.clear();
		
		if (filterPattern == null || filterPattern.trim().length() == 0)
		{
			filteredItems.addAll(allItems);
		}
		else
		{
			// A pattern of "  Jo  Sm " becomes the tokens [jo, sm]. "John Q Smith" matches because
			// "john" starts with "jo" and later "smith" starts with "sm", while "Smith John" fails
			// because the order matters.
			String filterStr = filterPattern.toLowerCase().trim().replaceAll("\\s+", " ");
			String[] tokens = filterStr.split(" ");
			for (Object duck : allItems)
			{
				// Every token must prefix a word of the item, in order
				List<String> strictNames = Arrays.asList(duck.toString().toLowerCase().split(" "));
				int streak = 0;
				for (String strict : strictNames)
				{
					// Because of &&, streak grows only on a match. The loop breaks once streak
					// equals tokens.length, so tokens[streak] stays in range.
					if (strict.startsWith(tokens[streak]) && ++streak == tokens.length)
					{
						filteredItems.add(duck);
						break;
					}
				}
			}
		}
	}
	
	public void add(Object object)
	{
		if (object != null)
		{
			allItems.add(object);
			notifyDataSetChanged();
		}
	}

	/**
	 * index refers to the sorted allItems, not to a filtered position.
	 */
	public void remove(int index)
	{
		allItems.remove(index);
		notifyDataSetChanged();
	}

	public boolean removeAll(Collection collection)
	{
		boolean changed = false;
		if (collection != null)
		{
			changed = allItems.removeAll(collection);
			notifyDataSetChanged();
		}

		return changed;
	}

	public void addAll(List items)
	{
		if (items != null)
		{
			allItems.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void clear()
	{
		filteredItems.clear();
		allItems.clear();
		notifyDataSetChanged();
	}

	public void filter(String filterPattern)
	{
		this.filterPattern = filterPattern;
		notifyDataSetChanged();
	}

	/**
	 * Read-only view that still reflects later changes to allItems.
	 */
	public List getAllItemsUnfiltered()
	{
		return Collections.unmodifiableList(allItems);
	}

	@Override
	public int getCount()
	{
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Every mutator, and also filter(String), routes through here. allItems is
	 * re-sorted and filteredItems rebuilt before the list redraws.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		if (comparator != null)
			Collections.sort(allItems, comparator);
		
		filter();
		super.notifyDataSetChanged();
	}
}
