/*
 * Shares the app link in one of two ways, depending on the constructor used. The seven-argument
 * constructor fills the fields openFacebookShareDialog reads, and the four-argument one fills
 * those openTwitterDialog reads. Fields the chosen constructor does not set stay null. Facebook
 * sharing builds a ShareLinkContent and shows the Facebook SDK dialog from the activity. Twitter
 * sharing first aims a send intent at the Twitter app, then falls back to the web tweet composer.
 */
package com.dorvanix.unicornradio.assets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares the app link on Facebook (Facebook share dialog, results through the caller's
 * CallbackManager) or on Twitter (the Twitter app when installed, else the web composer).
 */
public class ShareDialog {

    /**
     * Limiting the send intent to this package makes startActivity throw ActivityNotFoundException
     * when the app is absent, which starts the web fallback.
     */
    private static final String TwitterPackage = "com.twitter.android";
    /**
     * Takes the encoded tweet text first, then the encoded link.
     */
    private static final String TwitterUrl = "https://twitter.com/intent/tweet?text=%s&url=%s";

    private String appLink;
    private String contentTitle;
    private String appName;
    private String description;
    private String imageUrl;
    private CallbackManager callbackManager;
    private Activity activity;

    /**
     * For Facebook.
     */
    public ShareDialog(String appLink, String contentTitle, String appName, String description, String imageUrl,
                       CallbackManager callbackManager, Activity activity) {
        this.appLink = appLink;
        this.contentTitle = contentTitle;
        this.appName = appName;
        this.description = description;
        this.imageUrl = imageUrl;
        this.callbackManager = callbackManager;
        this.activity = activity;
    }

    /**
     * For Twitter: text and description make the tweet, followed by the link.
     */
    public ShareDialog(String appLink, String text, String description, Activity activity) {
        this.appLink = appLink;
        // The text is kept in contentTitle, which openTwitterDialog puts first in the tweet.
        this.contentTitle = text;
        this.description = description;
        this.activity = activity;
    }

    public void openFacebookShareDialog() {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(contentTitle == null || contentTitle.isEmpty() ? appName : contentTitle)
                .setContentDescription(description);
        if (appLink != null && !appLink.isEmpty())
            builder.setContentUrl(Uri.parse(appLink));
        if (imageUrl != null && !imageUrl.isEmpty())
            builder.setImageUrl(Uri.parse(imageUrl));

        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
        // Without a CallbackManager the dialog is still shown, but its outcome is not observed.
        if (callbackManager != null) {
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                }
            });
        }
        shareDialog.show(builder.build());
    }

    public void openTwitterDialog() {
        // E.g. text "Now playing" and description "Live" give "Now playing\nLive". The app intent
        // then adds "\n" and the link.
        String text = contentTitle + "\n" + description;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(TwitterPackage);
            intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + appLink);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Uri.encode escapes spaces and newlines, e.g. "a b" becomes "a%20b", so both
                // values fit in the query string.
                String url = String.format(TwitterUrl, Uri.encode(text), Uri.encode(appLink));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
}
