/*
 * Shows one program's seasons as tabs, with the selected season's title, description, promo button
 * and episode list. Building the view wires the listeners and requests the seasons for the
 * "program_id" argument. The response is kept in seasonsJsonArray, and later code reads that array
 * by tab position. Choosing a tab refreshes the header and calls loadEpisodes, which either reuses
 * episodes already stored on the season or fetches them before loadEpisodeTable fills the list.
 * Play requests from the promo button or the episode adapter go through onPlayButtonClicked, and
 * tapping an episode row opens an EpisodeFragment.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeasonsFragment extends VodFragment implements VodPlayInterface, View.OnClickListener,TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {

    private TextView seasonTextView ;
    private ImageButton seasonsImageButton ;
    private TextView newTextView ;
    private ImageButton promoImageButton ;
    private FrameLayout seasonsFrameLayout ;
    private TabLayout seasonsTabLayout ;
    private TextView descriptionTextView ;
    private ListView episodesListView ;
    /**
     * Stays null until a non-empty seasons response arrives. After that, element i belongs to tab
     * i, and the 1-based season number n used by loadEpisodes maps to index n-1.
     */
    private JSONArray seasonsJsonArray ;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seasons,null) ;
        // initViews also starts the seasons request, so the view is returned before any tabs
        // exist; they are added later by the response listener.
        initViews(rootView);

        // Without this call, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown.
        // The menu must already hold at least four items by this point, or getItem throws
        // IndexOutOfBoundsException.
        if (!Desing.isTabletDevice()){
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
    public void onPause() {
        super.onPause();

        Log.d(SeasonsFragment.class.getSimpleName(),"onPause") ;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public void initViews(View rootView)
    {



        seasonTextView = (TextView) rootView.findViewById(R.id.seasonTextView) ;
        seasonsImageButton = (ImageButton) rootView.findViewById(R.id.seasonsImageButton)  ;
        newTextView = (TextView) rootView.findViewById(R.id.newTextView) ;
        promoImageButton = (ImageButton) rootView.findViewById(R.id.promoImageButton) ;
        seasonsFrameLayout = (FrameLayout) rootView.findViewById(R.id.seasonsFrameLayout) ;
        seasonsTabLayout = (TabLayout) rootView.findViewById(R.id.seasonsTabLayout) ;
        descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView) ;
        episodesListView = (ListView)rootView.findViewById(R.id.episodeslistView);

        if(!Desing.isTabletDevice())
        {
            String backcolor=Desing.getDesingColor("background_color");
            // Color.parseColor throws IllegalArgumentException if the configured
            // "background_color" string is not a color it can parse.
            rootView.findViewById(R.id.seasonsLinearLayout).setBackgroundColor(Color.parseColor(backcolor));
        }
        if(Desing.isLightMode())
        {
            seasonTextView.setTextColor(Color.BLACK);
            // The pair is the normal and the selected tab text color. The indicator is hidden
            // below, so text color alone marks the current season.
            seasonsTabLayout.setTabTextColors(Color.GRAY, Color.BLACK );
            descriptionTextView.setTextColor(Color.GRAY) ;
        }
        else
        {
            seasonTextView.setTextColor(Color.WHITE);
            seasonsTabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
            descriptionTextView.setTextColor(Color.LTGRAY) ;
        }
        seasonsTabLayout.setSelectedTabIndicatorHeight(0);
        seasonsImageButton.setOnClickListener(this);
        promoImageButton.setOnClickListener(this);
        seasonsTabLayout.addOnTabSelectedListener(this);
        episodesListView.setOnItemClickListener(this);
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        // Needs arguments holding "program_id". The request runs asynchronously and its listener
        // fills the tabs.
        loadSeasons(getArguments().getString("program_id"));


    }

    private void loadSeasons(String programID)
    {
        // the time parameter keeps the response from being served from a cache
        String url = String.format("https://%s.radiohost.example/account/users.assets/%s/%s/json/seasons.php?program_id=%s","www","v6.0",getString(R.string.username),programID)+"&time="+System.currentTimeMillis();
        JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The screen may have been left before the answer came; then there is no
                        // context for the toast and no tabs to fill.
                        if (!isAdded())
                        {
                            return;
                        }
                        // On an empty array seasonsJsonArray stays null and no tabs are added.
                        if (response.length() == 0)
                        {
                            Toast.makeText(SeasonsFragment.this.getContext(), R.string.text_no_seasons_for_this_show, Toast.LENGTH_LONG).show();
                        }
                        else {
                            seasonsJsonArray = response;
                            try {
                                for (int i = 0; i < seasonsJsonArray.length(); i++) {
                                    // Adds one tab per season in array order, labelled from
                                    // "season_number". For example, "3" gives "Season 3".
                                    seasonsTabLayout.addTab(seasonsTabLayout.newTab().setText(String.format("Season %s",seasonsJsonArray.getJSONObject(i).getString("season_number"))));
                                }
                                // Calls the tab handler directly for tab 0, so the header, promo
                                // button, description and episodes show the first season.
                                onTabSelected(seasonsTabLayout.getTabAt(0));
                                // Season number 1 means array index 0.
                                loadEpisodes(seasonsJsonArray.getJSONObject(0).getString("season_id"),1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Network failures and unparsable replies arrive here, and the screen is left without
            // tabs.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Volley delivers the response on the main thread, so the listener can touch the views
        // directly.
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * seasonNumber is the 1-based tab position, not the "season_number" field. For example, the
     * tab at position 2 passes 3 and reads index 2. Throws JSONException if "season_new" is
     * missing or is not a boolean.
     */
    private void loadEpisodes(final String seasonID,final int seasonNumber) throws JSONException
    {
        if (seasonsJsonArray.getJSONObject(seasonNumber-1).getBoolean("season_new"))
        {
            newTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            newTextView.setVisibility(View.GONE) ;
        }

        // episodes already fetched for this season are cached in the season object
        if (seasonsJsonArray.getJSONObject(seasonNumber-1).has("episodes"))
        {
            // On this cached path the list is rebuilt at once, with no network request.
            loadEpisodeTable(seasonNumber);
        }
        else {
            // Requests the episodes for this season_id. The listener needs seasonNumber, which is
            // why it is final, to know where to store them.
            String url = String.format("https://%s.radiohost.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s","www","v6.0",getString(R.string.username),seasonID)+"&time="+System.currentTimeMillis();
            JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Stores the fetched list on the season object so that going back
                                // to this tab later is served by the cache check above instead of
                                // a new request. An empty array is stored too, so empty seasons
                                // are not fetched again. The list shows them only while the screen
                                // is still there and this season's tab is still the selected one.
                                seasonsJsonArray.getJSONObject(seasonNumber-1).put("episodes",response);
                                if (isAdded() && seasonsTabLayout.getSelectedTabPosition() == seasonNumber-1)
                                {
                                    loadEpisodeTable(seasonNumber);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                // On failure nothing is stored, so selecting this season again sends a new
                // request.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            AppController.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * Reads the "episodes" array that loadEpisodes stored on the season. It throws JSONException
     * if that key is not there yet.
     */
    private void loadEpisodeTable(int seasonNumber) throws JSONException
    {
        if (seasonsJsonArray.getJSONObject(seasonNumber-1).getJSONArray("episodes").length() == 0)
        {
            Toast.makeText(getContext(), R.string.text_no_episodes_for_this_season,Toast.LENGTH_LONG).show();
            // INVISIBLE keeps the list's space in the layout. Any earlier adapter stays attached
            // but cannot be seen.
            episodesListView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Passing this as the play callback routes the adapter's play actions to
            // onPlayButtonClicked.
            EpisodesAdapter adapter = new EpisodesAdapter(getActivity(), seasonsJsonArray.getJSONObject(seasonNumber-1).getJSONArray("episodes"),this,false);
            episodesListView.setAdapter(adapter);
            episodesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks a player from the type string. YouTube types use the start time. MP4 and M3U8 types
     * get a MIME type: "EPISODE_M3U8" has no "MP4", so it becomes "application/x-mpegurl". Other
     * types play nothing.
     */
    @Override
    public void onPlayButtonClicked(String id, String type, String url, String name, String image,int startTime) {

        if (type.equals("SEASON_YOUTUBE") || type.equals("EPISODE_YOUTUBE"))
        {
            playYouTubeVideo(url,startTime);
        }
        else if (type.equals("SEASON_MP4") || type.equals("SEASON_M3U8") || type.equals("EPISODE_MP4") || type.equals("EPISODE_M3U8"))
        {
            playStandardVideo(url,name,image,type.contains("MP4") ? "video/mp4" : "application/x-mpegurl");
        }

        // Runs for any type containing "EPISODE", even one that started no player. Season promos
        // skip it.
        if (type.contains("EPISODE"))
        {
            updateEpisodeViews(id,getString(R.string.username)) ;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.seasonsImageButton:
            {
                // isShown is true only when the frame and all its ancestors are visible. The
                // toggle then collapses the description to exactly two lines, or expands it to at
                // most 100.
                if (seasonsFrameLayout.isShown())
                {
                    seasonsImageButton.setImageResource(R.mipmap.more_channels);
                    seasonsFrameLayout.setVisibility(View.GONE);
                    descriptionTextView.setMaxLines(2);
                    descriptionTextView.setMinLines(2);
                }
                else
                {
                    seasonsImageButton.setImageResource(R.mipmap.less_channels);
                    seasonsFrameLayout.setVisibility(View.VISIBLE);
                    descriptionTextView.setMaxLines(100);
                    descriptionTextView.setMinLines(2);
                    Log.d("CountLines", "" + descriptionTextView.getLineCount());
                }

            }
            break;

            case R.id.promoImageButton:
            {
                try {
                    // Defaults to 0 when "youtube_start_time" is missing or not an integer. For
                    // example, "45" gives 45, and "abc" keeps 0 without stopping playback.
                    int startTime = 0;
                    try
                    {
                        startTime = Integer.parseInt(seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("youtube_start_time"));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Every value comes from the season at the selected tab. The name is the
                    // header text, which onTabSelected set to the tab label. The promo button is
                    // only visible when "season_promo" is non-empty.
                    onPlayButtonClicked(seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_id"),
                            seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_type") ,
                            seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_promo"),
                            seasonTextView.getText().toString(),
                            seasonsJsonArray.getJSONObject(seasonsTabLayout.getSelectedTabPosition()).getString("season_image_medium"),
                            startTime);


                }
                catch (JSONException jsonExeption)
                {
                    jsonExeption.printStackTrace();
                }
            }break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        try {
            // An empty promo URL hides the button, so the click handler only runs for seasons that
            // have a promo.
            if (seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_promo").isEmpty()) {
                promoImageButton.setVisibility(View.GONE);
            } else {
                promoImageButton.setVisibility(View.VISIBLE);
            }
            seasonTextView.setText(tab.getText());
            descriptionTextView.setText(seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_description"));
            // Adding one to the position gives the 1-based seasonNumber that loadEpisodes expects.
            loadEpisodes(seasonsJsonArray.getJSONObject(tab.getPosition()).getString("season_id"), tab.getPosition() + 1);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the current tab again does nothing, so it triggers no reload.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        EpisodeFragment fragmentEpisode = new EpisodeFragment();
        // The episode adapter's items are JSONObjects. The episode is sent on as its JSON string
        // under "json".
        JSONObject jsonObject = (JSONObject)parent.getItemAtPosition(position);
        Bundle args = new Bundle();
        args.putString("json",jsonObject.toString());
        fragmentEpisode.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (Desing.isTabletDevice())
        {
            // The four animations are enter, exit, pop enter and pop exit. The episode replaces
            // the main frame's content and is pushed on the back stack, so Back returns to this
            // screen.
            transaction.setCustomAnimations(
                    R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout,fragmentEpisode, EpisodeFragment.class.getSimpleName()).
                    addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
        else
        {
            transaction.setCustomAnimations(
                    R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout,fragmentEpisode, EpisodeFragment.class.getSimpleName()).
                    addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
    }
}
