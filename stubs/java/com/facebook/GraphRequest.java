// Stand-in for the Facebook SDK's GraphRequest (not used from Maven Central, see FacebookSdk): the
// "me" request answers, on the main looper, with the local profile's fields that LoginFragment
// reads (id, name, gender, location.name, birthday, locale), or with null when there is no token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The SDK returns a GraphRequestAsyncTask; this returns nothing.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(accessToken == null ? null : localProfile(), new GraphResponse());
            }
        });
    }

    private static JSONObject localProfile() {
        try {
            return new JSONObject()
                    .put("id", "local-fb-1")
                    .put("name", "Local Listener")
                    .put("gender", "female")
                    .put("location", new JSONObject().put("name", "Local"))
                    .put("birthday", "01/01/1990")
                    .put("locale", "en_US");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
