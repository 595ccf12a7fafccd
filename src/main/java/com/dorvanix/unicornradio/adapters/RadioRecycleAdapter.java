/*
 * Backs a RecyclerView of station names taken from the JSON array that Channel yields for its
 * stored preference, coloring the selected row black or white by the Desing light-mode flag and
 * every other row gray. The selected index lives in a static field that the constructor sets and a
 * row tap overwrites before calling the static click listener, so all instances share both.
 * getStation hands the caller the raw JSON object of a row, e.g. the one at the tapped position.
 */
package com.dorvanix.unicornradio.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioRecycleAdapter extends RecyclerView.Adapter<RadioRecycleAdapter.RadioViewHolder> {
    /**
     * Static so the static view holder can write it on tap; building a new adapter resets it to
     * the constructor argument.
     */
    private static int select_item;
    private static RadioClickListener radioClickListener;
    /**
     * Read once when the adapter is built, so later changes to the stored channels only show in a
     * new adapter.
     */
    JSONArray stationJsonArray = Channel.getJsonObject(Channel.getPreference());
    public interface RadioClickListener{
        void onRadioClick(int position, View v);
    }
    public RadioRecycleAdapter(int currentPosition ){
        select_item=currentPosition;
    }
    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_entry,parent,false);
        return new RadioViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        try {
            // An entry without channel_name throws here and is logged, and the reused holder keeps
            // the text and color of whatever row it showed before.
            holder.textView.setText(this.stationJsonArray.getJSONObject(position).getString("channel_name"));
            int color_unselected = Color.GRAY;
            boolean isLight = Desing.isLightMode();
            if (isLight) {
                int color_select = Color.BLACK;
                holder.textView.setTextColor(select_item == position ? color_select : color_unselected);
            } else {
                int color_select = Color.WHITE;
                holder.textView.setTextColor(select_item == position ? color_select : color_unselected);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return stationJsonArray.length();
    }

    public void setOnItemClickListener(RadioClickListener clickListener) {
        radioClickListener = clickListener;
    }
    public static class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textView;
        public RadioViewHolder(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.radioTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Records the tapped row as selected; rows change color only when they are bound
            // again.
            select_item = getAdapterPosition();
            if(radioClickListener!=null){
                radioClickListener.onRadioClick(getAdapterPosition(),v);
            }
        }
    }
    public JSONObject getStation(int position) throws JSONException {
        return stationJsonArray.getJSONObject(position);

    }


}
