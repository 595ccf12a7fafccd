/*
 * Builds a contact screen from one contact JSON object. initViews finds every row, loads that
 * object into contactJsonObject, and calls the init methods. Each init method hides its row when
 * the JSON field is empty (or, for the inbox row, not "Show"), otherwise colors it for light or
 * dark mode and, on non-tablet layouts, gives it a state-dependent background. One onClick sends
 * each row tap to an action that reads the same JSON object again and either pushes another
 * fragment or starts an external activity. The embedded MapView gets the fragment's lifecycle
 * calls and, once ready, places a marker at the JSON lat and lng.
 */
package com.dorvanix.unicornradio.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for all seven rows and its own map-ready callback, so
 * onClick and onMapReady are reached only through the registrations made in initViews and initMap.
 */
public class ContactFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback{

    /**
     * Each row is found by id in initViews and then searched for children tagged "text" and
     * "image", so the layout must put those tags inside the row.
     */
    TableRow recordTableRow;
    TableRow phoneTableRow;
    TableRow mailTableRow;
    TableRow smsTableRow;
    TableRow siteTableRow;
    TableRow wazeTableRow;
    TableRow googleTableRow;
    TextView contactTitleTextView;
    /**
     * Divider images are restyled or hidden only when Desing.isTabletDevice() is true; on other
     * layouts they stay as the layout defines them.
     */
    ImageView recordDividerImageView, titleDividerImageView, phoneDividerImageView, emailDividerImageView, smsDividerImageView, siteDivierImageView, wazeDivierImageView, mapDividerImageView;
    /**
     * Request code passed to requestPermissions in callPhone and matched in
     * onRequestPermissionsResult; both must use this same value or the grant result is ignored.
     */
    private static final int MY_PERMISSION_REQUEST_PHONE = 4;
    /**
     * Contact data shared by every init method, click action and onMapReady. It is assigned in
     * initViews, so nothing that reads it may run before onCreateView.
     */
    JSONObject contactJsonObject;
    MapFragment mapFragment;
    LinearLayout mapLinearLayout;
    /**
     * Must receive onCreate, onResume, onPause, onDestroy and onLowMemory from the fragment, which
     * the lifecycle overrides below forward to it.
     */
    MapView mapView ;
    TextView addressTextView, descriptionTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters declared on its root are
        // not resolved against container.
        View rootView = inflater.inflate(R.layout.contact_layout, null);
        // initViews must run first: it assigns mapView, which the next line uses, and loads the
        // contact data that every row depends on.
        initViews(rootView);
        mapView.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On non-tablet layouts the first three items are hidden and disabled and the fourth is
        // shown; on tablet layouts the menu is left untouched. This method inflates nothing, so
        // the menu must already hold at least four items when it runs, since getItem throws for a
        // missing index.
        if(Desing.isTabletDevice() == false){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    @Override
    public void onResume() {
        // Forwards resume to the map so it restarts rendering; mapView was assigned in
        // onCreateView, which runs before any onResume.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause or destroy that arrives without onCreateView having
        // assigned mapView.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map release cached resources when the system reports low memory.
        mapView.onLowMemory();
    }

    /**
     * Looks up every view, loads the contact JSON, runs the row initializers and only then
     * attaches click listeners. Rows hidden here still get a listener, but a GONE row cannot be
     * tapped.
     */
    public void initViews(View rootView){
        recordTableRow = (TableRow) rootView.findViewById(R.id.recordTableRow);
        phoneTableRow = (TableRow) rootView.findViewById(R.id.callTableRow);
        mailTableRow = (TableRow) rootView.findViewById(R.id.emailTableRow);
        smsTableRow = (TableRow) rootView.findViewById(R.id.smsTableRow);
        siteTableRow = (TableRow) rootView.findViewById(R.id.siteTableRow5);
        contactTitleTextView = (TextView) rootView.findViewById(R.id.contactTitleTextView);
        titleDividerImageView = (ImageView) rootView.findViewById(R.id.titleDividerImageView);
        recordDividerImageView = (ImageView) rootView.findViewById(R.id.recordDividerImageView);
        phoneDividerImageView = (ImageView) rootView.findViewById(R.id.phoneDividerImageView);
        emailDividerImageView = (ImageView) rootView.findViewById(R.id.emailDividerImageView);
        smsDividerImageView = (ImageView) rootView.findViewById(R.id.smsDividerImageView);
        siteDivierImageView = (ImageView) rootView.findViewById(R.id.siteDivierImageView);
        mapDividerImageView = (ImageView) rootView.findViewById(R.id.mapDividerImageView);
        wazeDivierImageView = (ImageView) rootView.findViewById(R.id.wazeDivierImageView);
        wazeTableRow = (TableRow) rootView.findViewById(R.id.wazeTableRow);
        googleTableRow = (TableRow) rootView.findViewById(R.id.googleTableRow);
        mapLinearLayout = (LinearLayout) rootView.findViewById(R.id.mapLinearLayout);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        addressTextView = (TextView) rootView.findViewById(R.id.adressTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);

        // Each later init method reads keys from this object. A missing key makes getString throw
        // JSONException, which those methods catch and print, leaving that row as the layout
        // defines it.
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());
        initRecord();
        initPhone();
        initEmail();
        initSms();
        initSite();

        // Title text is dark gray in light mode and light gray in dark mode; only tablet layouts
        // also swap the title divider image to match.
        if(Desing.isLightMode()){
            contactTitleTextView.setTextColor(Color.DKGRAY);
            if(Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.light_devider);

        }
        else{
            contactTitleTextView.setTextColor(Color.LTGRAY);
            if(Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
        }

        // All three of these key off real_address: an empty value hides both navigation rows and
        // the whole map block.
        initWaze();
        initGoogle();
        initMap();

        recordTableRow.setOnClickListener(this);
        phoneTableRow.setOnClickListener(this);
        mailTableRow.setOnClickListener(this);
        smsTableRow.setOnClickListener(this);
        siteTableRow.setOnClickListener(this);
        wazeTableRow.setOnClickListener(this);
        googleTableRow.setOnClickListener(this);

        // On non-tablet layouts the root takes its background from the "background_color" design
        // value. Color.parseColor must accept that value, for example a #RRGGBB string, or it
        // throws IllegalArgumentException.
        if(Desing.isTabletDevice() == false)
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
    }

    /**
     * Shows the inbox row only when "inbox-tab" is exactly "Show". Any other value, including a
     * different case such as "show", hides the row and, on tablets, its divider.
     */
    public void initRecord(){
        TextView contactTextView = (TextView) recordTableRow.findViewWithTag("text");
        ImageView contactImageView = (ImageView) recordTableRow.findViewWithTag("image");


        try {
            if (contactJsonObject.getString("inbox-tab").equals("Show") == false) {

                recordTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice())
                    recordDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    contactTextView.setTextColor(Color.BLACK);
                    contactImageView.setImageResource(R.mipmap.light_contact);
                    if (Desing.isTabletDevice())
                        recordDividerImageView.setImageResource(R.mipmap.light_devider);
                } else {
                    contactTextView.setTextColor(Color.WHITE);
                    contactImageView.setImageResource(R.mipmap.dark_contact);
                    if (Desing.isTabletDevice())
                        recordDividerImageView.setImageResource(R.mipmap.dark_devider);
                }

                // StateListDrawable picks the first state set that matches, in the order added. A
                // pressed, focused, selected or activated row gets the custom gradient. Any other
                // row falls through to the last entry, whose negated state_activated matches every
                // non-activated view, and gets the tap gradient.
                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    // setBackground exists only from API 16, so older devices get the same
                    // drawable through setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        recordTableRow.setBackgroundDrawable(states);
                    else
                        recordTableRow.setBackground(states);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the call row when "phone" is an empty string. Otherwise it applies the mode-specific
     * text color, icon and tablet divider, and on non-tablet layouts the same state background as
     * the inbox row.
     */
    public void initPhone(){
        TextView phoneTextView = (TextView) phoneTableRow.findViewWithTag("text");
        ImageView phoneImageView = (ImageView) phoneTableRow.findViewWithTag("image");


        try {
            // Only an exactly empty string hides the row; a value of spaces still shows it and is
            // later put into the tel URI unchanged.
            if (contactJsonObject.getString("phone").isEmpty()) {
                phoneTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice())
                    phoneDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    phoneTextView.setTextColor(Color.BLACK);
                    phoneImageView.setImageResource(R.mipmap.light_phone);
                    if (Desing.isTabletDevice())
                        phoneDividerImageView.setImageResource(R.mipmap.light_devider);
                }
                else {
                    phoneTextView.setTextColor(Color.WHITE);
                    phoneImageView.setImageResource(R.mipmap.dark_phone);
                    if (Desing.isTabletDevice())
                        phoneDividerImageView.setImageResource(R.mipmap.dark_devider);
                }

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        phoneTableRow.setBackgroundDrawable(states);
                    else
                        phoneTableRow.setBackground(states);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as initPhone, keyed on "email"; the address itself is read again when the row
     * is tapped, not kept here.
     */
    public void initEmail(){
        TextView emailTextView = (TextView) mailTableRow.findViewWithTag("text");
        ImageView emailImageView = (ImageView) mailTableRow.findViewWithTag("image");


        try {
            if (contactJsonObject.getString("email").isEmpty()) {
                mailTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice())
                    emailDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    emailTextView.setTextColor(Color.BLACK);
                    emailImageView.setImageResource(R.mipmap.light_email);
                    if (Desing.isTabletDevice())
                        emailDividerImageView.setImageResource(R.mipmap.light_devider);
                }
                else {
                    emailTextView.setTextColor(Color.WHITE);
                    emailImageView.setImageResource(R.mipmap.dark_email);
                    if (Desing.isTabletDevice())
                        emailDividerImageView.setImageResource(R.mipmap.dark_devider);
                }

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        mailTableRow.setBackgroundDrawable(states);
                    else
                        mailTableRow.setBackground(states);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern keyed on "sms_number", the field sendSms later passes as the message recipient.
     */
    public void initSms(){
        TextView smsTextView = (TextView) smsTableRow.findViewWithTag("text");
        ImageView smsImageView = (ImageView) smsTableRow.findViewWithTag("image");


        try {
            if (contactJsonObject.getString("sms_number").isEmpty()) {
                smsTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice())
                    smsDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    smsTextView.setTextColor(Color.BLACK);
                    smsImageView.setImageResource(R.mipmap.light_sms);
                    if (Desing.isTabletDevice())
                        smsDividerImageView.setImageResource(R.mipmap.light_devider);
                }
                else {
                    smsTextView.setTextColor(Color.WHITE);
                    smsImageView.setImageResource(R.mipmap.dark_sms);
                    if (Desing.isTabletDevice())
                        smsDividerImageView.setImageResource(R.mipmap.dark_devider);
                }

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        smsTableRow.setBackgroundDrawable(states);
                    else
                        smsTableRow.setBackground(states);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern keyed on "website", with one extra case that hides the row.
     */
    public void initSite(){
        TextView siteTextView = (TextView) siteTableRow.findViewWithTag("text");
        ImageView siteImageView = (ImageView) siteTableRow.findViewWithTag("image");



        try {
            // An empty string or a value equal to the bare scheme prefix compared here counts as
            // no website, so either hides the row; any longer value shows it. If the key is
            // missing, the first read throws before either comparison runs.
            if (contactJsonObject.getString("website").equals("http://") || contactJsonObject.getString("website").isEmpty()) {
                siteTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice())
                    siteDivierImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    siteTextView.setTextColor(Color.BLACK);
                    siteImageView.setImageResource(R.mipmap.light_site);
                    if (Desing.isTabletDevice())
                        siteDivierImageView.setImageResource(R.mipmap.light_devider);
                }
                else {
                    siteTextView.setTextColor(Color.WHITE);
                    siteImageView.setImageResource(R.mipmap.dark_site);
                    if (Desing.isTabletDevice())
                        siteDivierImageView.setImageResource(R.mipmap.dark_devider);
                }

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        siteTableRow.setBackgroundDrawable(states);
                    else
                        siteTableRow.setBackground(states);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Visibility depends on "real_address", but only the text color and tablet divider are styled.
     * There is no "image" lookup, so the row's icon stays as laid out.
     */
    public void initWaze(){
        TextView wazeTextView = (TextView)wazeTableRow.findViewWithTag("text");

        try{
            if (contactJsonObject.getString("real_address").isEmpty()) {
                wazeTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice())
                    wazeDivierImageView.setVisibility(View.GONE);
            }
            else {

                if(Desing.isLightMode()){
                    wazeTextView.setTextColor(Color.BLACK);
                    if(Desing.isTabletDevice())
                        wazeDivierImageView.setImageResource(R.mipmap.light_devider);
                }
                else {
                    wazeTextView.setTextColor(Color.WHITE);
                    if(Desing.isTabletDevice())
                        wazeDivierImageView.setImageResource(R.mipmap.dark_devider);
                }

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        wazeTableRow.setBackgroundDrawable(states);
                    else
                        wazeTableRow.setBackground(states);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Like initWaze, but this row has no divider field, so hiding it affects only the row itself.
     */
    public void initGoogle(){
        TextView googleTextView = (TextView) googleTableRow.findViewWithTag("text");

        try {
            if (contactJsonObject.getString("real_address").isEmpty())
                googleTableRow.setVisibility(View.GONE);
            else {

                if(Desing.isLightMode())
                    googleTextView.setTextColor(Color.BLACK);
                else
                    googleTextView.setTextColor(Color.WHITE);

                if(Desing.isTabletDevice() == false) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        googleTableRow.setBackgroundDrawable(states);
                    else
                        googleTableRow.setBackground(states);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the map block when "real_address" is empty. Otherwise it starts the map and fills the
     * address and description text with mode-specific colors.
     */
    public void initMap(){

        try{

            if(contactJsonObject.getString("real_address").isEmpty())
                mapLinearLayout.setVisibility(View.GONE);
            else{
                // Initializes the maps library before the map is requested, so factory classes
                // such as CameraUpdateFactory can be used later in onMapReady.
                MapsInitializer.initialize(getActivity());
                // The map arrives later through this fragment's onMapReady, which is where the
                // marker is placed.
                mapView.getMapAsync(this);
                addressTextView.setText(contactJsonObject.getString("real_address"));
                // If "extra_details" is missing, getString throws here and the color setup below
                // is skipped, but the address text set just above stays.
                descriptionTextView.setText(contactJsonObject.getString("extra_details"));

                if(Desing.isLightMode()) {
                    addressTextView.setTextColor(Color.DKGRAY);
                    descriptionTextView.setTextColor(Color.BLACK);
                }
                else {

                    addressTextView.setTextColor(Color.LTGRAY);
                    descriptionTextView.setTextColor(Color.WHITE);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's view id, which must match the ids looked up in initViews;
        // the website row's id is siteTableRow5. Any other id does nothing.
        switch (v.getId()){
            case R.id.recordTableRow:
                openRecordFragment();
                break;
            case R.id.callTableRow:
                callPhone();
                break;
            case R.id.emailTableRow:
                sendEmail();
                break;
            case R.id.smsTableRow:
                sendSms();
                break;
            case R.id.siteTableRow5:
                visiteSite();
                break;
            case R.id.wazeTableRow:
                openWaze();
                break;
            case R.id.googleTableRow:
                openGoogleMaps();
                break;

        }
    }

    /**
     * On tablet layouts the inbox fragment replaces the content of mainFrameLayout; elsewhere it
     * is added on top, with this fragment's view left underneath. Either way the transaction goes
     * onto the "MENU_STACK" back stack, so Back reverses it with the pop animations. The
     * animations are given in enter, exit, pop-enter, pop-exit order.
     */
    public void openRecordFragment(){
        InboxFragment recordFragment = new InboxFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(Desing.isTabletDevice())
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    replace(R.id.mainFrameLayout, recordFragment).addToBackStack("MENU_STACK").commit();
        else
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    add(R.id.mainFrameLayout, recordFragment).addToBackStack("MENU_STACK").commit();
    }

    /**
     * Opens the website inside the app. WebFragment gets the app name as "title" and the raw
     * "website" value as "url", and is shown with the same tablet-replace or phone-add transaction
     * as openRecordFragment.
     */
    private void visiteSite() {
        try {
            WebFragment webFragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.app_name));
            // If "website" is missing, getString throws here before any transaction begins, so
            // nothing is shown.
            bundle.putString("url", contactJsonObject.getString("website"));
            webFragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (Desing.isTabletDevice())
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                        replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
            else
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                        add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the system messaging screen with the recipient in the "address" extra. If no activity
     * handles the mms-sms type, the user sees the unable-to-send toast instead.
     */
    private void sendSms() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("address", contactJsonObject.getString("sms_number"));
            smsIntent.setType("vnd.android-dir/mms-sms");
            startActivity(smsIntent);
        } catch(JSONException e){
            e.printStackTrace();
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.msg_unable_to_send_sms, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an ACTION_SEND of type message/rfc822 through a chooser so the user picks the email
     * app. EXTRA_EMAIL takes an array, which here holds the single "email" value.
     */
    private void sendEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactJsonObject.getString("email")});
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Places the call at once when CALL_PHONE is already granted. If it is not granted and the
     * system says a rationale should be shown, only the disabled-permissions alert appears and no
     * request is made. Otherwise the permission is requested and the call continues in
     * onRequestPermissionsResult.
     */
    private void callPhone() {
        int phoneCallPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        if (phoneCallPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                CommonCode.getInstance().displayAlertMessage(getString(R.string.msg_permissions_are_disabled), getActivity());
            } else {
                // Uses the fragment's own requestPermissions, so the result comes back to this
                // fragment's onRequestPermissionsResult with MY_PERMISSION_REQUEST_PHONE.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_REQUEST_PHONE);
            }
        } else {
            try{
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is appended to the tel scheme unchanged; for "5551234" the URI is
                // tel:5551234.
                callIntent.setData(Uri.parse("tel:" + contactJsonObject.getString("phone")));
                startActivity(callIntent);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this request code is handled. The call is placed only if the first result is a
        // grant, so a denial or a cancelled request with empty arrays does nothing.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_PHONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Repeats the call from callPhone, reading "phone" again at grant time.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + contactJsonObject.getString("phone")));
                        startActivity(callIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Opens navigation to the JSON lat and lng through the waze URL scheme; lat "10.5" and lng
     * "20.25" give the query ll=10.5,20.25 with navigate=yes. If no app handles that scheme, the
     * app's store page is opened through a market URI. A missing lat or lng is dropped with no
     * message.
     */
    public void openWaze(){
        try{
            String latitude = contactJsonObject.getString("lat");
            String longitude = contactJsonObject.getString("lng");
            String url = "waze://?ll=" + latitude + "," + longitude + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }catch (ActivityNotFoundException ex){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        } catch (JSONException e){}
    }

    /**
     * Starts turn-by-turn navigation through the google.navigation scheme; lat "10.5" and lng
     * "20.25" give q=10.5,20.25. setPackage limits the intent to the Google Maps package, so if
     * that package is absent the ActivityNotFoundException branch opens its store page instead.
     */
    public void openGoogleMaps(){
        try{
            String latitude = contactJsonObject.getString("lat");
            String longitude = contactJsonObject.getString("lng");

            Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latitude, longitude));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (JSONException e){
            e.printStackTrace();
        }catch (ActivityNotFoundException ex){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            startActivity(intent);
        }
    }

    /**
     * Runs once the MapView's map is ready. Both coordinates start as "0.0": if reading lat
     * throws, lng is not read either and both stay at 0; if only lng is missing, the read lat is
     * kept.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        String latitude = "0.0";
        String longitude = "0.0";

        try {
            latitude = contactJsonObject.getString("lat");
            longitude = contactJsonObject.getString("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both strings must parse as decimal numbers; parseDouble throws NumberFormatException for
        // anything else, such as an empty value.
        final LatLng latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        googleMap.addMarker(new MarkerOptions().position(latlng).title("Marker"));
        // Centers the camera on the marker at zoom level 15, with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
    }
}
