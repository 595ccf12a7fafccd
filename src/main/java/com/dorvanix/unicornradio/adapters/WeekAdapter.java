/*
 * Supplies a fixed eight-row list: a header row at position 0, then the seven weekdays from Sunday
 * to Saturday, taken from string resources. The header shows a back image and muted text. Day rows
 * hide that image and get a pressed or activated background built from the design's menu color.
 * The light or dark mode is read once, when the adapter is created. Items carry no data or ids, so
 * callers work from the position alone.
 */
package com.dorvanix.unicornradio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;

public class WeekAdapter extends BaseAdapter {

	/**
	 * Captured when the adapter is constructed, so a later mode change shows only in a newly
	 * created adapter.
	 */
	boolean isLight = Desing.isLightMode();
	String menuColor = Desing.getDesingColor("menu_color");

	/**
	 * The array index equals the list position: 0 is the header and 1 to 7 run from Sunday to
	 * Saturday.
	 */
	int week[] = new int[] { R.string.choose_a_day, R.string.Sunday,
			R.string.Monday, R.string.Tuesday, R.string.Wednesday,
			R.string.Thursday, R.string.Friday, R.string.Saturday };

	/**
	 * Must equal the length of week; for example, returning 9 would make week[8] throw in getView.
	 */
	@Override
	public int getCount() {
		return 8;
	}

	/**
	 * There is no backing item or stable id; both methods return constants.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) AppController
					.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.week_entry, null);
			viewHolder.backImageView = (ImageView) convertView
					.findViewById(R.id.backImageView);
			viewHolder.weekTextView = (TextView) convertView
					.findViewById(R.id.weekTextView);
			// The background is picked only when a view is first inflated, based on the position
			// it was inflated for, and it stays with that view when the view is recycled.
			if (position > 0) {
				// A StateListDrawable uses the first entry that matches, in the order added. A
				// view that is pressed but not activated therefore gets the custom gradient from
				// the first entry. Only views matching none of the first four entries fall through
				// to the tap gradient of the final "not activated" entry.
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(
						new int[] { android.R.attr.state_pressed },
						Desing.getCustomGradient(
								Desing.getDesingColor("menu_color"),
								Desing.isLightMode()));
				drawable.addState(
						new int[] { android.R.attr.state_focused },
						Desing.getCustomGradient(
								Desing.getDesingColor("menu_color"),
								Desing.isLightMode()));
				drawable.addState(
						new int[] { android.R.attr.state_selected },
						Desing.getCustomGradient(
								Desing.getDesingColor("menu_color"),
								Desing.isLightMode()));
				drawable.addState(
						new int[] { android.R.attr.state_activated },
						Desing.getCustomGradient(
								Desing.getDesingColor("menu_color"),
								Desing.isLightMode()));
				drawable.addState(
						new int[] { -android.R.attr.state_activated },
						Desing.getTapGradient(
								Desing.getDesingColor("menu_color"),
								Desing.isLightMode()));

				// setBackground exists only from Jelly Bean (API 16), so older devices use
				// setBackgroundDrawable; the NewApi lint suppression covers this branch.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					convertView.setBackgroundDrawable(drawable);
				} else {
					convertView.setBackground(drawable);
				}
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.weekTextView.setText(week[position]);
		viewHolder.weekTextView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		if (isLight) {
			if (position == 0) {
				viewHolder.weekTextView.setTextColor(Color.DKGRAY);
				viewHolder.backImageView
						.setImageResource(R.mipmap.light_back);
			} else {
				viewHolder.weekTextView.setTextColor(Color.BLACK);
				// INVISIBLE rather than GONE keeps the image's layout space on day rows.
				viewHolder.backImageView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (position == 0) {
				viewHolder.weekTextView.setTextColor(Color.LTGRAY);
				viewHolder.backImageView
						.setImageResource(R.mipmap.dark_back);
			} else {
				viewHolder.weekTextView.setTextColor(Color.WHITE);
				viewHolder.backImageView.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView weekTextView;
		ImageView backImageView;
	}

}
