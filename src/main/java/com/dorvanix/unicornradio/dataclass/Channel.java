/*
 * Stores the channel list JSON and the index of the selected station in one private preferences
 * file named after the class, and maps encoding labels to charset names. The list is saved as raw
 * text by saveInPrefrecenc and parsed into a JSONArray by getJsonObject, whose input usually comes
 * from getPreference. The selected index is written and read separately, so nothing here checks it
 * against the list length.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Channel {

	/**
	 * Template with three %s placeholders, filled in order.
	 */
	public static final String ChannelsUrl = "http://%s.apphost.example/account/users.assets/%s/json/%s/serverview.json";
	public static final String ChannelKey = "ChannelKey";

	/**
	 * Keys of each channel object in the list.
	 */
	public final static String server_link = "server_link";
	public final static String mountpoint = "mountpoint";
	public final static String streamid = "streamid";
	public final static String stream_type = "stream_type";
	public final static String position = "position";
	public final static String channel_name = "channel_name";
	public final static String channel_encoding = "channel_encoding";
	public final static String now_playing = "now_playing";
	public final static String bg_image = "bg_image";
	public final static String main = "main";
	public final static String radio_thumb_360= "thumb_360";
	public final static String radio_thumb_102 = "thumb_102";

	/**
	 * Further preference key names; of these, only CurrentChannelKey is used in this class.
	 */
	public static final String StreamTypeKey = "StreamTypeKey";
	public static final String MountPoint_ID = "MountPoint_ID";
	public static final String StreamKey = "StreamKey";
	public static final String CurrentChannelKey = "CurrentChannelKey";
	/**
	 * A JSON array of category objects, each with a catagory name and a channels list. In the
	 * first category the channels sit directly in that list; in the others they are grouped into
	 * objects keyed chunk0, chunk1 and so on. Each channel object holds fields such as
	 * server_link, stream_type, bg_image, channel_name, position and main.
	 */
	public static final String JSON_CHANNEL_CATAGORY="[{\"catagory\":\"main\",\"channels\":[{\"server_id\":14,\"server_link\":\"http:\\/\\/203.0.113.10:8066\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http:\\/\\/stationhome.example\\/account\\/users.assets\\/16\\/backgrounds_16_banner1.jpg\",\"channel_name\":\"SugarRadio\",\"position\":14,\"main\":-1}]},{\"catagory\":\"pop\",\"channels\":[{\"chunk0\":[{\"server_id\":1,\"server_link\":\"http:\\/\\/203.0.113.11:8000\",\"stream_type\":\"icecast2\",\"mountpoint\":\"autodj\",\"bg_image\":\"http:\\/\\/stationhome.example\\/account\\/users.assets\\/16\\/backgrounds_16_1444296128_19.jpg\",\"channel_name\":\"Nova1\",\"position\":1,\"main\":-1},{\"server_id\":2,\"server_link\":\"http:\\/\\/203.0.113.12:8130\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://lifewallpaperz.com/images/2015/view/view-02.jpg\",\"channel_name\":\"181.FM - Kickin\",\"position\":2,\"main\":-1},{\"server_id\":3,\"server_link\":\"http:\\/\\/203.0.113.13:9006\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://all4desktop.com/data_images/original/4198671-green-sea-view.jpg\",\"channel_name\":\"The Bay 96.9, 102.3, 103.2 fm\",\"position\":3,\"main\":-1}]}]},{\"catagory\":\"rock\",\"channels\":[{\"chunk0\":[{\"server_id\":4,\"server_link\":\"http: \\/\\/203.0.113.14: 7800\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //media-cdn.tripadvisor.com/media/photo-s/00/1d/4d/4d/view-from-level-7.jpg\",\"channel_name\":\"ABSOLUTELYCOUNTRYHITS\",\"position\":4,\"main\":-1},{\"server_id\":5,\"server_link\":\"http: \\/\\/203.0.113.15: 8092\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //whiteknighthotelintramuros.com/blog/wp-content/uploads/2012/04/Sunset-View.jpg\",\"channel_name\":\"WAFNFun92.7\",\"position\":5,\"main\":-1},{\"server_id\":6,\"server_link\":\"http: \\/\\/203.0.113.16: 7016\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"https: //upload.wikimedia.org/wikipedia/commons/9/9d/A_nice_view_of_Munnar.JPG\",\"channel_name\":\"PunjabiRadioUSA\",\"position\":6,\"main\":-1}]}]},{\"catagory\":\"R&B\",\"channels\":[{\"chunk0\":[{\"server_id\":7,\"server_link\":\"http: \\/\\/203.0.113.17: 2204\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //www.skylon.com/wp-content/uploads/2013/05/skylon-view.jpg\",\"channel_name\":\"RussianChristianRadio\",\"position\":7,\"main\":-1},{\"server_id\":8,\"server_link\":\"http: \\/\\/203.0.113.18: 8230\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //i.telegraph.co.uk/multimedia/archive/02448/Pinnacle_The_View__2448728k.jpg\",\"channel_name\":\"102.4FM: SPb,     Russia\",\"position\":8,\"main\":-1},{\"server_id\":9,\"server_link\":\"http: \\/\\/203.0.113.19: 8010\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //images.nationalgeographic.com/wpf/media-live/photos/000/061/cache/earth-full-view_6125_600x450.jpg\",\"channel_name\":\"DJFMUkraine\",\"position\":9,\"main\":-1}]},{\"chunk1\":[{\"server_id\":10,\"server_link\":\"http: \\/\\/203.0.113.20: 8128\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //sinhcafe.com/photo_north/Halongjunk/ParadiseCruises_Panoramic_view_halongbay_sinhcafe.jpg\",\"channel_name\":\"MiXFMUkraine\",\"position\":10,\"main\":-1}]}]},{\"catagory\":\"other\",\"channels\":[{\"chunk0\":[{\"server_id\":11,\"server_link\":\"http: \\/\\/203.0.113.21: 8083\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationhome.example\\/account\\/users.assets\\/16\\/backgrounds_16_1435051120_radio%20mic%20620%20400.jpg\",\"channel_name\":\"Nova\",\"position\":11,\"main\":11},{\"server_id\":12,\"server_link\":\"http: \\/\\/203.0.113.22: 8117\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: //www.wallcoo.net/nature/2009_landscape_1680_desktop_05/images/Aerial%20View%20of%20Bora%20Bora%20French%20Polynesia.jpg\",\"channel_name\":\"CWRC30+Radio\",\"position\":12,\"main\":-1},{\"server_id\":13,\"server_link\":\"http: \\/\\/203.0.113.10: 8174\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationhome.example\\/account\\/users.assets\\/16\\/backgrounds_16_1418558074_backgrounds_123.png\",\"channel_name\":\"RocknCountry\",\"position\":13,\"main\":-1}]}]}]";

	public static void saveInPrefrecenc(String jsonData) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Channel.class.getSimpleName(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putString(ChannelKey, jsonData);
		// Synchronous write, so getPreference right after returns this text.
		prefsEditor.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Channel.class.getSimpleName(),
						Context.MODE_PRIVATE);

		// Defaults to "[]", so an uncached list parses to an empty array instead of null.
		return preferences.getString(ChannelKey, "[]");
	}

	public static JSONArray getJsonObject(String jsonData) {
		JSONArray channellist = null;
		try {
			channellist = new JSONArray(jsonData);

		} catch (Exception e) {
			// Malformed text is logged and null is returned; the "[]" default never reaches this
			// path.
			e.printStackTrace();
		}

		return channellist;
	}

	public static void setCurrentStation(int index) {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Channel.class.getSimpleName(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = preferences.edit();
		// Stored as given, with no range check against the list.
		prefsEditor.putInt(CurrentChannelKey, index);
		prefsEditor.commit();
	}

    public static int getCurrentStation() {
		SharedPreferences preferences = AppController.getInstance()
				.getSharedPreferences(Channel.class.getSimpleName(),
						Context.MODE_PRIVATE);

		// Gives 0, the first entry, before any station has been chosen.
		return preferences.getInt(CurrentChannelKey, 0 );
	}
    
    /**
     * Translates encoding labels to lowercase charset names, matching case-sensitively. The
     * ISO-8859 family keeps its number, so "ISO-8859-5" gives "iso-8859-5". CPnnnn becomes
     * windows-nnnn, so "CP1251" gives "windows-1251", and "UTF-8" gives "utf-8".
     */
    public static String getCharSet(String encoding) {
		switch (encoding) {
			case "ISO-8859-1":
			case "ISO-8859-2":
			case "ISO-8859-3":
			case "ISO-8859-4":
			case "ISO-8859-5":
			case "ISO-8859-6":
			case "ISO-8859-7":
			case "ISO-8859-8":
			case "ISO-8859-9":
			case "ISO-8859-10":
			case "ISO-8859-11":
			// ISO-8859-12 is not listed, so it falls through to the default like any other unknown
			// label.
			case "ISO-8859-13":
			case "ISO-8859-14":
			case "ISO-8859-15":
			case "ISO-8859-16":
				return encoding.toLowerCase();
			case "CP1250":
				return "windows-1250";
			case "CP1251":
				return "windows-1251";
			case "CP1252":
				return "windows-1252";
			case "CP1253":
				return "windows-1253";
			case "CP1254":
				return "windows-1254";
			case "CP1255":
				return "windows-1255";
			case "CP1256":
				return "windows-1256";
			case "CP1257":
				return "windows-1257";
			case "CP1258":
				return "windows-1258";
			case "UTF-8":
				return "utf-8";
		}
		// Unknown labels, such as "utf-16" or lowercase "cp1251", all map to "windows-1254". A
		// null label throws NullPointerException at the switch.
		return "windows-1254";
	}
}
