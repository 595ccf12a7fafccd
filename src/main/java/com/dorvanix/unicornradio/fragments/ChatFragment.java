/*
 * Shows a chat room for a user who is already logged in through Facebook or Google, as the
 * fragment arguments say. ChatAsyncTask downloads messages on a background thread and fills a
 * ChatAdapter. A Timer then polls a last-message-time endpoint, and when the server's newest time
 * differs from the list's last item, it drops the adapter and reloads everything. Pull-to-refresh
 * fetches a chunk keyed by the first item's message id, and sending posts through
 * Chat.sendChatMessage, then reloads on success. chatTimer and chatTimerTask are shared between
 * the UI thread and the timer thread, so every load stops the timer first and restarts it when
 * done. Logging out pops this fragment off the back stack.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.ui.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Animation.AnimationListener
{
    LoginButton facebookLoginButton;
    Button googleButton;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView chatListView;
    EditText chatEditText;
    Button sendButton;
    NetworkImageView userImageView;
    TextView userTextView;
    ChatAdapter chatAdapter;
    LinearLayout logoutLinearLayout;
    ImageButton settingImageButton;
    Animation hideAnimation;
    Animation showAnimation;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    GoogleApiClient googleApiClient;
    /**
     * Non-null only between startTimer and the next stopTimer; chatTimerTask follows the same
     * pairing.
     */
    Timer chatTimer;
    ChatTimerTask chatTimerTask;
    public static final int RC_SIGN_IN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both animations report to this fragment, so onAnimationStart and onAnimationEnd switch
        // the settings panel's visibility.
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_up);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_down);
        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
        // Facebook login results reach this manager only through the forwarding in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        // Connected in onStart and disconnected in onStop; googleLogout clears its default account
        // only while it is connected.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (googleApiClient.isConnected())
        {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // accessTokenTracker is created in onCreateView, so this relies on the view having been
        // created before the fragment is destroyed.
        stopTimer();
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.chat_layout, null);
        initViews(rootView);
        // Reacts only when the Facebook token becomes null, that is, on logout, by leaving the
        // chat through the back stack.
        accessTokenTracker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                if (currentAccessToken == null)
                {
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();
                }
            }
        };
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones, item 0 becomes an always-shown settings icon and routes to
        // hideDisplaySetting; tablets use settingImageButton instead.
        if (!Desing.isTabletDevice())
        {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(true);
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItem(0).setIcon(R.mipmap.setting);
            menu.getItem(0).setEnabled(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_right_bar)
            hideDisplaySetting();
        // Every item except Home is reported as consumed; Home is passed on to the default
        // handling.
        return item.getItemId() == android.R.id.home ? super.onOptionsItemSelected(item) : true;
    }

    public void initViews(View rootView)
    {
        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.facebookLoginButton);
        googleButton = (Button) rootView.findViewById(R.id.googleLogoutButton);
        settingImageButton = (ImageButton) rootView.findViewById(R.id.chatSettingImageButton);
        googleButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        // The in-layout settings button only reacts on tablets, matching the menu handling for
        // phones.
        if (Desing.isTabletDevice())
            settingImageButton.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.chatRefreshLayout);
        chatListView = (ListView) rootView.findViewById(R.id.chatListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.chatProgressBar);
        chatEditText = (EditText) rootView.findViewById(R.id.chatEditText);
        sendButton = (Button) rootView.findViewById(R.id.chatSendbbutton);
        initLogutView(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        // Keeps the list scrolled to its newest rows whenever the adapter's data changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        if (Desing.isLightMode())
        {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_light);
            chatEditText.setTextColor(Color.WHITE);
            sendButton.setTextColor(Color.BLACK);
            chatListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else
        {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_dark);
            chatEditText.setTextColor(Color.BLACK);
            sendButton.setTextColor(Color.WHITE);
            chatListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        if (!Desing.isTabletDevice())
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        // An empty parameter selects the full chat download, not the chunk download.
        new ChatAsyncTask().execute("");

    }

    public void initLogutView(View rootView)
    {
        userImageView = (NetworkImageView) rootView.findViewById(R.id.userImageView);
        userTextView = (TextView) rootView.findViewById(R.id.userTextView);
        logoutLinearLayout = (LinearLayout) rootView.findViewById(R.id.logutLinearLayout);
        // The array is used as name at 0, image URL at 1 and profile id at 2, the same layout that
        // sendMessage reads.
        String[] user = Chat.getUserFromPreference();
        userImageView.setImageUrl(user[1], AppController.getInstance().getImageLoader());
        userTextView.setText(user[0]);

        //Set logout button visibility according to loged in platform
        if (getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN", false))
        {
            googleButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.VISIBLE);
        }
        if (getArguments().getBoolean("GOOGLE_IS_LOGGED_IN", false))
        {
            googleButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.GONE);
        }

        // All three outcomes only log; leaving the chat after a Facebook logout is handled by
        // accessTokenTracker.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onCancel()
            {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onError(FacebookException error)
            {
                Log.d("Logout", "Logout");
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chatSendbbutton:
                sendMessage();
                break;
            case R.id.googleLogoutButton:
                // Passing true skips the Facebook logout inside the dialog.
                googleLogout(true);
                break;
            case R.id.chatSettingImageButton:
                hideDisplaySetting();
                break;
        }
    }

    public void facebookLogout()
    {
        LoginManager.getInstance().logOut();
    }

    public void googleLogout(final boolean isGoogle)
    {

        // The confirm button carries the cancel label and only dismisses; the cancel button
        // carries the log-out label and performs the logout.
        new SweetAlertDialog(getActivity())
                .setTitleText("")
                .setContentText(String.format(getString(R.string.com_facebook_loginview_logged_in_as), userTextView.getText().toString()))
                .setConfirmText(getString(R.string.com_facebook_loginview_cancel_action))
                .setCancelText(getString(R.string.com_facebook_loginview_log_out_action))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                        if (googleApiClient.isConnected())
                        {
                            Plus.AccountApi.clearDefaultAccount(googleApiClient);
                            googleApiClient.disconnect();
                        }
                        if (!isGoogle)
                            LoginManager.getInstance().logOut();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack();
                    }
                })
                .show();
    }

    public void hideDisplaySetting()
    {
        // isShown is true only when the panel and all its ancestors are visible; the actual
        // VISIBLE and GONE changes happen in the animation callbacks.
        if (logoutLinearLayout.isShown())
        {
            logoutLinearLayout.startAnimation(hideAnimation);
        } else
        {
            logoutLinearLayout.startAnimation(showAnimation);
        }

    }

    public void sendMessage()
    {
        // Blank or whitespace-only text sends nothing and just closes the keyboard.
        if (chatEditText.getText().toString().trim().isEmpty())
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else
        {
            HashMap<String, String> messageMap = new HashMap<>();
            String[] user = Chat.getUserFromPreference();
            messageMap.put("name", user[0]);
            messageMap.put("profile_img", user[1]);

            // Facebook maps to "0" and Google to "2"; if both flags are set, "2" overwrites "0",
            // and with neither the key is absent.
            if (getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN", false))
                messageMap.put("profile_type", "0");

            if (getArguments().getBoolean("GOOGLE_IS_LOGGED_IN", false))
                messageMap.put("profile_type", "2");

            messageMap.put("profile_id", user[2]);
            messageMap.put("message", chatEditText.getText().toString());
            // The same username string resource is used as the account segment of every chat URL.
            messageMap.put("user_id", getString(R.string.username));


            messageMap.put("date_time", "sdf");

            Chat.sendChatMessage(messageMap, new Chat.ChatInterface()
            {
                @Override
                public void postResponse(String response)
                {
                    // Clearing the adapter makes onPostExecute build a fresh list instead of
                    // appending the reloaded messages.
                    if (response.equals("SUCCESS"))
                    {
                        stopTimer();
                        chatAdapter = null;
                        new ChatAsyncTask().execute("");
                    }

                    // Any other response, BANNED included, still clears the input below.
                    if (response.equals("BANNED"))
                    {
                        Log.d("Chat", "UserBanned");
                        new SweetAlertDialog(getActivity())
                                .setTitleText(getString(R.string.Chat))
                                .setContentText(getString(R.string.chat_error))
                                .show();
                    }


                    // The input is cleared and the keyboard closed whatever the server answered.
                    if (chatEditText != null)
                    {
                        chatEditText.setText("");
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

        }
    }

    @Override
    public void onRefresh()
    {
        // The chunk request is keyed by the first row's message id; with no rows there is nothing
        // to key on, so the spinner is simply stopped.
        if (chatAdapter != null && chatAdapter.getCount() > 0)
        {
            stopTimer();
            new ChatAsyncTask().execute(chatAdapter.getItem(0).getMessageId());
        } else
        {
            chatListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        if (animation == showAnimation)
        {
            // Made visible at the start so the show animation is drawn.
            logoutLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == hideAnimation)
        {
            // Hidden only after the hide animation finishes, so it plays out before the panel
            // collapses.
            logoutLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    public void startTimer()
    {
        // One timer at a time, and none once the chat has left the screen: a load that ends
        // after onDestroy would leave it polling for good.
        stopTimer();
        if (!isAdded())
            return;
        chatTimer = new Timer();
        chatTimerTask = new ChatTimerTask();
        // The rate is in seconds; for example, a rate of 5 polls every 5000 ms after a 1000 ms
        // delay, and a rate of 0 or less makes schedule throw IllegalArgumentException.
        int rate = AppSetup.getChatRequestRate() * 1000;
        chatTimer.schedule(chatTimerTask, 1000, rate);
    }

    public void stopTimer()
    {
        // Can be called repeatedly; the second call finds both fields null and does nothing.
        if (chatTimerTask != null && chatTimer != null)
        {
            chatTimerTask.cancel();
            chatTimer.cancel();
            chatTimerTask = null;
            chatTimer = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {

    }

    @Override
    public void onConnectionSuspended(int cause)
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    /**
     * One task per load: an empty parameter downloads the whole chat, and a message id downloads a
     * chunk of up to ten messages for a pull-to-refresh.
     */
    private class ChatAsyncTask extends AsyncTask<String, Void, List<ChatItem>>
    {

        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes the write
         * visible there.
         */
        private boolean isRefresh = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Stops polling during the load, so the timer cannot start an overlapping reload.
            stopTimer();
        }

        @Override
        protected List<ChatItem> doInBackground(String... params)
        {
            String chatUrl;
            if (params[0] != null && !params[0].isEmpty())
            {
                chatUrl = String.format("http://%s.radioapp.example/account/users.assets/%s/%s/json/next_chat_message.php",
                        "www",
                        "v6.0",
                        AppController.getInstance().getString(R.string.username));
                chatUrl = String.format(chatUrl + "?message_id=%s&limit=10", params[0]);
                isRefresh = true;
            } else
            {
                chatUrl = String.format("http://%s.radioapp.example/account/users.assets/%s/json/chat.json",
                        "www", AppController.getInstance().getString(R.string.username));
                // Appends the current Unix time in seconds, so the request URL changes every
                // second.
                chatUrl = chatUrl + "?time=" + System.currentTimeMillis() / 1000L;
            }
            String json = ServerUtilities.getJsonParsing(chatUrl);
            // A missing response is reported as null, which onPostExecute treats as a failed load.
            if (json == null)
                return null;

            try
            {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject;
                List<ChatItem> chatItemList = new ArrayList<>();
                ChatItem chatItem;
                // Walks the array from the end, so the list is reversed; for example, server order
                // [A, B, C] becomes [C, B, A].
                for (int i = jsonArray.length() - 1; i >= 0; i--)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    chatItem = new ChatItem();
                    chatItem.setImage(jsonObject.getString("profile_img"));
                    chatItem.setMessage(jsonObject.getString("message"));
                    chatItem.setMessageId(jsonObject.getString("message_id"));
                    chatItem.setName(jsonObject.getString("name"));
                    String date = jsonObject.getString("date_time");
                    chatItem.setJson_date(jsonObject.getString("date_time"));
                    // date_time is read as yyyy-MM-dd HH:mm:ss in the device time zone; for
                    // example, 14:05:00 is shown as "14:05 PM", because HH is the 24-hour field.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    df.setTimeZone(TimeZone.getDefault());
                    Date d = df.parse(date);

                    df.applyPattern("HH:mm a");
                    date = df.format(d);
                    chatItem.setTime(date);
                    df.applyPattern("dd.MM.yy");
                    date = df.format(d);
                    // Messages from today get an empty date, so only the time is shown for them.
                    if (Chat.isDateIsToday(d))
                        chatItem.setDate("");
                    else
                        chatItem.setDate(date);
                    chatItemList.add(chatItem);
                }
                return chatItemList;
            } catch (JSONException e)
            {
                // One malformed item or date discards the whole batch, since null is returned.
                e.printStackTrace();
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<ChatItem> result)
        {
            super.onPostExecute(result);
            // The progress bar is hidden on both success and failure.
            progressBar.setVisibility(View.INVISIBLE);
            if (result != null)
            {
                // The first load, or a reload after the adapter was cleared, creates a
                // bottom-stacked list; later results are appended as a chunk.
                if (chatAdapter == null)
                {
                    chatAdapter = new ChatAdapter(result);
                    chatListView.setAdapter(chatAdapter);
                    chatListView.setStackFromBottom(true);
                } else
                {
                    chatAdapter.addChunkToChat(result);
                    chatListView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                    // Only chunk loads scroll to the top, where addChunkToChat's rows are
                    // expected.
                    if (isRefresh)
                        chatListView.smoothScrollToPosition(0);
                }
                // Polling restarts after every load, successful or not.
                startTimer();

            } else
            {
                chatListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
                startTimer();
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it must not touch views directly.
     */
    private class ChatTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                Log.d("Chat", "Looking for new message...");
                String chatUrl = String.format("http://%s.radioapp.example/account/users.assets/%s/json/last_chat_time.json",
                        "www", AppController.getInstance().getString(R.string.username));
                String json = ServerUtilities.getJsonParsing(chatUrl + "?time=" + System.currentTimeMillis() / 1000L);
                // Any failure, including a null or malformed response, falls into the catch below,
                // and the poll is simply skipped.
                JSONArray jsonArray = new JSONArray(json);
                final String lastDate = jsonArray.getJSONObject(0).getString("date_time");
                String chatLastDate = "";
                // One read of the field: the UI thread may set it to null meanwhile.
                ChatAdapter adapter = chatAdapter;
                if (adapter != null)
                {
                    chatLastDate = adapter.getItem(adapter.getCount() - 1).getJson_date();
                }
                // With no adapter, chatLastDate stays empty, so any server time differs and a
                // reload is triggered.
                if (!chatLastDate.equals(lastDate))
                {
                    Log.d("Chat", "new message recieved");
                    // ChatAsyncTask is started on the UI thread, where AsyncTask must be executed
                    // and where chatAdapter is otherwise changed.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Polling stops before the reload; the task's onPostExecute starts it
                            // again.
                            stopTimer();
                            chatAdapter = null;
                            new ChatAsyncTask().execute("");
                        }
                    });
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

}
