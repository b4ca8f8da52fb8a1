/*
 * ScrollView whose arrow-key handling scrolls a fixed 320 dp up or down, then moves focus to the
 * next view FocusFinder finds. Any other direction returns false without scrolling.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.View;
import android.widget.ScrollView;

import com.yunos.xiami.Util;

public class MyScrollView extends ScrollView{
    private static final String TAG = MyScrollView.class.getSimpleName();
    private static final int SCROLL_STEP_DP = 320 ;
    public MyScrollView(Context context) {
    super(context);
    }
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private int mScrollDistance = 0;
    private boolean mSmoothScrollingEnabled = true;
    /**
     * Precondition: some view in this tree holds focus, and on the first call a first child
     * exists. Otherwise the calls below throw NullPointerException.
     */
    @Override 
    public boolean arrowScroll(int direction) { 
        // The search starts from the focused view's parent. If that parent is this view, or this
        // view holds the focus itself (no row to focus), null makes FocusFinder search from the edge.
        View currentFocused = (View) findFocus().getParent(); 
        if(currentFocused == this || findFocus() == this) {
            Log.v(TAG,"currentFocused == this") ;
            currentFocused = null ; 
        }
        if(mScrollDistance <= 0)
        {
            // Taken from the first child's height on the first call and only logged afterwards.
            mScrollDistance = getChildAt(0).getHeight() ; 
        }
        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction); 
        Log.v(TAG, "nextFocused ="+nextFocused+";direction:"+direction) ; 
        Log.v(TAG, "mScrollDistance ="+mScrollDistance); 
        int px = Util.dip2px(getContext() , SCROLL_STEP_DP); 
        switch(direction)
        {
        case View.FOCUS_UP:
            // The scroll happens even when no next focus is found, in which case the method still
            // returns false.
            smoothScrollBy(0, -px);
            if(nextFocused != null){ 
                nextFocused.requestFocus(); 
                return true ; 
            }
            return false;
        case View.FOCUS_DOWN:
            smoothScrollBy(0, px);
            if(nextFocused != null){ 
                nextFocused.requestFocus(); 
                return true ; 
            }
            return false;
        default:
            return false;
        }
    } 
}
