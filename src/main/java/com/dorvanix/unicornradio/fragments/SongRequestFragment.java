/*
 * Shows the station's song request screen in one of two forms, chosen by whether the username
 * string resource equals "33": a WebView that loads a hosted request page, or a native form with
 * name, email, artist and title fields. onCreateView picks the layout and initViews binds the
 * matching views, so both must test the same condition. In the form, the send button passes the
 * four field texts to Song.requestSong, and the callback maps the reply string to an alert,
 * clearing the fields on success. Editor actions from the fields can hide the soft keyboard.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;

public class SongRequestFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Set only in the web branch of initViews, and null while the form is shown.
     */
    private WebView webview;
    private LinearLayout linearLayout;
    private TextView fillInTextView;
    /**
     * Bound only in the form branch, like the button; onClick and onEditorAction read them, and
     * only the listeners installed by that branch call those methods.
     */
    private EditText fullNameEditText, emailEditText;
    private EditText artistNameEditText, songTitleEditText;
    private Button sendRequestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        // Keeps the keyboard closed when the screen opens, and pans the window instead of resizing
        // it when a field gains focus; the mode is set on the host activity's window, not on this
        // fragment's views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chosen layout must contain the ids initViews looks up in the same branch:
        // R.id.webView for the web layout and the form ids otherwise, or findViewById returns
        // null.
        View rootView = inflater.inflate(getString(R.string.username).equals("33") ? R.layout.webview_layout : R.layout.song_request_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // menu needs at least four items or getItem throws; tablets leave the menu unchanged.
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

        // This account shows a hosted request page instead of the request form
        if (getString(R.string.username).equals("33")) {
            webview = (WebView) rootView.findViewById(R.id.webView);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            // Callback keeps link navigation inside this WebView; the settings above are applied
            // before loadUrl so the first page already uses them.
            webview.setWebViewClient(new Callback());
            webview.setWebChromeClient(new WebChromeClient() {
            });
            webview.loadUrl("https://song-requests.example/station/request-index.html");
        } else {
            linearLayout = (LinearLayout) rootView.findViewById(R.id.requestSongLinearlayout);
            fillInTextView = (TextView) rootView.findViewById(R.id.fillInTextView);
            fullNameEditText = (EditText) rootView.findViewById(R.id.fullNameEditText);
            emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
            artistNameEditText = (EditText) rootView.findViewById(R.id.artistNameEditText);
            songTitleEditText = (EditText) rootView.findViewById(R.id.songTitleEditText);
            sendRequestButton = (Button) rootView.findViewById(R.id.sendRequestButton);

            sendRequestButton.setOnClickListener(this);
            // Light mode uses black text, hints and button border, and dark mode uses white, so
            // the form matches the chosen background.
            if (Desing.isLightMode()) {
                fillInTextView.setTextColor(Color.BLACK);
                fullNameEditText.setTextColor(Color.BLACK);
                fullNameEditText.setHintTextColor(Color.BLACK);
                emailEditText.setTextColor(Color.BLACK);
                emailEditText.setHintTextColor(Color.BLACK);
                artistNameEditText.setTextColor(Color.BLACK);
                artistNameEditText.setHintTextColor(Color.BLACK);
                songTitleEditText.setTextColor(Color.BLACK);
                songTitleEditText.setHintTextColor(Color.BLACK);
                sendRequestButton.setTextColor(Color.BLACK);
                sendRequestButton.setBackgroundResource(R.drawable.button_border_black);
            } else {
                fillInTextView.setTextColor(Color.WHITE);
                fullNameEditText.setTextColor(Color.WHITE);
                fullNameEditText.setHintTextColor(Color.WHITE);
                emailEditText.setTextColor(Color.WHITE);
                emailEditText.setHintTextColor(Color.WHITE);
                artistNameEditText.setTextColor(Color.WHITE);
                artistNameEditText.setHintTextColor(Color.WHITE);
                songTitleEditText.setTextColor(Color.WHITE);
                songTitleEditText.setHintTextColor(Color.WHITE);
                sendRequestButton.setTextColor(Color.WHITE);
                sendRequestButton.setBackgroundResource(R.drawable.button_border_white);
            }
            fullNameEditText.setOnEditorActionListener(this);
            emailEditText.setOnEditorActionListener(this);
            artistNameEditText.setOnEditorActionListener(this);
            songTitleEditText.setOnEditorActionListener(this);
        }

        // Phones paint the root with the configured background colour; parseColor throws
        // IllegalArgumentException if that string is not a colour it can read.
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is cancelable, so back can close it early; the callback still calls dismiss
        // later, which does nothing on an already closed dialog.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.text_please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
        Song song = new Song();

        song.requestSong(fullNameEditText.getText().toString(), emailEditText.getText().toString(), artistNameEditText.getText().toString(), songTitleEditText.getText().toString(), new Song.SongInterface() {
            @Override
            public void postResponse(String response) {

                // The wait dialog closes first whatever the reply, and a reply that matches none
                // of the four strings below shows no alert.
                progressDialog.dismiss();
                if (response.equals("SUCCESS")) {

                    new SweetAlertDialog(getActivity())
                            .setTitleText(getString(R.string.Song_Request))
                            .setContentText(getString(R.string.request_succes))
                            .show();

                    // Fields are cleared only on success, so after an error or validation reply
                    // the user can correct them and resend without retyping.
                    artistNameEditText.setText("");
                    songTitleEditText.setText("");
                    fullNameEditText.setText("");
                    emailEditText.setText("");

                } else if (response.equals("error")) {
                    new SweetAlertDialog(getActivity())
                            .setTitleText(getString(R.string.Song_Request))
                            .setContentText(getString(R.string.request_failed))
                            .show();
                } else if (response.equals("empty")) {
                    new SweetAlertDialog(getActivity())
                            .setTitleText(getString(R.string.Song_Request))
                            .setContentText(getString(R.string.fillds_empty))
                            .show();

                } else if (response.equals("emailInvalid")) {
                    new SweetAlertDialog(getActivity())
                            .setTitleText(getString(R.string.Song_Request))
                            .setContentText(getString(R.string.error_email_invalid))
                            .show();

                }

            }
        });

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // A null event means the keyboard's action button was pressed: Done hides the keyboard and
        // is consumed, and any other action returns false so the field's default handling runs.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the song title field's token whichever field sent the action; the fields
                // share one window, so the keyboard closes either way.
                in.hideSoftInputFromWindow(songTitleEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else
                return false;


        } else {

            // IME_NULL with an event is an Enter key. Only the key-down from the song title field
            // hides the keyboard, but Enter in the other fields and every matching key-up are
            // still consumed by returning true.
            if (actionId == EditorInfo.IME_NULL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (v == songTitleEditText) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(songTitleEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    return true;
                }


            } else
                return false;

        }

        return true;
    }

    /**
     * Loads each requested URL in the same WebView and returns false, so the page is not handed to
     * another app.
     */
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return (false);
        }

    }

    /**
     * Calls WebView.onPause or onResume on webview through reflection; any exception is swallowed,
     * including the NullPointerException thrown while the form layout leaves webview null.
     */
    private void toggleWebViewState(boolean pause) {

        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod(pause ? "onPause" : "onResume", (Class[]) null)
                    .invoke(webview, (Object[]) null);
        } catch (Exception e) {
            // Ignore
        }
    }
}
