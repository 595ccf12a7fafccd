/*
 * Pages through one gallery's images in a ViewPager, with one inflated page per JSON object
 * showing its image, title and scrollable description. The screen size is read once in the
 * constructor and used to scale each image to fit within it. Tapping an image hides or shows the
 * title and description together. Pages are added in instantiateItem and removed in destroyItem,
 * and the page view itself serves as the key.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Service;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPageAdapter extends PagerAdapter {
  // MARK: Members
  JSONArray galleryJsonArray;
  LayoutInflater inflater;
  Context context;
  
  /**
   * The screen size in pixels, taken when the adapter is built; a later rotation does not update
   * it.
   */
  int width, height;
  
  // MARK: Constructor
  public GalleryPageAdapter(JSONArray galleryJsonArray, Context context) {
    this.context = context;
    this.galleryJsonArray = galleryJsonArray;
    this.inflater = (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
  
    Point size = new Point();
    display.getSize(size);
    
    this.width = size.x;
    this.height = size.y;
  }
  
  // MARK: Adapter methods
  @Override
  public int getCount() {
    return this.galleryJsonArray.length();
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as its key, so identity is the match.
    return view == object;
  }
  
  @Override
  public int getItemPosition(Object object) {
    // Returning POSITION_NONE makes ViewPager rebuild every page after notifyDataSetChanged.
    return POSITION_NONE;
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The page is inflated without a parent and then added to the pager at index 0.
    View itemView = inflater.inflate(R.layout.gallery_image_layout, null);
    ((ViewPager)container).addView(itemView, 0);
    
    ImageView galleryImageView = (ImageView)itemView.findViewById(R.id.galleryImageView);
    final TextView titleTextView = (TextView)itemView.findViewById(R.id.imageTitleTextView);
    final TextView descriptionTextView = (TextView)itemView.findViewById(R.id.imageDescriptionTextView);
    
    try {
      JSONObject json = this.galleryJsonArray.getJSONObject(position);
      
      // centerInside keeps the aspect ratio within the screen size: a 300×200 image on a 1080×1920
      // screen scales by min(3.6, 9.6) to 1080×720.
      Picasso.with(context).load(json.getString("image_thumb_300")).resize(width, height).centerInside().into(galleryImageView);
      titleTextView.setText(json.getString("title"));
      descriptionTextView.setText(json.getString("description"));
      // This lets a long description scroll inside its own TextView.
      descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
      
      galleryImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The title's visibility decides the toggle, and the description always follows it.
          if(titleTextView.isShown()) {
            titleTextView.setVisibility(View.INVISIBLE);
            descriptionTextView.setVisibility(View.INVISIBLE);
          } else {
            titleTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.VISIBLE);
          }
        }
      });
    } catch(JSONException e) {
      e.printStackTrace();
    }
    
    return itemView;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager)container).removeView((View)object);
  }
}
