/*
 * Builds the screen that lists the radio's social links and its share buttons. initViews reads the
 * social, contact, design and channel settings, then shows or hides a row for each of the four
 * services and colours them for light or dark mode and for tablet or phone. onClick routes each
 * tap either to openWebsite, which pushes a WebFragment, or to one of three share methods that
 * build a message and pass it on. Those three methods all pick their message the same way: the
 * stored share_text, or else a "listening now" line naming the current station. The share link is
 * worked out once in onCreate and used by every share path.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ShareDialog;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Social;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment  implements View.OnClickListener{

    /**
     * Format template with two %s slots: the first takes the current station's channel_name and
     * the second takes the app name, in that order.
     */
    private static final String share_message_listening = "I'm listening now to \"%s\" on %s";
    TableRow facebookTableRow,twitterTableRow,instagramTableRow,youtubeTableRow;
    TextView socialTitleTextView,shareTextView,facebookTextView,twitterTextView,instagramTextView,youtubeTextView;
    ImageView titleDividerImageView,facebbokDividerImageView,twitterDividerImageView,instagramDividerImageView,youtubeDividerImageView;
    ImageView facebookImageView,twitterImageView,instagramImageView,youtubeImageView,shareImageView;
    ImageView shareFacebookImageView,tweetTwitterImageView;
    /**
     * Created in onCreate and given results in onActivityResult; shareOnFacebook hands the same
     * instance to ShareDialog, so all three must refer to one object.
     */
    CallbackManager callbackManager;
    /**
     * Loaded in initViews, so they are null until onCreateView has run; onClick and the share
     * methods dereference socialJsonObject, radioJsonArray and desingJsonObject without null
     * checks.
     */
    JSONObject socialJsonObject,contactJsonObject,desingJsonObject;
    JSONArray radioJsonArray;
    /**
     * Stays null until onCreate ends, then holds the link that the three share methods send with
     * each message.
     */
    private String appLinkForShare =null;

    /**
     * Turns on this fragment's options menu, creates the Facebook callback manager and works out
     * the share link, all before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        callbackManager = CallbackManager.Factory.create();
        // This local hides the field of the same name; it starts as the store listing URL built
        // from the package name and is copied to the field only on the last line.
        String appLinkForShare="https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        // If no app setup JSON is stored, the store URL built above is kept unchanged.
        JSONObject jsonObject=AppSetup.getJsonObject(AppSetup.getPreference());
        if(jsonObject !=null)
        {
            try {
                String android_app_link=null;
                // Tablets read "tablet_app_link" and other devices read "android_app_link"; if the
                // chosen key is missing, getString throws and the catch keeps the store URL.
                if(!CommonCode.isTablet(getActivity())) {
                    android_app_link = jsonObject.getString("android_app_link");
                }else
                {
                    android_app_link = jsonObject.getString("tablet_app_link");
                }
                // Only a non-empty configured link replaces the default, so an empty string in the
                // settings still shares the store URL.
                if(android_app_link !=null && !android_app_link.isEmpty())
                {
                    appLinkForShare=android_app_link;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Publishes the chosen link to the field used by shareOnFacebook, tweetTwitter and
        // shareWithDefault.
        this.appLinkForShare=appLinkForShare;
    }

    /**
     * Passes every activity result on to the Facebook callback manager so that a share dialog
     * opened from shareOnFacebook receives its outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the root of social_layout are
        // not applied.
        View view = inflater.inflate(R.layout.social_layout, null);
        // initViews needs the inflated view and also loads the JSON settings that the click
        // handlers read later.
        initViews(view);
        return view;
    }


    /**
     * On phones the first three menu items are hidden and disabled and the fourth is shown; this
     * assumes the menu already holds at least four items, or getItem throws. Tablets keep the menu
     * as it is.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }



    /**
     * Finds the views, loads the stored settings, then sets up each social row; the settings must
     * be loaded before the four init calls because each of them reads socialJsonObject.
     */
    public void initViews(View view)
    {
        facebookTableRow=(TableRow)view.findViewById(R.id.facebookTableRow);
        twitterTableRow=(TableRow)view.findViewById(R.id.twitterTableRow);
        instagramTableRow=(TableRow)view.findViewById(R.id.instagramTableRow);
        youtubeTableRow=(TableRow)view.findViewById(R.id.youtubeTableRow5);

        socialTitleTextView=(TextView)view.findViewById(R.id.socialTitleTextView);
        shareTextView=(TextView)view.findViewById(R.id.socialShareTextView);

        shareFacebookImageView=(ImageView)view.findViewById(R.id.shareFacebookImageView);
        tweetTwitterImageView=(ImageView)view.findViewById(R.id.shareTwitterImageView);
        titleDividerImageView=(ImageView)view.findViewById(R.id.titleDividerImageView);
        facebbokDividerImageView=(ImageView)view.findViewById(R.id.facebbokDividerImageView);
        twitterDividerImageView=(ImageView)view.findViewById(R.id.twitterDividerImageView);
        instagramDividerImageView=(ImageView)view.findViewById(R.id.instegramDividerImageView);
        youtubeDividerImageView=(ImageView)view.findViewById(R.id.youtubeDividerImageView);
        // Each settings class turns its own stored preference into JSON; Channel gives an array
        // that the share methods index by the current station.
        socialJsonObject= Social.getJsonObject(Social.getPreference());
        contactJsonObject=Contact.getJsonObject(Contact.getPreference());
        desingJsonObject=Desing.getJsonObject(Desing.getPreference());
        radioJsonArray=Channel.getJsonObject(Channel.getPreference());
        shareImageView=(ImageView)view.findViewById(R.id.shareImageView);
        // The four rows are set up separately, so the order of these calls has no effect on the
        // result.
        initFacebook();
        initInstagram();
        initTwitter();
        initYoutube();

        // Light mode uses dark grey text and a black share icon, and dark mode uses light grey
        // text and a white icon; only tablets get the themed title divider.
        if(Desing.isLightMode())
        {
            socialTitleTextView.setTextColor(Color.DKGRAY);
            shareTextView.setTextColor(Color.DKGRAY);
            shareImageView.setColorFilter(Color.BLACK);
            if(Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
            }
        }else{
            shareImageView.setColorFilter(Color.WHITE);
            socialTitleTextView.setTextColor(Color.LTGRAY);
            shareTextView.setTextColor(Color.LTGRAY);
            if(Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
        }

        /**
         * Set the title text
         */
        socialTitleTextView.setText(String.format(getString(R.string.social_like_follow),getString(R.string.app_name)));
        // The share string resource takes the app name through String.format, in the same way as
        // the title line above it.
        shareTextView.setText(String.format(getString(R.string.social_share),getString(R.string.app_name)));

        // Only phones paint the root with the design's "background_color"; Color.parseColor throws
        // IllegalArgumentException if that value is not a valid colour string.
        if(!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        /**
         * Set the listener for the items
         */
        facebookTableRow.setOnClickListener(this);
        // All seven clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        twitterTableRow.setOnClickListener(this);
        youtubeTableRow.setOnClickListener(this);
        instagramTableRow.setOnClickListener(this);
        shareFacebookImageView.setOnClickListener(this);
        tweetTwitterImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
    }

    /**
     * Init facebook link
     */
    public void initFacebook()
    {
        // Each row holds children tagged "text" and "image"; findViewWithTag searches the row's
        // own subtree, so the same tags can repeat across rows.
        TextView textView=(TextView)facebookTableRow.findViewWithTag("text");
        ImageView imageView=(ImageView)facebookTableRow.findViewWithTag("image");
        try {
            if(socialJsonObject.getString("facebook").equals("http://") || socialJsonObject.getString("facebook").isEmpty())
            {
                facebookTableRow.setVisibility(View.GONE);
                // On tablets the separate divider image goes too, so no divider remains for a row
                // that is gone.
                if(Desing.isTabletDevice()) {
                    facebbokDividerImageView.setVisibility(View.GONE);
                }
            }else{
                // Light mode pairs black text with the light icon and dark mode pairs white text
                // with the dark icon; on tablets both the row's divider drawable and the divider
                // image follow the same theme.
                if(Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_facebook);
                    if(Desing.isTabletDevice()) {
                        facebookTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        facebbokDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                }else{
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_facebook);
                    if(Desing.isTabletDevice()) {
                        facebookTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.dark_devider));
                        facebbokDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }

                // Only phones get a state-dependent background; tablet rows keep the background
                // from the layout.
                if(!Desing.isTabletDevice()) {
                    /**
                     * Set color state
                     */
                    StateListDrawable states = new StateListDrawable();
                    // A StateListDrawable uses the first entry that matches, in the order added.
                    // Pressed, focused, selected and activated all show the custom gradient of
                    // "menu_color", and the last entry catches any row that is not activated. For
                    // example, a row that is pressed but not activated matches the first entry,
                    // while an idle row falls through to the tap gradient.
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    // Before API 16 (JELLY_BEAN) only setBackgroundDrawable exists, because
                    // setBackground was added at that level.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        facebookTableRow.setBackgroundDrawable(states);
                    }else
                    {
                        facebookTableRow.setBackground(states);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed, so the row keeps whatever styling had been applied
            // before the throw.
            e.printStackTrace();
        }
    }

    /**
     * Init twitter link
     */
    public void initTwitter()
    {
        // Same lookup by tag as the Facebook row, here within the twitter row.
        TextView textView=(TextView)twitterTableRow.findViewWithTag("text");
        ImageView imageView=(ImageView)twitterTableRow.findViewWithTag("image");
        try {
            if(socialJsonObject.getString("twitter").equals("http://") || socialJsonObject.getString("twitter").isEmpty() )
            {
                twitterTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice()) {
                    twitterDividerImageView.setVisibility(View.GONE);
                }
            }else{
                // Picks the light or dark Twitter icon and text colour; the divider handling
                // applies only on tablets.
                if(Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_twitter);
                    if(Desing.isTabletDevice()) {
                        twitterTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        twitterDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                }else{
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_twitter);
                    if(Desing.isTabletDevice()) {
                        twitterTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.dark_devider));
                        twitterDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }

                // Phones get the same five-entry pressed-state background as the Facebook row,
                // built from "menu_color".
                if(!Desing.isTabletDevice()) {
                    /**
                     * Set color state
                     */
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    // Same API 16 split as the Facebook row for setting the background.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        twitterTableRow.setBackgroundDrawable(states);
                    }else
                    {
                        twitterTableRow.setBackground(states);
                    }
                }
            }
        } catch (JSONException e) {
            // Printed only; a missing "twitter" key leaves the row visible.
            e.printStackTrace();
        }
    }

    /**
     * Init Youtube
     */
    public void initYoutube()
    {
        // The YouTube row is looked up under the view id youtubeTableRow5, and onClick matches
        // that same id.
        TextView textView=(TextView)youtubeTableRow.findViewWithTag("text");
        ImageView imageView=(ImageView)youtubeTableRow.findViewWithTag("image");
        try {
            if(socialJsonObject.getString("youtube").equals("http://") || socialJsonObject.getString("youtube").isEmpty() )
            {
                youtubeTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice()) {
                    youtubeDividerImageView.setVisibility(View.GONE);
                }
            }else{
                // Chooses the YouTube icon and text colour for the current mode; tablets also set
                // the divider drawables.
                if(Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_youtube);
                    if(Desing.isTabletDevice()) {
                        youtubeTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        youtubeDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                }else{
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_youtube);
                    if(Desing.isTabletDevice()) {
                        youtubeTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        youtubeDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }
                // Phone-only pressed-state background, built the same way as in the other three
                // rows.
                if(!Desing.isTabletDevice()) {
                    /**
                     * Set color state
                     */
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    // Same API 16 split for setting the background.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        youtubeTableRow.setBackgroundDrawable(states);
                    }else
                    {
                        youtubeTableRow.setBackground(states);
                    }
                }
            }
        } catch (JSONException e) {
            // Printed only, so a missing "youtube" key leaves the row visible.
            e.printStackTrace();
        }
    }

    /**
     * Init instagram
     */
    public void initInstagram()
    {
        // Same lookup by tag, within the instagram row.
        TextView textView=(TextView)instagramTableRow.findViewWithTag("text");
        ImageView imageView=(ImageView)instagramTableRow.findViewWithTag("image");
        try {
            if(socialJsonObject.getString("instagram").equals("http://") || socialJsonObject.getString("instagram").isEmpty() )
            {
                instagramTableRow.setVisibility(View.GONE);
                if(Desing.isTabletDevice()) {
                    instagramDividerImageView.setVisibility(View.GONE);
                }
            }else{
                // Chooses the Instagram icon and text colour for the current mode; tablets also
                // set the divider drawables.
                if(Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_instagram);
                    if(Desing.isTabletDevice()) {
                        instagramTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        instagramDividerImageView.setImageResource(R.mipmap.light_devider);
                    }
                }else{
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_instagram);
                    if(Desing.isTabletDevice()) {
                        instagramTableRow.setDividerDrawable(getResources().getDrawable(R.mipmap.light_devider));
                        instagramDividerImageView.setImageResource(R.mipmap.dark_devider);
                    }
                }

                // Phone-only pressed-state background, the same as in the other rows.
                if(!Desing.isTabletDevice()) {
                    /**
                     * Set color state
                     */
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    states.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()
                            ));
                    // Same API 16 split for setting the background.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        instagramTableRow.setBackgroundDrawable(states);
                    }else
                    {
                        instagramTableRow.setBackground(states);
                    }
                }
            }
        } catch (JSONException e) {
            // Printed only, so a missing "instagram" key leaves the row visible.
            e.printStackTrace();
        }
    }

    /**
     * Each row reads its link again at click time and passes a fixed title to openWebsite; the
     * three share views each call their own share method. Ids that are not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.facebookTableRow:
                try {
                    // If the key is missing, the exception is printed and no page opens.
                    openWebsite("Facebook",socialJsonObject.getString("facebook"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.twitterTableRow:
                try {
                    openWebsite("Twitter",socialJsonObject.getString("twitter"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.instagramTableRow:
                try {
                    openWebsite("Instagram",socialJsonObject.getString("instagram"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Matches the youtubeTableRow5 id that initViews used to find this row.
            case R.id.youtubeTableRow5:
                try {
                    openWebsite("YouTube",socialJsonObject.getString("youtube"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.shareFacebookImageView:
                shareOnFacebook();
                break;
            case R.id.shareTwitterImageView:
                tweetTwitter();
                break;
            case R.id.shareImageView:
                shareWithDefault();
                break;
        }
    }

    /**
     * Open the social link in the web view
     */
    public void openWebsite(String title,String link)
    {
        // The title and link go to the WebFragment as arguments under the keys "title" and "url".
        WebFragment webFragment=new WebFragment();
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putString("url",link);
        webFragment.setArguments(bundle);
        FragmentManager manager=getFragmentManager();
        FragmentTransaction tx=manager.beginTransaction();
        // Tablets replace the content of mainFrameLayout, while phones add the web page on top of
        // this fragment. Both use the back stack entry "MENU_STACK", so Back pops the page. The
        // four animations are, in order, enter, exit, pop enter and pop exit.
        if(Desing.isTabletDevice()) {
            tx.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
        } else{
            tx.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
        }
    }

    /**
     * Share on facebook
     */
    public void shareOnFacebook()
    {
        // Picks the message first and then opens the Facebook share dialog. Any JSON failure,
        // including a station index outside radioJsonArray, is caught and no dialog opens.
        try {
            String message;
            if(socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text")==null) {
                JSONObject radioObject=radioJsonArray.getJSONObject(Channel.getCurrentStation());
                message = String.format(share_message_listening,radioObject.getString("channel_name"),getString(R.string.app_name));
            }
            else {
                message = socialJsonObject.getString("share_text");
            }
            // The share link, two string resources, the message, the design's "logobanner" value
            // and the shared callback manager all go to ShareDialog; a missing "logobanner" key
            // throws before the dialog opens.
            ShareDialog shareDialog=new ShareDialog(appLinkForShare,getString(R.string.share_by_listen_two_my_radio),getString(R.string.app_name),message,desingJsonObject.getString("logobanner"),callbackManager,getActivity());
            shareDialog.openFacebookShareDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the twitter dialog
     */
    public void tweetTwitter()
    {
        // Chooses the message in the same way as shareOnFacebook, but opens the Twitter dialog
        // instead.
        try {
            String message;
            if(socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text")==null) {
                JSONObject radioObject=radioJsonArray.getJSONObject(Channel.getCurrentStation());
                message = String.format(share_message_listening,radioObject.getString("channel_name"),getString(R.string.app_name));
            }
            else {
                message = socialJsonObject.getString("share_text");
            }
            // This ShareDialog constructor takes only the link, a fixed label, the message and the
            // activity, with no callback manager or banner.
            ShareDialog shareDialog=new ShareDialog(appLinkForShare,"Listen2MyRadio",message,getActivity());
            shareDialog.openTwitterDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same message as the other share paths, adds the link and hands it to the system
     * share option through CommonCode.
     */
    public void shareWithDefault()
    {
        try {
            String message;
            // Same fallback as in the other two share methods: an empty share_text uses the
            // template with the current station's channel_name.
            if (socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text") == null) {
                JSONObject radioObject = radioJsonArray.getJSONObject(Channel.getCurrentStation());

                message = String.format(share_message_listening, radioObject.getString("channel_name"), getString(R.string.app_name));
            } else {
                message = socialJsonObject.getString("share_text");
            }
            // The link goes on its own line after the message, for example the channel line, then
            // a newline, then appLinkForShare. If onCreate had not run, the field would still be
            // null and "null" would be appended.
            message += "\n" + appLinkForShare;
            // The app name is passed as the share title and the combined text as the body.
            CommonCode.getInstance().openDefaultShareOptionWith(getActivity(), getString(R.string.app_name), message);
        } catch (JSONException e) {
            // Printed only; when a settings key or the station index fails, no share sheet opens.
            e.printStackTrace();
        }
    }
}
