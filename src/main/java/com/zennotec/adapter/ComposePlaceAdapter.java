/*
 * Backs a place picker list that mixes two row kinds, existing places and a create-a-place row.
 * Each row is carried by a PlaceItem that names its layout and view type and builds its holder.
 * getView inflates the item's layout only when no row is recycled, stores the holder in the view
 * tag, and lets the holder fill the row from the item now at that position. getItemViewType and
 * getViewTypeCount keep the two kinds apart, so a recycled row has the holder class its new item
 * expects.
 */
package com.zennotec.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennotec.model.FoursquarePlace;
import com.zennotec.views.helpers.ViewHelper;

import www.enjoysay.com.R;

public class ComposePlaceAdapter extends ArrayAdapter<ComposePlaceAdapter.PlaceItem> {
	private final LayoutInflater inflater;

	public ComposePlaceAdapter(Activity activity) {
		// -1 is passed as the resource because getView inflates each item's own layout and never
		// uses ArrayAdapter's default row.
		super(activity, -1);

		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getItemViewType(int position) {
		// Values must lie in 0 to getViewTypeCount() - 1; the two item classes return 0 and 1.
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlaceItem item = getItem(position);
		final View itemView;
		final ViewHolder viewHolder;

		if (convertView == null) {
			itemView = inflater.inflate(item.getLayoutResourceId(), null);
			viewHolder = item.newViewHolderInstance(itemView);
			itemView.setTag(viewHolder);
		} else {
			itemView = convertView;
			// The casts in populateView hold only because ListView returns rows of the same view
			// type, so a FoursquarePlaceItem always gets a ViewHolderForFoursquarePlace.
			viewHolder = (ViewHolder) itemView.getTag();
		}

		viewHolder.populateView(item);
		return itemView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Each implementation casts the item to its own item class, so it must only be given items of
	 * the matching view type.
	 */
	interface ViewHolder {
		void populateView(final PlaceItem item);
	}

	public interface PlaceItem {
		int getLayoutResourceId();

		int getViewType();

		ViewHolder newViewHolderInstance(View itemView);
	}

	/**
	 * An inner, non-static class, so it is created through an adapter instance, as in adapter.new
	 * FoursquarePlaceItem(place).
	 */
	public class FoursquarePlaceItem implements PlaceItem {
		private static final int VIEW_TYPE = 0;
		public final FoursquarePlace place;

		@Override
		public int getLayoutResourceId() {
			return R.layout.compose_place_list_item;
		}

		@Override
		public int getViewType() {
			return VIEW_TYPE;
		}

		@Override
		public ViewHolderForFoursquarePlace newViewHolderInstance(View itemView) {
			return new ViewHolderForFoursquarePlace(itemView);
		}

		public FoursquarePlaceItem(final FoursquarePlace place) {
			this.place = place;
		}

		public class ViewHolderForFoursquarePlace implements ViewHolder {
			private final TextView name;
			private final TextView footer;

			private String getPlaceListItemFooter(final FoursquarePlace place) {
				// An empty address becomes null, so the footer receives null instead of an empty
				// string; a null address stays null.
				return "".equals(place.address) ? null : place.address;
			}

			public void populateView(final PlaceItem item) {
				ViewHelper.setTextOrMakeGone(name,
						((FoursquarePlaceItem) item).place.name);

				ViewHelper.setTextOrMakeGone(footer,
						getPlaceListItemFooter(((FoursquarePlaceItem) item).place));
			}

			public ViewHolderForFoursquarePlace(View container) {
				name = (TextView) container.findViewById(R.id.name);
				footer = (TextView) container.findViewById(R.id.footer);
			}
		}
	}

	public class CreatePlaceItem implements PlaceItem {
		private static final int VIEW_TYPE = 1;
		public final String placeName;
		FoursquarePlace foursquareplace;

		@Override
		public int getLayoutResourceId() {
			return R.layout.compose_place_list_item_create;
		}

		@Override
		public int getViewType() {
			return VIEW_TYPE;
		}

		@Override
		public ViewHolderForCreatePlace newViewHolderInstance(View itemView) {
			return new ViewHolderForCreatePlace(itemView);
		}

		/**
		 * The name is copied here, so a null place throws at construction and a later change to
		 * the place's name is not reflected in placeName.
		 */
		public CreatePlaceItem(final FoursquarePlace foursquareplace) {
			super();
			this.foursquareplace = foursquareplace;
			this.placeName = foursquareplace.name;
		}

		public class ViewHolderForCreatePlace implements ViewHolder {
			private final TextView description;
			private final TextView create_place_description;

			private String getPlaceListItemFooter(final FoursquarePlace place) {
				return "".equals(place.address) ? null : place.address;
			}

			/**
			 * The footer is read from the item passed in, so a recycled row shows the address of
			 * the current item.
			 */
			public void populateView(final PlaceItem item) {

				description.setText(((CreatePlaceItem) item).placeName);

				create_place_description
						.setText(getPlaceListItemFooter(((CreatePlaceItem) item).foursquareplace));
			}

			public ViewHolderForCreatePlace(final View itemView) {
				description = (TextView) itemView
						.findViewById(R.id.create_place_title);
				create_place_description = (TextView) itemView
						.findViewById(R.id.create_place_description);
			}
		}
	}
}
