/*
 * Shows a schedule of programs in a ListView from a JSON array of entries, each rendered by
 * getView into a reused schedule_entry row through its ViewHolder. Text colors follow the Desing
 * light-mode flag read once at construction, and each entry supplies title, desc, start_time,
 * end_time and optional image fields. A null array gives an empty list.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter {
    JSONArray schedueledArray;
    boolean isLight;
    String day;
    public ScheduleAdapter(JSONArray schedueledArray) {
        this.schedueledArray = schedueledArray;
        isLight= Desing.isLightMode();
    }

    @Override
    public int getCount() {
        return schedueledArray==null?0:schedueledArray.length();
    }

    @Override
    public Object getItem(int position

    ) {
        // Returns the entry as a JSON string, or null when the index holds no JSON object.
        String schedule = null;
        try {
            schedule = schedueledArray.getJSONObject(position).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schedule;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            LayoutInflater layoutInflater=(LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.schedule_entry,null);
            viewHolder.descriptionTextView= (TextView) convertView.findViewById(R.id.scheduleSummaryTextView);
            viewHolder.scheduleImageView= (NetworkImageView) convertView.findViewById(R.id.scheduleImageView);
            viewHolder.titleTextView= (TextView) convertView.findViewById(R.id.scheduleTitleTextView);
            viewHolder.startTextView= (TextView) convertView.findViewById(R.id.scheduleStartTextView);
            viewHolder.endTextView= (TextView) convertView.findViewById(R.id.scheduleEndTextView);
            convertView.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        try {
            // Colors are set on every bind because rows are reused across entries.
            JSONObject scheduleObject = schedueledArray.getJSONObject(position);
            if(isLight){
                viewHolder.descriptionTextView.setTextColor(Color.GRAY);
                viewHolder.titleTextView.setTextColor(Color.BLACK);
                viewHolder.startTextView.setTextColor(Color.BLACK);
                viewHolder.endTextView.setTextColor(Color.BLACK);
            }else{
                viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);
                viewHolder.titleTextView.setTextColor(Color.WHITE);
                viewHolder.startTextView.setTextColor(Color.WHITE);
                viewHolder.endTextView.setTextColor(Color.WHITE);
            }
            // Only sch_image decides visibility; an entry with an empty sch_image stays hidden
            // even if it has a thumbnail.
            if(scheduleObject.getString("sch_image").isEmpty()){
               viewHolder.scheduleImageView.setVisibility(View.GONE);
            }else{
                // Shown again here, as a reused view may have been hidden for an image-less entry.
                viewHolder.scheduleImageView.setVisibility(View.VISIBLE);
                // prefer the thumbnail, fall back to the full image
                String imageUrl = scheduleObject.getString("sch_thumb_150").equals("")?scheduleObject.getString("sch_image"):scheduleObject.getString("sch_thumb_150");
                // Spaces are encoded so the URL can be requested, e.g. my show.jpg becomes
                // my%20show.jpg; no other character is changed.
                imageUrl = imageUrl.replace(" ","%20");
                viewHolder.scheduleImageView.setImageUrl(imageUrl,  AppController.getInstance().getImageLoader());
            }
            viewHolder.titleTextView.setText(scheduleObject.getString("title"));
            viewHolder.descriptionTextView.setText(scheduleObject.getString("desc"));
            // Times are upper-cased, e.g. 9:00 pm shows as 9:00 PM.
            viewHolder.startTextView.setText(scheduleObject.getString("start_time").toUpperCase());
            viewHolder.endTextView.setText(scheduleObject.getString("end_time").toUpperCase());

        } catch (JSONException e) {
            // A missing key stops binding where it occurs, so later fields keep whatever a reused
            // row showed before.
            e.printStackTrace();
        }
        return convertView;
    }
    public static class ViewHolder{
        TextView descriptionTextView;
        TextView titleTextView;
        TextView startTextView;
        TextView endTextView;
        NetworkImageView scheduleImageView;
    }
}
