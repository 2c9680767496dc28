/*
 * Caches the views of one feed moment row. Views shared by every moment, such as timeline, dots,
 * people photo, comment button and thread, are looked up first. Then exactly one type-specific
 * group is filled from the moment's numeric type. Types 0 to 6 map to ambient, music, people,
 * photo, place, thought and video, and any other value leaves every type group null. The groups
 * for other types stay null, so binding code must use only the group that fits the moment type the
 * holder was built for. The mixed-feed group is always created.
 */
package com.zennotec.views.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.model.Moment;
import com.zennotec.widget.AsyncImageView;

import www.enjoysay.com.R;

/**
 * Feed view holder
 * 
 */
public class FeedViewHolder {
	public ViewGroup feedBody;
	public ImageView peoplePhoto;
	public ImageView smallMomentDot;
	public ImageView bigMomentDot;
	public ImageView momentDotType;
	public View timeline;

	
	public View commentButton;
	public View commentsWrapper;
	public ViewGroup commentThread;
	
	/**
	 * Created for every moment type; its photo field is null if the layout has no such id.
	 */
	public MixedFeedHolder mixed;
	public class MixedFeedHolder {
		public ImageView authorPhoto;
	}
	
	

	public AmbientViewHolder ambient;
	public class AmbientViewHolder {
		public TextView main;
		public TextView sub;
	}

	public MusicViewHolder music;
	public class MusicViewHolder {
		public AsyncImageView artwork;
		public TextView main;
		public TextView sub;
	}

	public PeopleViewHolder people;
	public class PeopleViewHolder {
		public TextView main;
		public TextView sub;
	}

	/**
	 * Photo and video share this holder class, but at most one of the two fields is set, depending
	 * on the moment type.
	 */
	public ThumbnailViewHolder photo;
	public ThumbnailViewHolder video;
	public class ThumbnailViewHolder {
		public View root;
		public View wrapper;
		public ImageView image;

		/**
		 * Holds the same view as commentsWrapper, since both look up the same feed_comments id.
		 */
		public View comments;
	}

	public PlaceViewHolder place;
	public class PlaceViewHolder {
		public TextView main;
		public TextView sub;
	}

	public ThoughtViewHolder thought;
	public class ThoughtViewHolder {
		public TextView main;
	}

	/**
	 * The root must be the layout inflated for this moment's type; findViewById returns null for
	 * ids it lacks, and those nulls pass through the casts.
	 */
	public FeedViewHolder(View root, Moment m) {
		this.feedBody = (ViewGroup)root.findViewById(R.id.feed_post_body);
		this.timeline = root.findViewById(R.id.moment_timeline);
		this.bigMomentDot = (ImageView)root.findViewById(R.id.moment_bigdot);
		this.momentDotType = (ImageView)root.findViewById(R.id.feed_post_type);
		this.smallMomentDot = (ImageView)root.findViewById(R.id.moment_smalldot);
		this.peoplePhoto = (ImageView)root.findViewById(R.id.moment_people_photo);
		this.commentButton = root.findViewById(R.id.comment_button);
		this.commentsWrapper = root.findViewById(R.id.feed_comments);
		this.commentThread = (ViewGroup)root.findViewById(R.id.feed_comments_thread);
		this.mixed = new MixedFeedHolder();
		this.mixed.authorPhoto = (ImageView)root.findViewById(R.id.mixed_feed_author_photo);
		
		// The type is read only here, so reusing this holder for a moment of a different type
		// leaves that type's group null.
		switch (m.type) {
		case 0: // ambient
			this.ambient = new AmbientViewHolder();
			this.ambient.main = (TextView)root.findViewById(R.id.ambient_main);
			this.ambient.sub = (TextView)root.findViewById(R.id.ambient_sub);
			break;

		case 1: // music
			this.music = new MusicViewHolder();
			this.music.main = (TextView)root.findViewById(R.id.music_main);
			this.music.sub = (TextView)root.findViewById(R.id.music_sub);
			this.music.artwork = (AsyncImageView)root.findViewById(R.id.music_artwork);
			break;

		case 2: // people
			this.people = new PeopleViewHolder();
			this.people.main = (TextView)root.findViewById(R.id.people_main);
			this.people.sub = (TextView)root.findViewById(R.id.people_sub);
			break;

		case 3: // photo
			this.photo = new ThumbnailViewHolder();
			this.photo.root = root.findViewById(R.id.photo_root);
			this.photo.wrapper = root.findViewById(R.id.photo_wrapper);
			this.photo.image = (ImageView)root.findViewById(R.id.photo);
			this.photo.comments = root.findViewById(R.id.feed_comments);
			break;
			
		case 4: // place
			this.place = new PlaceViewHolder();
			this.place.main = (TextView)root.findViewById(R.id.place_main);
			this.place.sub = (TextView)root.findViewById(R.id.place_sub);
			break;
			
		case 5: // thought
			this.thought = new ThoughtViewHolder();
			this.thought.main = (TextView)root.findViewById(R.id.thought_main);
			break;

		case 6: // video
			this.video = new ThumbnailViewHolder();
			this.video.root = root.findViewById(R.id.video_root);
			// The video wrapper uses a different id from the photo wrapper, so the two layouts
			// name this view differently.
			this.video.wrapper = root.findViewById(R.id.moment_image_wrapper);
			this.video.image = (ImageView)root.findViewById(R.id.video);
			this.video.comments = root.findViewById(R.id.feed_comments);
			break;
		}
	}
}
