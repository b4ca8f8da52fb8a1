/*
 * Base for the content fragments. Subclasses pass each image or section task they start to
 * registerTask. onPause cancels every listed task and then empties both lists, so each list only
 * holds tasks registered since the last pause.
 */
package com.yunos.xiami.fragment;

import android.app.Fragment;
import android.util.Log;
import android.view.View;

import com.yunos.xiami.data.dm.DataManager.DownloadAdapterViewImageTask;
import com.yunos.xiami.data.dm.DataManager.UpdateSectionTask;
import com.yunos.xiami.view.TvLoadingAlert;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentFragment extends Fragment {
    /**
     * This is static, so one loading dialog is shared by every instance of every subclass.
     */
    protected static TvLoadingAlert mLoading;

    List<DownloadAdapterViewImageTask> mImageTasks = new ArrayList<DownloadAdapterViewImageTask>();
    List<UpdateSectionTask> mSectionTasks = new ArrayList<UpdateSectionTask>();

    void registerTask(DownloadAdapterViewImageTask task) {
        mImageTasks.add(task);
    }

    void registerTask(UpdateSectionTask task) {
        mSectionTasks.add(task);
    }

    @Override
    public void onPause() {
        Log.d("test1", "content fragment on pause");
        if (mImageTasks.size() > 0) {
            for (DownloadAdapterViewImageTask task : mImageTasks) {
                // Null entries are skipped because registerTask stores whatever it receives,
                // including null.
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
        // cancel(true) is asked to interrupt a running task, not just to stop a queued one.
        if (mSectionTasks.size() > 0) {
            for (UpdateSectionTask task : mSectionTasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
        mImageTasks.clear();
        mSectionTasks.clear();
        super.onPause();
    }

    public void showTitle(View mTitleTab) {
    }

    public void hideTitle(View mTitleTab) {
    }
}
