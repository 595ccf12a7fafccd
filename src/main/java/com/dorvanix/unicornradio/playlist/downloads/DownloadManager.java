/*
 * Keeps the app-wide list of running song downloads and starts, cancels and looks up AsyncHandling
 * tasks in it. Songs are matched by name, ignoring case, so two models with the same name count as
 * one download. With MAX_LIMIT at 1, a request that arrives while another download runs gets a
 * toast and is dropped, not queued. Each task removes itself through removeFromQueue when it
 * finishes or is cancelled.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.playlist.SongModel;

import java.util.ArrayList;

public class DownloadManager {
    private static DownloadManager ourInstance = new DownloadManager();

    public static DownloadManager getInstance() {
        return ourInstance;
    }

    private DownloadManager() {
    }

    /**
     * At most this many tasks may be in the list; a request at the limit shows the song_in_queue
     * toast instead.
     */
    private static final int MAX_LIMIT = 1;
    ArrayList<AsyncHandling> asyncHandlingList = new ArrayList<>();

    /**
     * Unlike isModelDownloading, this also shows the "already downloading" toast when a match is
     * found.
     */
    private boolean isAlreadyInQueue(SongModel songModel) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.contentModel.songName.equalsIgnoreCase(songModel.songName)) {
                Toasty.showToast(CommonCode.getString(R.string.toast_already_in_downloading));
                return true;
            }
        }
        return false;
    }

    public boolean isModelDownloading(SongModel songModel) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.contentModel.songName.equalsIgnoreCase(songModel.songName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same name match as isModelDownloading.
     */
    public boolean isModelDownloadingInBundle(SongModel songModel) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.contentModel.songName.equalsIgnoreCase(songModel.songName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects duplicates first, then enforces the limit. On HONEYCOMB and later the task runs on
     * the thread pool executor instead of the default serial one. The task is added to the list
     * right after it starts.
     */
    private void addDownloadOperation(SongModel songModel, AsyncHandling.OnDownloadListener onDownloadListener) {
        if (isAlreadyInQueue(songModel)) {
            return;
        }
        if (asyncHandlingList.size() >= MAX_LIMIT) {
            Toasty.showToast(CommonCode.getString(R.string.song_in_queue));
        } else {
            AsyncHandling task = new AsyncHandling(songModel, AppController.getInstance(), onDownloadListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            asyncHandlingList.add(task);
        }
    }

    /**
     * Starts a download with no listener and no confirmation dialog.
     */
    public void addOperationForDownload(SongModel songModel) {
        addDownloadOperation(songModel, null);
    }

    /**
     * Cancels only the first task with a matching name. The task then removes itself from the list
     * through onCancelled.
     */
    public void cancelDownloadOperation(SongModel songModel) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.contentModel.songName.equalsIgnoreCase(songModel.songName)) {
                task.cancel(true);
                break;
            }
        }
    }

    /**
     * The break right after remove matters: going on with the for-each over a changed ArrayList
     * would throw ConcurrentModificationException.
     */
    public void removeFromQueue(SongModel songModel) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.contentModel.songName.equalsIgnoreCase(songModel.songName)) {
                asyncHandlingList.remove(task);
                break;
            }
        }
    }

    /**
     * Checks for a duplicate before showing the dialog. addDownloadOperation checks again on Yes,
     * since another download may have started while the dialog was open. The message is the song
     * name followed by the song_not_downloaded string.
     */
    public void askForDownloadContent(final SongModel model, Activity activity, final AsyncHandling.OnDownloadListener onDownloadListener) {
        if (isAlreadyInQueue(model)) {
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        addDownloadOperation(model, onDownloadListener);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = model.songName + CommonCode.getString(R.string.song_not_downloaded);
        builder.setMessage(msg).setPositiveButton(CommonCode.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(CommonCode.getString(R.string.no), dialogClickListener).show();
    }

    /**
     * For each task whose current listener's class name equals className (ignoring case), swaps in
     * the new listener; tasks with no listener are skipped. For example, a recreated screen can
     * pass its own class name and its new instance to receive further callbacks.
     */
    public void isAnyModelHaveCallbacks(final String className, AsyncHandling.OnDownloadListener listener) {
        for (AsyncHandling task : asyncHandlingList) {
            if (task.getmOnDownloadListener() != null
                    && task.getmOnDownloadListener().getClass().getName().equalsIgnoreCase(className)) {
                task.setmOnDownloadListener(listener);
            }
        }
    }
}
