/*
 * Shows a full-screen artwork image for a track, with an HTML info panel over it and buttons to
 * share the song on Facebook or Twitter or to open a store link. Everything comes from the "json"
 * and "song" intent extras. initViews looks up the views and loads the design and contact JSON. It
 * then fills in the image and the info text, and starts a background search whose result decides
 * whether the store button appears. The artist image's tag holds a Boolean that a tap on the image
 * flips to show or hide the overlay, and the share link computed in onCreate is kept in a field
 * for both share buttons.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.ui.NetworkImageView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.dorvanix.unicornradio.assets.AmazonSearch;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ShareDialog;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Full screen image activity.
 */
public class FullScreenImageActivity extends Activity implements View.OnClickListener{

    /**
     * The ArtistName image view with network image view.
     */
    NetworkImageView artistImageView;
    /**
     * The info TextView with web view.
     */
    WebView infoWebView;
    /**
     * The constant share_recommend_the_song.
     */
    public static final String share_recommend_the_song="I recommend the song %s that played on %s";

    /**
     * Link attached to both Facebook and Twitter shares. It is set once at the end of onCreate,
     * either to the store link built from the package name or to the override from the app setup
     * JSON.
     */
    private String appLinkForShare;

    /**
     * The facebook ImageView.
     */
    ImageView facebookImageView;
    /**
     * The twitter ImageView.
     */
    ImageView twiiterImageView;
    /**
     * The amazon ImageView.
     */
    ImageView amazonImageView;

    /**
     * The design json object.
     */
    JSONObject designJsonObject;
    /**
     * The contact json object.
     */
    JSONObject contactJsonObject;

    /**
     * The callback manager.
     */
    public CallbackManager callbackManager;

    /**
     * Phones are locked to portrait; tablets leave orientation to the system.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Desing.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be set before initViews, because initViews looks views up in it.
        setContentView(R.layout.full_screen_image_layout);

        // The SDK is initialized before the CallbackManager is created, and that manager is later
        // handed to the Facebook share dialog.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        initViews();

        //code for link share-----------------------------------------------
        String appLink="https://play.google.com/store/apps/details?id=" + getPackageName();
        // On a tablet tablet_app_link is read, otherwise android_app_link. The default link is
        // replaced only by a non-empty value, and a missing key throws JSONException, which keeps
        // the default.
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        if(jsonObject!=null){
            try {
                String appLinkJSON="";
                if(!CommonCode.isTablet(this)){
                    appLinkJSON=jsonObject.getString("android_app_link");
                }else{
                    appLinkJSON=jsonObject.getString("tablet_app_link");
                }
                if(appLinkJSON!=null  &&  !appLinkJSON.isEmpty()){
                    appLink =appLinkJSON;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appLinkForShare=appLink;
        //code for link share-----------------------------------------------



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results to the callback manager is what lets callbacks registered with it learn
        // the outcome of the Facebook share dialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Inits the views.
     */
    public void initViews() {
        facebookImageView = (ImageView) findViewById(R.id.FacebbokImageView);
        twiiterImageView = (ImageView) findViewById(R.id.TwitterImageView);
        amazonImageView = (ImageView) findViewById(R.id.amazonImageView);
        artistImageView = (NetworkImageView)findViewById(R.id.fullScreenImageView);
        // The tag is the show/hide flag read by artistImageClicked; true means the info panel and
        // buttons are currently visible.
        artistImageView.setTag(true);
        infoWebView = (WebView)findViewById(R.id.infoWebView);

        // Both JSON objects stay in fields for the share methods. The three init calls below use
        // the views found above, so they must follow the lookups.
        designJsonObject = Desing.getJsonObject(Desing.getPreference());
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());

        initArtistImageView();
        initInfoText();
        initAmazonButton();

        // The store button gets no listener here; onPostExecute attaches one only when the search
        // finds a link.
        facebookImageView.setOnClickListener(this);
        twiiterImageView.setOnClickListener(this);
        artistImageView.setOnClickListener(this);
    }



    /**
     * Init ArtistName image view.
     */
    public void initArtistImageView() {
        // Keys are tried in a fixed order and the first one present wins, so a payload holding
        // both data and artist uses the data path. An empty or invalid extra makes the JSONObject
        // constructor throw, which leaves imageUrl empty.
        String json = getIntent().getExtras().getString("json", "");
        String imageUrl="";

        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(json);
            if(jsonObject.has("data")){

                imageUrl = jsonObject.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            }else if(jsonObject.has("enclosure")){
                imageUrl = jsonObject.getJSONObject("enclosure").getString("url");
            }else if (jsonObject.has("thumb_image")){
                imageUrl = jsonObject.getString("thumb_image");
            }
            else if(jsonObject.has("artist")){
                // Takes the entry at index 4 of the image array; an array shorter than five throws
                // JSONException and the URL stays empty.
                imageUrl = jsonObject.getJSONObject("artist").getJSONArray("image").getJSONObject(4).getString("#text");
            }else if (jsonObject.has("results")){
                imageUrl = jsonObject.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The app icon is shown both while loading and when the load fails, and the image goes
        // through the shared image loader.
        artistImageView.setDefaultImageResId(R.mipmap.icon);
        artistImageView.setErrorImageResId(R.mipmap.icon);
        artistImageView.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());

    }

    /**
     * Init info text.
     */
    public void initInfoText() {

        // description wins over artist.bio.content; with neither key, or with unparseable JSON,
        // the panel gets an empty body.
        String json = getIntent().getExtras().getString("json", "");

        String info="";
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(json);
            if(jsonObject.has("description")){
                info = jsonObject.getString("description");
            }else if(jsonObject.has("artist")){
                info = jsonObject.getJSONObject("artist").getJSONObject("bio").getString("content");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }


        // The text is inserted as HTML, so markup in it renders. White text on a transparent body
        // depends on the black WebView background set next.
        String html = "<html><body style='background-color: transparent' text=\"#FFFFFF\" link=\"#FFFFFF\" face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" +
                info + "</body></html>";
        infoWebView.setBackgroundColor(Color.BLACK);
     infoWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

      }


    /**
     * Init amazon button.
     */
    public void initAmazonButton() {
        // The search runs only when the username resource differs from this value. Otherwise the
        // store button keeps its layout visibility and never gets a listener.
        if(!getString(R.string.username).equals("112") ){
            String artistAndTitle = getIntent().getExtras().getString("song", "");
                new AmazonAsyncTask().execute(artistAndTitle);
        }
    }

    @Override
    public void onClick(View v) {
        // The store case is reached only after onPostExecute has registered this activity as that
        // button's listener.
        switch(v.getId()){
            case R.id.fullScreenImageView:
                artistImageClicked();
            break;

            case R.id.FacebbokImageView:
                facebookClicked();
            break;

            case R.id.TwitterImageView:
                twitterClicker();
            break;

            case R.id.amazonImageView:
                amazonClicked();
            break;

        }
    }

    /**
     * Show or hide details from image.
     */
    public void artistImageClicked() {
        // Hiding uses INVISIBLE for the panel and share buttons but GONE for the store button; the
        // tag is flipped so the next tap does the opposite.
        boolean isShow = (boolean)artistImageView.getTag();
        if (isShow) {
            infoWebView.setVisibility(View.INVISIBLE);
            facebookImageView.setVisibility(View.INVISIBLE);
            twiiterImageView.setVisibility(View.INVISIBLE);
            amazonImageView.setVisibility(View.GONE);
            artistImageView.setTag(false);
        } else {
            infoWebView.setVisibility(View.VISIBLE);
            facebookImageView.setVisibility(View.VISIBLE);
            twiiterImageView.setVisibility(View.VISIBLE);
            try {
                // The store button returns only if the search found a link. If no description is
                // set yet, equals throws on null and the empty catch leaves the button hidden.
                if (!amazonImageView.getContentDescription().equals("unfound"))
                    amazonImageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            artistImageView.setTag(true);
        }

    }

    /**
     * Share current song into Facebook using share dialog.
     */
    public void facebookClicked() {
        String artistAndTitle = getIntent().getExtras().getString("song", "");
        String pictureLink="";
        try {
            contactJsonObject.getString("website");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If the design JSON lacks logobanner, the picture link stays empty and the dialog
            // still opens.
            pictureLink = designJsonObject.getString("logobanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String description=share_recommend_the_song;
        description = String.format(description, artistAndTitle, getString(R.string.app_name));


        // The Facebook variant gets the share link, a lead-in text, the app name as title, the
        // description, the picture and the callback manager, which onActivityResult feeds.
        ShareDialog shareDialog = new ShareDialog(appLinkForShare, getString(R.string.share_by_listen_two_my_radio),
                getString(R.string.app_name), description, pictureLink, callbackManager, this);

        shareDialog.openFacebookShareDialog();
    }

    /**
     * Share current song into Twitter.
     */
    public void twitterClicker() {
        String artistAndTitle = getIntent().getExtras().getString("song", "");

        try {
            contactJsonObject.getString("website");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String textToShare = getString(R.string.share_by_listen_two_my_radio);
        String description=share_recommend_the_song;
        description = String.format(description, artistAndTitle, getString(R.string.app_name));

        // The Twitter variant takes only the link, the lead-in text and the description, with no
        // picture or callback manager.
        ShareDialog shareDialog = new ShareDialog(appLinkForShare, textToShare, description, this);
        shareDialog.openTwitterDialog();

    }

    /**
     * Search into Amazon the current song.
     */
    public void amazonClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The content description holds the URL returned by AmazonAsyncTask; this method runs only
        // after onPostExecute stored a link there.
        i.setData(Uri.parse(amazonImageView.getContentDescription().toString()));
        startActivity(i);
    }


    /**
     * Runs AmazonSearch.findArtistSong off the main thread with the song string as its single
     * parameter, then applies the result on the main thread.
     */
    private class AmazonAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            AmazonSearch amazonSearch = new AmazonSearch();
            return amazonSearch.findArtistSong(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null, empty and "unfound" all count as no match. The description is then set to
            // "unfound" so artistImageClicked keeps the button hidden when the overlay is shown
            // again.
            if (result != null && !result.isEmpty() && !result.equals("unfound")) {
                amazonImageView.setContentDescription(result);
                amazonImageView.setVisibility(View.VISIBLE);
                amazonImageView.setOnClickListener(FullScreenImageActivity.this);
            } else {
                amazonImageView.setContentDescription("unfound");
                amazonImageView.setVisibility(View.GONE);
            }
        }
    }

}
