/*
 * Shows a vertical list of galleries, each row holding a title and a horizontal HListView of
 * thumbnails. The thumbnails come from a new GalleryAdapter built over that gallery's images
 * array. Each horizontal list carries its gallery's row position in its tag, so the shared
 * onItemClick knows which gallery a tapped thumbnail belongs to. A tap opens GalleryActivity with
 * that gallery's images JSON as a string and the tapped image's index, then plays a slide
 * transition.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.GalleryActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleriesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
  // MARK: Members
  JSONArray galleriesJsonArray;
  LayoutInflater inflater;
  Context context;
  
  // MARK: Constructors
  public GalleriesAdapter(JSONArray galleriesJsonArray, Context context) {
    this.galleriesJsonArray = galleriesJsonArray;
    this.context = context;
    
    inflater = (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
  }
  
  // MARK: Adapter methods
  @Override
  public int getCount() {
    return this.galleriesJsonArray.length();
  }
  
  @Override
  public JSONObject getItem(int position) {
    // Returns null when the array has no JSON object at this position.
    JSONObject json = null;
    
    try {
      json = this.galleriesJsonArray.getJSONObject(position);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    
    return json;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    JSONObject json = this.getItem(position);
    
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.gallery_entry, null);
      holder = new ViewHolder();
      
      holder.galleryListView = (HListView)convertView.findViewById(R.id.galleryListView);
      holder.galleryTextView = (TextView)convertView.findViewById(R.id.galleryTextView);
      
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    
    try {
      holder.galleryTextView.setText(json.getString("title"));
      
      // A new adapter is built on each bind because a recycled row may now show a different
      // gallery.
      GalleryAdapter adapter = new GalleryAdapter(json.getJSONArray("images"), context, inflater);
      
      holder.galleryListView.setAdapter(adapter);
      // The row position is stored on the horizontal list so onItemClick can find the gallery
      // again.
      holder.galleryListView.setTag(position);
      holder.galleryListView.setOnItemClickListener(this);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    
    if(Desing.isLightMode()) {
      holder.galleryTextView.setTextColor(Color.BLACK);
    } else {
      holder.galleryTextView.setTextColor(Color.WHITE);
    }
      
    return convertView;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   // parent is the horizontal list tapped, whose tag getView set to the gallery's row position.
   int listViewPosition = (Integer)parent.getTag();
  
    Intent intent = new Intent(this.context, GalleryActivity.class);
    
    try{
      JSONObject json = this.getItem(listViewPosition);
      // If the gallery has no images array, the exception is caught and the activity still starts
      // without the json extra.
      intent.putExtra("json", json.getJSONArray("images").toString());
    } catch(JSONException e) {
      e.printStackTrace();
    }
    
    intent.putExtra("position", position);
    // The context must be an Activity, because it is cast to one for the transition.
    context.startActivity(intent);
    ((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }
  
  // MARK: ViewHolder class
  public static class ViewHolder {
    HListView galleryListView;
    TextView galleryTextView;
  }
}
