/*
 * Presents two JSON arrays as one list, with folders first and files after them. A position below
 * the folder count indexes the folder array; a later position is shifted down by that count to
 * index the file array, and getItem and getView both apply the same split. Each row is inflated
 * once, and its child views are cached in a MediaFireViewHolder stored as the row's tag. Icons and
 * text color follow Desing.isLightMode() on every bind.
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

import org.json.JSONArray;
import org.json.JSONException;

public class MediaFireAdapter extends  BaseAdapter
{
	Context context;
	JSONArray fileJsonArray,folderJsonArray;
	LayoutInflater layoutInflater;
	
	public MediaFireAdapter(JSONArray folderJsonArray, JSONArray fileJsonArray,Context context) 
	{
		this.fileJsonArray = fileJsonArray;
		this.folderJsonArray = folderJsonArray;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		// For example, 3 folders and 5 files give 8 rows: positions 0–2 are folders and 3–7 are
		// files.
		return folderJsonArray.length() + fileJsonArray.length();
	}

	@Override
	public Object getItem(int location) 
	{
		if(location < folderJsonArray.length())
		{
			try 
			{
				return folderJsonArray.getJSONObject(location);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			try {
				// With 3 folders, position 4 maps to file index 1.
				return fileJsonArray.getJSONObject(location- folderJsonArray.length());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only when a JSON lookup throws, so callers receive null in that case.
		return null;
	}

	@Override
	public long getItemId(int location) 
	{
		return location;
	}

	@Override
	public View getView(int location, View contextView, ViewGroup parentView) 
	{
		MediaFireViewHolder viewHolder;
		
		if(contextView == null)
		{
			contextView = layoutInflater.inflate(R.layout.media_fire_entry, null);
			viewHolder = new MediaFireViewHolder();
			
			viewHolder.divierImageView = (ImageView) contextView.findViewById(R.id.dividerImageView);
			viewHolder.textView = (TextView) contextView.findViewById(R.id.mediafireTextView);
			viewHolder.imageView = (ImageView) contextView.findViewById(R.id.mediafireImageView);
			// The holder is kept as the view's tag so that the else branch can recover it when the
			// row is recycled.
			contextView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (MediaFireViewHolder) contextView.getTag();
		}
		
		// Divider and text color are set on every bind, not only at inflation, so a recycled row
		// picks up the current theme.
		viewHolder.divierImageView.setImageResource(Desing.isLightMode()?R.mipmap.light_devider : R.mipmap.dark_devider);
		viewHolder.textView.setTextColor(Desing.isLightMode()?Color.BLACK : Color.WHITE);
		
		if(location < folderJsonArray.length())
		{
			viewHolder.imageView.setImageResource(Desing.isLightMode()?R.mipmap.light_folder: R.mipmap.dark_folder);
			try 
			{
				// Folder rows read the "name" key, while file rows read "filename"; if the lookup
				// throws, setText is skipped and a recycled row keeps its earlier text.
				viewHolder.textView.setText(folderJsonArray.getJSONObject(location).getString("name"));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			viewHolder.imageView.setImageResource(Desing.isLightMode()?R.mipmap.light_file: R.mipmap.dark_file);
			try {
				viewHolder.textView.setText(fileJsonArray.getJSONObject(location - folderJsonArray.length()).getString("filename"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A selected TextView is what lets a marquee-ellipsized label scroll.
		viewHolder.textView.setSelected(true);
		return contextView;
	}
	
	public static  class MediaFireViewHolder
	{
		TextView textView;
		ImageView imageView,divierImageView;
	}
}
