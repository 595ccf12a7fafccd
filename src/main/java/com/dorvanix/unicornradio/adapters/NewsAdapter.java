/*
 * Lists news items from the array returned by News.getJsonObject(News.getPreference()), showing
 * title, summary, relative age and an optional image. The image is loaded through the
 * AppController Volley image loader. The array and theme are captured once in the constructor.
 * calculateTime turns a timestamp into one localized phrase based on its largest nonzero time
 * unit.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter
{
	JSONArray newsArray;
	LayoutInflater mInflater;
	Context context;
	boolean isLight;
	
	public NewsAdapter(Context context) 
	{
		this.newsArray = News.getJsonObject(News.getPreference());
		this.isLight  = Desing.isLightMode();
		this.context = context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		// A null array yields zero rows, so the list never asks getItem or getView for a position.
		return newsArray == null ? 0 : newsArray.length();
	}

	@Override
	public Object getItem(int location) 
	{
		String news = null;
		
		try 
		{
			// The item is returned as JSON text, not as a JSONObject, so callers must parse it
			// again; it is null if the lookup throws.
			news = newsArray.getJSONObject(location).toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return news;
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
			viewHolder = new ViewHolder();
			contextView  = mInflater.inflate(R.layout.news_entry,null);
			
			viewHolder.descriptionTextView = (TextView) contextView.findViewById(R.id.newsSummaryTextView);
			viewHolder.newsImageView = (NetworkImageView) contextView.findViewById(R.id.newsImageView);
			viewHolder.titleTextView = (TextView) contextView.findViewById(R.id.newsTitleTextView);
			viewHolder.dateTextView = (TextView) contextView.findViewById(R.id.newsDateTextView);
			
			contextView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) contextView.getTag();
		}
		
		try 
		{
			JSONObject jsonObject = newsArray.getJSONObject(location);
			
			viewHolder.titleTextView.setText(jsonObject.getString("title"));
			viewHolder.descriptionTextView.setText(jsonObject.getString("news_summary"));
			
			viewHolder.dateTextView.setText(calculateTime(jsonObject.getString("news_date_time")));
			
			String imageUrl;
			
			// news_thumb is preferred and news_image is the fallback; when both are empty, the
			// image view is removed with GONE.
			if(jsonObject.getString("news_thumb").equals("")) 
			{
				imageUrl = jsonObject.getString("news_image");
			}
			else 
			{
				imageUrl = jsonObject.getString("news_thumb");
			}
			
			if(imageUrl.isEmpty())
			{
				viewHolder.newsImageView.setVisibility(View.GONE);
			}
			else
			{
				// Visibility is set again on each bind because a recycled row may have been set to
				// GONE.
				viewHolder.newsImageView.setVisibility(View.VISIBLE);
				viewHolder.newsImageView.setImageUrl(imageUrl, 
						AppController.getInstance().getImageLoader());
			}
			
			if(isLight)
			{
				viewHolder.titleTextView.setTextColor(Color.BLACK);
				viewHolder.descriptionTextView.setTextColor(Color.GRAY);
				viewHolder.dateTextView.setTextColor(Color.BLACK);
			}
			else
			{
				viewHolder.titleTextView.setTextColor(Color.WHITE);
				viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);
				viewHolder.dateTextView.setTextColor(Color.WHITE);
			}
			
			// Selecting the title lets a marquee-ellipsized title scroll.
			viewHolder.titleTextView.setSelected(true);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return contextView;
	}

	public String calculateTime(String date)
	{
		// The timestamp must match this pattern, and it is read in the default time zone; a string
		// in another form makes parseDateTime throw IllegalArgumentException.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		DateTime start = formatter.parseDateTime(date);
		DateTime end  = new DateTime(DateTimeZone.getDefault());
		Period period =new Period(start, end);
		
		// A standard Period splits the span into fields, each holding what remains after the
		// larger units. Checking from years downward therefore picks the largest nonzero unit: 1
		// month, 2 weeks and 3 days gives the singular month phrase.
		int years = period.getYears();
		int months = period.getMonths();
		int weeks = period.getWeeks();
		int days = period.getDays();
		int hours = period.getHours();
		
		// Counts above one use the plural string with the count, and exactly one uses the singular
		// string formatted with 1.
		if(years > 1)
		{
			return String.format(context.getString(R.string.years), years);
		}
		else if(years == 1)
		{
			return String.format(context.getString(R.string.year), 1);
		}
		else if(months > 1)
		{
			return String.format(context.getString(R.string.months), months);
		}
		else if(months == 1)
		{
			return String.format(context.getString(R.string.month), 1);
		}
		else if(weeks > 1)
		{
			return String.format(context.getString(R.string.weeks), weeks);
		}
		else if(weeks == 1)
		{
			return String.format(context.getString(R.string.week), 1);
		}
		else if(days > 1)
		{
			return String.format(context.getString(R.string.days), days);
		}
		else if(days == 1)
		{
			return String.format(context.getString(R.string.day), 1);
		}
		else if(hours > 1)
		{
			return String.format(context.getString(R.string.hours), hours);
		}
		else if(hours == 1)
		{
			return String.format(context.getString(R.string.hour), 1);
		}
		else
		{
			// Used for spans under one hour, and also for timestamps in the future, whose fields
			// are zero or negative.
			return context.getString(R.string.just_now);
		}
	}
	
	public static class ViewHolder
	{
		NetworkImageView newsImageView;
		TextView titleTextView,descriptionTextView,dateTextView;
	}
}
