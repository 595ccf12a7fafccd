/*
 * Lists a poll's results with one row per answer, each showing the answer text and its share of
 * all votes as a whole percent. The JSON object is flat: two keys that are not answers, plus three
 * keys per answer, of which option_txt_N and option_result_N (N from 1) are read. The constructor
 * sums every answer's votes once into sum. getView divides each answer's count by that total, so a
 * change to the object after construction is not reflected in the percentages.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

public class PollResultAdapter extends BaseAdapter{
	JSONObject pollJsonObject;
	boolean isLight;
	public int sum;
	
	public PollResultAdapter(JSONObject pollJsonObject) {
		super();
		this.pollJsonObject = pollJsonObject;
		isLight = Desing.isLightMode();
		//Calculate sum of all votes for all answers
		sum = 0;
		// The count is the number of keys after the two non-answer keys, divided by three per
		// answer. For example, 11 keys give (11-2)/3 = 3 answers; getCount uses the same formula.
		int numOfAnswers = (pollJsonObject.length()-2 )/3;
		for(int i = 0; i<numOfAnswers; i++){
			int num;
			try {
				// A missing result key is logged, and that answer adds nothing to the sum.
				num = Integer.parseInt((pollJsonObject.getString("option_result_"+(i+1))));
				sum = sum + num;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return (pollJsonObject.length()-2)/3;
	}

	@Override
	public ContentValues getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.poll_result_entry,
					null);
			viewHolder.answerTextView = (TextView) convertView.findViewById(R.id.pollAsnwerTextView);
			viewHolder.numTextView = (TextView) convertView.findViewById(R.id.pollResultNumTextView);
			viewHolder.precenetTextView = (TextView) convertView.findViewById(R.id.precentTextView);
			viewHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.pollResultArrowImageView);
			viewHolder.dividerImageView = (ImageView) convertView.findViewById(R.id.pollResultDeviderImageView);
			convertView.setTag(viewHolder);	
		}else {
			viewHolder = (ViewHolder) convertView.getTag();	
		}
		// Colors and images are reapplied on every bind since rows are recycled; precenetTextView
		// is only colored here and its text is not set.
		if(isLight){
			viewHolder.answerTextView.setTextColor(Color.BLACK);
			viewHolder.numTextView.setTextColor(Color.BLACK);
			viewHolder.precenetTextView.setTextColor(Color.DKGRAY);
			viewHolder.dividerImageView.setImageResource(R.mipmap.light_devider);
			viewHolder.arrowImageView.setImageResource(R.mipmap.light_poll_arrow);
		}else{
			viewHolder.answerTextView.setTextColor(Color.WHITE);
			viewHolder.numTextView.setTextColor(Color.WHITE);
			viewHolder.precenetTextView.setTextColor(Color.LTGRAY);
			viewHolder.dividerImageView.setImageResource(R.mipmap.dark_devider);
			viewHolder.arrowImageView.setImageResource(R.mipmap.dark_poll_arrow);
		}
		try {
			viewHolder.answerTextView.setText(pollJsonObject.getString("option_txt_"+(position+1)));
			int num = Integer.parseInt((pollJsonObject.getString("option_result_"+(position+1))));
			// The percent is an integer and truncates: votes of 1, 1 and 1 give sum 3 and 100/3 =
			// 33 for each row, totalling 99. The sum == 0 guard keeps a poll without votes from
			// dividing by zero and shows 0.
			num = sum == 0 ? 0 : (num*100)/sum;
			viewHolder.numTextView.setText(""+num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public static class ViewHolder{
		TextView answerTextView;
		TextView numTextView;
		TextView precenetTextView;
		ImageView arrowImageView;
		ImageView dividerImageView;
	}

}
