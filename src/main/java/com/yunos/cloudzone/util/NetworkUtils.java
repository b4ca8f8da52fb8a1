/*
 * Builds, without showing it, an alert dialog telling the user there is no network connection.
 */
package com.yunos.cloudzone.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class NetworkUtils {

    public static Dialog createNoNetworkDialog(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("无网络连接，请设置网络或稍侯重试！")
                .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the system Wi-Fi settings screen through the
                        // given context and then closes the dialog; the negative button only
                        // closes it.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The caller must call show() on it.
        return dialog;
    }
}
