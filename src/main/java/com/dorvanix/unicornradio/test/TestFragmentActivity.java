/*
 * Shows one screen chosen by the "screen_name" intent extra. onCreate sets up the layout, and
 * onResume builds the matching fragment and swaps it into the mainFrameLayout container in a
 * single animated transaction that is added to the back stack.
 */
package com.dorvanix.unicornradio.test;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;
import com.dorvanix.unicornradio.fragments.EventListFragment;
import com.dorvanix.unicornradio.playlist.PlaylistFragment;

public class TestFragmentActivity extends AppCompatActivity {

    View viewForFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fragment);

        // This lookup must come after setContentView, because before that call the layout holds no
        // such view and findViewById returns null.
        viewForFragment = findViewById(R.id.mainFrameLayout);

    }

    /**
     * The screens shown here set the main menu's items, as in the main activities.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, not just once, so each return to this activity while the
        // extra is still on the intent commits a fresh transaction and adds another back stack
        // entry.
        super.onResume();

        FragmentManager fragmentManager = getSupportFragmentManager();



        // Without the extra, the container is left empty.
        if (getIntent().hasExtra("screen_name")) {
            String screenName = getIntent().getStringExtra("screen_name");

            // A name that matches no case adds nothing. If the extra exists but is not a String,
            // getStringExtra yields null and switching on it throws NullPointerException.
            switch (screenName) {
                //EVENT LIST ACTIVITY
                case "Event List Activity":
                    // replace removes whatever fragment is in the container, and the back stack
                    // entry lets Back restore it. The four animations are enter, exit, pop enter
                    // and pop exit, and the simple class name serves as the tag for
                    // findFragmentByTag.
                    EventListFragment eventsFragment = new EventListFragment();
                    //moving to the event screen
                    fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, eventsFragment, EventListFragment.class.getSimpleName())
                            .commit();


                    break;
                //EVENT DETAILS FRAGMENT
                case "Event Detail Fragment":
                    // The fragment's arguments are the whole extras bundle, screen_name included.
                    EventDetailFragment eventDetailFragment = new EventDetailFragment();
                    // The event to show comes with the intent, under Events.EventModel.
                    eventDetailFragment.setArguments(getIntent().getExtras());
                    fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, eventDetailFragment, EventDetailFragment.class.getSimpleName()).commit();

                    break;

                case "Playlist Fragment":
                    PlaylistFragment playlistFragment = new PlaylistFragment();
                    fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                            .replace(R.id.mainFrameLayout, playlistFragment, PlaylistFragment.class.getSimpleName())
                            .commit();

                    break;

            }
        }

    }
}
