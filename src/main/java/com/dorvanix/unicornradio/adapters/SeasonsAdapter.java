/*
 * Lists the seasons of a show from a JSON array, each row with artwork, a Season N label, a
 * description and a trailer button shown only when the season has a promo. getView binds reused
 * season_entry rows through a ViewHolder and tags each trailer button with its row position.
 * onClick reads that tag back and hands the season's id, type, promo, label, medium image and
 * YouTube start time to the VodPlayInterface given at construction.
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

public class SeasonsAdapter extends BaseAdapter implements View.OnClickListener {
    JSONArray seasonsJsonArray;
    LayoutInflater layoutInflater;
    VodPlayInterface vodPlayInterface;
    /**
     * The context only serves to create the inflater; the array and callback are kept as given.
     */
    public SeasonsAdapter(Context context,JSONArray seasonsJsonArray, VodPlayInterface vodPlayInterface) {
        this.seasonsJsonArray= seasonsJsonArray;
        this.layoutInflater=LayoutInflater.from(context);
        this.vodPlayInterface=vodPlayInterface;
    }

    @Override
    public int getCount() {
        return seasonsJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when the index holds no JSON object.
        JSONObject season = null;
        try {
            season = seasonsJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return season;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null) {
            convertView= layoutInflater.inflate(R.layout.season_entry,null);
            viewHolder=new ViewHolder();
            viewHolder.seasonImageView= (ImageView) convertView.findViewById(R.id.seasonImageView);
            viewHolder.seasonNumberTextView= (TextView) convertView.findViewById(R.id.seasonNumberTextView);
            viewHolder.seasonDescriptionTextView= (TextView) convertView.findViewById(R.id.seasonDescriptionTextView);
            viewHolder.trailerImageButton= (ImageButton) convertView.findViewById(R.id.trailerImageButton);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        JSONObject seasonJsonObject = getItem(position);
        try {
            // Presence is judged by season_image, but the medium-size URL is what Picasso loads,
            // with the app icon while loading and on error.
            if(!seasonJsonObject.getString("season_image").isEmpty()){
                Picasso.with(viewHolder.seasonImageView.getContext()).load(seasonJsonObject.getString("season_image_medium"))

                        .placeholder(R.mipmap.icon)
                        .error(R.mipmap.icon)
                        .into(viewHolder.seasonImageView);
            }else{
                // Set explicitly because a reused view may still show another season's artwork.
                viewHolder.seasonImageView.setImageResource(R.mipmap.icon);
            }


            // E.g. season_number 2 gives Season 2.
            viewHolder.seasonNumberTextView.setText(String.format("Season %s",seasonJsonObject.getString("season_number")));
            viewHolder.seasonDescriptionTextView.setText(seasonJsonObject.getString("season_description"));
            if (seasonJsonObject.getString("season_promo").isEmpty()){
                viewHolder.trailerImageButton.setVisibility(View.GONE);
            }else{
                viewHolder.trailerImageButton.setVisibility(View.VISIBLE);
            }
            int seasonNumberColor;
            int seasonDescriptionColor;
            int trailerButtonColor;
            // Read on every bind here, so a theme change shows on the next redraw.
            if(Desing.isLightMode()){
                seasonNumberColor=Color.BLACK;
                seasonDescriptionColor=Color.DKGRAY;
                trailerButtonColor=Color.BLACK;

            }else{
                seasonNumberColor=Color.WHITE;
                seasonDescriptionColor=Color.LTGRAY;
                trailerButtonColor=Color.WHITE;
            }
            viewHolder.seasonNumberTextView.setTextColor(seasonNumberColor);
            viewHolder.seasonDescriptionTextView.setTextColor(seasonDescriptionColor);
            viewHolder.trailerImageButton.setColorFilter(trailerButtonColor);

            // The position tag is how the shared onClick finds the season of the tapped button.
            viewHolder.trailerImageButton.setTag(position);
            viewHolder.trailerImageButton.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public static class ViewHolder{
        ImageView seasonImageView;
        TextView seasonNumberTextView;
        TextView seasonDescriptionTextView;
        ImageButton trailerImageButton;

    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView; unboxing it gives the row position.
        int position = (int) v.getTag();
        int youtubeStartTime=0;
        try {
            try {
                // A missing, empty or non-numeric youtube_start_time is caught and leaves the
                // start at 0; e.g. the string 45 passes 45.
                youtubeStartTime =Integer.parseInt(getItem(position).getString("youtube_start_time"));
            }catch (Exception e){e.printStackTrace();}
            // The label is rebuilt as Season plus the number, matching the row text; a missing key
            // here skips the call altogether.
            vodPlayInterface.onPlayButtonClicked(getItem(position).getString("season_id"),getItem(position).getString("season_type"),getItem(position).getString("season_promo"),"Season "+getItem(position).getString("season_number"),getItem(position).getString("season_image_medium"),youtubeStartTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
