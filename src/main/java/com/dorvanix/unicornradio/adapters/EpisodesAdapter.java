/*
 * Shows a JSON array of episode objects as list rows with picture, numbered name, optional
 * description, a "new" marker and a play button. Each row's button carries its position as a tag,
 * and the adapter itself is the click listener for all buttons: onClick reads that episode back
 * out of the array and passes its id, type, URL, title, image and start time to vodPlayInterface.
 * Colours and whether the description shows are fixed per adapter, so they are applied only when a
 * row is first inflated.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for episodes; the play button of every row reports clicks through
 * vodPlayInterface. Under an opened episode (isCompact) the rows leave out the description,
 * which the episode header already shows.
 */
public class EpisodesAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * getCount and getItem both read this array directly, so rows follow its current contents.
     */
    JSONArray episodesJsonArray;
    LayoutInflater layoutInflater;
    VodPlayInterface vodPlayInterface;
    boolean isCompact;

    public EpisodesAdapter(Context context, JSONArray episodesJsonArray, VodPlayInterface vodPlayInterface, boolean isCompact) {
        this.episodesJsonArray = episodesJsonArray;
        this.layoutInflater = LayoutInflater.from(context);
        this.vodPlayInterface = vodPlayInterface;
        this.isCompact = isCompact;
    }

    @Override
    public int getCount() {
        return episodesJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Stays null when the position is out of range or its entry is not a JSON object, since
        // getJSONObject throws JSONException then.
        JSONObject episode = null;
        try {
            episode = episodesJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return episode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.episode_entry, null);
            viewHolder = new ViewHolder();
            viewHolder.episodeImageView = (ImageView) convertView.findViewById(R.id.episodeEntryImageView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.episodeEntryNameTextView);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.episodeEntryDescriptionTextView);
            viewHolder.newTextView = (TextView) convertView.findViewById(R.id.episodeEntryNewTextView);
            viewHolder.playImageButton = (ImageButton) convertView.findViewById(R.id.episodeEntryPlayImageButton);
            // Computed once and also used to tint the play button, so the icon matches the name
            // text.
            int nameColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
            viewHolder.nameTextView.setTextColor(nameColor);
            viewHolder.descriptionTextView.setTextColor(Desing.isLightMode() ? Color.DKGRAY : Color.LTGRAY);
            viewHolder.playImageButton.setColorFilter(nameColor);
            viewHolder.descriptionTextView.setVisibility(isCompact ? View.GONE : View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject episodeJsonObject = getItem(position);
        try {
            // An empty image field shows the app icon directly; otherwise Picasso loads the URL
            // with the same icon as placeholder and on error.
            if (episodeJsonObject.getString("episode_image_medium").isEmpty()) {
                viewHolder.episodeImageView.setImageResource(R.mipmap.icon);
            } else {
                Picasso.with(viewHolder.episodeImageView.getContext()).load(episodeJsonObject.getString("episode_image_medium"))
                        .placeholder(R.mipmap.icon)
                        .error(R.mipmap.icon)
                        .into(viewHolder.episodeImageView);
            }
            // For episode_number "12" and episode_name "Pilot" the row reads "12. Pilot"; onClick
            // builds the same text as the title it passes on.
            viewHolder.nameTextView.setText(String.format("%s. %s", episodeJsonObject.getString("episode_number"), episodeJsonObject.getString("episode_name")));
            viewHolder.descriptionTextView.setText(episodeJsonObject.getString("episode_description"));
            // INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not
            // an episode is new; a missing flag counts as false.
            viewHolder.newTextView.setVisibility(episodeJsonObject.optBoolean("episode_new") ? View.VISIBLE : View.INVISIBLE);
            // Rewritten on each bind because a reused row's button may still hold the position of
            // the episode it showed before.
            viewHolder.playImageButton.setTag(position);
            viewHolder.playImageButton.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView episodeImageView;
        TextView nameTextView;
        TextView descriptionTextView;
        TextView newTextView;
        ImageButton playImageButton;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer set in getView.
        int position = (int) v.getTag();
        JSONObject episodeJsonObject = getItem(position);
        int youtubeStartTime = 0;
        try {
            // The start time has its own try so an absent or non-numeric value leaves it at 0 and
            // the callback still runs; "90" gives 90, "" gives 0.
            try {
                youtubeStartTime = Integer.parseInt(episodeJsonObject.getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            vodPlayInterface.onPlayButtonClicked(episodeJsonObject.getString("episode_id"), episodeJsonObject.getString("episode_type"),
                    episodeJsonObject.getString("episode_url"),
                    String.format("%s. %s", episodeJsonObject.getString("episode_number"), episodeJsonObject.getString("episode_name")),
                    episodeJsonObject.getString("episode_image_medium"), youtubeStartTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
