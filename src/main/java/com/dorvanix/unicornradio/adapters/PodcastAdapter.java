/*
 * Lists podcasts from a JSON array, showing description, name and an optional image loaded with
 * Picasso. getView gets each row's object through getItem. The podcast_thumbnail image is
 * preferred over podcast_image, and the image view is hidden when both are empty. Theme colors
 * from Desing.isLightMode() are applied on every bind.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastAdapter extends BaseAdapter
{
	JSONArray podcastJsonArray;
	Context context;
	LayoutInflater mInflater;
	
	public PodcastAdapter(JSONArray jsonArray,Context context) 
	{
		this.podcastJsonArray = jsonArray;
		this.context = context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		return podcastJsonArray.length();
	}

	@Override
	public JSONObject getItem(int location) 
	{
		JSONObject podcast = null;
		
		try 
		{
			// getItem returns null when the lookup throws.
			podcast = podcastJsonArray.getJSONObject(location);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return podcast;
	}

	@Override
	public long getItemId(int location) 
	{
		return location;
	}

	@Override
	public View getView(int location, View contextView, ViewGroup parentView) 
	{
		ViewHolder viewHolder;
		
		if(contextView == null)
		{
			contextView = mInflater.inflate(R.layout.podcast_entry, null);
			viewHolder  = new ViewHolder();
			
			viewHolder.podacstDescription = (TextView) contextView.findViewById(R.id.podcastDescriptionTextView);
			viewHolder.podcastTitle = (TextView) contextView.findViewById(R.id.podcstTitleTextView);
			viewHolder.podcastThumbnail = (ImageView) contextView.findViewById(R.id.podcastImageView);
			
			contextView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) contextView.getTag();
		}
		
		// The row's object comes from getItem rather than a second array lookup.
		JSONObject podcastJsonObject = getItem(location);
		
		try 
		{
			viewHolder.podacstDescription.setText(podcastJsonObject.getString("description"));
			viewHolder.podcastTitle.setText(podcastJsonObject.getString("name"));
			
			String imageUrl;
			
			// An empty thumbnail falls back to podcast_image, for example thumbnail "" with image
			// "x" loads "x".
			if(podcastJsonObject.getString("podcast_thumbnail").equals(""))
			{
				imageUrl = podcastJsonObject.getString("podcast_image");
			}
			else
			{
				imageUrl = podcastJsonObject.getString("podcast_thumbnail");
			}
			
			// The image view is made visible again on each bind because a recycled row may have
			// been set to GONE.
			if(!imageUrl.equals("")) 
			{	
				viewHolder.podcastThumbnail.setVisibility(View.VISIBLE);
				Picasso.with(context)
				.load(imageUrl)
				.into(viewHolder.podcastThumbnail);
			}
			else
			{
				viewHolder.podcastThumbnail.setVisibility(View.GONE);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Colors are applied outside the try block, so a row still gets theme colors when a JSON
		// key is missing.
		if(Desing.isLightMode())
		{
			viewHolder.podcastTitle.setTextColor(Color.BLACK);
			viewHolder.podacstDescription.setTextColor(Color.DKGRAY);
		}
		else
		{
			viewHolder.podcastTitle.setTextColor(Color.WHITE);
			viewHolder.podacstDescription.setTextColor(Color.LTGRAY);
		}
		
		// Both labels are selected so that marquee-ellipsized text can scroll.
		viewHolder.podacstDescription.setSelected(true);
		viewHolder.podcastTitle.setSelected(true);
		
		return contextView;
	}
	
	
	public static class ViewHolder
	{
		TextView podcastTitle,podacstDescription;
		ImageView podcastThumbnail;
	}
}
