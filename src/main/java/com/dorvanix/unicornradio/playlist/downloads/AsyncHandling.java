/*
 * Downloads one song's audio file into the app's cache folder on a background thread and reports
 * start, progress and finish to an optional listener. DownloadManager creates and runs each task.
 * When the task completes or is cancelled, afterPostExecution shows a toast, deletes the file if
 * error is set, calls the finish callback and removes the task from the manager's list. The
 * progress and error fields are written on the worker thread and read later in the main-thread
 * callbacks. The listener can be replaced while the task runs, which the manager uses to reattach
 * callbacks.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.playlist.SongModel;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncHandling extends AsyncTask<String, String, String> {

    public SongModel contentModel;
    /**
     * Percentage computed in the download loop; onProgressUpdate reports this field rather than
     * the published string.
     */
    private int progress;
    Context context;
    String fileName;
    private String filePath;
    /**
     * Stays null on success. It is set to the cancel message or an IOException message, and it
     * decides the toast text and whether the file is deleted.
     */
    String error = null;
    InputStream input;
    OutputStream output;

    private OnDownloadListener mOnDownloadListener;

    public AsyncHandling(SongModel contentModel, Context context, OnDownloadListener onDownloadListener) {
        this.contentModel = contentModel;
        this.context = context;
        this.mOnDownloadListener = onDownloadListener;
    }

    public interface OnDownloadListener {
        void onStartDownload(SongModel songModel);
        void onProgressUpdateDownload(int progress, SongModel songModel);
        void onFinishDownload(SongModel songModel, String error);
    }

    /**
     * Runs on the main thread before doInBackground, so the listener hears of the start before any
     * progress.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mOnDownloadListener != null)
            mOnDownloadListener.onStartDownload(contentModel);
    }

    /**
     * The params are ignored; the URL comes from contentModel.
     */
    @Override
    protected String doInBackground(String... params) {
        return backgroundDownloading();
    }

    /**
     * The published string values are ignored; the listener receives the int progress field
     * instead.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onProgressUpdateDownload(progress, contentModel);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        afterPostExecution();
    }

    /**
     * Both onPostExecute and onCancelled call this, so the same cleanup runs however the task
     * ends. Removing the task from DownloadManager frees its only slot, so another download can
     * start.
     */
    private void afterPostExecution() {
        Intent intentCommon = new Intent(AppController.getInstance(), PhoneMainActivity.class);
        PendingIntent.getService(AppController.getInstance(), 0, intentCommon, PendingIntent.FLAG_ONE_SHOT);

        String msg = fileName;
        if (error == null) {
            msg = contentModel.songName + " is downloaded";
        } else {
            msg = contentModel.songName + " is failed" + " with " + error;
            FileManager.getInstance().deleteFileAtPath(filePath);
        }
        Toasty.showToast(msg);
        if (mOnDownloadListener != null)
            mOnDownloadListener.onFinishDownload(contentModel, error);

        DownloadManager.getInstance().removeFromQueue(contentModel);
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this path must
     * repeat the finish handling.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        afterPostExecution();
    }

    /**
     * Opens a URLConnection and derives the target path from the song name. It streams the body in
     * 2048-byte chunks, publishing progress after each one, and returns the path. An IOException
     * is caught and its message stored in error for afterPostExecution.
     */
    public String backgroundDownloading() {
        try {
            int count;
            String downloadUrl = contentModel.songURL;
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The server's declared length is the base for the percentage below.
            int fileLength = connection.getContentLength();
            fileName = CommonCode.md5encryption(downloadUrl);
            fileName = contentModel.songName;
            // Strips the listed punctuation from the name; for example "Rock & Roll (Live)"
            // becomes "Rock  Roll Live", with two spaces left.
            fileName = fileName.replaceAll("[-+^*~!@#$%&()]", "");
            // Passing null keeps FileManager's default ".mp3" extension.
            filePath = FileManager.getInstance().getFileNameWithType(fileName, null);
            Logy.errorLog("Downloading URL IS = " + filePath);
            try {
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(filePath);
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            }

            // The file stream opened above is closed before the file is opened again here, so no
            // handle is left open.
            if (output != null) output.close();
            input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[2048];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                // Cancellation is checked before each write. The break leaves the loop with error
                // set, so afterPostExecution deletes the partial file.
                if (isCancelled()) {
                    error = "User cancel the downloading process";
                    break;
                }
                total += count;
                // total is a long, so total * 100 does not overflow for large files before the int
                // cast. For example, 512000 of 1024000 bytes gives 50.
                progress = (int) (total * 100 / fileLength);
                output.write(data, 0, count);
                System.out.println("download progress - " + progress);
                // Each call schedules onProgressUpdate on the main thread.
                publishProgress("" + progress);
            }

            // Reached both after a full read and after the cancel break, so the streams are closed
            // in either case.
            output.flush();
            output.close();
            input.close();

            if (error != null) {
                Log.e("File delete", "file delete");
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getLocalizedMessage();
        }
        return filePath;
    }

    /**
     * DownloadManager.isAnyModelHaveCallbacks reads this to match the listener's class.
     */
    public OnDownloadListener getmOnDownloadListener() {
        return mOnDownloadListener;
    }

    public void setmOnDownloadListener(OnDownloadListener mOnDownloadListener) {
        this.mOnDownloadListener = mOnDownloadListener;
    }
}
