/*
 * Shows a JSON array of radio channels two per row and opens the player for a tapped channel. Row
 * r shows channels 2r and 2r+1. When the array has an odd length, the last row shows only the left
 * channel and makes the right views invisible. Each channel image carries its absolute array index
 * as its tag, and onClick reads that tag to tell the player fragment which channel to play. The
 * context must be a TabletMainActivity on tablets and a PhoneMainActivity otherwise, because
 * onClick casts it according to Desing.isTabletDevice().
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosaicAdapter extends BaseAdapter implements OnClickListener
{
	Context context;
	LayoutInflater mInflater;
	JSONArray jsonArray;
	
	public MosaicAdapter(Context context, JSONArray radioJsonArray) 
	{
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		jsonArray = radioJsonArray;
	}
	
	@Override
	public int getCount() 
	{
		// For example, 5 channels give ceil(2.5) = 3 rows, and an empty array gives 0.
		int length  = jsonArray.length();
		
		// Each row holds two channels
		return (int) Math.ceil((double)length/2);
	}

	@Override
	public JSONObject[] getItem(int positionEven) 
	{
		// The row index is converted to array indexes, so row 2 covers channels 4 and 5.
		int positionOdd = (positionEven*2)+1;
		positionEven = (positionEven*2);
		
		// When the odd index is past the end, a one-element array is returned; null is returned
		// only if a lookup throws.
		if(positionOdd < jsonArray.length())
		{
			try 
			{
				return new JSONObject[]{
						jsonArray.getJSONObject(positionEven),
						jsonArray.getJSONObject(positionOdd)
				};
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				return new JSONObject[]{
						jsonArray.getJSONObject(positionEven),
				};
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int positionEven, View contextView, ViewGroup parentView) 
	{
		ViewHolder viewHolder;
		
		if(contextView == null)
		{
			contextView = mInflater.inflate(R.layout.mosaic_entry, null);
			viewHolder = new ViewHolder();
			
			viewHolder.channelImageView1 = (CircularImageView) contextView.findViewById(R.id.channelImageView1);
			viewHolder.channelImageView2 = (CircularImageView) contextView.findViewById(R.id.channelImageView2);
			viewHolder.nameTextView1 = (TextView) contextView.findViewById(R.id.channelTextView1);
			viewHolder.nameTextView2 = (TextView) contextView.findViewById(R.id.channelTextView2);
			
			contextView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) contextView.getTag();
		}
		
		// Uses the same row-to-index mapping as getItem.
		int positionOdd = (positionEven*2)+1;
		positionEven = (positionEven*2);
		
		try 
		{
			JSONObject firstChannel = jsonArray.getJSONObject(positionEven);
			viewHolder.nameTextView1.setText(firstChannel.getString("channel_name"));
			
			// An empty bg_image falls back to Desing.logoBanner() without checking thumb_102.
			// Otherwise thumb_102 is preferred, and bg_image is used when the thumb is empty; for
			// example, bg "a" with thumb "" loads "a".
			String image = firstChannel.getString("bg_image");
			
			if(image.equals("")) image = Desing.logoBanner();
			else if(firstChannel.getString("thumb_102").equals("")) image = firstChannel.getString("bg_image");
			else image = firstChannel.getString("thumb_102");
			
			// Picasso loads the image asynchronously, scaled to 150×150 and center-cropped.
			Picasso.with(context)
			.load(image)
			.resize(150, 150).centerCrop()
			.into(viewHolder.channelImageView1);
			
			// The absolute array index is stored as the tag because onClick turns it into the
			// channel position.
			viewHolder.channelImageView1.setTag(positionEven);
			viewHolder.channelImageView1.setOnClickListener(this);
			// The right-hand views are hidden first and shown again only when a second channel
			// exists, so a recycled final row never shows a leftover channel.
			viewHolder.nameTextView2.setVisibility(View.INVISIBLE);
			viewHolder.channelImageView2.setVisibility(View.INVISIBLE);
			
			if(positionOdd < jsonArray.length())
			{
				JSONObject secondChannel = jsonArray.getJSONObject(positionOdd);
				viewHolder.nameTextView2.setText(secondChannel.getString("channel_name"));
				
				image = secondChannel.getString("bg_image");
				
				if(image.equals("")) image = Desing.logoBanner();
				else if(secondChannel.getString("thumb_102").equals("")) image = secondChannel.getString("bg_image");
				else image = secondChannel.getString("thumb_102");
				
				Picasso.with(context)
				.load(image)
				.resize(150, 150).centerCrop()
				.into(viewHolder.channelImageView2);
				
				viewHolder.channelImageView2.setTag(positionOdd);
				viewHolder.channelImageView2.setOnClickListener(this);
				viewHolder.nameTextView2.setVisibility(View.VISIBLE);
				viewHolder.channelImageView2.setVisibility(View.VISIBLE);
			}
			
			// Both labels are colored even when the second one is hidden, so it has the right
			// color if the row is recycled for a full pair.
			if(Desing.isLightMode())
			{
				viewHolder.nameTextView1.setTextColor(Color.BLACK);
				viewHolder.nameTextView2.setTextColor(Color.BLACK);
			}
			else
			{
				viewHolder.nameTextView1.setTextColor(Color.WHITE);
				viewHolder.nameTextView2.setTextColor(Color.WHITE);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return contextView;
	}

	@Override
	public void onClick(View view) 
	{
		int position;
		
		// A null view is treated as a tap on the first channel, position 0.
		if(view == null)
		{
			position = 0;
		}
		else
		{
			position = (Integer)view.getTag();
		}
		
		// On tablets, the existing player fragment gets the new position in its arguments and
		// switches with goToRadio, then the mosaic is toggled away.
		if(Desing.isTabletDevice())
		{
			TabletMainActivity tabletMainActivity = ((TabletMainActivity)context);
			tabletMainActivity.getRadioPlayerFragment().getArguments().putInt("position", position);
			tabletMainActivity.getRadioPlayerFragment().goToRadio(position);
			tabletMainActivity.showHideMosaic();
		}
		else
		{
			PhoneMainActivity phoneMainActivity  = ((PhoneMainActivity)context);
			FragmentManager fragmentManager = phoneMainActivity.getSupportFragmentManager();
			
			// On phones, the first tap creates the player fragment with the position in a fresh
			// bundle. Later taps update its arguments and call goToRadio directly.
			if(phoneMainActivity.getRadioPlayerFragment() == null)
			{
				phoneMainActivity.setRadioPlayerFragment(new RadioPlayerFragment());
				Bundle bundle =  new Bundle();
				bundle.putInt("position", position);
				phoneMainActivity.getRadioPlayerFragment().setArguments(bundle);
			}
			else
			{
				phoneMainActivity.getRadioPlayerFragment().getArguments().putInt("position", position);
				phoneMainActivity.getRadioPlayerFragment().goToRadio(position);
			}
			
			phoneMainActivity.setMosaicButtonVisibilty(View.VISIBLE);
			
			// The player replaces the mainFrameLayout content under its class's simple name, and
			// it is added to the "RADIO_STACK" back stack so Back returns to the mosaic. The
			// custom animations are set before replace, so they apply to that operation.
			fragmentManager.beginTransaction()
			.addToBackStack("RADIO_STACK")
			.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, 
					R.anim.slide_in_right, R.anim.slide_out_right)
			.replace(R.id.mainFrameLayout, 
					phoneMainActivity.getRadioPlayerFragment() ,
					RadioPlayerFragment.class.getSimpleName())
			.commit();
		}
	}
	
	public static class ViewHolder
	{
		CircularImageView channelImageView1,channelImageView2;
		TextView nameTextView1,nameTextView2;
	}
}
