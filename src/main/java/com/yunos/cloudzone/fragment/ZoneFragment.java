/*
 * A Fragment base that tracks background tasks and dialogs started on its behalf, so they can be
 * torn down together with its view. Tasks are held only weakly in mTaskList, and dialogs strongly
 * in mDialogList, which is created on first use. onDestroyView cancels every live task and
 * dismisses every showing dialog. It leaves the task list empty and the dialog list null, so
 * registration can start again for a new view.
 */
package com.yunos.cloudzone.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ZoneFragment extends Fragment {
    
    /**
     * Weak references let a finished task be garbage collected even if removeTask is never called;
     * collected entries stay here until removeTask or cancelTasks prunes them.
     */
    ArrayList<WeakReference<AsyncTask<?, ?, ?>>> mTaskList  = new ArrayList<WeakReference<AsyncTask<?, ?, ?>>>();
    ArrayList<Dialog>                            mDialogList;
    

    /**
     * Null or already cancelled tasks are not recorded; a task added twice gets two entries.
     */
    public void addTask(final AsyncTask<?, ?, ?> aTask) {
        if (null != aTask && !aTask.isCancelled()) {
            this.mTaskList.add(new WeakReference<AsyncTask<?, ?, ?>>(aTask));
        }
    }
    
    public void cancelTasks() {
        for (final WeakReference<AsyncTask<?, ?, ?>> taskWeakRef : this.mTaskList) {
            final AsyncTask<?, ?, ?> task = taskWeakRef.get();
            if (null != task && !task.isCancelled()) {
                try {
                    // cancel(true) also interrupts the worker thread of a running task; an
                    // exception is printed so the remaining tasks still get cancelled.
                    task.cancel(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        this.mTaskList.clear();
        
    }
    
    public void removeTask(final AsyncTask<?, ?, ?> aTask) {
        if (null != aTask) {
            // Matches are gathered first and removed after the loop, because removing from
            // mTaskList while iterating it would throw ConcurrentModificationException.
            final ArrayList<WeakReference<AsyncTask<?, ?, ?>>> removeList = new ArrayList<WeakReference<AsyncTask<?, ?, ?>>>();
            for (final WeakReference<AsyncTask<?, ?, ?>> taskWeakRef : this.mTaskList) {
                final AsyncTask<?, ?, ?> task = taskWeakRef.get();
                // also drop references whose task was already collected
                if (null == task || (null != task && task == aTask)) {
                    removeList.add(taskWeakRef);
                }
                
            }
            if (removeList.size() > 0) {
                this.mTaskList.removeAll(removeList);
            }
        }
        
    }
    
    public void addDialog(final Dialog aDialog) {
        if (null == this.mDialogList) {
            this.mDialogList = new ArrayList<Dialog>();
        }
        
        this.mDialogList.add(aDialog);
    }
    
    protected void dissmisDialogs() {
        if (null != this.mDialogList) {
            for (final Dialog dialog : this.mDialogList) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                
            }
        }
        
        // A null list lets addDialog start a fresh one after the view is recreated.
        this.mDialogList = null;
    }
    
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
        
        this.cancelTasks();
        
        this.dissmisDialogs();
        
    }
    
}
