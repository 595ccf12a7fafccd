/*
 * Shows an RSS feed as a header row holding the feed image, followed by one row per feed item with
 * title, description, relative age and an optional thumbnail. Position 0 is always the header, so
 * item rows map to feed index position-1. The two view types keep header and item layouts from
 * being recycled into each other. getItem turns any lookup failure into a value of the expected
 * type, and calculateTime turns an item's publish date into a localized "time ago" text.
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
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RSSAdapter extends BaseAdapter{
	RSSFeed rssFeed;
	boolean isLight;
	Context context;
	LayoutInflater mInflater;

	public RSSAdapter(RSSFeed rssFeed, Context context) {
		super();
		this.rssFeed = rssFeed;
		this.isLight = Desing.isLightMode();
		this.context = context;
		mInflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			// The +1 is the header row. If the feed or its item list is missing, the exception
			// leaves the count at 0, so not even the header shows.
			count = rssFeed.getItems().size()+1;
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			if(position == 0){
				// The header's item is the feed image URL as a String, which getView casts.
				item = rssFeed.getImage();
			}else{
				item = rssFeed.getItems().get(position-1);
			}
		} catch (Exception e) {
			// Fallbacks keep the type getView expects: an empty string skips the header image
			// load, and an RSSItem built from empty strings takes the item path with blank fields.
			if(position == 0){
				item = "";
			}else{
				item = new RSSItem("", "", "", "", "", "");
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is chosen by view type. A header holder fills only rssImageView, so the
			// text fields must never be touched on a header view.
			if(getItemViewType(position) == 0){
				convertView = mInflater.inflate(R.layout.rss_head_entry, null);
				viewHolder.rssImageView = (ImageView) convertView.findViewById(R.id.rssImageView);
			}else{
				convertView = mInflater.inflate(R.layout.rss_entry, null);
				viewHolder.rssImageView = (ImageView) convertView.findViewById(R.id.rssImageView);
				viewHolder.rssDateTextView = (TextView) convertView.findViewById(R.id.rssDateTextView);
				viewHolder.rssDescriptionTextView = (TextView) convertView.findViewById(R.id.rssDescriptionTextView);
				viewHolder.rssTitleTextView = (TextView) convertView.findViewById(R.id.rssTitleTextView);	
			}
			convertView.setTag(viewHolder);	
		}else {
			viewHolder = (ViewHolder) convertView.getTag();	
		}
	
		if(position == 0){
			//Set head image
			if(!(((String) getItem(0)).isEmpty())){
				Picasso
				.with(context)
				.load((String) getItem(0))
				.into(viewHolder.rssImageView);
			}
		}else{	
			//Set rss entry
			if(isLight){
				viewHolder.rssTitleTextView.setTextColor(Color.BLACK);
				viewHolder.rssDescriptionTextView.setTextColor(Color.GRAY);
				viewHolder.rssDateTextView.setTextColor(Color.BLACK);
			}else{
				viewHolder.rssTitleTextView.setTextColor(Color.WHITE);
				viewHolder.rssDescriptionTextView.setTextColor(Color.LTGRAY);
				viewHolder.rssDateTextView.setTextColor(Color.WHITE);
			}
			RSSItem rssItem = (RSSItem) getItem(position);
			viewHolder.rssTitleTextView.setText(rssItem.getTitle());
			//marquee
			viewHolder.rssTitleTextView.setSelected(true);
			viewHolder.rssDescriptionTextView.setText(rssItem.getDescription());
			if(!rssItem.getPubdate().isEmpty()){
				viewHolder.rssDateTextView.setText(calculateTime(rssItem.getPubdate()));
			}else{
				viewHolder.rssDateTextView.setText("");
			}
			//Image
			if(rssItem.getImage().isEmpty() || !rssItem.isImageValid()){
				viewHolder.rssImageView.setVisibility(View.GONE);
			}else{
				viewHolder.rssImageView.setVisibility(View.VISIBLE);
				Picasso.with(context)
				.load(rssItem.getImage())
				.resizeDimen(R.dimen.rss_image_dimen, R.dimen.rss_image_dimen)
				.centerCrop()
				.into(viewHolder.rssImageView);
			}
		}
		return convertView;
	}

	public String calculateTime(String pubDate){
		String dateText = "";
		try {
			// Tries a pattern with a numeric zone offset such as +0000 first, then retries with
			// the lowercase zone pattern. If that also throws, the outer catch returns an empty
			// string.
			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z");
			DateTime date = null;
			try {
				date = dateTimeFormatter.parseDateTime(pubDate);
			} catch (Exception e) {
				date = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss z").parseDateTime(pubDate);
			}
			DateTime nowDate = new DateTime(DateTimeZone.getDefault());
			// The gap is split into years, months, weeks, days and hours, and each larger unit is
			// folded into the next smaller count. For example, 0 years, 0 months, 1 week and 3
			// days give weeks = 1 and days = 10, so the "week" string with 1 is chosen.
			Period period = new Period(date, nowDate);
			int years = period.getYears();
			int months = (years*12)+period.getMonths();
			int weeks = (months*4)+period.getWeeks();
			int days = (weeks*7)+period.getDays();
			int hours = period.getHours();
			// Branches run from the largest unit down, and the first that applies picks the label.
			// Anything under an hour, or a date in the future with negative counts, falls through
			// to just_now.
			if(years > 1){
				dateText = String.format(context.getString(R.string.years), years);
			}else if(years == 1){
				dateText = String.format(context.getString(R.string.year), 1);
			}else if(months > 1){
				dateText = String.format(context.getString(R.string.months),months);
			}else if(months == 1){
				dateText = String.format(context.getString(R.string.month), 1);
			}else if(weeks > 1){
				dateText = String.format(context.getString(R.string.weeks), weeks);
			}else if(weeks == 1){
				dateText = String.format(context.getString(R.string.week),  1);
			}else if(days > 1){
				dateText = String.format(context.getString(R.string.days), days);
			}else if(days == 1){
				dateText = String.format(context.getString(R.string.day), 1);
			}else if(hours > 1){
				dateText = String.format(context.getString(R.string.hours), hours);
			}else if(hours == 1){
				dateText = String.format(context.getString(R.string.hour), 1);
			}else{
				dateText = context.getString(R.string.just_now);
			}
		} catch (Exception e) {
		}
		return dateText;
	 }

	public static class ViewHolder{
		/**
		 * Header holders leave these three text views null.
		 */
		TextView rssTitleTextView,rssDescriptionTextView, rssDateTextView;
		ImageView rssImageView;
	}

}
