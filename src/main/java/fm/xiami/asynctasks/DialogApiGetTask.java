/*
 * GET task that shows a non-cancelable progress dialog with the loading string while the request
 * runs. The dialog is dismissed before ApiTask's post-execute work. The task also keeps an error
 * message that subclasses can set and that toastError shows, mapping code-like errors to string
 * resources.
 */
package fm.xiami.asynctasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import fm.xiami.boas.R;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.util.UIUtil;

import java.util.Map;

public abstract class DialogApiGetTask<Result> extends ApiGetTask<Result> {
    Context mCtx;

    Dialog mDialog;

    boolean isEnableDialog = true;

    String mErr;

    public DialogApiGetTask(Context ctx, XiamiOAuth api, String method,
            Map<String, Object> params) {
        super(api, method, params);
        mCtx = ctx;
        // Default message until setError replaces it; its characters lie outside a-z, so
        // toastError shows it as is.
        mErr = "\u6570\u636e\u52a0\u8f7d\u9519\u8bef";
    }

    /**
     * Call before execute; the same flag decides both showing and dismissing the dialog.
     */
    public void disableDialog() {
        isEnableDialog = false;
    }

    public Context getContext() {
        return mCtx;
    }

    protected void setError(String err) {
        mErr = err;
    }

    public String getErr() {
        return mErr;
    }

    @Override
    protected void onPreExecute() {
        if (isEnableDialog) {
            // Any failure building the dialog is swallowed so the request still runs; mDialog may
            // then stay null.
            try {
                mDialog = ProgressDialog.show(mCtx, null, mCtx.getResources()
                        .getString(R.string.loading), false, false);
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
            }

        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (isEnableDialog) {
            try {
                // Any exception, such as the NullPointerException when no dialog was created, is
                // ignored so super.onPostExecute still runs.
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }

        super.onPostExecute(result);

    }
    
    /**
     * Errors made only of lowercase letters and spaces are treated as codes. A case-insensitive
     * match with ERR_INVALID_GRANT shows the invalid-token string, any other code shows a generic
     * one, and any other text is shown verbatim.
     */
    protected void toastError(){
        if (DialogApiGetTask.isNoChinese(mErr)) {
            if (XiamiOAuth.ERR_INVALID_GRANT.equalsIgnoreCase(mErr)) {

                UIUtil.toast(mCtx, R.string.bo_request_invaild_token);
            }else{
                UIUtil.toast(mCtx, R.string.bo_unknown_request_err);
            }
        } else {
            UIUtil.toast(mCtx, mErr);
        }
    }

}
