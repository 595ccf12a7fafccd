/*
 * A login screen that lets the user sign in with Facebook or Google+ and then opens ChatFragment.
 * A tap on a row starts that provider's flow. A finished flow turns the profile into a string map,
 * which is saved with Chat.saveUserInPreference, sent with Chat.postUserToServer and used to push
 * the chat screen. On the Google side, GoogleApiClient follows onStart and onStop, connection
 * failures are stored, and a tap resolves them through an activity result. On the Facebook side, a
 * hidden LoginButton and a Graph "me" request do the work. The flags mIntentInProgress,
 * mSignInClicked and mChatOpened keep the callbacks in step, and Desing's light, dark and tablet
 * settings pick colours and backgrounds.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google resolution activity. onActivityResult also hands every result to
     * callbackManager, so this code is how a Google sign-in result is told apart from the others.
     */
    public static final int RC_SIGN_IN = 0;

    TableRow facebookRow;
    TableRow googleRow;
    TextView loginTitleTextView;
    ImageView titleDividerImageView;
    ImageView facebookDividerImageView;
    LoginButton facebookLoginButton;
    /**
     * Made in onCreateView. It receives the Facebook login result only because onActivityResult
     * forwards every result to it.
     */
    CallbackManager callbackManager;
    /**
     * Rebuilt with each view in onCreateView. onStart connects it and onStop disconnects it, so
     * the client must exist before onStart runs.
     */
    GoogleApiClient googleApiClient;
    AccessTokenTracker accessTokenTracker;
    /**
     * The current Facebook token. initFacebook seeds it from the SDK, and the tracker replaces it
     * on each change.
     */
    AccessToken accessToken;
    /**
     * The last failed Google connection that had a resolution. It stays null until
     * onConnectionFailed stores one, so a tap before any failure makes hasResolution throw; the
     * catch in resolveSignInError prints that and the tap does nothing.
     */
    ConnectionResult connectionResult;
    /**
     * True while the resolution activity is showing. During that time onConnectionFailed neither
     * replaces connectionResult nor starts another resolution.
     */
    private boolean mIntentInProgress;
    /**
     * True from a Google row tap until onConnected runs or the resolution returns without
     * RESULT_OK. It decides whether a connection failure is resolved right away or only stored.
     */
    private boolean mSignInClicked;
    // Set once this screen has opened the chat. A view made again when Back comes from the chat
    // (tablets replace this screen) then waits for a tap instead of opening it again by itself.
    private boolean mChatOpened;


    @Override
    public void onStart() {
        super.onStart();
        // connect() is asynchronous. Its result comes back in onConnected or onConnectionFailed,
        // and with no tap a failure is only stored.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker was created in initFacebook, which onCreateView runs, so it already exists
        // by the time the fragment is destroyed.
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the request code is checked, so the Facebook login result reaches the
        // callback registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears the tap flag, so the next failure is stored
            // and not resolved again on its own. In every case the client reconnects, and after a
            // successful resolution that connect is what reaches onConnected.
            if (resultCode != Activity.RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_layout, null);
        callbackManager = CallbackManager.Factory.create();

        // The Plus API with the login scope is what lets getProfileInformation read the current
        // person once the client is connected.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        initViews(rootView);
        // This lets onCreateOptionsMenu adjust the menu that the activity inflates.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown.
        // The menu must have at least four items, or getItem throws.
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    public void initViews(View rootView) {
        loginTitleTextView = (TextView) rootView.findViewById(R.id.chatTitleTextView);
        facebookRow = (TableRow) rootView.findViewById(R.id.facebookTableRow);
        googleRow = (TableRow) rootView.findViewById(R.id.googleTableRow);
        titleDividerImageView = (ImageView) rootView.findViewById(R.id.titleDividerImageView);
        facebookDividerImageView = (ImageView) rootView.findViewById(R.id.facebbokDividerImageView);

        // Light mode gives the title a dark grey and dark mode a light grey. Only tablets swap the
        // divider images; phones keep the ones from the layout.
        if (Desing.isLightMode()) {
            loginTitleTextView.setTextColor(Color.DKGRAY);
            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
                facebookDividerImageView.setImageResource(R.mipmap.light_devider);
            }
        } else {
            loginTitleTextView.setTextColor(Color.LTGRAY);
            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
                facebookDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
        }

        facebookRow.setOnClickListener(this);
        googleRow.setOnClickListener(this);

        // Phones paint the whole screen in the theme's background colour. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // The rows must be found first, because both init methods look up each row's text and
        // image children by tag.
        initFacebook();
        initGoogle();
    }

    public void initFacebook() {
        // The button is never added to the layout. A tap on facebookRow calls its performClick,
        // and setFragment below makes the login result come back to this fragment's
        // onActivityResult.
        facebookLoginButton = new LoginButton(getActivity());
        TextView textView = (TextView) facebookRow.findViewWithTag("text");
        ImageView imageView = (ImageView) facebookRow.findViewWithTag("image");
        if (Desing.isLightMode()) {
            textView.setTextColor(Color.BLACK);
            imageView.setImageResource(R.mipmap.light_facebook);
        } else {
            textView.setTextColor(Color.WHITE);
            imageView.setImageResource(R.mipmap.dark_facebook);
        }
        if (!Desing.isTabletDevice()) {
            // The first matching entry wins. Pressed, focused, selected and activated rows get the
            // custom gradient, and the last entry, which matches any row that is not activated,
            // gives the tap gradient as the default. A pressed row therefore shows the custom
            // gradient even though it also matches the last entry.
            StateListDrawable stateListDrawable = new StateListDrawable();
            //Pressed state
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}
                    , Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Focused
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Selected
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Activated
            stateListDrawable.addState(new int[]{android.R.attr.state_activated},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Default to Tap
            stateListDrawable.addState(new int[]{-android.R.attr.state_activated},
                    Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

            // View.setBackground exists only from API 16, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                facebookRow.setBackgroundDrawable(stateListDrawable);
            } else {
                facebookRow.setBackground(stateListDrawable);
            }
        }
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile.getCurrentProfile();
                // After a login succeeds, the new token fetches the user's Graph profile
                // asynchronously. A null object, as happens when the request fails, is ignored, so
                // no chat opens.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            getFacebookProfileInformation(object);
                        }
                    }
                });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // The tracker keeps accessToken current after logins and logouts; onDestroy stops it, so
        // it must be created before the fragment can be destroyed. A view made again stops the
        // tracker of the view before.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };

        // The tracker reports only changes, so the token already stored by the SDK is read here
        // once.
        accessToken = AccessToken.getCurrentAccessToken();

        // A token left from an earlier session that has not expired loads the profile right away,
        // which also moves on to the chat screen without a tap, unless this screen opened it before.
        if (accessToken != null && !mChatOpened) {
            if (!accessToken.isExpired()) {
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            getFacebookProfileInformation(object);
                        }
                    }
                });
                request.executeAsync();
            }
        }
    }

    public void initGoogle() {
        TextView textView = (TextView) googleRow.findViewWithTag("text");
        ImageView imageView = (ImageView) googleRow.findViewWithTag("image");
        if (Desing.isLightMode()) {
            textView.setTextColor(Color.BLACK);
            imageView.setImageResource(R.mipmap.google_light);
        } else {
            textView.setTextColor(Color.WHITE);
            imageView.setImageResource(R.mipmap.google_dark);
        }

        if (!Desing.isTabletDevice()) {
            // The same state list as in initFacebook, with the same entry order and the same
            // reason for that order.
            StateListDrawable stateListDrawable = new StateListDrawable();
            //Pressed state
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}
                    , Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Focused
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Selected
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Activated
            stateListDrawable.addState(new int[]{android.R.attr.state_activated},
                    Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            //Default to Tap
            stateListDrawable.addState(new int[]{-android.R.attr.state_activated},
                    Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                googleRow.setBackgroundDrawable(stateListDrawable);
            } else {
                googleRow.setBackground(stateListDrawable);
            }
        }
    }

    public void getFacebookProfileInformation(JSONObject jsonObject) {
        // The Graph callback can arrive after the fragment is detached. Without this check
        // getFragmentManager would return null.
        if (isAdded()) {
            HashMap<String, String> profileMap = new HashMap<String, String>();
            try {
                // A missing field becomes an empty string, so every key is present. profile_type
                // is "0" here and "2" in getProfileInformation, which tells the two sources apart.
                profileMap.put("profile_id", jsonObject.has("id") ? jsonObject.getString("id") : "");
                profileMap.put("profile_type", "0");
                // The picture URL is built from the id. With no id the path has an empty id
                // segment.
                profileMap.put("profile_img", "https://graph.facebook.com/" + profileMap.get("profile_id") + "/picture?type=normal");
                // location is read as an object and its name is taken. If name is missing inside
                // it, a JSONException jumps to the catch before anything is saved.
                if (jsonObject.has("location")) {
                    profileMap.put("country", jsonObject.getJSONObject("location").getString("name"));
                } else {
                    profileMap.put("country", "");
                }

                profileMap.put("name", jsonObject.has("name") ? jsonObject.getString("name") : "");
                profileMap.put("gender", jsonObject.has("gender") ? jsonObject.getString("gender") : "");
                profileMap.put("language", jsonObject.has("locale") ? jsonObject.getString("locale") : "");
                profileMap.put("birth", jsonObject.has("birthday") ? jsonObject.getString("birthday") : "");

                // Only the name, image and id are kept locally; the whole map goes to the server.
                Chat.saveUserInPreference(profileMap.get("name"), profileMap.get("profile_img"), profileMap.get("profile_id"));
                Chat.postUserToServer(profileMap);
                ChatFragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("FACEBOOK_IS_LOGGED_IN", true);
                fragment.setArguments(bundle);
                // The flag is set before commit, so a view made again later sees that the chat was
                // already opened.
                mChatOpened = true;

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // On tablets the chat replaces this screen, which destroys its view, and Back
                // brings it back. On phones the chat is added on top and this view stays
                // underneath. In both cases the "MENU_STACK" back-stack entry makes Back pop the
                // chat.
                if (Desing.isTabletDevice()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, fragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK").commit();
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .add(R.id.mainFrameLayout, fragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK").commit();
                }
            } catch (JSONException e) {
                // The error is only printed, so nothing is saved or posted and no chat is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.facebookTableRow:
                // Starts the Facebook flow through the hidden LoginButton made in initFacebook.
                facebookLoginButton.performClick();
                break;
            case R.id.googleTableRow:
                googleLogin();
                break;
            default:
                break;
        }
    }

    public void googleLogin() {
        // A tap made while a connect is in progress is ignored, and the flag is left unchanged.
        if (!googleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    public void facebookLogin() {
    }

    private void resolveSignInError() {
        try {
            if (connectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    // Shows the user the resolution, such as account choice or consent. Its result
                    // comes back in onActivityResult with RC_SIGN_IN.
                    connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // If the intent cannot be sent, the progress flag is cleared and the client
                    // reconnects, so a new failure can be stored and resolved.
                    mIntentInProgress = false;
                    googleApiClient.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected may arrive after the fragment is detached; without this check getActivity()
        // would be null for the toast and the fragment manager unusable. Once this screen has
        // opened the chat, a connect that no tap asked for leaves the listener on this screen.
        if (isAdded() && (mSignInClicked || !mChatOpened)) {
            mSignInClicked = false;
            Toast.makeText(getActivity(), R.string.message_user_is_connected, Toast.LENGTH_LONG).show();
            getProfileInformation();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after any suspension, whatever the cause code is.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (isAdded()) {
            if (!result.hasResolution()) {
                // A failure with no resolution shows the Play services error dialog and stores
                // nothing. A later tap then uses the previous result, or null if there was none.
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                return;
            }
            // Each new failure replaces the stored result, so a tap always resolves the most
            // recent one.
            if (!mIntentInProgress) {
                // Store the ConnectionResult for later usage
                connectionResult = result;

                // Resolves straight away only when a tap came first; otherwise the result waits
                // for googleLogin.
                if (mSignInClicked) {
                    resolveSignInError();
                }
            }
        }
    }

    private void getProfileInformation() {
        try {
            // A null person, for example when profile data is unavailable, shows a toast and opens
            // no chat.
            if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                HashMap<String, String> profileMap = new HashMap<String, String>();

                // A missing field becomes an empty string, the same as on the Facebook path.
                profileMap.put("profile_id", currentPerson.hasId() ? currentPerson.getId() : "");
                profileMap.put("profile_type", "2");
                profileMap.put("profile_img", currentPerson.hasImage() ? currentPerson.getImage().getUrl() : "");

                profileMap.put("name", currentPerson.hasDisplayName() ? currentPerson.getDisplayName() : "");
                // This is saved before the rest of the map is filled, so only the name, image and
                // id are stored locally.
                Chat.saveUserInPreference(profileMap.get("name"), profileMap.get("profile_img"), profileMap.get("profile_id"));

                // Gender codes 0, 1 and 2 map to text; for example, getGender() returning 1 stores
                // "Female". Any other code leaves the map without a gender key.
                if (!currentPerson.hasGender()) {
                    profileMap.put("gender", "");
                } else {
                    if (currentPerson.getGender() == 0) {
                        profileMap.put("gender", "Male");
                    }
                    if (currentPerson.getGender() == 1) {
                        profileMap.put("gender", "Female");
                    }
                    if (currentPerson.getGender() == 2) {
                        profileMap.put("gender", "Other");
                    }
                }

                profileMap.put("birth", currentPerson.hasBirthday() ? currentPerson.getBirthday() : "");
                profileMap.put("country", currentPerson.hasCurrentLocation() ? currentPerson.getCurrentLocation() : "");
                profileMap.put("language", currentPerson.hasLanguage() ? currentPerson.getLanguage() : "");
                // Only the Google path adds user_id, and it comes from an application string
                // resource.
                profileMap.put("user_id", AppController.getInstance().getString(R.string.username));
                Chat.postUserToServer(profileMap);

                ChatFragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("GOOGLE_IS_LOGGED_IN", true);
                fragment.setArguments(bundle);
                // The flag is set before commit; it also makes onConnected ignore later connects
                // that no tap asked for.
                mChatOpened = true;

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The same transaction as the Facebook path: tablets replace this screen, phones
                // add the chat over it, and both use the "MENU_STACK" back stack.
                if (Desing.isTabletDevice()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, fragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK").commit();
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .add(R.id.mainFrameLayout, fragment, ChatFragment.class.getSimpleName())
                            .addToBackStack("MENU_STACK").commit();
                }
            } else {
                Toast.makeText(getActivity(), R.string.message_person_information_is_null, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure here, including from the fragment manager or toast, is only printed, and
            // no chat opens.
            e.printStackTrace();
        }
    }
}
