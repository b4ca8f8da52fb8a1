/*
 * Turns network failures into feedback for the user. handle shows the error message as a toast
 * while the device still has a network, and shows the shared dialog when it has none.
 * isHttpException tells whether a caught exception is a connection or socket failure. The static
 * dialog and NetworkManager.needToast are shared state: showing the dialog clears needToast, and
 * pressing OK sets it again.
 */
package com.yunos.cloudzone.exception;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.Toast;

import com.yunos.commons.exception.HttpRequestException;
import com.yunos.commons.net.NetworkManager;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import st.com.xiami.R;

/**
 * The dialog is static, so at most one network-broken dialog is kept at a time.
 */
public class NetworkException extends HttpRequestException {
    private static AlertDialog dialog;

    public NetworkException() {
        super();
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public void handle(Context ctx) {
        if (NetworkManager.isNetworkAvailable(ctx)) {
            // If the network is up and errorMessage is null, nothing is shown.
            if (errorMessage != null)
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            showDialog(ctx);
        }
    }

    public static boolean isHttpException(Exception ex) {
        // Any SocketException subclass matches, ConnectException included. UnknownHostException
        // and ConnectTimeoutException are not socket exceptions, so they are tested on their own.
        // Every other exception gives false.
        return (ex instanceof ConnectTimeoutException
                || ex instanceof HttpHostConnectException
                || ex instanceof UnknownHostException
                || ex instanceof ConnectException 
                || ex instanceof SocketException);

    }

    /**
     * The dialog is built with the context passed in and is reused while that context is passed
     * in; OK lets it go. It cannot be cancelled, so only OK closes it.
     */
    public static void showDialog(Context context) {
        // The dialog's own context wraps the one it was built with, so the base context is
        // compared. A call with any other context builds a new dialog and drops the reference to
        // the old one.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.dialog_networkbroken_backup_terminated)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    NetworkManager.needToast = true;
                                    NetworkException.dialog = null;
                                }
                            }).create();
        }
        // Calls made while the dialog is up change nothing. needToast is cleared only when the
        // dialog is actually shown.
        if (!dialog.isShowing()) {
            dialog.show();
            NetworkManager.needToast = false;
        }
    }

}
