/*
 * Signs a user in with email and password against a REST endpoint, then opens the tablet or phone
 * main screen. A click checks the fields; login then posts them with Volley under a progress
 * dialog, which turns into an error dialog on failure. Success stores the credentials, plus the
 * time of the first login, in SharedPreferences. On every resume getUserFromPrefs reads them back
 * and logs in automatically, or clears them once that stored time is seven or more days old. The
 * sweetAlertDialog field is shared by login, its callbacks and onDestroy.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{


    /**
     * Key names used both in the instance-state bundle and in the SharedPreferences file named
     * after this class.
     */
    public final static String EMAIL_KEY = "EMAIL_KEY";
    public final static String PASSWORD_KEY = "PASSWORD_KEY";
    /**
     * Key for the time of the first successful login; getUserFromPrefs measures the seven-day
     * expiry from it.
     */
    public final static String DATE_KEY = "DATE_KEY";
    /**
     * Set to the email on each successful login; being public and static, it can be read without
     * an instance.
     */
    public static String USER_EMAIL = "";
    EditText emailEditText, passwordEditText;
    Button loginButton;
    FadingImageView imageView;
    /**
     * Progress dialog of the current login, reused to show the outcome; null until login runs, and
     * set back to null in onDestroy only if it was still showing.
     */
    SweetAlertDialog sweetAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Desing.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.login_137_layout);
        emailEditText = (EditText)findViewById(R.id.emailEditText);
        passwordEditText = (EditText)findViewById(R.id.passwordEditText);
        TextView tvOrderText = (TextView) findViewById(R.id.tvOrderText);
        // Only when the username resource equals this value does the password hint name both a PIN
        // and a password, and a tappable order text opening the shop page appear.
        if (getString(R.string.username).equals("137")) {
            String PIN = getString(R.string.hint_pin);
            String PASS = getString(R.string.hint_password);
            String hintText = PIN + " / " + PASS;
            passwordEditText.setHint(hintText);
            tvOrderText.setVisibility(View.VISIBLE);
            tvOrderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlToOpen = "http://radio-shop.example";
                    openUrl(urlToOpen);
                }
            });
            tvOrderText.setText("In order to use the app you need to buy your subscription at radio-shop.example");
        }

        loginButton = (Button)findViewById(R.id.loginButton);
        imageView = (FadingImageView)findViewById(R.id.bannerImageView);
        // logobanner is read first, so a missing key throws before the background and text colors
        // are applied, leaving the layout defaults.
        try {
            imageView.setImageUrl(Desing.getJsonObject(Desing.getPreference()).getString("logobanner"), AppController.getInstance().getImageLoader());
            findViewById(R.id.loginLinearLayout).setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

            if(Desing.isLightMode()){
                emailEditText.setTextColor(Color.BLACK);
                passwordEditText.setTextColor(Color.BLACK);
                loginButton.setBackgroundResource(R.drawable.button_border_light);
                loginButton.setTextColor(Color.BLACK);
                tvOrderText.setTextColor(Color.BLACK);
            }else{
                emailEditText.setTextColor(Color.WHITE);
                passwordEditText.setTextColor(Color.WHITE);
                loginButton.setBackgroundResource(R.drawable.button_border_dark);
                loginButton.setTextColor(Color.WHITE);
                tvOrderText.setTextColor(Color.WHITE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginButton.setOnClickListener(this);

        // Restores text typed before recreation; the values come from onSaveInstanceState.
        if(savedInstanceState != null){
            emailEditText.setText(savedInstanceState.getString(EMAIL_KEY, ""));
            passwordEditText.setText(savedInstanceState.getString(PASSWORD_KEY, ""));
        }
    }

    /**
     * Any failure to start a viewer, such as no app handling the URL, is printed and otherwise
     * ignored.
     */
    private void openUrl(String urlToOpen) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(urlToOpen));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EMAIL_KEY, emailEditText.getText().toString());
        outState.putString(PASSWORD_KEY, passwordEditText.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so a stored, unexpired
        // login starts without a tap.
        getUserFromPrefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it does not outlive the destroyed activity's
        // window.
        if(sweetAlertDialog != null  &&  sweetAlertDialog.isShowing()){
            sweetAlertDialog.dismiss();
            sweetAlertDialog=null;
        }
    }

    @Override
    public void onClick(View v) {
        if(!emailEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty()) {
            String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(emailEditText.getText().toString().trim());
            if (!matcher.matches()) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText(getString(R.string.error_email_invalid))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            } else {
                String email = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                login(email, password);
            }
        }else{
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText(getString(R.string.message_email_or_password_missing))
                    .setConfirmText(getString(R.string.ok))
                    .show();
        }
    }

    /**
     * user[0] is the email and user[1] the password; both callers pass exactly these two. The
     * dialog cannot be cancelled, so the user waits for the response.
     */
    public void login(final String... user){
        sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The spinner takes the theme's top bar color.
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        sweetAlertDialog.setTitleText("");
        sweetAlertDialog.setContentText(getString(R.string.message_singing_in));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        final String url = "http://api.radio-shop.example/rest/login";

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the activity began finishing, or after onDestroy
                // cleared the dialog, is ignored.
                if(!isFinishing() && sweetAlertDialog != null) {
                    try {
                        sweetAlertDialog.getProgressHelper().stopSpinning();
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the exact message "Invalid Login" counts as a rejection; any other
                        // message is success. On rejection the same dialog switches to the error
                        // type instead of a new one opening.
                        if (jsonObject.getString("message").equals("Invalid Login")) {
                            sweetAlertDialog.setTitleText("")
                                    .setTitleText("")
                                    .setContentText(getString(R.string.message_username_password_invalid))
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);


                        } else {
                            sweetAlertDialog.dismiss();
                            saveUserInPrefs(user);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This callback checks only that the dialog exists, not whether the activity is
                // finishing.
                if(sweetAlertDialog != null) {
                    sweetAlertDialog.getProgressHelper().stopSpinning();
                    sweetAlertDialog.setTitleText("")
                            .setContentText(getString(R.string.network_alert))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, which matches the Content-Type header below.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", user[0]);
                params.put("password", user[1]);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Connection", "keep-alive");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-Agent", "runscope/0.1");
                return params;
            }
        };

        // The request runs on the shared queue, and its listeners are called back later on the
        // main thread.
        AppController.getInstance().addToRequestQueue(jsonRequest);

    }


    /**
     * Email and password are always written, but the date only when none is stored, so the
     * seven-day limit counts from the first successful login, not the latest. commit writes
     * synchronously before the next screen starts.
     */
    public void saveUserInPrefs(String... user){
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EMAIL_KEY, user[0]);
        editor.putString(PASSWORD_KEY, user[1]);
        if(sharedPreferences.getString(DATE_KEY, "").equals("")) {
            final DateTime date = new DateTime(DateTimeZone.getDefault());
            // The default toString gives an ISO timestamp with offset, which getUserFromPrefs
            // parses back with its pattern.
            String dateString = date.toString();
            editor.putString(DATE_KEY, dateString);
        }
        editor.commit();
        USER_EMAIL = user[0];

        Intent intent;
        if(Desing.isTabletDevice()) {
            intent = new Intent(this, TabletMainActivity.class);
        }else{
            intent = new Intent(this, PhoneMainActivity.class);
        }
        // The main screen opens at position 0.
        intent.putExtra("position", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    public void getUserFromPrefs(){
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.class.getName(), Context.MODE_PRIVATE);
        String email = sharedPreferences.getString(EMAIL_KEY, "");
        String password = sharedPreferences.getString(PASSWORD_KEY, "");
        String loginDateString = sharedPreferences.getString(DATE_KEY, "");


        // Without a stored date nothing happens, even if credentials exist, and the user must log
        // in by hand.
        if(!loginDateString.isEmpty()) {
            final DateTime date = new DateTime(DateTimeZone.getDefault());
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            DateTime loginDate = formatter.parseDateTime(loginDateString);
            // Count whole days only, so the saved login expires after a week
            Period period = new Period(loginDate, date, PeriodType.days());
            // Example: a login stored at 10:00 and checked at 09:00 seven calendar days later
            // gives 6 whole days and logs in again; at 10:00 the count is 7 and the preferences
            // are cleared.
            if (period.getDays() >= 7) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clearing removes email, password and date, so the next successful login stores a
                // fresh date.
                editor.clear();
                editor.commit();
            } else if (!email.isEmpty() && !password.isEmpty()) {
                emailEditText.setText(email);
                login(email, password);
            }
        }
    }
}
