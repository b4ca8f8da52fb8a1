/*
 * Draws the live wave form of a MediaPlayer's output. startVisualizer attaches an android
 * Visualizer to the player's audio session and asks only for wave-form captures. Each capture is
 * copied into mWaveForm and a redraw is posted. onDraw then joins the samples into a polyline
 * across the view's width. stopVisualizer releases the Visualizer and clears the data, so nothing
 * but the superclass's drawing remains.
 */
package fm.xiami.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

/**
 * Draws the wave form of what a MediaPlayer plays, captured through a Visualizer on its audio
 * session.
 */
public class RealWaveFormView extends AbstractWaveFormView implements Visualizer.OnDataCaptureListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer mVisualizer;
    private byte[] mWaveForm;

    public RealWaveFormView(Context context) {
        super(context);
        mPaint.setColor(0xffff6600);
        mPaint.setStrokeWidth(2);
    }

    @Override
    public void startVisualizer(MediaPlayer p) {
        // Any earlier Visualizer is released first, so starting twice keeps only one attached.
        stopVisualizer();
        mVisualizer = new Visualizer(p.getAudioSessionId());
        // Captures at half the maximum rate; the flags ask for wave-form data and no FFT data.
        mVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void stopVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        mWaveForm = null;
        postInvalidate();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // Copied before the redraw is posted, so onDraw reads its own snapshot; postInvalidate
        // works from any thread.
        mWaveForm = waveform.clone();
        postInvalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read into a local once, so a stop that nulls the field in the meantime cannot change the
        // array mid-draw.
        byte[] wave = mWaveForm;
        if (wave == null || wave.length < 2) {
            return;
        }
        float w = getWidth(), h = getHeight();
        // Draws one segment per pair of neighbouring samples, each taking four floats (x0, y0, x1,
        // y1) as drawLines expects.
        int n = wave.length - 1;
        float[] pts = new float[n * 4];
        for (int i = 0; i < n; i++) {
            pts[i * 4] = w * i / n;
            pts[i * 4 + 1] = y(wave[i], h);
            pts[i * 4 + 2] = w * (i + 1) / n;
            pts[i * 4 + 3] = y(wave[i + 1], h);
        }
        canvas.drawLines(pts, mPaint);
    }

    /** Samples are unsigned 8-bit, 128 being silence at the middle of the view. */
    private static float y(byte sample, float h) {
        // With h = 100, a sample of 128 maps to 50 (the middle), 255 to about 0.4 and 0 to 100.
        return h / 2 - ((sample & 0xff) - 128) * (h / 2) / 128;
    }
}
