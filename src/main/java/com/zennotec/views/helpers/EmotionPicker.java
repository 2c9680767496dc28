/*
 * Shows and hides a floating menu of five emotion buttons over an activity, and posts the picked
 * emotion as a comment on a Moment. The public show(Moment, View) measures the tapped view and
 * passes the result to a private show. That method positions the wrapper, wires the click
 * listeners and starts the in animations. A button click or an overlay touch runs hide, whose out
 * animation ends by hiding the overlay, posting the comment when a moment was passed, and
 * replaying any request queued while animating. The isVisible and isAnimating flags gate every
 * show and hide, and subclasses supply the animations and the picker coordinates.
 */
package com.zennotec.views.helpers;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.zennotec.HDefaultDialog;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.act.BaseActivity;
import com.zennotec.model.Moment;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

/**
 * 封装表情选择器的显示、隐藏、动画等逻辑
 */
public abstract class EmotionPicker {

    /**
     * Attached only to the last button's scale animation, so afterEmotionAnimation runs once,
     * after all five buttons have finished popping in.
     */
    private class AfterAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation a)
        {
            afterEmotionAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation a) {
        }

        @Override
        public void onAnimationStart(Animation a) {
        }
    }
    class EmotionClickListener implements View.OnClickListener {
        private final int emotionType;

        // 表情整型值
        public EmotionClickListener(int emotionType)
        {
            this.emotionType = emotionType;
        }

        /**
         * Stores the type on the shown moment before hiding, because HideAnimationListener reads
         * currentEmotionType when the out animation ends and sends it as exp. Passing now.moment
         * instead of null is what makes a comment get posted.
         */
        @Override
        public void onClick(View v)
        {
            Log.e("EmotionPicker", "EmotionClickListener --- > onClick");
            onEmotionClick(emotionType);
            now.moment.currentEmotionType = emotionType;
            hide(now.moment);
        }
    }

    /**
     * Snapshot of one show request: the moment, where the menu goes, and the dispatcher view's
     * screen position and layout size, used later for overlay hit testing. The arrays are kept by
     * reference.
     */
    class PickerState {
        public final Moment moment;
        public final int[] pickerCoords;
        public final int[] dispatcherCoords;
        public final int[] dispatcherDimensions;

        public PickerState(Moment moment, int[] pickerCoords, int[] dispatcherCoords, int[] dispatcherDims)
        {
            this.moment = moment;
            this.pickerCoords = pickerCoords;
            this.dispatcherCoords = dispatcherCoords;
            this.dispatcherDimensions = dispatcherDims;
        }
    }

    /**
     * Ends the show phase by clearing isAnimating, which lets a later hide proceed. It does not
     * touch the queued later state.
     */
    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation a)
        {
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animation a)
        {
        }

        @Override
        public void onAnimationStart(Animation a)
        {
        }
    }

    String tag = "EmotionPicker";

    protected final BaseActivity activity;

    /**
     * True while an in or out animation runs. While it is set, hide does nothing and show queues
     * its request into later.
     */
    private boolean isAnimating;

    private boolean isVisible;

    // 当前显示的表情选择状态
    private PickerState now;

    // 动画进行中时排队等待显示的表情选择状态
    private PickerState later;
    protected final View emotionButtonsOverlay;

    protected final ViewGroup emotionButtonsWrapper;

    private final View emotionButtonHappy;

    private final View emotionButtonLaugh;

    private final View emotionButtonSurprise;

    private final View emotionButtonSad;

    private final View emotionButtonLove;

    // 阴影的点击是否落在触发视图区域内
    private boolean wasOverlayTouchWithinDispatcher;

    /**
     * 动画结束时,对表情评论做出的处理
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        final Moment moment;

        public HideAnimationListener(Moment moment)
        {
            this.moment = moment;
        }

        @Override
        public void onAnimationEnd(Animation a)
        {
            Log.e("EmotionPicker", "动画结束  moment != null " + (moment != null));
            // Clearing the flag before the queued request is replayed lets the toggle below start
            // a new show from inside this callback.
            isAnimating = false;
            //    隐藏 阴影和表情整个View
            emotionButtonsOverlay.setVisibility(View.GONE);
            // A null moment comes from the public hide(), a dismissal without a choice, so nothing
            // is posted. The error path of the server call does nothing, and only success reaches
            // onEmotionSubmitSuccess.
            if (moment != null) {
                XMLRequestBodyers.PostCommentXML pc = new XMLRequestBodyers.PostCommentXML(activity, HSetting
                    .getUserUid(activity));
                pc.ctp = moment.ctp;
                pc.w = moment.id;
                pc.exp = String.valueOf(moment.currentEmotionType);
                // 发送表情评论给服务器
                ReadySkip api = new ReadySkip(new HDefaultDialog() {
                    public void hit()
                    {
                        onEmotionSubmitSuccess();
                    }

                    @Override
                    public void error()
                    {
                    }
                }, pc, (XmlProtocol) null, activity);
                Log.e(tag, "发送表情评论 -----------> exp : " + moment.currentEmotionType);
                api.sendComment();
            }
            // The queue is drained only here. toggle finds isVisible false and so calls show for
            // the queued request, unless that request is for the moment just hidden, in which case
            // it is dropped.
            if (later != null) {
                // 排队的不是同一条动态时才重新显示
                if (!later.moment.id.equals(now.moment.id)) {
                    final int[] pickerCoords = later.pickerCoords;
                    final int[] icoords = later.dispatcherCoords;
                    final int[] idims = later.dispatcherDimensions;
                    toggle(later.moment, pickerCoords, icoords, idims);
                }
                later = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation a)
        {
        }

        @Override
        public void onAnimationStart(Animation a)
        {
        }
    }

    /**
     * Any touch on the dim overlay closes the menu without posting. The flag is reset on every
     * event and set only by an ACTION_DOWN inside the dispatcher's rectangle. For example, a
     * dispatcher at (40, 300) sized 60x60 accepts x from 40 to 100 and y from 300 to 360. While
     * the flag is set, show returns early, so that tap does not reopen the menu. Returning true
     * consumes every event.
     */
    private class OverlayTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            Log.e(tag, " onTouch ");
            wasOverlayTouchWithinDispatcher = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int x = Math.round(event.getX());
                final int y = Math.round(event.getY());
                // 判断x,y是否在 表情选中 区域
                wasOverlayTouchWithinDispatcher = x >= now.dispatcherCoords[0] && x <= now.dispatcherCoords[0]
                        + now.dispatcherDimensions[0] && y >= now.dispatcherCoords[1]
                        && y <= now.dispatcherCoords[1] + now.dispatcherDimensions[1];
                // 隐藏
                hide();
            }
            return true;
        }
    }

    /**
     * @param backgroundResId 表情菜单背景
     */
    public EmotionPicker(BaseActivity activity, int backgroundResId)
    {
        // Looks up all views once, so the activity layout must contain these ids. The overlay
        // starts GONE and owns the touch listener.
        this.activity = activity;
        emotionButtonsOverlay = activity.findViewById(R.id.emotion_buttons_overlay);
        emotionButtonsWrapper = (ViewGroup) emotionButtonsOverlay.findViewById(R.id.emotion_buttons_wrapper);
        emotionButtonsWrapper.setBackgroundResource(backgroundResId);
        emotionButtonHappy = emotionButtonsWrapper.findViewById(R.id.emotion_button_happy);
        emotionButtonLaugh = emotionButtonsWrapper.findViewById(R.id.emotion_button_laugh);
        emotionButtonSurprise = emotionButtonsWrapper.findViewById(R.id.emotion_button_surprise);
        emotionButtonSad = emotionButtonsWrapper.findViewById(R.id.emotion_button_sad);
        emotionButtonLove = emotionButtonsWrapper.findViewById(R.id.emotion_button_love);
        // 表情按钮 -- GONE
        emotionButtonsOverlay.setVisibility(View.GONE);
        emotionButtonsOverlay.setOnTouchListener(new OverlayTouchListener());
    }
    /**
     * Uses the dispatcher's LayoutParams width and height, not its measured size.
     */
    private int[] getDispatcherDimensions(View view)
    {
        // 触发视图的宽、高 LayoutParams
        final int width = view.getLayoutParams().width;
        final int height = view.getLayoutParams().height;
        return new int[] { width, height };
    }

    /**
     * Ordered by emotion type (0 happy, 1 laugh, 2 love, 3 sad, 4 surprise), which sets the
     * stagger order of the pop-in animations.
     */
    private List<View> getEmotionButtons()
    {
        List<View> buttons = new ArrayList<View>();
        buttons.add(emotionButtonHappy);
        buttons.add(emotionButtonLaugh);
        buttons.add(emotionButtonLove);
        buttons.add(emotionButtonSad);
        buttons.add(emotionButtonSurprise);
        return buttons;
    }

    /**
     * Runs only from the shown, idle state; otherwise the call is silently dropped. onHide fires
     * before the flags change, and the moment passed here decides whether the out animation ends
     * by posting a comment.
     */
    private void hide(Moment moment) {
        Log.e("EmotionPicker", "私有隐藏方法");
        if (isVisible && !isAnimating) {
            // 表情选择 隐藏
            onHide();
            isAnimating = true;
            isVisible = false;
            // 启动表情 out动画
            final Animation animationOut = getAnimationOut();
            animationOut.setAnimationListener(new HideAnimationListener(moment));
            emotionButtonsWrapper.startAnimation(animationOut);
        }
    }

    private void show(Moment moment, int[] coords, int[] dispatcherCoords, int[] dispatcherDimensions)
    {
        // Refused while the menu is already shown, or right after an overlay ACTION_DOWN inside
        // the dispatcher.
        if (isVisible || wasOverlayTouchWithinDispatcher)
            return;
        // The overlay becomes visible even when the request is only queued.
        emotionButtonsOverlay.setVisibility(View.VISIBLE);
        if (!isAnimating) {
            isAnimating = true;
            // 如果表情未显示 and 未在表情选择 区域
            isVisible = true;
            // 选中表情
            now = new PickerState(moment, coords, dispatcherCoords, dispatcherDimensions);
            final ViewGroup.MarginLayoutParams wrap_lp = (ViewGroup.MarginLayoutParams) emotionButtonsWrapper
                .getLayoutParams();
            // Equal and opposite margins offset the wrapper by coords while each margin pair sums
            // to zero. For example, coords (120, 480) give left 120, right -120, top 480 and
            // bottom -480.
            wrap_lp.leftMargin = coords[0];
            wrap_lp.rightMargin = -coords[0];
            wrap_lp.topMargin = coords[1];
            wrap_lp.bottomMargin = -coords[1];
            emotionButtonsWrapper.setLayoutParams(wrap_lp);
            emotionButtonsWrapper.setVisibility(View.VISIBLE);
            // Listeners are rebuilt on every show. These type values are what onEmotionClick and
            // the posted exp receive.
            emotionButtonHappy.setOnClickListener(new EmotionClickListener(0));
            emotionButtonLaugh.setOnClickListener(new EmotionClickListener(1));
            emotionButtonSurprise.setOnClickListener(new EmotionClickListener(4));
            emotionButtonSad.setOnClickListener(new EmotionClickListener(3));
            emotionButtonLove.setOnClickListener(new EmotionClickListener(2));
            final Animation animationIn = getAnimationIn();
            animationIn.setAnimationListener(new ShowAnimationListener());
            // 启动动画
            emotionButtonsWrapper.startAnimation(animationIn);
            final List<View> emotionButtons = getEmotionButtons();
            for (int i = 0; i < emotionButtons.size(); i++) {
                // 缩放动画
                final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setInterpolator(new OvershootInterpolator(3));
                // Buttons start at 100, 110, 120, 130 and 140 ms and each runs 100 ms, so the last
                // one ends at 240 ms.
                scaleAnimation.setStartOffset(100 + i * 10);
                if (i == emotionButtons.size() - 1) {
                    // 动画结束表情小按钮 listener
                    scaleAnimation.setAnimationListener(new AfterAnimationListener());
                }
                emotionButtons.get(i).startAnimation(scaleAnimation);
            }

        } else {
            // Reached while an animation is still running. The request overwrites any earlier
            // queued one and is replayed only when a hide animation ends.
            Log.e("EmotionPicker", " else  ");
            // 如果是队列中
            later = new PickerState(moment, coords, dispatcherCoords, dispatcherDimensions);
        }
    }

    /**
     * Called only when a queued request is replayed.
     */
    private void toggle(Moment moment, int coords[], int[] dispatcherCoords, int[] dispatcherDimensions)
    {
        if (isVisible) {
            hide();
        } else {
            show(moment, coords, dispatcherCoords, dispatcherDimensions);
        }
    }

    /**
     * Hook called after the last button's pop-in ends. Subclasses may override it.
     */
    public void afterEmotionAnimation()
    {
        Log.e("EmotionPicker", " afterEmotionAnimation  ");
    }

    public abstract Animation getAnimationIn();

    public abstract Animation getAnimationOut();

    /**
     * 获取 表情控件 x,y 坐标
     */
    public abstract int[] getPickerCoordinates(View view);

    /**
     * Hides without a moment, so no comment is posted.
     */
    public void hide()
    {
        Log.e("EmotionPicker", "公有 hide  方法");
        hide(null);
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public abstract void onEmotionClick(int emotionType);

    public void onEmotionSubmitSuccess()
    {
    }

    public void onHide()
    {
    }

    public abstract void onMomentDeleted();

    /**
     * Forces the hidden state without running an animation. isAnimating, now and later keep their
     * values.
     */
    public void onResume()
    {
        isVisible = false;
        emotionButtonsOverlay.setVisibility(View.GONE);
        emotionButtonsWrapper.setVisibility(View.GONE);
    }

    /**
     * Entry point for a tap on a moment's emotion button. The picker coordinates come from the
     * subclass, the dispatcher's screen position from ViewUtils and its size from its layout
     * params. All of these are stored in now for hit testing.
     */
    public void show(Moment moment, View dispatcher)
    {
        final int[] coords = getPickerCoordinates(dispatcher);
        final int[] dispatcherCoords = ViewUtils.getViewLocation(dispatcher, activity);
        final int[] dispatcherDimensions = getDispatcherDimensions(dispatcher);
        show(moment, coords, dispatcherCoords, dispatcherDimensions);
    }
}
