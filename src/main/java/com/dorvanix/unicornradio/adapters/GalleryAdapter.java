/*
 * Supplies the thumbnails for one gallery's horizontal list. Each item is a JSON object from the
 * array, and its image_thumb_150 URL is loaded through Picasso into a recycled ImageView. The
 * inflater is passed in by the caller rather than obtained here.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvanix.unicornradio.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter extends BaseAdapter {
  // MARK: Members
  JSONArray galleryJsonArray;
  LayoutInflater inflater;
  Context context;
  
  // MARK: Constructors
  public GalleryAdapter(JSONArray galleryJsonArray, Context context, LayoutInflater inflater) {
    this.galleryJsonArray = galleryJsonArray;
    this.context = context;
    this.inflater = inflater;
  }
  
  // MARK: Adapter methods
  @Override
  public int getCount() {
    return this.galleryJsonArray.length();
  }
  
  @Override
  public JSONObject getItem(int position) {
    // Returns null when the array has no JSON object at this position.
    JSONObject galleryObject = null;
    
    try {
      galleryObject = this.galleryJsonArray.getJSONObject(position);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    
    return galleryObject;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.gallery_image_entry, null);
      holder = new ViewHolder();
      
      holder.galleryImageView = (ImageView)convertView.findViewById(R.id.galleryImageView);
      
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
  
    JSONObject json = this.getItem(position);
  
    try {
      // Loading into the reused ImageView on every bind replaces the image the view showed for its
      // previous row.
      Picasso.with(context).load(json.getString("image_thumb_150")).into(holder.galleryImageView);
    } catch(JSONException e) {
      e.printStackTrace();
    }
  
    return convertView;
  }
  
  // MARK: ViewHolder class
  public static class ViewHolder {
    ImageView galleryImageView;
  }
}
