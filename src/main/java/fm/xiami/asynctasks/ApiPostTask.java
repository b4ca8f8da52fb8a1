/*
 * Runs an API POST request in the background, optionally carrying one file as multipart form data,
 * and passes the response to the subclass's parse. The constructor wraps the file before execute.
 * doInBackground then sends it with the params through XiamiOAuth.postResponse, and IO or
 * expired-token failures give a null result.
 */
package fm.xiami.asynctasks;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpContent;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.AuthExpiredException;
import fm.xiami.oauth.MultipartFormDataContent;
import fm.xiami.oauth.XiamiOAuth;

import java.io.IOException;
import java.util.Map;

public abstract class ApiPostTask<Result> extends ApiTask<Void, Void, Result> {

    HttpContent mContent;

    public ApiPostTask(XiamiOAuth api, String method,
            Map<String, Object> params, FileContent content, String fileType) {
        super(api, method, params);
        setContent(content, fileType);
    }

    /**
     * With a null file, mContent stays null and postResponse receives null. Otherwise fileType
     * becomes the form part name and the file's own name is sent as the filename.
     */
    protected void setContent(FileContent content, String fileType) {
        if (content != null) {
            MultipartFormDataContent c = new MultipartFormDataContent();
            MultipartFormDataContent.Part p = new MultipartFormDataContent.Part();
            p.setName(fileType);
            p.setFilename(content.getFile().getName());
            p.setContent(content);
            c.addPart(p);
            mContent = c;
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        backgroundPrepare();
        boolean isCached = false;
        ApiResponse resp = null;
        try {
            if (!isCached) {
                // mApi must be non-null here; this path has no null check like the one ApiGetTask
                // makes.
                resp = mApi.postResponse(mMethod, mParams, mContent);
            }

            return parse(resp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthExpiredException e) {
            e.printStackTrace();
            // Picked up by ApiTask.onPostExecute, which then calls onRefreshTokenExpired.
            refreshTokenExpired = true;
        }
        return null;
    }
}
