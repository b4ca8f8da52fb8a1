/*
 * Handles a storage card failure: it tells the user with a short toast, then broadcasts
 * ACTION_MEDIA_MOUNTED for the external storage directory so that receivers of that action are
 * told about the path.
 */
package com.yunos.cloudzone.exception;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.yunos.commons.exception.BaseException;

import st.com.xiami.R;

public class SdcardException extends BaseException{

    public SdcardException() {
        super();
    }
    
    public SdcardException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SdcardException(String detailMessage) {
        super(detailMessage);
    }

    public SdcardException(Throwable throwable) {
        super(throwable);
    }
    
    @Override
    public void handle(Context ctx) {
        Toast.makeText(ctx, ctx.getString(R.string.toast_sdcard_eject),
                Toast.LENGTH_SHORT).show();
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
    }

}
