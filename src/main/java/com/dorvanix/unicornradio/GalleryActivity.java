/*
 * Opens a swipeable gallery from a JSON array in the "json" extra, starting at the page given by
 * the "position" extra, or at 0 when absent.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvanix.unicornradio.adapters.GalleryPageAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends Activity {
    
    ViewPager galleryViewPager;
    GalleryPageAdapter galleryPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        galleryViewPager = (ViewPager)findViewById(R.id.galleryViewPager);

        String json = getIntent().getStringExtra("json");
        int position = getIntent().getIntExtra("position", 0);
        JSONArray jsonArray = null;
        try {
            // If parsing fails, no adapter is attached and the pager stays empty, so the
            // setCurrentItem call below has no pages to move to.
            jsonArray = new JSONArray(json);
            galleryPageAdapter = new GalleryPageAdapter(jsonArray, this);
            galleryViewPager.setAdapter(galleryPageAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        galleryViewPager.setCurrentItem(position);
    }
}
