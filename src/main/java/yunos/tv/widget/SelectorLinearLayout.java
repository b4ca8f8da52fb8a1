/*
 * Animates a focus frame and item scaling for the children of a vertical layout that sits inside a
 * ScrollView, including items inside TapHorizontalListView rows. The focus and selection callbacks
 * (onFocusChange, onItemSelected) compute each item's rect in ScrollView coordinates and store
 * per-item AnimatorViewData in mPosInfoArray, keyed by an integer index. An item that loses focus
 * gets a shrink entry from handlePrepareBinder, and the item that gains focus gets a grow-and-move
 * entry from handleStartBinder, which starts the shared MultiAnimator. Each animation update in
 * MovingPositionBinder scales the focused and unfocused views, advances entries left over from
 * interrupted runs, and keeps the focused TransInfo that dispatchDraw uses to paint the selector
 * drawable. mAnimatorFlag carries state from a loss to the next gain, so the loss callback must be
 * handled before the gain it pairs with.
 */
package yunos.tv.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import yunos.R;
import yunos.tv.view.animation.MultiAnimator;
import yunos.tv.view.animation.PosInfo;
import yunos.tv.view.animation.TransInfo;
import yunos.tv.view.animation.TransInfoKey;

/**
 * 前景变跃 ，一次多个动画的 ViewGroup 类
 */
public class SelectorLinearLayout extends LinearLayout implements
        View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "Selector";

    private static final int INDEX_OF_FIRST_VIEW = 1;
    private static final float SCALE_SIZE = 1.1f;
    private static final float ORIGINAL_SIZE = 1.0f;
    private static final float ALPHA = 1.0f;
    private static final boolean DEBUG = false;

    private Drawable mSelector;
    /**
     * Starts at STOP and becomes PREPARE when an item loses focus, START when one gains it, and
     * LOSE_FOCUS when the shrink animation is started on its own; handleStartBinder reads it to
     * decide whether the selector travels from the previous item.
     */
    private int mAnimatorFlag = STOP;

    private static final int STOP = 0; // 停止	
    private static final int PREPARE = 1; // 准备	
    private static final int START = 2; // 开始

    private static final int LOSE_FOCUS = 3; // 失去焦点

    private int mFocusTag; // 当前获得焦点的view，在mPosInfoArray中的位置
    private int mUnfocusTag; // 当前失去焦点的view，在mPosInfoArray中的位置
    /**
     * Last direction passed to focusSearch, or FOCUS_BACK_PRESSED; onFocusChange reads it on a
     * focus loss to decide whether to animate the shrink at once.
     */
    private int mFocusDirection;
    private TransInfo mFocusTransInfo;
    private TransInfo mUnfocusTransInfo;
    private SparseArray<AnimatorViewData> mPosInfoArray; // 保存启动动画需要的数据
    private Interpolator mInterpolator;
    /**
     * Selected position in the focused TapHorizontalListView, kept so onItemSelected can find the
     * item that was just left.
     */
    private int mOldPosOnFocusHorizontalListView;

    private boolean mClipToPaddingOnSelector;
    private Rect mSelectorPadding;

    private MovingPositionBinder mFocusBinder;

    /**
     * Cast from getParent on first use, so this layout must be a direct child of a ScrollView, and
     * of a SelectorScrollView for the scroll-height calls.
     */
    private ScrollView mParent;

    /**
     * Scratch rect filled by calculateStartRect and then scaled in handleStartBinder; it is
     * shared, so each call overwrites the previous result.
     */
    private Rect mStartBinderRect;
    private Rect mPrepareBinderRect;
    private Rect focusRect;
    private Rect loseRect;
    private Rect mCurRect;
    private Rect mPreRect;

    /**
     * Rest and focused scale factors written into the animation keys; their difference also sets
     * how far getScaleRect grows the selector rect.
     */
    private float scaleOrigin = ORIGINAL_SIZE;
    private float scaleTarge = SCALE_SIZE;

    private SelectionBoundsAdjuster mSelectionBoundsAdjuster;

    /**
     * Sentinel that handlerBackPressed stores in mFocusDirection; onFocusChange matches it
     * alongside the View.FOCUS_* directions.
     */
    public final int FOCUS_BACK_PRESSED = 0x10000000;

    public interface SelectionBoundsAdjuster {
        /**
         * Callback invoked when bounds of the selected item are changed.
         *
         * @param bounds
         *            current bounds of the selection, which can be adjusted.
         */
        void adjustListItemSelectionBounds(Rect bounds);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SelectorLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //获取资源等初始化操作
    private void init(Context context) {
        // Loads the default selector drawable and its padding and allocates the scratch rects;
        // clipping the selector to child padding is on by default.
        mPosInfoArray = new SparseArray<AnimatorViewData>();
        mFocusBinder = new MovingPositionBinder();

        mStartBinderRect = new Rect();
        mPrepareBinderRect = new Rect();

        mSelector = context.getResources().getDrawable(R.drawable.tui_bg_focus);
        mSelectorPadding = new Rect();
        mSelector.getPadding(mSelectorPadding);
        clipToPaddingOnSelector(true);

        focusRect = new Rect();
        loseRect = new Rect();
    }

    /**
     * Holds the rect of the list item that last lost focus, in its TapHorizontalListView's
     * coordinates, as set by onFocusChange.
     */
    Rect getLoseRect() {
        return loseRect;
    }

    /**
     * 设置选中样式
     * @param resID
     */
    public void setSelector(int resID) {
        setSelector(getResources().getDrawable(resID));
    }

    /**
     * 设置选中样式
     * @param sel
     */
    public void setSelector(Drawable sel) {
        mSelector = sel;
        sel.getPadding(mSelectorPadding);
    }

    /**
     * Records the direction before delegating, so the focus-change callbacks that follow a
     * directional move can tell which way focus went.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        mFocusDirection = direction;
        return super.focusSearch(focused, direction);
    }

    public void handlerBackPressed() {
        // Must be called before focus leaves the item; the next loss then starts the shrink
        // animation at once instead of waiting for another item in this layout to gain focus.
        mFocusDirection = FOCUS_BACK_PRESSED;
    }

    /**
     * 该方法尽量不要重要多次，否则，动画的效果会不是预期的效果
     *
     * @param scaleOrigin 获得焦点之前的大小，以SelectorLinearLayout中，子View的宽、高为基准
     * @param scaleTarge  获得焦点后的大小，以SelectorLinearLayout中，子View的宽、高为基准
     */
    public void setScaleSize(float scaleOrigin, float scaleTarge) {
        // Read each time a gain or loss builds animation keys, so a change applies from the next
        // focus change; entries already animating keep the values they were built with.
        this.scaleOrigin = scaleOrigin;
        this.scaleTarge = scaleTarge;
    }

    /**
     * 缩放View
     *
     * @param rect         要缩放的物体的矩形
     * @param view         缩放View
     * @param scaleSize    放大的尺寸
     * @param originalSize 缩放前的初始尺寸
     * @return 缩放后的矩形
     */
    private Rect getScaleRect(Rect rect, View view, float scaleSize, float originalSize) {
        // Grows the rect in place by half of each size increase per side and returns the same
        // object. For a 200x100 rect with scaleSize 1.1 and originalSize 1.0 the increases are 20
        // and 10, so left and right move out by 10 and top and bottom by 5. An odd increase loses
        // one pixel in the shift, and a scaleSize below originalSize shrinks the rect.
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        // 高的增加量 or 宽的增加量
        int ax = (int) (width * (scaleSize - originalSize));
        int ay = (int) (height * (scaleSize - originalSize));

        // 增加量平均分到两侧
        ax = ax >> 1;
        ay = ay >> 1;

        rect.left -= ax;
        rect.top -= ay;
        rect.right += ax;
        rect.bottom += ay;

        return rect;
    }

    public int getChildHeight() {
        // Height of the first child; getChildAt returns null when the layout is empty, so this
        // needs at least one child.
        return getChildAt(0).getHeight();
    }

    /**
     * 1.先计算父 view 中 child view 的大小和位置 2.计算的 rect 设置为起始位置
     * 
     * @param childView
     *            要计算位置的 child view
     * @param isSelected
     *            此 child 是否获得焦点
     * @param needMoveDistance
     *            水平方向需要偏移的距离
     */
    private void calculateStartRect(View childView, boolean isSelected, int needMoveDistance) {
        // The result goes into mStartBinderRect: an empty rect is offset into ScrollView
        // coordinates, which gives the child's top-left corner, and is then sized to the child.
        // With padding clipping, a 200x100 child at (0, 300) with padding 10 on every side gives
        // (10, 310, 190, 390); without it the result is (0, 300, 200, 400). needMoveDistance
        // shifts the rect left, and onItemSelected passes the list's getNeedMoveDistance here.
        int left, top;

        mStartBinderRect.setEmpty();
        if(mParent == null)
            mParent = (ScrollView)getParent();
        Rect frame = mStartBinderRect;
        mParent.offsetDescendantRectToMyCoords(childView, frame);

        if (mClipToPaddingOnSelector) {
            left = childView.getPaddingLeft() - needMoveDistance;
            frame.left += left;
            frame.right = frame.left + childView.getWidth() - childView.getPaddingLeft() - childView.getPaddingRight();
            top = childView.getPaddingTop();
            frame.top += top;
            frame.bottom = frame.top + childView.getHeight() - childView.getPaddingTop() - childView.getPaddingBottom();
        } else {
            left = -needMoveDistance;
            frame.left += left;
            frame.right = frame.left + childView.getWidth();
            frame.bottom = frame.top + childView.getHeight();
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * 设定一个类，这个类可以重新设定选中 mSelector 的位移
     * 
     * @param selectionBoundsAdjuster
     */
    public void setSelectionBoundsAdjuster(SelectionBoundsAdjuster selectionBoundsAdjuster) {
        mSelectionBoundsAdjuster = selectionBoundsAdjuster;
    }

    Rect drawSelectorRect = new Rect();

    /**
     * Copies frame into a reused rect so the adjuster can change the bounds without altering the
     * animated TransInfo rect, then draws the selector there.
     */
    protected void drawFocus(Canvas canvas, Rect frame) {
        Rect tmpRect = drawSelectorRect;

        tmpRect.set(frame);

        if (null != mSelectionBoundsAdjuster) {
            mSelectionBoundsAdjuster.adjustListItemSelectionBounds(tmpRect);
        }

        mSelector.setBounds(tmpRect);
        mSelector.draw(canvas);
    }

    /**
     * 列表动画效果
     *
     */
    class MovingPositionBinder implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        int flag;
        /**
         * isCancel marks a cancelled run so that its end callback keeps the stored data;
         * cancelFractionDif is the progress lost to that cancel; updateFraction is the last
         * fraction applied, after the interpolator.
         */
        boolean isCancel;
        float cancelFractionDif;
        float updateFraction;
        MultiAnimator mMultiAnimator = new MultiAnimator();

        public MovingPositionBinder() {
            mMultiAnimator.addListener(this);
            mMultiAnimator.addUpdateListener(this);
        }

        public void setPosInfo(PosInfo aPosInfo) {
            mMultiAnimator.setPosInfo(aPosInfo);
        }

        /**
         * Replaces the animated PosInfo and starts the run; handleStartBinder and
         * loseFocusEntirely start animations through this.
         */
        public void startPosInfo(PosInfo aPosInfo) {
            mMultiAnimator.setPosInfo(aPosInfo);
            start();
        }

        public void start() {
            mMultiAnimator.start();
        }

        public boolean isRunning() {
            return mMultiAnimator.isRunning();
        }

        public boolean isStarted() {
            return mMultiAnimator.isStarted();
        }

        public void cancel() {
            mMultiAnimator.cancel();
        }

        /**
         * Stores how far the raw animated value had moved past the last applied fraction; the
         * first update of the next run, at fraction 0, passes that difference to
         * handleOtherAnimator once.
         */
        @Override
        public void onAnimationCancel(Animator animator) {
            float cancelfraction = (Float) ((ValueAnimator) animator).getAnimatedValue();
            cancelFractionDif = cancelfraction - updateFraction;
            isCancel = true;
        }

        /**
         * Clears every stored item entry only when the run finished normally at value 1.0; after a
         * cancel isCancel is still set, so interrupted entries survive for handleOtherAnimator.
         */
        @Override
        public void onAnimationEnd(Animator animator) {

            float endFraction = (Float) ((ValueAnimator) animator).getAnimatedValue();
            if (!isCancel && endFraction == 1.0f) {
                updateFraction = 0.0f;
                cancelFractionDif = 0.0f;
                mPosInfoArray.clear();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        /**
         * Resets isCancel so that the end of this new run counts as a normal finish.
         */
        @Override
        public void onAnimationStart(Animator animator) {
            float startfraction = (Float) ((ValueAnimator) animator).getAnimatedValue();
            isCancel = false;
        }

        public float getCurrentValue() {
            return mMultiAnimator.getCurrentFraction();
        }

        /**
         * Each running update drives up to two views directly. The focused entry and, if it is a
         * different item, the unfocused entry both evaluate their PosInfo at the same interpolated
         * fraction and take its scale. mFocusTransInfo keeps the focused result for dispatchDraw,
         * and the invalidate at the end triggers that redraw.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!isRunning()) {
                return;
            }

            updateFraction = (Float) animation.getAnimatedValue();
            if (null != mInterpolator) {
                updateFraction = mInterpolator.getInterpolation(updateFraction);
            }

            Log.d(TAG, "-----------onAnimationUpdate fraction = " + updateFraction);

            AnimatorViewData focusData = mPosInfoArray.get(mFocusTag);
            if (focusData != null) {
                View focusView = focusData.view;
                focusData.setFraction(updateFraction);
                TransInfo transInfo = focusData.posInfo.evalute(updateFraction);
                mFocusTransInfo = transInfo;
                focusView.setScaleX(mFocusTransInfo.scaleX);
                focusView.setScaleY(mFocusTransInfo.scaleY);
            }

            // When the same item lost and regained focus, its entry is driven only once, as the
            // focused one.
            if (mFocusTag != mUnfocusTag) {
                AnimatorViewData unFocusData = mPosInfoArray.get(mUnfocusTag);
                if (unFocusData != null) {
                    unFocusData.setFraction(updateFraction);
                    View unFocusView = unFocusData.view;
                    mUnfocusTransInfo = unFocusData.posInfo.evalute(updateFraction);
                    unFocusView.setScaleX(mUnfocusTransInfo.scaleX);
                    unFocusView.setScaleY(mUnfocusTransInfo.scaleY);
                }
            }

            // 处理其他没到结束位置的 items
            int size = mPosInfoArray.size();
            if (updateFraction == 0.0f && cancelFractionDif > 0) {
                handleOtherAnimator(cancelFractionDif, size, true);
                cancelFractionDif = 0.0f;
            } else if (updateFraction != 0.0f && size > 2) {
                handleOtherAnimator(updateFraction, size, false);
            }

            invalidate();

        }

        /**
         * Skips null entries, the focused and unfocused entries, and entries with a negative
         * fraction. For example, a stored fraction of 0.4 advanced by 0.6 reaches 1.0; the view
         * gets the end scale and the entry is removed. Removal uses indexOfView, which equals the
         * key the entry was stored under.
         */
        private void handleOtherAnimator(float fraction, int size, boolean resultOfCancel) {

            float tmpFraction = 0.0f;
            // Backwards, so removing a finished entry leaves the ones still to visit in place.
            for (int i = size - 1; i >= 0; i--) {
                AnimatorViewData tmpViewData = mPosInfoArray.valueAt(i);

                if (tmpViewData == null
                        || tmpViewData.indexOfView == mFocusTag
                        || tmpViewData.indexOfView == mUnfocusTag
                        || tmpViewData.fraction < 0) {
                    continue;
                }

                // An entry still marked as gaining focus was interrupted while growing. It is
                // turned into a losing entry once, and its progress is mirrored, so 0.3 becomes
                // 0.7.
                if (tmpViewData.hasFocus) {
                    TransInfo startInfo = tmpViewData.posInfo.getStartTrans();
                    TransInfo endInfo = tmpViewData.posInfo.getEndTrans();
                    startInfo.setScale(endInfo.scaleX, endInfo.scaleY);
                    endInfo.setScale(startInfo.scaleX, startInfo.scaleY);
                    tmpViewData.hasFocus = false;
                    tmpViewData.fraction = 1.0f - tmpViewData.fraction;
                }

                if (tmpViewData.fraction < 1.0f) {
                    tmpFraction = tmpViewData.fraction + fraction;
                    if (!(tmpFraction <= 1.0f)) {
                        tmpFraction = 1.0f;
                    }

                    TransInfo tmpTransInfo = tmpViewData.posInfo.evalute(tmpFraction);
                    View tmpView = tmpViewData.view;
                    // Views that no longer have a parent are not rescaled, but their progress
                    // still counts toward removal.
                    if (tmpView.getParent() != null) {
                        tmpView.setScaleX(tmpTransInfo.scaleX);
                        tmpView.setScaleY(tmpTransInfo.scaleY);
                    }
                }

                // Only the cancel pass stores progress; in normal passes the stored fractions stay
                // fixed and each frame adds the current fraction to them afresh.
                if (resultOfCancel && tmpFraction != 0.0f) {
                    tmpViewData.setFraction(tmpFraction);
                }
                if(tmpFraction >= 1.0f) {
                    mPosInfoArray.remove(tmpViewData.indexOfView);
                }
            }
        }

        public TransInfo evalute(PosInfo aPosInfo, float fraction) {
            return aPosInfo.evalute(fraction);
        }
    }

    /**
     * Starts the unfocused item's shrink on its own, because no item in this layout will gain
     * focus to start it. The LOSE_FOCUS state makes the next gain reset the direction, the unfocus
     * tag and the scroll height.
     */
    private void loseFocusEntirely(AnimatorViewData data) {
        mAnimatorFlag = LOSE_FOCUS;
        focusRect.setEmpty();
        mFocusBinder.startPosInfo(data.posInfo);
    }

    /**
     * The parent must be a SelectorScrollView; handlePrepareBinder uses this value to offset the
     * stored start rect vertically.
     */
    private int getScrollHeight() {
        return ((SelectorScrollView)getParent()).getScrollHeight();
    }

    private void clearScrollHeight()
    {
        ((SelectorScrollView)getParent()).setScrollHeight(0);
    }

    /**
     * Each focusable child must carry an Integer tag. For a TapHorizontalListView, the tag plus
     * the selected position identifies the selected list item, which is the view actually
     * animated: a tag of 40 and position 3 give key 43. A gain starts the animation. A loss only
     * prepares the shrink, which handleStartBinder later uses as the selector's starting point;
     * the exceptions are a back press or an upward move off the first item, which start it at
     * once.
     */
    public void onFocusChange(View itemView, boolean hasFocus) {
        View loseFocusChildView;
        int indexOfChildView = (Integer) itemView.getTag();
        boolean isHorizontalListView = false;

        if (itemView instanceof TapHorizontalListView) {
            TapHorizontalListView horizontalListView = (TapHorizontalListView) itemView;
            int selectedPos = horizontalListView.getSelectedItemPosition();
            indexOfChildView += selectedPos;

            loseFocusChildView = horizontalListView.getChildAt(selectedPos - horizontalListView.getFirstVisiblePosition());
            mOldPosOnFocusHorizontalListView = selectedPos;
            isHorizontalListView = true;

            if (!hasFocus) {
                TapHorizontalListView tapHorizontalListView = (TapHorizontalListView) itemView;
                // Records the item's rect relative to its list, for getLoseRect.
                loseFocusChildView.getDrawingRect(loseRect);
                tapHorizontalListView.offsetDescendantRectToMyCoords(loseFocusChildView, loseRect);
            }
        } else {
            loseFocusChildView = itemView;
        }

        calculateStartRect(loseFocusChildView, hasFocus, 0);

        if (hasFocus) {
            handleStartBinder(loseFocusChildView, indexOfChildView, hasFocus);
        } else {

            AnimatorViewData data = handlePrepareBinder(loseFocusChildView, indexOfChildView, hasFocus);
            switch (mFocusDirection) {
            case FOCUS_BACK_PRESSED:
                loseFocusEntirely(data);
                break;
            case FOCUS_UP:
                if (mFocusDirection == FOCUS_UP) {
                    // For a list row, its combined key divided by
                    // TapHorizontalListView.MULTIPLE_TAG must equal INDEX_OF_FIRST_VIEW; a plain
                    // child's key must equal it directly.
                    boolean ready = false;
                    if (isHorizontalListView) {
                        if (indexOfChildView/TapHorizontalListView.MULTIPLE_TAG == INDEX_OF_FIRST_VIEW) {
                            ready = true;
                        }
                    } else {
                        if (indexOfChildView == INDEX_OF_FIRST_VIEW) {
                            ready = true;
                        }
                    }

                    if (ready) {
                        loseFocusEntirely(data);
                    }
                }
                break;
            default :
                break;
            }
        }
    }

    /**
     * Builds the gain entry. The start key has scaleOrigin at the previous item's centre when a
     * loss was prepared, and otherwise at this item's own centre; the end key has scaleTarge at
     * this item's centre. Rects are scaled to the focused size. After a prepared loss, the
     * selector rect moves from the previous item's stored rect to this one; otherwise start and
     * end rects are the same and only the scale changes. A running animation is cancelled first,
     * so its entries continue through handleOtherAnimator.
     */
    private AnimatorViewData handleStartBinder(View view, int indexOfChildView, boolean hasFocus) {
        int childViewWidth = view.getWidth();
        int childViewHeight = view.getHeight();

        // 此 childView 初始位置的中心位置
        final int startCenterX = (childViewWidth >> 1) + mStartBinderRect.left;
        final int startCenterY = (childViewHeight >> 1) + mStartBinderRect.top;

        float lastCenterX = startCenterX;
        float lastCenterY = startCenterY;
        float startCenterX2 = startCenterX;
        float startCenterY2 = startCenterY;

        AnimatorViewData data = mPosInfoArray.get(indexOfChildView);
        PosInfo posInfo = null;
        TransInfoKey startKey = null;
        TransInfoKey endKey = null;

        if (mCurRect == null) {
            mCurRect = new Rect();
        }
        mCurRect.left = mStartBinderRect.left;
        mCurRect.top = mStartBinderRect.top;
        mCurRect.right = mStartBinderRect.right;
        mCurRect.bottom = mStartBinderRect.bottom;

        mFocusTag = indexOfChildView;
        AnimatorViewData unFocusData = mPosInfoArray.get(mUnfocusTag);
        if (mAnimatorFlag == PREPARE && unFocusData != null &&
                unFocusData.posInfo != null) {
            TransInfo tempTransInfo = unFocusData.posInfo.getStartTrans();
            lastCenterX = tempTransInfo.x;
            lastCenterY = tempTransInfo.y;
        }

        // An existing entry for this key, such as one still finishing from an interrupted run, is
        // reused and its keys overwritten instead of being duplicated.
        if (data != null) {
            posInfo = data.posInfo;
            startKey = posInfo.getStartKey();
            endKey = posInfo.getEndKey();

        } else {
            data = new AnimatorViewData(hasFocus);

            mPosInfoArray.put(mFocusTag, data);
            startKey = new TransInfoKey(0);
            endKey = new TransInfoKey(1);

            posInfo = new PosInfo(new TransInfoKey[]{startKey, endKey});
        }

        data.binderViewData(posInfo, view, indexOfChildView);

        // 计算初始值
        startKey.setTransInfo(lastCenterX, lastCenterY, scaleOrigin, scaleOrigin, ALPHA);
        // 计算终值
        endKey.setTransInfo(startCenterX2, startCenterY2, scaleTarge, scaleTarge, ALPHA);

        getScaleRect(mStartBinderRect, view, scaleTarge, scaleOrigin);

        if (mAnimatorFlag == PREPARE && unFocusData != null) {
            endKey.setRect(mStartBinderRect.left, mStartBinderRect.top, mStartBinderRect.right, mStartBinderRect.bottom);

            TransInfoKey tempKey = unFocusData.posInfo.getStartKey();
            Rect tempRect = tempKey.getRect();

            mPrepareBinderRect.left = tempRect.left;
            mPrepareBinderRect.top = tempRect.top;
            mPrepareBinderRect.right = tempRect.right;
            mPrepareBinderRect.bottom = tempRect.bottom;

            getScaleRect(mPrepareBinderRect, view, scaleTarge, scaleOrigin);
            startKey.setRect(mPrepareBinderRect.left, mPrepareBinderRect.top, mPrepareBinderRect.right, mPrepareBinderRect.bottom);
        } else {
            startKey.setRect(mStartBinderRect.left, mStartBinderRect.top, mStartBinderRect.right, mStartBinderRect.bottom);
            endKey.setRect(mStartBinderRect.left, mStartBinderRect.top, mStartBinderRect.right, mStartBinderRect.bottom);
        }

        if (mFocusBinder.isRunning()) {
            mFocusBinder.cancel();
        }
        // After focus left the layout entirely, mUnfocusTag is set to -1 so the earlier unfocused
        // entry is no longer driven as the unfocused one.
        if (mAnimatorFlag == LOSE_FOCUS) {
            mFocusDirection = FOCUS_DOWN;
            mUnfocusTag = -1;
            clearScrollHeight();
        }
        mAnimatorFlag = START;

        mFocusBinder.startPosInfo(data.posInfo);

        return data;
    }

    /**
     * Builds the loss entry: the item shrinks in place from scaleTarge to scaleOrigin at its own
     * centre. Its start rect is offset vertically by the SelectorScrollView scroll height, and
     * handleStartBinder later reads it as the selector's starting rect. mCurRect is allocated by
     * handleStartBinder, so a gain must have been handled before the first loss. The entry is only
     * stored here, not started.
     */
    private AnimatorViewData handlePrepareBinder(View view, int indexOfChildView, boolean hasFocus) {
        int childViewWidth = view.getWidth();
        int childViewHeight = view.getHeight();

        // 此 childView 初始位置的中心位置
        final int lastCenterX = (childViewWidth >> 1) + mStartBinderRect.left;
        final int lastCenterY = (childViewHeight >> 1) + mStartBinderRect.top;
        int endCenterX = lastCenterX;
        int endCenterY = lastCenterY;

        AnimatorViewData data = mPosInfoArray.get(indexOfChildView);
        PosInfo posInfo = null;
        TransInfoKey startKey = null;
        TransInfoKey endKey = null;

        if (mPreRect == null) {
            mPreRect = new Rect();
        }
        mPreRect.left = mCurRect.left;
        mPreRect.top = mCurRect.top;
        mPreRect.right = mCurRect.right;
        mPreRect.bottom = mCurRect.bottom;

        mUnfocusTag = indexOfChildView;

        if (data != null) {
            posInfo = data.posInfo;
            startKey = posInfo.getStartKey();
            endKey = posInfo.getEndKey();

        } else {
            data = new AnimatorViewData(hasFocus);

            mPosInfoArray.put(mUnfocusTag, data);
            startKey = new TransInfoKey(0);
            endKey = new TransInfoKey(1);

            posInfo = new PosInfo(new TransInfoKey[]{startKey, endKey});
        }
        data.binderViewData(posInfo, view, indexOfChildView);

        // 计算初始值
        startKey.setTransInfo(lastCenterX, lastCenterY, scaleTarge, scaleTarge, ALPHA);
        startKey.setRect(mStartBinderRect.left, mStartBinderRect.top + getScrollHeight(), mStartBinderRect.right, mStartBinderRect.bottom + getScrollHeight());

        // 计算终值
        endKey.setTransInfo(endCenterX, endCenterY, scaleOrigin, scaleOrigin, ALPHA);

        // PREPARE tells the next handleStartBinder to animate from this item.
        mAnimatorFlag = PREPARE;
        mCurRect.setEmpty();

        return data;
    }

    public void clipToPaddingOnSelector(boolean clipToPadding) {
        mClipToPaddingOnSelector = clipToPadding;
    }

    /**
     * Skips children lying wholly outside the ScrollView's visible window. With scrollY 500 and
     * height 720, a child spanning 1300 to 1400 is not drawn, while one spanning 1100 to 1250 is.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if(mParent == null) {
            mParent = (ScrollView) getParent();
        }
        final int top = mParent.getScrollY();
        if(top < child.getBottom() && top + mParent.getHeight() > child.getTop()){
            return super.drawChild(canvas, child, drawingTime);
        }
        else {
            return false;
        }
    }

    /**
     * Draws the selector after the children so it sits on top, and only while a child of this
     * layout holds focus; the rect comes from the last animation update and stays in place after
     * the run ends.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(getFocusedChild() != null) {
            if (mFocusTransInfo != null) {
                drawFocus(canvas, mFocusTransInfo.rect);
            }
        }


    }

    /**
     * Handles only left and right moves inside a focused list. The previously selected item gets a
     * loss entry and the new one a gain entry, keyed by the list's tag plus position as in
     * onFocusChange, and the stored position is updated for the next move. parent is cast before
     * the check, so it must always be a TapHorizontalListView.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        boolean leftOrRight = parent.hasFocus(); // 通过焦点判断是左滑/右滑引起的item selected
        TapHorizontalListView horizontalListView = (TapHorizontalListView) parent;

        if (leftOrRight) {
            View unSelectedView;
            final int parentIndex = (Integer) parent.getTag();
            int selectedPos = mOldPosOnFocusHorizontalListView;

            unSelectedView = parent.getChildAt(selectedPos - parent.getFirstVisiblePosition());
            calculateStartRect(unSelectedView, false, 0);
            handlePrepareBinder(unSelectedView, mOldPosOnFocusHorizontalListView + parentIndex, false);

            calculateStartRect(view, true, horizontalListView.getNeedMoveDistance());
            handleStartBinder(view, parentIndex + position, true);
            mOldPosOnFocusHorizontalListView = position;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 保存一个 child view 的动画数据
     */
    class AnimatorViewData {
        static final int FOCUS = 0;
        static final int UNFOCUS = 1;

        /**
         * fraction is the progress used when the entry is advanced outside the focus and unfocus
         * pair. hasFocus is true for entries created on a gain until handleOtherAnimator flips it.
         * indexOfView equals the entry's key in mPosInfoArray.
         */
        float fraction;
        int indexOfView;
        boolean isMoveImageView;
        PosInfo posInfo;
        View view;
        boolean hasFocus;

        public AnimatorViewData(boolean hasFocus) {
            this.hasFocus = hasFocus;
        }

        public void clearData() {
            view = null;
        }

        public void binderViewData(PosInfo aPosInfo, View aView, int aIndexOfView) {
            posInfo = aPosInfo;
            view = aView;
            indexOfView = aIndexOfView;
        }

        public void setFraction(float aFraction) {
            fraction = aFraction;
        }

        public float getFraction() {
            return fraction;
        }

        public int getIndexOfView() {
            return indexOfView;
        }
    }
}
