/*
 * Draws a song cover combined with a mask bitmap, adds a pause icon while isMusicPlay is false,
 * and passes the result through ImageProcess.createReflectedImage. The cover comes from an
 * LruResourceManager request set by setRequest. Until that request yields a bitmap, the default
 * cover is drawn and another frame is requested. setMusicPlay and setRequest both invalidate the
 * view.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yunos.tv.resource.LruResourceManager;
import com.yunos.xiami.tools.ImageProcess;

import java.io.IOException;

import st.com.xiami.R;

public class SongCoverImageView extends ImageView{
    private final float REF_2_ORI_RATIO = 0.3f;
    private final int COVER_LEFT = 34;
    private final int COVER_TOP = 25;
    private final int COVER_RIGHT = 325;
    private final int COVER_BOTTOM = 333;
    private final int ICON_LEFT = 102;
    private final int ICON_TOP = 102;
    private final int ICON_RIGHT = 240;
    private final int ICON_BOTTOM = 240;
    /**
     * Static, so all instances share these three bitmaps; each constructor decodes them again and
     * replaces the shared copies.
     */
    private static Bitmap defalutCoverBmp = null;
    private static Bitmap coverMaskBmp = null;
    private static Bitmap pauseIconBmp = null;
    private Bitmap coverBmp = null;
    /**
     * Starts true, so a new view shows no pause icon.
     */
    private boolean isMusicPlay = true;
    private LruResourceManager.Request mRequest = null;

    public boolean isMusicPlay() {
        return isMusicPlay;
    }

    public void setMusicPlay(boolean isMusicPlay) {
        this.isMusicPlay = isMusicPlay;
        reDraw();
    }

    public SongCoverImageView(Context context) {
        super(context);

        initImageView();
    }

    public SongCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initImageView();
    }

    private void initImageView() {
        coverMaskBmp = BitmapFactory.decodeResource(getResources(), R.drawable.tv_cloud_cd_mask);
        defalutCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);
        pauseIconBmp = BitmapFactory.decodeResource(getResources(),R.drawable.tui_ic_mediacontrol_pause_focus);
    }
    
    private Bitmap computeSongImage(Bitmap coverMaskBmp, Bitmap coverBmp) {
        // Passes the fixed COVER_ rectangle together with the cover's full bounds; the ICON_
        // rectangle is paired the same way with the pause icon's bounds.
        Bitmap combineBmp = ImageProcess.combineImageForeFirst(coverMaskBmp, coverBmp, new Rect(COVER_LEFT, COVER_TOP, 
                COVER_RIGHT, COVER_BOTTOM), new Rect(0, 0, coverBmp.getWidth(), coverBmp.getHeight()));
        
        if (!isMusicPlay) {
            combineBmp = ImageProcess.combineImageBackFirst(combineBmp, pauseIconBmp, new Rect(ICON_LEFT, ICON_TOP, ICON_RIGHT, ICON_BOTTOM), 
                    new Rect(0, 0, pauseIconBmp.getWidth(), pauseIconBmp.getHeight()));
        }
        
        return ImageProcess.createReflectedImage(combineBmp, REF_2_ORI_RATIO);
    }
    
    public final LruResourceManager.Request getRequest() {
        return mRequest;
    }

    /**
     * The previous request is aborted through the singleton before being replaced. Passing null
     * leaves only the default cover to draw.
     */
    public final void setRequest(LruResourceManager.Request request) {
        if (null != mRequest) {
            LruResourceManager.getSingleton().abort(mRequest);
        }
        
        mRequest = request;
        reDraw();
    }

    private void reDraw() {
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap songBmp = null;
                
        if (null != mRequest) {
            // Cleared each frame, so a failed get, which prints the IOException, leaves it null
            // and the default path runs.
            coverBmp = null;
            try {
                coverBmp = (Bitmap)LruResourceManager.getSingleton().get(mRequest);
            } catch (IOException exx) {
                exx.printStackTrace();
            }
            
            if (null != coverBmp) {
                songBmp = computeSongImage(coverMaskBmp, coverBmp);
            }
        }
        
        if (null == songBmp) {
            songBmp = computeSongImage(coverMaskBmp, defalutCoverBmp);
            canvas.drawBitmap(songBmp, 0, 0, null);
            // Invalidating here schedules another frame, so the view keeps asking for the
            // request's bitmap until one arrives.
            invalidate();   
        } else {
            canvas.drawBitmap(songBmp, 0, 0, null);
            // Only when a cover was loaded does the ImageView's own drawable get drawn over the
            // composed bitmap.
            super.onDraw(canvas);
        }
    }

}
