/*
 * Builds paths for downloaded songs under a folder in the app cache directory, checks whether
 * files exist, and deletes files on a background thread. One instance is created when the class
 * loads, and its constructor reads AppController's cache directory at that moment. AsyncHandling
 * uses it to choose where a download is written and to remove a failed one.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.Logy;

import java.io.File;
import java.util.Date;

public class FileManager {

    final boolean isSDCardModeOn = true;
    private String mRootDirectoryPath;

    /**
     * Creates the "downloaded" folder under the root if it is missing. It keeps only the last path
     * segment of fileUrl and adds the extension, ".mp3" when null is passed. For example, "Song
     * Name" gives <cache>/l2mr/downloaded/Song Name.mp3.
     */
    public String getFileNameWithType(String fileUrl, String fileExtention) {
        String folderName = "downloaded";
        String extention = ".mp3";

        File fileDir = new File(mRootDirectoryPath, folderName);
        if (!fileDir.exists()) {
            boolean created = fileDir.mkdirs();
            Log.e("", "" + created);
        }

        if (fileExtention != null) {
            extention = fileExtention;
        }
        return fileDir.getAbsolutePath() + "/" + new File(fileUrl).getName() + extention;
    }

    public boolean isFileExistAtPath(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns the current time in milliseconds as a decimal string.
     */
    public static String getFileNameTimeStamp() {

        long currentTime = new Date().getTime();
        return Long.toString(currentTime);

    }


    private static FileManager ourInstance = new FileManager();

    public static FileManager getInstance() {
        return ourInstance;
    }

    private FileManager() {
        mRootDirectoryPath = AppController.getInstance().getCacheDir().getPath();
        mRootDirectoryPath = mRootDirectoryPath+"/l2mr";
    }
    /**
     * Returns at once; the file is deleted on a background thread, and the result is only logged.
     */
    public void deleteFileAtPath(String filePath) {
        DeleteFile deleteFile = new DeleteFile(filePath);
        deleteFile.execute();
    }

    private class DeleteFile extends AsyncTask<Void, Void, Void> {
        boolean isDelete;
        String filePath;

        public DeleteFile(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(filePath);
            // A path with no file is skipped, so isDelete stays false and is logged as such.
            if (file.exists()) {
                isDelete = file.delete();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logy.debugLog("File is removed = " + isDelete);
        }
    }
}
