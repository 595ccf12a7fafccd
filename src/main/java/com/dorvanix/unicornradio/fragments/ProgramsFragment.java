/*
 * Shows the station's programs in a grid loaded with Volley. A tap opens a program's seasons, a
 * long press shows its description, and the play button starts its promo video. onResume reuses an
 * adapter from an earlier load or calls onRefresh, which queues a JsonArrayRequest with this
 * fragment as both its response and error listener. onResponse builds ProgramAdapter from the
 * array, the grid's current size and this fragment as the VodPlayInterface. Both callbacks stop
 * the refresh spinner and restore the grid's scroll flag that onRefresh cleared.
 * onPlayButtonClicked sends the promo to playYouTubeVideo or playStandardVideo according to its
 * type.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ProgramAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see Fragment
 * <p>This Fragment handles with the Programs<br>
 * For more information please look the layout:<br>
 * programs_layout
 * @see VodFragment
 * @see SeasonsFragment
 * @see com.dorvanix.unicornradio.adapters.ProgramAdapter
 */

public class ProgramsFragment extends VodFragment implements Response.Listener<JSONArray>
        , Response.ErrorListener , AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
        , AdapterView.OnItemLongClickListener, VodPlayInterface {
    GridView programsGridView;
    /**
     * Kept on the fragment instance, so a recreated view can show the loaded programs again
     * without a new request.
     */
    ProgramAdapter programAdapter;
    /**
     * Also used as a null-checked target in the Volley callbacks, which may arrive at any time
     * after onRefresh.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.programs_layout,null);
        initViews(rootView);
        // Enables onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(ProgramsFragment.class.getSimpleName(),
                "onResume");
        // The first resume has no adapter and starts a load; later resumes attach the kept adapter
        // to the newly inflated grid.
        if (programAdapter != null)
            programsGridView.setAdapter(programAdapter);
        else
            onRefresh();
        // On phones the host must be a PhoneMainActivity, or the cast throws. The title is set
        // back here because onItemClick changes it to a program name.
        if (!Desing.isTabletDevice()) {
            PhoneMainActivity phoneMainActivity = (PhoneMainActivity)
                    getActivity();
            phoneMainActivity.setActionBarTitle(getString(R.string.Programs));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(ProgramsFragment.class.getSimpleName(),
                "onPause");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Phone rule shared with the other screens: hide and disable menu items 0 to 2 and show
        // item 3, so the menu needs at least four items.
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

    /**
     * This will assgine the view from the layout to the objects.
     */
    public void initViews(View view) {
        programsGridView = (GridView) view.findViewById(R.id.programsGridView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.programsSwipeRefreshLayout);
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor
                    ("background_color");
            // The colour goes on programFrameLayout inside the layout, not on the root view.
            view.findViewById(R.id.programFrameLayout)
                    .setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // This fragment handles taps, long presses and pulls itself through the interfaces it
        // implements.
        programsGridView.setOnItemClickListener(this);
        programsGridView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResponse(JSONArray programJsonArray) {
        // A response that arrives after the fragment is detached is dropped, along with its
        // spinner update.
        if (isAdded()) {
            // An empty array shows a toast and leaves any adapter already on the grid.
            if (programJsonArray.length() == 0)
                Toast.makeText(getContext(), R.string.text_no_shows_to_display, Toast.LENGTH_LONG).show();
            else if (programsGridView != null) {
                // The grid's width and height are read at this moment and passed to the adapter;
                // both are 0 if the grid has not been laid out yet.
                programAdapter = new ProgramAdapter(getContext(), programJsonArray, this, programsGridView.getWidth(),
                        programsGridView.getHeight());
                programsGridView.setAdapter
                        (programAdapter);
                // Restores the flag that onRefresh cleared.
                programsGridView.setScrollContainer(true);
            }
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // An error shows no message; the grid keeps whatever adapter it already had.
        if (programsGridView != null)
            programsGridView.setScrollContainer(true);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items are JSONObjects; each needs "program_id", and on phones also
        // "program_name".
        final JSONObject programJsonObject = (JSONObject) adapterView.getItemAtPosition(position);
        try {
            SeasonsFragment seasonsFragment = new SeasonsFragment();
            Bundle bundle = new Bundle();
            // SeasonsFragment receives only the program id under "program_id".
            bundle.putString("program_id", programJsonObject.getString("program_id"));
            seasonsFragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Both branches replace the grid screen and push onto "MOSAIS_RADIO_STACK". The phone
            // branch also sets the title to the program name, which onResume restores on return.
            if (Desing.isTabletDevice())
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment, SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK").commit();
            else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment, SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK").commit();

                PhoneMainActivity phoneMainActivity = (PhoneMainActivity)
                        getActivity();
                phoneMainActivity.setActionBarTitle(programJsonObject.getString("program_name"));
            }
        } catch (Exception e) {
            // Catches JSON and cast failures alike; if only "program_name" is missing, the
            // transaction has already been committed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Cleared until onResponse or onErrorResponse sets it back.
        programsGridView.setScrollContainer(false);
        String jsonUrl = String.format("http://%s.radiohost.example/account/users.assets/%s/json/%s/programs.json", "www", getString(R.string.username), "v6.0");
        // The millisecond suffix makes each URL distinct, so a cached copy of the list is not
        // reused.
        jsonUrl += "?time=" + System.currentTimeMillis();
        JsonArrayRequest request = new JsonArrayRequest
                (jsonUrl, this,
                        this);
        // Volley runs the request off the main thread and delivers the result to onResponse or
        // onErrorResponse on the main thread.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * When the user made long press this method will be invoked
     *
     * @see SweetAlertDialog
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The long-pressed item must have "program_name" and "program_description", or nothing is
        // shown.
        final JSONObject programJsonObject = (JSONObject) adapterView.getItemAtPosition(position);
        try {
            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE).setCustomImage(R.mipmap.light_programs)
                    .setTitleText(programJsonObject.getString("program_name"))
                    .setContentText(programJsonObject.getString("program_description"))
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // gesture.
        return true;
    }

    @Override
    public void onPlayButtonClicked(String id, String type,
                                    String url, String name,
                                    String image,
                                    int startTime) {
        // The type picks the player. For example, "PROMO_M3U8" goes to playStandardVideo with
        // "application/x-mpegurl", and "PROMO_MP4" with "video/mp4". Any other type is ignored.
        if (type.equals("PROMO_YOUTUBE")) {
            playYouTubeVideo(url, startTime);
        } else if (type.equals("PROMO_MP4") || type.equals
                ("PROMO_M3U8")) {
            // Only the two standard types reach here, so anything other than "PROMO_MP4" means
            // HLS.
            String contentType = type.equals("PROMO_MP4") ? "video/mp4" : "application/x-mpegurl";
            playStandardVideo(url, name,
                    image, contentType);
        }
    }
}
