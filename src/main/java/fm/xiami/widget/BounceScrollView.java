/*
 * A ScrollView whose content can be pulled past its top edge, bottom edge or both by up to a set
 * pixel distance. Every constructor runs initBounceScrollView. On Gingerbread and later it puts an
 * OverScroller in place of the private scroller, and it reads the limit and direction from styled
 * attributes. overScrollBy decides on each call whether that limit applies, from the direction and
 * the current scroll position, and stores the outcome in mOverscrolling. onScrollChanged reads
 * that flag to report scrolls to an OnBounceListener.
 */
package fm.xiami.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.ScrollView;

import fm.xiami.boas.R;

import java.lang.reflect.Field;

public class BounceScrollView extends ScrollView{
    /**
     * Kept only to read the display density when the limit is computed.
     */
    private Context mContext;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 50;

    /**
     * Overscroll limit in pixels, fixed once by initBounceScrollView and passed to the superclass
     * as maxOverScrollY.
     */
    private int mMaxYOverscrollDistance;

    public BounceScrollView(Context context) {
        super(context);
        this.mContext = context;
        initBounceScrollView(null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initBounceScrollView(attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initBounceScrollView(attrs);
    }

    private OnBounceListener mBounceListener;

    public interface OnBounceListener{
        /**
         * Receives the current scroll Y, which is negative while pulled past the top, and the
         * pixel limit.
         */
        public void onBounce(int mScrollY,int maxUp);
    }

    public void setOnBounceListener(OnBounceListener l){
        this.mBounceListener = l;
    }

    @SuppressLint("NewApi")
    private void initBounceScrollView(AttributeSet attrs) {
        // Use reflection to force the mScroller to become an OverScroller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // If the field lookup or assignment fails, the catches below only print the error,
                // and the density-based limit is still computed.
                Field scrollerField = ScrollView.class
                        .getDeclaredField("mScroller");
                scrollerField.setAccessible(true);

                OverScroller scroller = new OverScroller(getContext(),
                        new DecelerateInterpolator());
                scrollerField.set(this, scroller);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        final float density = dm.density;
        // The default limit is 50 dp in pixels, e.g. 100 px at density 2.0. The styled attribute
        // bounce_distance overrides it.
        int maxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
        if (null != attrs) {
            TypedArray styles = getContext().obtainStyledAttributes(attrs,
                    R.styleable.BounceScrollView);
            // getDimension returns pixels as a float, and floor truncates it, so 30.7 px becomes
            // 30.
            maxYOverscrollDistance = (int) Math.floor(styles.getDimension(R.styleable.BounceScrollView_bounce_distance,
                    maxYOverscrollDistance));
            final int direction = styles.getInteger(R.styleable.BounceScrollView_bounce_direction, 0);
            // bounce_direction must be 0, 1 or 2, selecting top, bottom or top_bottom.
            mDirection = DIRECTIONS[direction];
            styles.recycle();
        }
        mMaxYOverscrollDistance = maxYOverscrollDistance;
    }

    enum direction{
        top,bottom,top_bottom
    }
    /**
     * Stays top when the view is built without attributes.
     */
    private direction mDirection = direction.top;

    /**
     * Index table for the integer bounce_direction attribute; its order must stay top, bottom,
     * top_bottom to match values 0, 1, 2.
     */
    direction DIRECTIONS[] = { direction.top, direction.bottom,
            direction.top_bottom };
    @Override
    protected void onScrollChanged(int mScrollX, int mScrollY, int oldmScrollX,
            int oldmScrollY) {
        // Starts true, so scrolls before the first overScrollBy call are reported too.
        if(mOverscrolling){
            if(null!=mBounceListener)
                mBounceListener.onBounce(mScrollY,mMaxYOverscrollDistance);
        }
        super.onScrollChanged(mScrollX, mScrollY, oldmScrollX, oldmScrollY);
    }
    int mScrollRangY;
    boolean mOverscrolling = true;
    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int maxDistance = maxOverScrollY;
        mScrollRangY = scrollRangeY;
        // Example for top: at scrollY -20 or 0 the custom limit applies; at scrollY 300, inside
        // the range, the platform's maxOverScrollY is kept, so there is no extra bounce at the
        // bottom.
        switch (mDirection) {
        case top:
            if (scrollY <= 0) {
                maxDistance = mMaxYOverscrollDistance;
            }
            break;
        case bottom:
            if (scrollY >= scrollRangeY) {
                maxDistance = mMaxYOverscrollDistance;
            }
            break;
        case top_bottom:
        default:
            maxDistance = mMaxYOverscrollDistance;
        }
        // Reports happen only when the custom limit is larger than the platform value, so a
        // bounce_distance of 0 turns them off.
        if(maxDistance>maxOverScrollY){
            mOverscrolling = true;
        }else{
            mOverscrolling = false;
        }
        // The superclass clamps the new scroll position to the content range plus maxDistance.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxDistance,
                isTouchEvent);
    }
}
