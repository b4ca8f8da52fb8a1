/*
 * An image button that draws a resource fetched through the shared LruResourceManager, and falls
 * back to its ordinary drawable when that draws nothing. setRequest installs a Request and clears
 * the cached result. Each onDraw then calls drawRemote, which asks the manager for the decoded
 * object (Bitmap, Movie or File), applies the decoder's rotation and places it with
 * configureBounds according to the scale type. Manager callbacks may arrive off the UI thread;
 * they are posted to a static Handler before reaching the OnLoadListener, and are dropped when
 * their request is no longer the current one.
 */
package com.yunos.tv.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.yunos.tv.resource.Downloader.Error;
import com.yunos.tv.resource.ImageFactory.Options;
import com.yunos.tv.resource.LruResourceManager;
import com.yunos.tv.resource.LruResourceManager.ReplyListener;
import com.yunos.tv.resource.LruResourceManager.Request;
import com.yunos.tv.resource.ObjectFactory.FileParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class RemoteImageView extends ImageButton implements ReplyListener {
    private final static boolean DEBUG = false;
    public static final String TAG = RemoteImageView.class.getPackage().getName();
    /**
     * drawRemote switches the view to a software layer when either side of a bitmap is larger than
     * this many pixels.
     */
    public static final int HARDWARE_MAX_TEXTURE_SIZE = 4096;
    /**
     * Created on the thread that loads the class and shared by every instance; worker-thread
     * callbacks are posted here to reach the listener.
     */
    private static final Handler mHandler = new Handler();
    private Paint paint = new Paint();
    private Request mRequest = null;
    /**
     * Cached result of LruResourceManager.get for mRequest: a Bitmap, Movie or File. Null makes
     * the next drawRemote ask the manager again.
     */
    private Object mResObj = null;
    /**
     * Read from the decoder options; only 90, 180 and 270 change how the bitmap is drawn.
     */
    private int mRotateDegrees = 0;
    /**
     * Uptime of the first Movie frame, or zero when no frame has been drawn yet; setRequest resets
     * it so a new movie starts from its first frame.
     */
    private long mMovieStart = 0;
    /**
     * When false, drawRemote stops fetching, but an object already in mResObj is still drawn.
     */
    private boolean mRemoteEnable = true;
    protected boolean mAntiAlias = false;

    // These are temporary objects, allocated here to avoid calling new in onDraw
    private final RectF mTempSrc = new RectF();
    private final RectF mTempDst = new RectF();
    private OnLoadListener mOnLoadListener = null;
    /**
     * Extra zoom used only by the CENTER_INSIDE branch of configureBounds. The two ratios are the
     * fractions of the content width and height where the image's middle lands.
     */
    private Float mScale = null;
    private Float mCenterScaleX = null;
    private Float mCenterScaleY = null;

    public static interface OnLoadListener {
        void onLoadingStart();
        void onLoadingEnd();
        void onDownloadProgress(long bytes, long total);
        void onError(Error error);
        void onCompletion();
    }

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example, transform(2, 0.5f, 0.5f) doubles the CENTER_INSIDE scale and keeps the image
     * centred. Once called, mScale stays set for all later draws.
     */
    public void transform(float scale, float cxRatio, float cyRatio) {
        mScale = scale;
        mCenterScaleX = cxRatio;
        mCenterScaleY = cyRatio;
        invalidate();
    }

    public OnLoadListener getOnLoadListener() {
        return mOnLoadListener;
    }

    public void setOnLoadListener(OnLoadListener l) {
        mOnLoadListener = l;
    }

    public boolean isAntiAlias() {
        return mAntiAlias;
    }

    public void setAntiAlias(boolean v) {
        mAntiAlias = v;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final Request getRequest() {
        return mRequest;
    }

    /**
     * Disabling aborts the pending request but keeps mRequest, so a later draw with fetching
     * re-enabled can ask the manager for it again.
     */
    public final void setRemoteEnable(boolean enable) {
        mRemoteEnable = enable;
        if (!mRemoteEnable) {
            if (mRequest != null) {
                LruResourceManager.getSingleton().abort(mRequest);
            }
        }
    }

    /**
     * Aborting first stops the old request from delivering further replies. The listener slot is
     * taken only when empty, so one the caller set is kept. Clearing mResObj and the movie state
     * makes the next onDraw fetch afresh.
     */
    public final void setRequest(Request request) {
        if (mRequest != null) {
            LruResourceManager.getSingleton().abort(mRequest);
        }
        mRequest = request;
        if (mRequest != null && mRequest.replyListener == null) {
            mRequest.replyListener = this;
        }

        mResObj = null;
        mRotateDegrees = 0;
        mMovieStart = 0;
        invalidate();
    }

    @Override
    public void onDownloadProgress(final Request request, final long bytesReceived,
                                   final long bytesTotal) {
        if (mOnLoadListener == null) {
            return;
        }
        // Requests are matched by identity here, so progress for a replaced request is ignored.
        if (request != mRequest) {
            return;
        }
        final OnLoadListener listener = mOnLoadListener;
        // Run on ui thread
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mOnLoadListener != null && request == mRequest) {
                        mOnLoadListener.onDownloadProgress(bytesReceived, bytesTotal);
                    }
                }
            };
            mHandler.post(r);
        } else {
            listener.onDownloadProgress(bytesReceived, bytesTotal);
        }
    }

    @Override
    public void onFinished(final Request request, final Error error) {
        // Unlike progress, the match is by urn equality, so a different Request object for the
        // same urn still counts.
        if (mRequest == null || !request.urn.equals(mRequest.urn)) {
            return;
        }
        switch (error) {
        // Success and cancellation only schedule a redraw (postInvalidate works from any thread),
        // and that redraw's drawRemote picks up the result. Only other errors reach onError.
        case NoError:
            postInvalidate();
            break;
        case OperationCanceled:
            postInvalidate();
            break;
        default:
            if (mOnLoadListener != null) {
                // Run on Ui thread
                if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (mOnLoadListener != null && request == mRequest) {
                                mOnLoadListener.onError(error);
                            }
                        }
                    };
                    mHandler.post(r);
                } else {
                    mOnLoadListener.onError(error);
                }
            }
            break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recording the count lets restoreToCount undo this save together with any saves left by
        // the drawing below.
        final int saveCount = canvas.getSaveCount();
        canvas.save();

        final int scrollX = this.getScrollX();
        final int scrollY = this.getScrollY();
        canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
        // The clip is in view coordinates, including scroll, while the canvas is already shifted
        // by the padding. For example, with padding 10, no scroll and width 100, it spans x 10 to
        // 90.
        Rect clip = new Rect(this.getPaddingLeft() + scrollX,
                this.getPaddingTop() + scrollY,
                this.getRight() + scrollX - this.getLeft() - this.getPaddingRight(),
                this.getBottom() + scrollY - this.getTop() - this.getPaddingBottom());

        // The view's own drawable is drawn only when drawRemote reports that nothing was drawn.
        if (!drawRemote(canvas, clip, this.mAntiAlias)) {
            Drawable drawable = super.getDrawable();
            if (drawable != null) {
                final Matrix matrix = configureBounds(drawable, false);
                draw(canvas, clip, drawable, mAntiAlias, matrix);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns true only when something was drawn. On false it clears mResObj and reports
     * onLoadingStart, so every draw that fails tries the fetch again.
     */
    protected boolean drawRemote(Canvas canvas, Rect clip, boolean antiAlias) {
        boolean ok = false;
        Map<String, Object> params = null;
        if (mResObj == null && mRemoteEnable) {
            try {
                if (mRequest != null) {
                    // The request's params map is shared with the manager. The canvas size is
                    // passed in as the expected size, and the decoder's Options are read back
                    // under "out_options".
                    if (mRequest.params != null) {
                        params = mRequest.params;
                        params.put("in_expect_width", canvas.getWidth());
                        params.put("in_expect_height", canvas.getHeight());
                    }
                    mResObj = LruResourceManager.getSingleton().get(mRequest);
                    if (mResObj != null && params != null) {
                        Options options = (Options)params.get("out_options");
                        mRotateDegrees = options.outRotate;
                    }
                }
            } catch (FileParseException e) {
                // Each parse or IO failure is reported on the drawing thread with its own Error,
                // and returns before the onLoadingStart at the end.
                Log.w(TAG, "Caught: " + e, e);
                if (mOnLoadListener != null) {
                    mOnLoadListener.onError(Error.ContentError);
                }
                return false;
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Caught: " + e, e);
                if (mOnLoadListener != null) {
                    mOnLoadListener.onError(Error.ContentNotFound);
                }
                return false;
            } catch (IOException e) {
                Log.w(TAG, "Caught: " + e, e);
                if (mOnLoadListener != null) {
                    mOnLoadListener.onError(Error.LocalFileIOError);
                }
                return false;
            }
        }
        if (mResObj != null) {
            // Another thread may recycle the bitmap, so it is checked again after taking its lock,
            // which catches a recycle that happened while waiting.
            if (mResObj instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)mResObj;
                if (!bitmap.isRecycled()) {
                    synchronized (bitmap) {
                        if (!bitmap.isRecycled()) {
                            // Above this size the bitmap is drawn through a software layer, not as
                            // a hardware texture, whose size is capped.
                            if ((bitmap.getWidth() > HARDWARE_MAX_TEXTURE_SIZE ||
                                 bitmap.getHeight() > HARDWARE_MAX_TEXTURE_SIZE)) {
                                if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                }
                            }

                            final int saveCount = canvas.getSaveCount();
                            canvas.save();
                            final Drawable drawable = new BitmapDrawable(bitmap);
                            Matrix matrix = null;
                            // Rotating about the origin pushes the image into negative
                            // coordinates, and the translation brings it back. For example, at 90°
                            // a point (x, y) goes to (-y, x), so a W×H bitmap spans x from -H to 0
                            // until it is shifted by H.
                            switch (mRotateDegrees) {
                            case 90:
                                matrix = new Matrix();
                                matrix.setRotate(mRotateDegrees);
                                matrix.postTranslate(drawable.getIntrinsicHeight(), 0);
                                break;
                            case 180:
                                matrix = new Matrix();
                                matrix.setRotate(mRotateDegrees);
                                matrix.postTranslate(drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());
                                break;
                            case 270:
                                matrix = new Matrix();
                                matrix.setRotate(mRotateDegrees);
                                matrix.postTranslate(0, drawable.getIntrinsicWidth());
                                break;
                            default:
                                break;
                            }
                            // For 90 and 270 the width and height are swapped, so the turned image
                            // is fitted against the view.
                            Matrix matrix1 = configureBounds(drawable, mRotateDegrees == 90 ||
                                    mRotateDegrees == 270);
                            // preConcat makes the rotation apply first and the fit or scale
                            // transform second.
                            if (matrix1 != null) {
                                if (matrix != null) {
                                    matrix1.preConcat(matrix);
                                }
                            } else if (matrix != null) {
                                matrix1 = matrix;
                            }
                            draw(canvas, clip, drawable, antiAlias, matrix1);
                            ok = true;
                            canvas.restoreToCount(saveCount);
                        }
                    }
                }

                // onCompletion fires on every successful bitmap draw, not once. A recycled bitmap
                // instead triggers a redraw, and mResObj is cleared below so that redraw fetches
                // again.
                if (ok) {
                    if (mOnLoadListener != null) {
                        mOnLoadListener.onCompletion();
                    }
                } else {
                    this.invalidate();
                }
            } else if (mResObj instanceof Movie) {
                drawMovie(canvas, (Movie)mResObj);
                ok = true;
                invalidate();
            } else if (mResObj instanceof File) {
                if (getLayerType() == View.LAYER_TYPE_SOFTWARE) {
                    File file = (File)mResObj;
                    Movie movie = Movie.decodeFile(file.getAbsolutePath());
                    if (movie != null) {
                        int duration = movie.duration();
                        if (params != null) {
                            // Whether the file animates, meaning its duration is positive, is
                            // written into the shared params.
                            params.put("in_can_movie", duration > 0);
                        }
                        if (duration > 0) {
                            mResObj = movie;
                            if (mOnLoadListener != null) {
                                mOnLoadListener.onLoadingEnd();
                            }
                            drawMovie(canvas, movie);
                            ok = true;
                        }
                    }
                    // A redraw is scheduled whether or not decoding succeeded.
                    postInvalidate();
                }
            } else {
                // Any other result type is treated as an error in the manager's output.
                throw new RuntimeException("Nothing to do");
            }
        }
        if (!ok) {
            mResObj = null;
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadingStart();
            }
        }
        return ok;
    }

    private void drawMovie(Canvas canvas, Movie movie) {
        final int duration = movie.duration();
        final long time = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = time;
        }
        // The modulo loops the animation. For example, with a start of 1000, now 3500 and duration
        // 1000, the frame time is 500.
        final int relTime = (int)((time - mMovieStart) % duration);
        movie.setTime(relTime);
        final int vwidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int vheight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final int dwidth = movie.width();
        final int dheight = movie.height();
        float matrixWidth = 1.0f, matrixHeight = 1.0f;
        // The movie is centred without scaling. For example, a view 200 wide and a movie 100 wide
        // give dx = 50.
        float dx = (int)((vwidth  - dwidth  * matrixWidth ) * 0.5f + 0.5f);
        float dy = (int)((vheight - dheight * matrixHeight) * 0.5f + 0.5f);
        movie.draw(canvas, dx, dy);
        // After the first full loop, onCompletion fires on every frame.
        if (mOnLoadListener != null && time - mMovieStart >= duration) {
            mOnLoadListener.onCompletion();
        }
    }

    /**
     * Only the FIT types reach this from configureBounds, including FIT_XY when the drawable is
     * turned.
     */
    private static Matrix.ScaleToFit scaleTypeToScaleToFit(ScaleType st)  {
        // ScaleToFit enum to their corresponding Matrix.ScaleToFit values
        Matrix.ScaleToFit stf;
        switch (st) {
        case FIT_CENTER:
            stf = Matrix.ScaleToFit.CENTER;
            break;
        case FIT_END:
            stf = Matrix.ScaleToFit.END;
            break;
        case FIT_START:
            stf = Matrix.ScaleToFit.START;
            break;
        case FIT_XY:
            stf = Matrix.ScaleToFit.FILL;
            break;
        default:
            stf = Matrix.ScaleToFit.CENTER;
            break;
        }
        return stf;
    }

    /**
     * Sets the drawable's bounds as a side effect. Returns null when no transform is needed, or
     * else the view's image matrix, changed in place. swap compares the drawable with its width
     * and height exchanged.
     */
    protected Matrix configureBounds(final Drawable drawable, boolean swap) {
        /* Compute the bounds. Default to the same coordinate system as
         * the view, then configure the potential crop later */
        final ScaleType scaleType = this.getScaleType();
        Matrix m = this.getImageMatrix();

        final int dwidth = swap ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
        final int dheight = swap ? drawable.getIntrinsicWidth() :drawable.getIntrinsicHeight();
        final int vwidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int vheight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final boolean fits = (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);

        if (dwidth <= 0 || dheight <= 0 || (ScaleType.FIT_XY == scaleType && !swap)) {
            /* If the drawable has no intrinsic size, or we're told to scaletofit,
             * go ahead and force the bounds to match the view size. A turned
             * drawable keeps its own bounds, which its turn is computed on, and
             * is stretched by the matrix below instead. */
            drawable.setBounds(0, 0, swap ? vheight : vwidth, swap ? vwidth : vheight);
            return null;
        } else {
            /* Drawable has non-zero dimensions, configure its bounds based on
             * our scaleType */
            if (ScaleType.MATRIX == scaleType) {
                // Use the specified matrix as-is.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                // An identity matrix is returned as null so that draw can skip the concat.
                if (m.isIdentity()) {
                    return null;
                } else {
                    return m;
                }
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return null;
            } else if (ScaleType.CENTER == scaleType) {
                // Center bitmap in view, no scaling.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                m.setTranslate((int)((vwidth - dwidth) * 0.5f + 0.5f),
                        (int)((vheight - dheight) * 0.5f + 0.5f));
                return m;
            } else if (ScaleType.CENTER_CROP == scaleType) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                float dx = 0, dy = 0;
                float scale;
                // Aspect ratios are compared by cross-multiplying. For example, a 200×100 drawable
                // in a 100×100 view gives scale 1 and dx = -50, so 50 pixels are cropped from each
                // side.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float)vheight / dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float)vwidth / dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                m.setScale(scale, scale);
                m.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
                return m;
            } else if (ScaleType.CENTER_INSIDE == scaleType) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                float scale;
                float dx;
                float dy;
                // This branch never scales up. For example, 400×200 in 200×200 gives scale
                // min(0.5, 1) = 0.5, dx = 0 and dy = 50.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth,
                        (float) vheight / (float)dheight);
                }

                // Here the offsets are left unrounded. For example, with a view 200 wide, a
                // drawable 100 wide, scale 1 × 2 and ratio 0.5, dx = 100 - 50 × 2 = 0, which puts
                // the image's middle at x 100.
                if (mScale != null) {
                    scale *= mScale;
                    dx = ((float)vwidth) * (mCenterScaleX) - (dwidth >> 1) * scale;
                    dy = ((float)vheight) * (mCenterScaleY) - (dheight >> 1) * scale;
                } else {
                    dx = (int)((vwidth - dwidth * scale) * 0.5f + 0.5f);
                    dy = (int)((vheight - dheight * scale) * 0.5f + 0.5f);
                }

                m.setScale(scale, scale);
                m.postTranslate(dx, dy);
                return m;
            } else {
                // Generate the required transform.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The source rect uses the swapped sizes when the drawable is turned.
                mTempSrc.set(0, 0, dwidth, dheight);
                mTempDst.set(0, 0, vwidth, vheight);
                m.setRectToRect(mTempSrc, mTempDst, scaleTypeToScaleToFit(scaleType));
                return m;
            }
        }
    }

    /**
     * With anti-aliasing on a BitmapDrawable, the bitmap is painted through a shader over the
     * content rect, and the matrix becomes the shader's local matrix. Otherwise the matrix is
     * concatenated onto the canvas, which the callers restore afterwards.
     */
    public void draw(Canvas canvas, Rect clip,
            Drawable drawable, boolean antiAlias, Matrix m) {
        if (antiAlias && (drawable instanceof BitmapDrawable)) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            if (m == null && this.getScaleType() == ScaleType.FIT_XY) {
                // 添加对FIT_XY模式的拉伸支持
                m = new Matrix();
                int dwidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
                int dheight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
                // For example, a 300×150 content area with a 100×100 bitmap gives scales 3 and
                // 1.5.
                float matrixWidth = (dwidth * 1.0f) / bd.getBitmap().getWidth();
                float matrixHeight = (dheight * 1.0f) / bd.getBitmap().getHeight();
                m.setScale(matrixWidth, matrixHeight);
            }
            // clip is in view coordinates, while the canvas is already moved by the padding.
            Rect content = new Rect(clip);
            content.offset(-this.getPaddingLeft(), -this.getPaddingTop());
            canvas.drawRect(content, createAntiAliasPaint(bd.getBitmap(), m));
        } else {
            if (m != null) {
                canvas.concat(m);
            }
            drawable.draw(canvas);
        }
    }

    /**
     * The one paint field is reused and its shader replaced on each call, so no Paint is allocated
     * during draws.
     */
    private Paint createAntiAliasPaint(final Bitmap bitmap, Matrix m) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLAMP repeats the bitmap's edge pixels over any part of the rect that the scaled bitmap
        // does not cover.
        BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        b.setLocalMatrix(m);
        paint.setShader(b);
        return paint;
    }
}
