/*
 * Reacts to a rejected token by logging out with a toast message id, starting LoginActivity and
 * finishing the current screen.
 */
package com.yunos.cloudzone.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yunos.cloudzone.activity.LoginActivity;
import com.yunos.commons.exception.BaseException;

import st.com.xiami.R;

public class TokenInvalidException extends BaseException {

    public TokenInvalidException() {

    }

    public TokenInvalidException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public TokenInvalidException(String detailMessage) {
        super(detailMessage);

    }

    public TokenInvalidException(Throwable throwable) {
        super(throwable);

    }

    @Override
    public void handle(Context ctx) {
        LoginActivity.onLogout(ctx, R.string.toast_token_invalid);
        // handle needs an Activity as ctx. With any other Context, the cast below fails after the
        // logout has run and the login screen has been started.
        ctx.startActivity(new Intent(ctx, LoginActivity.class));
        ((Activity) ctx).finish();
    }

}
