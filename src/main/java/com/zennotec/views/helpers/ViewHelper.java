/*
 * Static lookup tables map integer moment types, ambient subtypes, place categories and emotion
 * types to layout, color and drawable resource ids. Small helpers also set, hide and fill views.
 * The lookups guarded by containsKey throw RuntimeException for an unknown key. The others unbox
 * the map result directly, so a missing key ends in a NullPointerException. createRenderedComments
 * builds the comment list shown for a moment, adding a headline entry for type 3. getCommentAge
 * turns a comment's creation time into a localized relative-age string.
 */
package com.zennotec.views.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.model.Comment;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.Moment;
import com.zennotec.utils.TimeUtil;
import com.zennotec.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

import www.enjoysay.com.R;

public class ViewHelper {
    
    /**
     * Moment types 0 to 6, each mapped to its feed partial layout. getFeedLayoutId reads it and
     * rejects any other type.
     */
    private static final Map MOMENT_TYPES_TO_FEED_VIEW_LAYOUT_IDS;
    
    static {
        Map<Integer, Integer> feedLayoutIds = new HashMap();
        feedLayoutIds.put(0x3, R.layout.moment_photo_partial); //3
        feedLayoutIds.put(0x6, R.layout.moment_video_partial); //6
        feedLayoutIds.put(0x5, R.layout.moment_thought_partial); //5
        feedLayoutIds.put(0x1, R.layout.moment_music_partial); //1
        feedLayoutIds.put(0x4, R.layout.moment_place_partial); //4
        feedLayoutIds.put(0x2, R.layout.moment_people_partial);
        feedLayoutIds.put(0x0, R.layout.moment_ambient_partial); //0
        MOMENT_TYPES_TO_FEED_VIEW_LAYOUT_IDS = feedLayoutIds;
    }
    
    /**
     * Gives each of the 7 moment types a distinct adapter view type from 0 to 6. The value 7 is
     * left for a null moment, which is why getItemViewTypeCount adds one.
     */
    private static final Map MOMENT_TYPES_TO_ITEM_VIEW_TYPES;
    
    static {
        Map<Integer, Integer> itemViewTypes = new HashMap();
        itemViewTypes.put(0x3, 0);
        itemViewTypes.put(0x6, 1);
        itemViewTypes.put(0x5, 2);
        itemViewTypes.put(0x1, 3);
        itemViewTypes.put(0x4, 4);
        itemViewTypes.put(0x2, 5);
        itemViewTypes.put(0x0, 6);
        MOMENT_TYPES_TO_ITEM_VIEW_TYPES = itemViewTypes;
    }
    
    /**
     * Dot colors for ambient subtypes 0 to 8. Several subtypes share a color. getDotColor uses
     * this table in place of the per-type table for type 0.
     */
    private static final Map AMBIENT_SUBTYPE_TO_DOT_COLORS;
    
    static {
        
        Map<Integer, Integer> dotColors1 = new HashMap();
        dotColors1.put(0x0, R.color.moment_ambient_dot_distance);
        dotColors1.put(0x7, R.color.moment_ambient_dot_joined);
        dotColors1.put(0x4, R.color.moment_ambient_dot_distance);
        dotColors1.put(0x8, R.color.moment_ambient_dot_distance);
        dotColors1.put(0x1, R.color.moment_ambient_dot_asleep);
        dotColors1.put(0x2, R.color.moment_ambient_dot_awake);
        dotColors1.put(0x5, R.color.moment_ambient_dot_friend);
        dotColors1.put(0x6, R.color.moment_ambient_dot_friend);
        dotColors1.put(0x3, R.color.moment_ambient_dot_cover);
        AMBIENT_SUBTYPE_TO_DOT_COLORS = dotColors1;
        
    }
    
    /**
     * Dot colors per moment type. The type 0 entry is not read by getDotColor, which takes type 0
     * through the ambient subtype table.
     */
    private static final Map MOMENT_TYPES_TO_DOT_COLORS;
    static {
        
        Map<Integer, Integer> dotColors = new HashMap();
        dotColors.put(0x3, R.color.moment_dot_default);
        dotColors.put(0x6, R.color.moment_dot_default);
        dotColors.put(0x5, R.color.moment_dot_thought);
        dotColors.put(0x1, R.color.moment_dot_music);
        dotColors.put(0x4, R.color.moment_dot_place);
        dotColors.put(0x2, R.color.moment_dot_people);
        dotColors.put(0x0, R.color.moment_dot_default);
        MOMENT_TYPES_TO_DOT_COLORS = dotColors;
        
    }
    
    /**
     * A value of 0 means the type has no post-type icon. The entries for types 4 and 0 are not
     * read by getFeedPostTypeResourceId, which handles those types through place and ambient
     * lookups.
     */
    private static final Map MOMENT_TYPES_TO_FEED_POST_TYPE_RESOURCE_IDS;
    static {
        
        Map<Integer, Integer> feedPostTypeResources = new HashMap();
        feedPostTypeResources.put(0x3, 0);
        feedPostTypeResources.put(0x6, 0);
        feedPostTypeResources.put(0x5, R.drawable.moment_icn_joined);
        feedPostTypeResources.put(0x1, R.drawable.moment_icn_music);
        feedPostTypeResources.put(0x4, 0);
        feedPostTypeResources.put(0x2, 0);
        feedPostTypeResources.put(0x0, 0);
        MOMENT_TYPES_TO_FEED_POST_TYPE_RESOURCE_IDS = feedPostTypeResources;
        
    }
    
    /**
     * Place categories 1 to 5. Any other category falls back to the generic place icon in
     * getPlaceIconId.
     */
    private static final Map PLACE_CATEGORY_TO_PLACE_ICON_IDS;
    static {
        
        Map<Integer, Integer> placeIcons = new HashMap();

        placeIcons.put(0x1, R.drawable.moment_icn_coffee);
        placeIcons.put(0x2, R.drawable.moment_icn_cocktail);
        placeIcons.put(0x3, R.drawable.moment_icn_music);
        placeIcons.put(0x4, R.drawable.moment_icn_food);
        placeIcons.put(0x5, R.drawable.moment_icn_shopping);
        PLACE_CATEGORY_TO_PLACE_ICON_IDS = placeIcons;
        
    }
    
    /**
     * Icons for ambient subtypes. Subtypes 5 and 6 map to 0, meaning no icon.
     */
    private static final Map AMBIENT_SUBTYPE_TO_PLACE_ICON_IDS;
    static {
        
        Map<Integer, Integer> ambientPlaceIcons = new HashMap();
        ambientPlaceIcons.put(0x7, R.drawable.moment_icn_joined);
        ambientPlaceIcons.put(0x0, R.drawable.moment_icn_travel_plane);
        ambientPlaceIcons.put(0x4, R.drawable.moment_icn_place);
        ambientPlaceIcons.put(0x8, R.drawable.moment_icn_travel_plane);
        ambientPlaceIcons.put(0x1, R.drawable.moment_icn_sleep);
        ambientPlaceIcons.put(0x2, R.drawable.moment_icn_awake);
        ambientPlaceIcons.put(0x5, 0);
        ambientPlaceIcons.put(0x6, 0);
        ambientPlaceIcons.put(0x3, R.drawable.moment_icn_joined);
        AMBIENT_SUBTYPE_TO_PLACE_ICON_IDS = ambientPlaceIcons;
    }
    
    /**
     * Emotion types 0 to 4 mapped to extra-small icons. Any other type makes
     * getExtraSmallEmotionIcon fail when it unboxes null.
     */
    private static final Map EMOTION_TYPE_TO_EXTRA_SMALL_ICON;
    
    static {
        
        Map<Integer, Integer> smallIcons = new HashMap();
        smallIcons.put(0, R.drawable.emotion_icn_smile_extrasmall);
        smallIcons.put(1, R.drawable.emotion_icn_wink_extrasmall);
        smallIcons.put(4, R.drawable.emotion_icn_gasp_extrasmall);
        smallIcons.put(3, R.drawable.emotion_icn_sad_extrasmall);
        smallIcons.put(2, R.drawable.emotion_icn_heart_extrasmall);
        EMOTION_TYPE_TO_EXTRA_SMALL_ICON = smallIcons;
    }
    
    /**
     * The same emotion types 0 to 4 mapped to small icons, read by getSmallEmotionIcon.
     */
    private static final Map EMOTION_TYPE_TO_SMALL_ICON;
    static {
        
        Map<Integer, Integer> smallIcons = new HashMap();
        smallIcons.put(0, R.drawable.emotion_icn_smile_small);
        smallIcons.put(1, R.drawable.emotion_icn_wink_small);
        smallIcons.put(4, R.drawable.emotion_icn_gasp_small);
        smallIcons.put(3, R.drawable.emotion_icn_sad_small);
        smallIcons.put(2, R.drawable.emotion_icn_heart_small);
        EMOTION_TYPE_TO_SMALL_ICON = smallIcons;
        
    }
    
    /**
     * For type 3 moments, builds a new list: a headline comment first, if there is a headline,
     * then the moment's comments in order. For every other type, it returns the moment's own
     * comments list, so changes to the result change the moment.
     */
    public static List<Comment> createRenderedComments(Context context, Moment moment)
    {
        // Get comments or create one comment for the headline.
        List<Comment> renderedComments = new ArrayList<Comment>();
        if (moment.type == 3) {
            Comment headlineComment = new Comment();
            headlineComment.withUser(moment.user);
            // A non-empty tic is used as the time text as it is. Otherwise ti is stored first,
            // because getCommentAge parses created_time, and the result is replaced with the
            // relative age.
            if(!TextUtils.isEmpty(moment.tic)) {
                headlineComment.created_time = moment.tic;
            } else {
                headlineComment.created_time = moment.ti;
                headlineComment.created_time = getCommentAge(context, headlineComment);
            }
            headlineComment.withMomentId(moment.id);
            if (moment.place != null) {
                headlineComment.place = moment.place;
            }
            // With no comments and an empty headline, the result is an empty list.
            if (moment.comments.isEmpty()) {
                if(!TextUtils.isEmpty(moment.headline)) {
                    headlineComment.isTitle = true;
                    headlineComment.withBody(moment.headline);
                    renderedComments.add(headlineComment);
                }
                Log.i("parser", "comment headline = " + moment.headline + "isTitle = " + headlineComment.isTitle);
            } else {
                String momentCreatorUid = moment.user.uid;
                String firstCommenterUid = moment.comments.get(0).user.uid;
                // The headline entry is marked as a title and placed before all real comments. Its
                // body is the headline whether or not the first commenter created the moment.
                if (!TextUtils.isEmpty(moment.headline))
                {
                    if (!firstCommenterUid.equals(momentCreatorUid)) {
                        headlineComment.withBody(moment.headline);
                    } else {
                        headlineComment.withBody(moment.headline);
                    }
                    headlineComment.isTitle = true;
                    renderedComments.add(headlineComment);
                }
                Log.i("parser", "comment headline = " + moment.headline + "isTitle = " + headlineComment.isTitle);
                renderedComments.addAll(moment.comments);
            }
        } else {
            renderedComments = moment.comments;
        }
        return renderedComments;
    }
    
    /**
     * Returns the drawable for emotion types 0 to 4. Any other type ends in a NullPointerException
     * when null is unboxed.
     */
    public static int getExtraSmallEmotionIcon(int emotionType) {
        return (Integer) EMOTION_TYPE_TO_EXTRA_SMALL_ICON.get(emotionType);
    }
    
    /**
     * The age depends only on created_time, parsed with TimeUtil.FORMATTER_V3. The DateTime built
     * from createdInSeconds is replaced before use, and a string that does not match the format
     * makes the parse throw. The comment_age array needs 13 entries. For each unit from years down
     * to minutes, the first entry takes a count above 1 and the second takes exactly 1, and entry
     * 12 is the fallback.
     */
    public static String getCommentAge(Context context, Comment cmt) {
        String[] commentAgeStrings = context.getResources().getStringArray(R.array.comment_age);
        long age1 = (long) cmt.createdInSeconds * 1000L;
        DateTime createdTime = new DateTime(age1);
        Log.e("tmp", "comment.created_time = "+ cmt.created_time);
        createdTime = DateTime.parse(cmt.created_time, TimeUtil.FORMATTER_V3);
        DateTime currentTime = new DateTime();
        // The Period splits the time gap into years, months, weeks, days, hours and minutes. For
        // example, 10 days ago gives weeks 1 and days 3, so entry 5 is used with 1. A creation
        // time in the future gives no positive field and falls to entry 12.
        Period period = new Period(createdTime, currentTime);
        String age;
        // Checks run from the largest unit down, so the first unit with a positive count decides
        // the string, and smaller units are ignored.
        if (period.getYears() > 1) {
            age = String.format(commentAgeStrings[0], period.getYears());
        } else if (period.getYears() == 1) {
            age = String.format(commentAgeStrings[1], period.getYears());
        } else if (period.getMonths() > 1) {
            age = String.format(commentAgeStrings[2], period.getMonths());
        } else if (period.getMonths() == 1) {
            age = String.format(commentAgeStrings[3], period.getMonths());
        } else if (period.getWeeks() > 1) {
            age = String.format(commentAgeStrings[4], period.getWeeks());
        } else if (period.getWeeks() == 1) {
            age = String.format(commentAgeStrings[5], period.getWeeks());
        } else if (period.getDays() > 1) {
            age = String.format(commentAgeStrings[6], period.getDays());
        } else if (period.getDays() == 1) {
            age = String.format(commentAgeStrings[7], period.getDays());
        } else if (period.getHours() > 1) {
            age = String.format(commentAgeStrings[8], period.getHours());
        } else if (period.getHours() == 1) {
            age = String.format(commentAgeStrings[9], period.getHours());
        } else if (period.getMinutes() > 1) {
            age = String.format(commentAgeStrings[10], period.getMinutes());
        } else if (period.getMinutes() == 1) {
            age = String.format(commentAgeStrings[11], period.getMinutes());
        } else {
            age = commentAgeStrings[12];
        }
        return age;
    }
    
    /**
     * Returns the stored time text as it is, with no parsing.
     */
    public static String getCommentAge2(Context context, Comment cmt) {
        String age = cmt.created_time;
        return age;
    }
    
    /**
     * Throws RuntimeException for a type not in the layout table.
     */
    public static int getFeedLayoutId(Moment moment) {
        Map layoutIds = MOMENT_TYPES_TO_FEED_VIEW_LAYOUT_IDS;
        if (!(layoutIds.containsKey(moment.type))) {
            throw new RuntimeException();
        } else {
            return ((Integer) layoutIds.get(moment.type)).intValue();
        }
    }
    
    /**
     * A null moment gets the view type equal to the table size (7), one past the highest mapped
     * type.
     */
    public static int getItemViewType(Moment moment) {
        if (moment == null) {
            return MOMENT_TYPES_TO_ITEM_VIEW_TYPES.size();
        } else {
            Map<Integer, Integer> viewTypes = MOMENT_TYPES_TO_ITEM_VIEW_TYPES;
            if (!(MOMENT_TYPES_TO_ITEM_VIEW_TYPES.containsKey(moment.type))) {
                throw new RuntimeException();
            } else {
                return ((Integer) viewTypes.get(moment.type)).intValue();
            }
        }
    }
    
    public static int getItemViewTypeCount() {
        return MOMENT_TYPES_TO_ITEM_VIEW_TYPES.size() + 1;
    }
    
    /**
     * Resolves the color resource id into a color value before tinting.
     */
    public static void setDotColor(Context context, ImageView img, Moment moment) {
        Resources resources = context.getResources();
        int dotColor = getDotColor(moment);
        int realColor = resources.getColor(dotColor);
        setDotColor(img, realColor);
    }
    
    /**
     * Only a GradientDrawable is recolored. Any other drawable is left unchanged.
     */
    public static void setDotColor(ImageView img, int color) {
        if (img.getDrawable() instanceof GradientDrawable) {
            ((GradientDrawable) img.getDrawable()).setColor(color);
        }
    }
    
    /**
     * Type 0 needs a non-null moment.ambient, and its subtype must be in the ambient table. Other
     * types must be in the per-type table, or unboxing null throws.
     */
    private static int getDotColor(Moment moment) {
        int color;
        if (moment.type == 0) {
         Log.e("out", "moment.ambient.subtype = "+moment.ambient.subtype);
            color = (Integer)AMBIENT_SUBTYPE_TO_DOT_COLORS.get(moment.ambient.subtype);
        } else {
            color = ((Integer) MOMENT_TYPES_TO_DOT_COLORS.get(moment.type)).intValue();
        }
        return color;
    }
    
    /**
     * Type 4 takes its icon from the place category and type 0 from the ambient subtype. Other
     * types use the post-type table. A result of 0 means that entry has no icon.
     */
    public static int getFeedPostTypeResourceId(Moment moment) {
        int k;
        if (moment.type == 4) {
            k = getPlaceIconId(moment.foursquarePlace);
        } else if (moment.type == 0) {
            Map subtypeMap = AMBIENT_SUBTYPE_TO_PLACE_ICON_IDS;
            if (!(AMBIENT_SUBTYPE_TO_PLACE_ICON_IDS.containsKey(moment.ambient.subtype))) {
                throw new RuntimeException();
            } else
            {
                k = (java.lang.Integer)subtypeMap.get(moment.ambient.subtype);
                Log.e("out", "moment.type = "+moment.type+" , moment.ambient.subtype = "+moment.ambient.subtype + " , k = "+k);
            }
        } else {
            Map typeMap = MOMENT_TYPES_TO_FEED_POST_TYPE_RESOURCE_IDS;
            if (!(MOMENT_TYPES_TO_FEED_POST_TYPE_RESOURCE_IDS.containsKey(moment.type))) {
                throw new RuntimeException();
            } else
            {
                k = (java.lang.Integer)typeMap.get(moment.type);
            }
        }
        return k;
        
    }
    
    /**
     * Uses csub only when it is positive and mapped. For example, csub 4 gives the food icon,
     * while csub 0 or 9 gives the generic place icon. place must not be null.
     */
    private static int getPlaceIconId(FoursquarePlace place) {
        Integer iconId = null;
        if (place.csub > 0) {
            // look for the sub category
            iconId = (java.lang.Integer)PLACE_CATEGORY_TO_PLACE_ICON_IDS.get(place.csub);
        }
        int id;
        if (iconId != null) {
            id = iconId;
        } else {
            id = R.drawable.moment_icn_place;
        }
        return id;
    }
    
    /**
     * A null input gives an empty string. Each line feed becomes an HTML break tag.
     */
    public static String newLineToBr(String content) {
        if (content == null) {            return "";
        }        return content.replaceAll("\n", "<br />");
    }
    
    /**
     * Makes the view visible even if it was hidden before the text is set.
     */
    public static void setText(View rootView, int resourceId, CharSequence text) {
        TextView tv = (TextView) rootView.findViewById(resourceId);
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
    }
    
    public static void setTextOrMakeGone(View rootView, int resourceId, CharSequence text) {
        TextView tv = (TextView) rootView.findViewById(resourceId);
        setTextOrMakeGone(tv, text);
    }
    
    public static void setTextOrMakeGone(TextView tv, CharSequence text) {
        // For null or empty text, the view is hidden with GONE and its previous text stays in
        // place.
        if (text != null && !(TextUtils.isEmpty(text))) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
    
    public static int getSmallEmotionIcon(int emotionType) {
        return (Integer) EMOTION_TYPE_TO_SMALL_ICON.get(emotionType);
        
    }
    
    /**
     * Hands the URL to AsyncImageView, which takes care of loading the image.
     */
    protected void drawImage(View view,int id,String url){
    	AsyncImageView img = (AsyncImageView) view.findViewById(id);
    	img.setUrl(url);
    }
    
    protected void drawImage(View view,int id,int url){
    	ImageView img = (ImageView) view.findViewById(id);
    	img.setImageResource(url);
    }
    
   

	protected void drawImage(View view, int id, String path, int resid) {
		ImageView imageView = (ImageView) view.findViewById(id);
		imageView.setImageResource(resid);

	}

}
