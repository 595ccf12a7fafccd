/*
 * Browses a MediaFire account as a list. On the root screen it signs in with a SHA-1 signed
 * request, stores the returned secret key, time and session token in private preferences, finds
 * the sub-folder named JCILM under myfiles, then fetches that folder's sub-folders and audio files
 * and hands both arrays to a MediaFireAdapter. Folder rows open a new instance of this fragment
 * with root=false and the folder key, which renews the session before listing. File rows offer
 * playing in PodcastPlayerFragment2 or downloading through DownloadManager. Each request is
 * started from the previous one's response callback, and isLoading marks a chain in flight.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MediaFireAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.MediaFireHelper;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFireFramgment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mediafireListView;
    private ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    /**
     * Sub-folders and files of the folder on screen; onItemClick treats positions below the folder
     * count as folders and the rest as files offset by that count.
     */
    private JSONArray folderJsonArray;
    private JSONArray filesJsonArray;
    /**
     * True while a request chain runs; it keeps startLoading from starting a second sign-in and
     * onSaveInstanceState from saving a half-loaded listing.
     */
    boolean isLoading = false;
    /**
     * Option checked in the file dialog, read when OK is pressed: 0 plays, 1 downloads.
     */
    int dialogSelection;

    public MediaFireFramgment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its arrays across activity recreation, so startLoading can show
        // a finished listing again without new requests.
        setRetainInstance(true);
        // The preferences file is named after the class, so every instance, including child folder
        // screens, shares one secret key, time and session token.
        sharedPreferences = getActivity().getSharedPreferences(MediaFireFramgment.class.getName(), Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mediafire_layout, null);
        initView(view);
        startLoading(savedInstanceState);
        return view;
    }

    public void initView(View view) {
        mediafireListView = (ListView) view.findViewById(R.id.meidafireRecycleView);
        progressBar = (ProgressBar) view.findViewById(R.id.mediafireProgressBar);
        mediafireListView.setOnItemClickListener(this);
        if(Desing.isTabletDevice() == false) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    /**
     * Picks one of three paths: reuse arrays already held, start a request chain chosen by the
     * "root" argument, or rebuild the arrays from the saved JSON strings.
     */
    public void startLoading(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (folderJsonArray != null && filesJsonArray != null) {
                mediafireListView.setAdapter(new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity()));
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // Arguments must be set; "root" true starts a fresh sign-in, anything else lists
                // the folder given by "key" using the stored session.
                if (getArguments().getBoolean("root", false)) {
                    if (!isLoading) {
                        getSessionToken();
                    }
                } else {
                    renewSessionToken(getArguments().getString("key", ""));
                }
            }
        } else {
            if (!isLoading) {
                try {
                    // A missing key falls back to "[]", giving an empty list rather than a parse
                    // failure.
                    folderJsonArray = new JSONArray(savedInstanceState.getString("folders","[]"));
                    filesJsonArray = new JSONArray(savedInstanceState.getString("files", "[]"));
                    mediafireListView.setAdapter(new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity()));
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a complete listing is saved, so a restore never sees one array without the other.
        if(!isLoading && folderJsonArray != null && filesJsonArray != null) {
            outState.putString("folders", folderJsonArray.toString());
            outState.putString("files", filesJsonArray.toString());
        }
    }

    public void getSessionToken() {

        isLoading = true;

        char[] email = "user@mail.example".toCharArray();

        char[] password = "YOUR_PASSWORD".toCharArray();

        char[] applicationId = "YOUR_APPLICATION_ID".toCharArray();

        char[] developerKey = "YOUR_API_KEY".toCharArray();

        // The signature is the hex SHA-1 of email, password, application id and developer key
        // joined in that order.
        String data = String.valueOf(email) + String.valueOf(password) + String.valueOf(applicationId) + String.valueOf(developerKey);
        String signature = new String(Hex.encodeHex(DigestUtils.sha1(data)));

        String url = String.format("https://www.mediafire.com/api/1.3/user/get_session_token.php?email=%s&password=%s&application_id=%s&signature=%s&token_version=2&response_format=json",
                String.valueOf(email),
                String.valueOf(password),
                String.valueOf(applicationId),
                signature);

        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // The response can arrive after the fragment is detached; isAdded guards the
                // getActivity calls in this step.
                if (isAdded()) {
                    Log.i(getActivity().getPackageName(), "1");
                    getSecretKeyAndTime(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Rotates the stored secret key, then renews the session token before listing the folder; the
     * listing itself starts only after a non-error renew response.
     */
    public void renewSessionToken(final String folderKey) {

        isLoading = true;

        String secret_key = sharedPreferences.getString("SECRET_KEY", "");
        // The stored key is parsed as a long and replaced by the helper's next key; it is
        // committed before signing so the following request rotates from this value.
        secret_key = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(secret_key)));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret_key);
        editor.commit();


        // The URL is first built with an empty signature so the helper can sign exactly that text;
        // it is then rebuilt with the signature filled in.
        String url = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s",
                sharedPreferences.getString("SESSION_TOKEN", ""),
                "");

        String signature = MediaFireHelper.calculateNewSignature(secret_key, sharedPreferences.getString("TIME", ""), url);

        url = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s",
                sharedPreferences.getString("SESSION_TOKEN", ""),
                signature);

        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                    Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "Renew Session");
                try {
                    // A response whose result is "Error" ends the chain here without listing.
                    if(jsonObject.getJSONObject("response").getString("result").equals("Error") == false) {
                        getListOfFolders(folderKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.message_connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Saves the sign-in response fields; commit is synchronous, so getRootFolder reads the new
     * values right away.
     */
    public void getSecretKeyAndTime(JSONObject jsonObject) {
        try {
            JSONObject response = jsonObject.getJSONObject("response");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SECRET_KEY", response.getString("secret_key"));
            editor.putString("TIME", response.getString("time"));
            editor.putString("SESSION_TOKEN", response.getString("session_token"));
            editor.commit();
            getRootFolder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the top-level myfiles folder; unlike the later calls, it signs with the stored secret
     * key without rotating it first.
     */
    public void getRootFolder() {
        String secret_key = sharedPreferences.getString("SECRET_KEY", "");
        String time = sharedPreferences.getString("TIME", "");
        String session_token = sharedPreferences.getString("SESSION_TOKEN", "");
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                "myfiles",
                session_token,
                "");

        String signature = MediaFireHelper.calculateNewSignature(secret_key, time, url);

        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                "myfiles",
                session_token,
                signature);


        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "2");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), jsonObject.toString());
                // The JCILM folder's key becomes the folder whose contents are listed.
                String folderKey = findJCILMFolderKey(jsonObject);
                getListOfFolders(folderKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Returns the key of the sub-folder named JCILM. If none matches, the loop ends on the last
     * sub-folder and that one's key is returned. If the array is empty, the key is read from
     * folder_content itself, and any JSONException leaves the result empty.
     */
    public String findJCILMFolderKey(final JSONObject jsonObject) {
        JSONObject myFileObject = null;
        String jcilm_folder_key = "";
        try {
            myFileObject = jsonObject.getJSONObject("response").getJSONObject("folder_content");
            JSONArray subFolders = myFileObject.getJSONArray("folders");
            for (int i = 0; i < subFolders.length(); i++) {
                myFileObject = subFolders.getJSONObject(i);
                if (myFileObject.get("name").equals("JCILM")) {
                    break;
                }
            }
            jcilm_folder_key = myFileObject.getString("folderkey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jcilm_folder_key;
    }

    /**
     * Rotates and commits the secret key, then signs and sends a get_content request for the
     * folder's sub-folders; its response stores them and chains getListOfFiles for the same key.
     */
    public void getListOfFolders(final String folderKey) {

        String secret_key = sharedPreferences.getString("SECRET_KEY", "");
        secret_key = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(secret_key)));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret_key);
        editor.commit();

        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey,
                sharedPreferences.getString("SESSION_TOKEN", ""),
                "");

        String signature = MediaFireHelper.calculateNewSignature(secret_key, sharedPreferences.getString("TIME", ""), url);

        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey,
                sharedPreferences.getString("SESSION_TOKEN", ""),
                signature);
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "3");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), jsonObject.toString());
                JSONObject myFilesFolderContent = null;
                try {
                    myFilesFolderContent = jsonObject.getJSONObject("response").getJSONObject("folder_content");
                    folderJsonArray = myFilesFolderContent.getJSONArray("folders");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if parsing failed, so folderJsonArray may keep its previous value or
                // stay null.
                getListOfFiles(folderKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Second half of a listing: rotates the key again and asks only for audio files in the folder,
     * then builds the adapter from both arrays and clears isLoading.
     */
    public void getListOfFiles(String folder_key) {


        String secret_key = sharedPreferences.getString("SECRET_KEY", "");
        secret_key = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(secret_key)));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret_key);
        editor.commit();

        // content_type=files with filter=audio limits this response to audio files; sub-folders
        // come from the earlier request.
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s",
                folder_key,
                sharedPreferences.getString("SESSION_TOKEN", ""),
                "");

        String signature = MediaFireHelper.calculateNewSignature(secret_key, sharedPreferences.getString("TIME", ""), url);

        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s",
                folder_key,
                sharedPreferences.getString("SESSION_TOKEN", ""),
                signature);
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "4");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), jsonObject.toString());
                JSONObject myFilesFolderContent = null;
                try {
                    myFilesFolderContent = jsonObject.getJSONObject("response").getJSONObject("folder_content");
                    filesJsonArray = myFilesFolderContent.getJSONArray("files");
                    mediafireListView.setAdapter(new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity()));
                    progressBar.setVisibility(View.INVISIBLE);
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Relies on both arrays being loaded; the rows start with folders, followed by files.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < folderJsonArray.length()) {
            try {
                String folderKey = folderJsonArray.getJSONObject(position).getString("folderkey");
                MediaFireFramgment mediaFireFramgment = new MediaFireFramgment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("root", false);
                // The child screen takes the non-root path in startLoading and renews the shared
                // session before listing this key.
                bundle.putString("key", folderKey);
                mediaFireFramgment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack("MENU_STACK")
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, mediaFireFramgment, MediaFireFramgment.class.getSimpleName()).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            try {
                // A file's index is the position minus the folder count; with 3 folders, position
                // 5 reads file 2.
                final String url = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getJSONObject("links").getString("normal_download");
                final String name = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("filename");
                final String description = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("description");
                final String hash = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("hash");
                // Size arrives as a string of bytes; dividing by 2^20 turns 5242880 into 5.00 MB
                // in the option label.
                long size = Long.parseLong(filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("size"));
                double megaByteSize = size / Math.pow(2, 20);
                String messageOptions[] = new String[]{
                        "Play mp3",
                        String.format("Download mp3 (%.2f MB)", megaByteSize)
                };
                builder.setTitle("Select Option:");
                // Reset because the field outlives each dialog; it matches the item checked by
                // default.
                dialogSelection = 0;
                builder.setSingleChoiceItems(messageOptions, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogSelection = which;
                    }
                });
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is read when OK is pressed, not when an item is tapped.
                        if(MediaFireFramgment.this.dialogSelection == 0) {
                            // Builds the JSON the player fragment takes as its "json" argument,
                            // using the file hash as song_id and the normal_download link as the
                            // mp3 address; image fields are left empty.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("song_id", hash);
                                jsonObject.put("name", name);
                                jsonObject.put("description", description);
                                jsonObject.put("mp3", url);
                                jsonObject.put("podcast_image", "");
                                jsonObject.put("podcast_thumbnail", "");
                                PodcastPlayerFragment2 podcastPlayerFragment = new PodcastPlayerFragment2();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", jsonObject.toString());
                                podcastPlayerFragment.setArguments(bundle);
                                FragmentManager fragmentManager = MediaFireFramgment.this.getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .addToBackStack("MENU_STACK")
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                        .replace(R.id.mainFrameLayout, podcastPlayerFragment, PodcastPlayerFragment2.class.getSimpleName()).commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MediaFireFramgment.this.getActivity(), "player", Toast.LENGTH_LONG).show();
                        }
                        else if(MediaFireFramgment.this.dialogSelection == 1) {
                            Toast.makeText(MediaFireFramgment.this.getActivity(), R.string.message_download, Toast.LENGTH_LONG).show();
                            // The download runs in the system DownloadManager, shows a
                            // notification that stays after completion, and is saved under the
                            // public Downloads directory.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setTitle(MediaFireFramgment.this.getString(R.string.message_file_download));
                            request.setDescription(MediaFireFramgment.this.getString(R.string.message_file_is_being_downloaded));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // The saved file name is guessed from the URL and its extension.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url)));
                            DownloadManager manager = (DownloadManager) MediaFireFramgment.this.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);
                        }
                    }
                });
                builder.setIcon(R.mipmap.light_song_request);
                builder.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
