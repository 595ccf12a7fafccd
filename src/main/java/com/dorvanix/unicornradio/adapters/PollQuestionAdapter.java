/*
 * Shows one poll as a list. The first row is the question and the remaining rows are its answers,
 * all read from one flat JSON object with the keys "question", "poll_id", and "answerN"/"idN" for
 * N from 1. The constructor reads the theme flag and menu color once. getView uses them for text
 * colors and, on phone answer rows, for a background that changes with the row's state. getItem
 * packs one answer and its ids into ContentValues for whoever reads the chosen row.
 */
package com.dorvanix.unicornradio.adapters;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation only marks setBackground in getView as an API 16 call for lint; the runtime check
 * there covers older devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PollQuestionAdapter extends BaseAdapter{
	JSONObject pollJsonObject;
	boolean isLight;
	String menuColor;

	public PollQuestionAdapter(JSONObject pollJsonObject) {
		super();
		this.pollJsonObject = pollJsonObject;
		// Theme and color are captured here, so a later theme change shows only in a new adapter.
		isLight = Desing.isLightMode();
		menuColor  = Desing.getDesingColor("menu_color");
	}

	@Override
	public int getCount() {
		// Assumes two keys per row: "question" and "poll_id" make the question row, and each
		// answerN/idN pair makes one answer row. For example, six keys (question, poll_id,
		// answer1, id1, answer2, id2) give three rows. Any other key in the object changes this
		// count.
		return pollJsonObject.length()/2;
	}

	@Override
	public ContentValues getItem(int position) {
		// The answer key keeps its position suffix ("answer2" for row 2), so readers must build
		// the same key. A single missing key turns the whole result into null.
		ContentValues contentValues = new ContentValues();
		try {
			contentValues.put("answer"+position,  pollJsonObject.getString("answer"+position));
			contentValues.put("poll_id",  pollJsonObject.getString("poll_id"));
			contentValues.put("id", pollJsonObject.getString("id"+position));
		} catch (JSONException e) {
			contentValues = null;
			e.printStackTrace();
		}
		return contentValues;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The question row and the answer rows get different backgrounds when inflated, so the list
		// reuses a view only for a row of the same kind.
		return position > 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.week_entry,
					null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.weekTextView);
			convertView.findViewById(R.id.backImageView).setVisibility(View.GONE);
			//Change Background
			if(position>0&&!Desing.isTabletDevice()){
				StateListDrawable stateListDrawable = new StateListDrawable();
				// Drawable states are matched in the order added. Pressed, focused, selected and
				// activated rows get the custom gradient, and the final not-activated entry gives
				// every other row the tap gradient.
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed}, Desing.getCustomGradient(menuColor, isLight));
				stateListDrawable.addState(new int[] { android.R.attr.state_focused }, Desing.getCustomGradient(menuColor, isLight));
				stateListDrawable.addState(new int[] { android.R.attr.state_selected }, Desing.getCustomGradient(menuColor, isLight));
				stateListDrawable.addState(new int[] { android.R.attr.state_activated }, Desing.getCustomGradient(menuColor, isLight));
				stateListDrawable.addState(new int[] { -android.R.attr.state_activated }, Desing.getTapGradient(menuColor, isLight));
				// setBackground exists only from API 16; older versions need
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					convertView.setBackgroundDrawable(stateListDrawable);
				}else{
					convertView.setBackground(stateListDrawable);
				}
			}
			convertView.setTag(viewHolder);	
		}else {
			viewHolder = (ViewHolder) convertView.getTag();	
		}
		// Text and color are set on every bind because the view may be recycled. A missing key is
		// only logged and leaves the text the view already had.
		try {
			if(position==0){
				if(isLight){
					viewHolder.textView.setTextColor(Color.DKGRAY);
				}else{
					viewHolder.textView.setTextColor(Color.LTGRAY);
				}
				viewHolder.textView.setText(pollJsonObject.getString("question"));
			}else{
				if(isLight){
					viewHolder.textView.setTextColor(Color.BLACK);
				}else{
					viewHolder.textView.setTextColor(Color.WHITE);
				}
				viewHolder.textView.setText(pollJsonObject.getString("answer"+position));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public static class ViewHolder{
		TextView textView;
	}

}
