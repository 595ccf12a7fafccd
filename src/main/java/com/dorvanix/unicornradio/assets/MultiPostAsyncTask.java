/*
 * Sends a multipart POST on a background thread and reports the result through a listener.
 * doInBackground reads the target URL and form values from the first map passed to execute, adds
 * four text fields and up to two file parts, and returns the string from finish(). Any IOException
 * yields null, which onPostExecute hands to the listener unchanged. onPreExecute and onPostExecute
 * run on the main thread around the work and forward to the listener given to the constructor.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MultiPostAsyncTask extends AsyncTask<Map<String, String>, Integer, String> {

    public MultiPostAsyncTask(MultiPostListener multiPostListener) {
        this.multiPostListener = multiPostListener;
    }

    public interface MultiPostListener {
        public void onPreExecute();

        public void onPostExecute(String string);
    }

    MultiPostListener multiPostListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        multiPostListener.onPreExecute();
    }

    @Override
    protected String doInBackground(Map<String, String>... params) {
        try {
            // Only the first map passed to execute is read; any further maps are ignored.
            Map<String, String> hashMapParam = params[0];
            String charset = "UTF-8";
            String requestURL = hashMapParam.get("url");

            MultipartUtility multipart = new MultipartUtility(requestURL, charset);
            multipart.addFormField("name", hashMapParam.get("name"));
            multipart.addFormField("listener_email", hashMapParam.get("listener_email"));
            multipart.addFormField("message", hashMapParam.get("message"));
            multipart.addFormField("user_id", hashMapParam.get("user_id"));
            // A file part is added only when its key is present, so a map without "audio" or
            // "image_upload" sends the text fields alone.
            if (hashMapParam.containsKey("audio")) {
                File audioFile = new File(hashMapParam.get("audio"));
                multipart.addFilePart("audio", audioFile);
            }
            if (hashMapParam.containsKey("image_upload")) {
                File imageFile = new File(hashMapParam.get("image_upload"));
                multipart.addFilePart("image_upload", imageFile);
            }
            return multipart.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        multiPostListener.onPostExecute(string);
    }
}
