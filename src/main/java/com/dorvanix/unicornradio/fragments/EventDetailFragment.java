package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventDetailAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is class is used to show Event details data.
 * This class extends Fragment and OnItemClickListener, OnMapReadyCallback - Interface to give call back events.
 * ParallaxListView is a custom ListView control which contains effect like Parallex image scroll
 * EventData is a model class which respresent of Event items information.
 */

public class EventDetailFragment extends Fragment implements AdapterView.OnItemClickListener, OnMapReadyCallback {

    ParallaxListView lvEventsDetail;
    ArrayList<URLData> eventDataList = new ArrayList<>();
    private EventData mEventData;
    public MapView mapView;
    boolean loaded = false;
    Bundle savedInstanceState;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        initViews(rootView);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
        // Kept so loadMap can pass the same state to the map view later.
        this.savedInstanceState = savedInstanceState;
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Override method of Fragment and it will be called before showing the menu or pressing menu button.
     * We handle Menu items visibility.
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    /**
     * We assign all the UI controls with thier respected ID. EventData data is fetched from the Bundle object and setup buttons revelent of URLs.
     * Here we dynamically create the buttons for particular events according to the URLs provided as per web service.
     * Most important is we Assign header view with ListView and set Adapter to ListView.
     *
     * @param rootView - Fragments Root layout
     */

    public void initViews(View rootView) {
        // Requires arguments holding the event under Events.EventModel; getArguments() returning
        // null throws here, while a missing parcelable leaves mEventData null and only the button
        // list empty.
        mEventData = getArguments().getParcelable(Events.EventModel);

        lvEventsDetail = (ParallaxListView) rootView.findViewById(R.id.lvEventsDetail);
        lvEventsDetail.setOnItemClickListener(this);


        if (mEventData != null) {
            // The view is made again when the user comes back to it: its rows start over, and
            // loadMap sets up its new map.
            eventDataList.clear();
            loaded = false;
            // These four arrays are parallel: entry i of URLS goes with entry i of the string,
            // icon and background arrays, so all four must keep the same order and length.
            String URLS[] = {mEventData.websiteURL, mEventData.facebookURL, mEventData.youtubeURL, mEventData.orderTicketsURL};
            int stringsIds[] = {R.string.visit_site, R.string.facebook_event, R.string.watch_on_youtube, R.string.order_ticket};
            int imgIds[] = {R.mipmap.ic_link, R.mipmap.ic_fb, R.mipmap.ic_youtube, R.mipmap.ic_cart};
            int imgIdsBG[] = {R.drawable.button_bg_visit, R.drawable.button_bg_facebook, R.drawable.button_bg_youtube, R.drawable.button_bg_order};

            for (int i = 0; i < URLS.length; i++) {
                String checkURL = URLS[i];
                // A button is added only for a non-null, non-empty URL, so the list holds between
                // zero and four link buttons before the share entry.
                if (checkURL != null && !checkURL.isEmpty()) {
                    String btnText = CommonCode.getString(stringsIds[i]);
                    URLData urlData = new URLData(checkURL, btnText, imgIds[i], imgIdsBG[i]);
                    eventDataList.add(urlData);
                }
            }

            // The share entry is always appended last when event data exists; its URL is empty
            // because sharing builds its own text instead of opening a link.
            String btnText = CommonCode.getString(R.string.share_event);
            URLData urlData = new URLData("", btnText, R.mipmap.ic_share_2, R.drawable.button_bg_share);
            eventDataList.add(urlData);
        }


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.event_detail_header, lvEventsDetail, false);
        lvEventsDetail.setParallaxView(headerView);

        // initHeaderView reads mEventData fields directly, so it throws if the event parcelable
        // was missing.
        initHeaderView(headerView);

        lvEventsDetail.setAdapter(new EventDetailAdapter(eventDataList, getActivity(), mEventData, this));

        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        lvEventsDetail.setDivider(null);
    }


    /**
     * This method is used to set Event details data
     *
     * @param headerView
     */
    private void initHeaderView(View headerView) {
        ImageView imgEventBanner = (ImageView) headerView.findViewById(R.id.imgEventBanner);
        TextView tvEventDate = (TextView) headerView.findViewById(R.id.tvEventDate);
        tvEventDate.setText("");
        TextView tvEventTime = (TextView) headerView.findViewById(R.id.tvEventTime);
        tvEventTime.setText("");

        if (!mEventData.dateOfEvent.isEmpty()) {
            tvEventDate.setText(DateHelper.getFormatedString(mEventData.dateOfEvent));
        }

        if (!mEventData.eventFromTo.isEmpty()) {
            String allDayLong = CommonCode.getString(R.string.all_day_long);
            // When the time text already contains the localized all-day phrase it is shown as is;
            // otherwise "hs" is appended, e.g. "20:00 - 23:00" becomes "20:00 - 23:00hs".
            if (mEventData.eventFromTo.contains(allDayLong)) {
                tvEventTime.setText(mEventData.eventFromTo);
            } else {
                tvEventTime.setText(mEventData.eventFromTo + "hs");

            }
        }

        String urlToLoad = "";
        // An event without a banner falls back to the app icon URL from the stored setup JSON; if
        // that JSON is absent the empty string is passed to Picasso.
        if (mEventData.bannerImage.isEmpty()) {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if (jsonObject != null) {
                urlToLoad = JsonParser.getStringWithNotNull(jsonObject, "app_icon");
            }
        } else {
            urlToLoad = mEventData.bannerImage;
        }
        Picasso.with(getActivity()).load(urlToLoad).into(imgEventBanner);


        TextView tvEventTitle = (TextView) headerView.findViewById(R.id.tvEventTitle);
        tvEventTitle.setText(mEventData.title);

        int colorLbl = Color.WHITE;
        ImageView imgOverLap = (ImageView) headerView.findViewById(R.id.imgOverLap);
        // Light mode uses black labels over the light overlay; otherwise labels stay white over
        // the dark overlay, keeping text readable on the banner.
        if (Desing.isLightMode()) {
            colorLbl = Color.BLACK;
            imgOverLap.setImageResource(R.drawable.light_overlay_2);
        } else {
            imgOverLap.setImageResource(R.drawable.dark_overlay_final);
        }
        tvEventTime.setTextColor(colorLbl);
        tvEventDate.setTextColor(colorLbl);
        tvEventTitle.setTextColor(colorLbl);
    }

    /**
     * Override method of Fragment
     */
    @Override
    public void onResume() {
        try {
            if (mapView != null) {
                // A map already set up by loadMap is resumed here; before that, resuming is left
                // to onMapReady.
                if (loaded) {
                    mapView.onResume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Override method of Fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Override method of Fragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // onDestroy method end

    /**
     * Override method of Fragment
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Any exception, including mapView being null, is caught and printed.
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to initilaze Google map
     */
    public void loadMap() {
        // The loaded flag makes map setup run at most once per view, even if loadMap is called
        // repeatedly.
        if (!loaded) {
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
            // Uses the savedInstanceState kept in onCreateView, so loadMap must run after the view
            // has been created.
            mapView.onCreate(savedInstanceState);
            loaded = true;
        }
    }

    /**
     * OnItemClickListener interface method
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are skipped, so the first button row is taken to sit at list position
        // 2; index is position minus 2 (position 2 maps to eventDataList entry 0). Changing the
        // header or adapter rows shifts this mapping.
        if (position != 0 && position != 1) {
            int index = position - 1;
            index = index - 1;
            URLData urlData = eventDataList.get(index);
            String watchOnYoutube = CommonCode.getString(R.string.watch_on_youtube);
            String shareEvent = CommonCode.getString(R.string.share_event);
            // Button kind is recognised by comparing its label text with the localized strings, so
            // the YouTube and share labels must stay distinct from every other button label.
            if (urlData.btnText.equalsIgnoreCase(watchOnYoutube)) {
                CommonCode.getInstance().openYouTubeURL(getActivity(), urlData.URLOpen, mEventData.youTubeStartTime);
            } else if (urlData.btnText.equalsIgnoreCase(shareEvent)) {
                String fromTo = "";
                if (!mEventData.eventFromTo.isEmpty()) {
                    fromTo = "Event Time - " + mEventData.eventFromTo + "\n";
                }

                String date = DateHelper.getOnlyDate(mEventData.dateOfEvent);
                String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                String appLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
                String eventDataString = "Event name - " +
                        mEventData.title +
                        "\nEvent Date - " +
                        date + "\n" +
                        fromTo +
                        "- For more details check our " + CommonCode.getString(R.string.app_name) + "\n" +
                        appLink;
                CommonCode.getInstance().openDefaultShareOptionWith(getActivity(), urlData.btnText, eventDataString);
            } else {
                CommonCode.getInstance().openWebFragmentWith(getFragmentManager(), urlData.btnText, urlData.URLOpen);
            }
        }
    }

    /**
     * OnMapReadyCallback interface method and here we handle Event when Map is ready for showing
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        String lat = mEventData.latitude;
        String lng = mEventData.longitude;

        // Latitude and longitude are stored as strings; a null or non-numeric value throws here.
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        googleMap.addMarker(new MarkerOptions().position(latLng).title(mEventData.title));
        // Zoom 15 centres the camera closely on the single event marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

        if (mapView != null) {
            // Resuming the map once it is ready makes it start rendering.
            mapView.onResume();
        }
    }

    /**
     * One button row: the URL to open, its label, icon and background drawable. Label text also
     * decides the click action.
     */
    public class URLData {
        public String URLOpen;
        public String btnText;
        public int btnImageId;
        public int btnBackgroundImageId;

        public URLData(String URLOpen, String btnText, int btnImageId, int btnBackgroundImageId) {
            this.URLOpen = URLOpen;
            this.btnText = btnText;
            this.btnImageId = btnImageId;
            this.btnBackgroundImageId = btnBackgroundImageId;
        }
    }
}
