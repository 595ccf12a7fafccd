// Stand-in for the Facebook SDK's share dialog (the SDK and its service are not rebuilt here, see FacebookSdk):
// show() keeps the content as shared (lastShared) and reports success to the registered callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static ShareLinkContent lastShared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * callbackManager is ignored; success comes without an activity result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
        if (callback != null) {
            final FacebookCallback<Sharer.Result> c = callback;
            new Handler(Looper.getMainLooper()).post(() -> c.onSuccess(new Sharer.Result()));
        }
    }
}
