/*
 * Generic AsyncTask base that covers the screen with a message-less, non-cancelable progress
 * dialog from onPreExecute until onPostExecute. Subclasses that override either method must call
 * super so the dialog is still shown and dismissed in pairs.
 */
package fm.xiami.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class DialogAsyncTask<T,E,F> extends AsyncTask<T, E, F> {
    Context mCtx;
    Dialog mDialog;
    
    public DialogAsyncTask(Context ctx) {
        mCtx = ctx;
    }
    
    public Context getContext() {
        return mCtx;
    }
    
    @Override
    protected void onPreExecute() {
        try {
            mDialog = new ProgressDialog(mCtx);
            mDialog.setCancelable(false);
            mDialog.show();
        } catch (Exception e) {
        }
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(F result) {
        try {
            // If the dialog could not be shown, mDialog is null and the resulting exception is
            // ignored.
            mDialog.dismiss();
        } catch (Exception e) {
        }
        super.onPostExecute(result);
    }
}
