// Stand-in for the Facebook SDK's LoginButton (not used from Maven Central, see
// com.facebook.FacebookSdk): a plain Button. A click while signed out signs in the one local
// profile and, on the main looper, calls the registered callback's onSuccess; a click while signed
// in logs out through LoginManager (the real button asks first). The app's own click listener
// still runs.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the SDK starts login from this fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    /**
     * callbackManager is ignored; the SDK registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = new AccessToken("local-fb-1");
                    AccessToken.setCurrentAccessToken(accessToken);
                    Profile.setCurrentProfile(new Profile("local-fb-1", "Local Listener"));
                    if (callback != null) {
                        callback.onSuccess(new LoginResult(accessToken));
                    }
                }
            });
        }
        return true;
    }
}
