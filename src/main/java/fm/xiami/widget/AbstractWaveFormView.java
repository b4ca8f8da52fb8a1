/*
 * Supplies a waveform view picked by API level: below Gingerbread, an anonymous subclass whose
 * start, stop and setEnabled calls do nothing; from Gingerbread on, a RealWaveFormView.
 */
package fm.xiami.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.ImageView;

import fm.xiami.util.Log;

public abstract class AbstractWaveFormView extends ImageView {
    public AbstractWaveFormView(Context context) {
        super(context);
    }
    public void stopVisualizer(){
    }
    public void startVisualizer(MediaPlayer p){
    }

    /**
     * Overridden with an empty body, so setEnabled never changes this view's enabled state.
     */
    @Override
    public void setEnabled(boolean b) {
    }
    public static AbstractWaveFormView getWaveFormView(Context context) {
        Log.v("api level:"+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
            return new AbstractWaveFormView(context){};
        else
            return new RealWaveFormView(context);
    }
}
