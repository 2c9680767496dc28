/*
 * Builds a grid of small user photos, one cell for each emotion left on a moment, and pads the
 * last row with blank cells. populateSeenItRow first finds the signed-in user's emotion and shows
 * it on the emotion button. It then works out how many cells fit in a row from the display width,
 * clears the icon container and adds the cells. Each cell is placed by RelativeLayout rules that
 * point to neighbours through ids derived from its index. When the signed-in user's cell is added
 * it is kept in a field, so updateUserSessionEmotion can later change that cell's emotion badge.
 */
package com.zennotec.views.helpers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennotec.act.BaseActivity;
import com.zennotec.model.Emotion;
import com.zennotec.model.Moment;
import com.zennotec.model.User;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.ViewUtils;

import java.util.HashMap;

import www.enjoysay.com.R;

public class PermalinkSeenItPopulator {


    /**
     * Size of one photo cell in dp. It is converted to pixels to find how many cells fit across a
     * row.
     */
    private static final float SEENIT_PHOTO_SIZE_DP = 40;
    
    private final String tag = getClass().getSimpleName();
    
    /**
     * The cell of the signed-in user, set by addSeenItImage. It stays null until such a cell is
     * added, and it is not cleared when the grid is rebuilt.
     */
    private View userSessionPhotoWrapper;
    
    private Context context;
    
    /**
     * Opens the tapped user's profile. A shared clicked flag in ZennoTecUtils is checked and set
     * before viewing, and this listener never resets it.
     */
    private class UserClickListener implements View.OnClickListener {
        final BaseActivity activity;
        final User user;


        @Override
        public void onClick(View v) {
              if (!(ZennoTecUtils.isClicked())) {
                  ZennoTecUtils.setClicked(true);
                
                ZennoTecUtils.viewUser(this.user, this.activity);
               
            }
        }


        UserClickListener(BaseActivity activity, User user) {
            this.activity = activity;
            this.user = user;
        }
    }
    
    /**
     * The layout is inflated with a null parent, so it has no layout params until addView gives it
     * defaults. That is why the view is added before setSeenItLayoutParams reads getLayoutParams.
     */
    private void addBlankSeenItImage(BaseActivity activity, RelativeLayout container, int photoNumber, int maxPhotoCountPerRow) {
        View photo = activity.getLayoutInflater().inflate(R.layout.permalink_seenit_row_photo_blank, null);
        container.addView(photo);
        setSeenItLayoutParams(photo, photoNumber, maxPhotoCountPerRow);
    }
    
    /**
     * Follows the same add-then-position order as addBlankSeenItImage, for the same reason.
     */
    private void addSeenItImage(BaseActivity activity, RelativeLayout container, User user, int emotionType, int photoNumber, int maxPhotoCountPerRow) {          
        View itemView = activity.getLayoutInflater().inflate(R.layout.permalink_seenit_row_photo, null);
       
   
        String userSessionId = HSetting.getUserUid(activity);
        
        if (userSessionId.equals(user.uid)) {
            // Remember the current user's photo so its emotion can be updated later.
            userSessionPhotoWrapper = itemView;
        }
        ImageView seenItRowPhoto = (ImageView) itemView.findViewById(R.id.seenit_row_photo);
        
        Log.d(tag, user.toString());
        // The photo loads asynchronously into the ImageView, so the cell is added and positioned
        // before its image appears.
        new AsyncPhotoTask(activity, user.ip, user.ns, seenItRowPhoto).onExcute();// load the user's photo
        
        itemView.setOnClickListener(new UserClickListener(activity, user));
       
        // An emotion type of -1 or below leaves the badge unset.
        if (emotionType > -1) {
            setEmotion(itemView, emotionType);
        }
                
        container.addView(itemView);
        
        setSeenItLayoutParams(itemView, photoNumber, maxPhotoCountPerRow);
    }
    
    private void setEmotion(View seenItRowPhotoWrapper, int emotionType) {
        ImageView emotion = (ImageView) seenItRowPhotoWrapper.findViewById(R.id.seenit_emotion);
        emotion.setImageResource(ViewHelper.getSmallEmotionIcon(emotionType));        
    }
    
    /**
     * Gives cell i the id i+1, so the first cell's id is 1, and anchors each cell by that scheme.
     * For example, with 5 cells per row, index 3 (id 4) sits right of and top-aligned with id 3
     * (index 2). Index 5 (id 6) starts a new row below id 1 (index 0), at the left edge.
     */
    private void setSeenItLayoutParams(View photo, int index, int maxPhotoCountPerRow) {
        photo.setId(index + 1);
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) photo.getLayoutParams();
        if (index == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            // Each index that is a multiple of the row size starts a new row under the first cell
            // of the row above.
            if (index % maxPhotoCountPerRow == 0) {
                layoutParams.addRule(RelativeLayout.BELOW, index+1-maxPhotoCountPerRow);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, index);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, index);
            }
        }
        photo.setLayoutParams(layoutParams);
    }
    
    /** 
     * 添加已访问标志
     * @param activity
     * @param container
     * @param moment
     */
    public void populateSeenItRow(BaseActivity activity, ViewGroup container, Moment moment) {
        View emotionButton = container.findViewById(R.id.permalink_seenit_emotion_button);
     String userSessionId = HSetting.getUserUid(activity);
        
        // If the user appears more than once, the last matching emotion wins. If none matches,
        // currentEmotionType keeps whatever value it already had.
        for (Emotion emotion : moment.emotions) {
            if (emotion.user.uid.equals(userSessionId)) {
                moment.currentEmotionType = emotion.emotion_type;
            }
        }
        
        if (moment.currentEmotionType > -1) {
            ImageView emotionIcon = (ImageView) emotionButton.findViewById(R.id.comment_button_icon);
            int id = ViewHelper.getExtraSmallEmotionIcon(moment.currentEmotionType);
            emotionIcon.setImageResource(id);   
        }
              
        RelativeLayout container2 = (RelativeLayout) container.findViewById(R.id.permalink_seenit_icons);
              
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) emotionButton.getLayoutParams();
            
        // Removes the container's horizontal padding and the button's margins and width from the
        // display width, leaving the room for photos. For example, a 720 px display with 120 px
        // removed and 80 px cells gives 600 / 80 = 7 cells per row. The padding loop below divides
        // by this count, so at least one cell must fit.
        int paddingAndMarginSize = container2.getPaddingLeft() + container2.getPaddingRight() + layoutParams1.leftMargin + layoutParams1.rightMargin;
        int toRemove = paddingAndMarginSize + layoutParams1.width;
            
        int widthWithoutAction = ViewUtils.getDisplayWidth(activity) - toRemove; // 除btn
            
        int seenItPhotoSizeInPixels = ViewUtils.dipToPx(activity, SEENIT_PHOTO_SIZE_DP);
            
        int maxSeenItPhotos = widthWithoutAction / seenItPhotoSizeInPixels;
              
        // Clears the cells from any earlier call so that rebuilding does not stack new cells on
        // old ones.
        container2.removeAllViews();
        
        HashMap<String, Class> uidMap = new HashMap();
        int photoNumber = 0;
        Log.e("PermalinkSeenItPopulator", "评论界面 访问人数量："+moment.emotions.size());
        
        // Each emotion gets its own cell in list order, even when the same user appears twice.
        for (Emotion emotion : moment.emotions) {
            
            uidMap.put(emotion.user.uid, void.class);
            
            addSeenItImage(activity, container2, emotion.user, emotion.emotion_type, photoNumber, maxSeenItPhotos);
            photoNumber++;
            
        }
        
        if (userSessionPhotoWrapper != null && moment.currentEmotionType > -1) {
            updateUserSessionEmotion(moment.currentEmotionType);
        }
            
        // Adds blank cells until the count is a whole number of rows and at least one row. For
        // example, with 7 per row, 9 emotions get 5 blanks (14 cells), and 0 emotions get 7
        // blanks.
        while(photoNumber%maxSeenItPhotos != 0 || photoNumber < maxSeenItPhotos) {
                
            addBlankSeenItImage(activity, container2, photoNumber, maxSeenItPhotos);
            photoNumber++;
                
        }
        
    }
    
    /**
     * Does nothing until a cell for the signed-in user has been added.
     */
    public void updateUserSessionEmotion(int emotionType) {
        if (userSessionPhotoWrapper != null) {
            setEmotion(userSessionPhotoWrapper, emotionType);
        }        
    }
    
}
