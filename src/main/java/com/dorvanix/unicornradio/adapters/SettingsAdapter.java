/*
 * Builds a fixed 22-row settings list: spacers, a clear-cache row, a language header, sixteen
 * language choices, and a row with the app version and the developer name. getItemViewType maps
 * each position to one of four layouts, and getView inflates that layout on first use, keeps its
 * views in a ViewHolder, then sets text, color and visibility by position. The language rows
 * compare their index with languageCode, read once from Language, to mark the current choice; the
 * developer name comes from AppSetup's stored JSON.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Language;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAdapter extends BaseAdapter {
    /**
     * Labels for the language rows, indexed by position minus 3, so the array needs at least 16
     * entries.
     */
    public String[] languages;
    /**
     * Index of the current language, matched against position minus 3; it is public, so callers
     * can change it and redraw.
     */
    public int languageCode;

    public SettingsAdapter() {

        languageCode= Language.getLanguageIndex();
        languages= AppController.getInstance().getResources().getStringArray(R.array.language_array);
        
    }

    @Override
    public int getCount() {
        // Fixed count: positions 0 to 21, matching the cases handled in getItemViewType and
        // getView.
        return 22;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every type returned by getItemViewType (0 to 3) must be below this count, since the list
        // recycles views per type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a spacer row, 1 clear cache, 2 a language choice, 3 version and developer;
        // position 2 reuses the spacer layout for the language header, and positions 3 to 18 are
        // the sixteen languages.
        int viewType=0;
        switch(position){
            case 0:
                viewType=0;
                break;
            case 1:
                viewType=1;
                break;
            case 2:
                viewType=0;
                break;
            case 3:
                viewType=2;
                break;
            case 4:
                viewType=2;
                break;
            case 5:
                viewType=2;
                break;
            case 6:
                viewType=2;
                break;
            case 7:
                viewType=2;
                break;
            case 8:
                viewType=2;
                break;
            case 9:
                viewType=2;
                break;

            case 10:
                viewType=2;
                break;
            case 11:
                viewType=2;
                break;
            case 12:
                viewType=2;
                break;
            case 13:
                viewType=2;
                break;
            case 14:
                viewType=2;
                break;
            case 15:
                viewType=2;
                break;
            case 16:
                viewType=2;
                break;
            case 17:
                viewType=2;
                break;
            case 18:
                viewType=2;
                break;
            case 19:
                viewType=0;
                break;
            case 20:
                viewType=3;
                break;
            case 21:
                viewType=0;
                break;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            // A converted view comes from the same type, so its holder has the fields that type's
            // branch fills; imageView is set only for type 2 and tvDevelopedBy only for type 3.
            LayoutInflater mInflater = (LayoutInflater) AppController.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(type){
                case 0:
                    convertView=mInflater.inflate(R.layout.space_row, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.languageTextView);
                    // Spacers hide their text; the header at position 2 shows it again below.
                    holder.textView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    convertView=mInflater.inflate(R.layout.clear_cahce_entry, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.clearCacheTextView);
                    break;
                case 2:
                    convertView=mInflater.inflate(R.layout.languate_entry, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.languageTextView);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.languageImageView);
                    break;
                case 3:
                    convertView=mInflater.inflate(R.layout.developed_entry, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.appVersionTextView);
                    holder.tvDevelopedBy=(TextView)convertView.findViewById(R.id.mp3DescriptionTextView);
                    break;
            }
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }


        // A spacer-layout row reused for the header must be made visible, as spacer positions hide
        // it.
        if(position==2){
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setText(AppController.getInstance().getString(R.string.language));
        }
        if(position==1){
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setText(AppController.getInstance().getString(R.string.clear_cache));
        }
        if(position>=3 && position<=18){
            // E.g. languageCode 2 highlights position 5 in blue with its check image; the other
            // language rows hide the image and use black, which also clears a highlight left on a
            // reused row.
            if(position-3==languageCode) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(Color.BLUE);
            }else{
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.textView.setTextColor(Color.BLACK);
            }
            // All sixteen cases load the same array entry, so each language row shows
            // languages[position - 3].
            switch(position-3){
                case 0:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 1:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 2:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 3:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 4:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 5:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 6:
                    holder.textView.setText(languages[position - 3]);
                    break;
                case 7:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 8:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 9:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 10:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 11:
                    holder.textView.setText(languages[position - 3]);
                    break;
                case 12:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 13:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 14:
                    holder.textView.setText(languages[position-3]);
                    break;
                case 15:
                    holder.textView.setText(languages[position-3]);
                    break;
            }
        }
        if (position==20){
            // Shown when the package lookup fails.
            String versionName="1.0";
            try {
                versionName=AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(),0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String version= convertView.getContext().getString( R.string.text_version);
            // The version name is appended with no separator, so any spacing must be part of
            // text_version.
            version+=versionName;
            holder.textView.setText(version);
            // Built-in default, replaced by developed_by when the stored setup JSON exists and has
            // that key.
            String developedBy="Listen2MyRadio";
            JSONObject jsonObject= AppSetup.getJsonObject(AppSetup.getPreference());
            if(jsonObject!=null) {
                try {
                    developedBy = jsonObject.getString("developed_by");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String developed= convertView.getContext().getString(R.string.text_developed_by);
            // The name gets one space on each side after the text_developed_by string.
            developed+=" "+developedBy+" ";
            holder.tvDevelopedBy.setText(developed);
        }
        // Runs after binding so spacer positions hide text that a reused view may have shown as
        // the position 2 header.
        if (position==21 || position==19 || position==0)holder.textView.setVisibility(View.INVISIBLE);
        return convertView;
    }
    public static class ViewHolder{
        public TextView textView;
        public TextView tvDevelopedBy;
        public ImageView imageView;
    }
}
