/*
 * Holds one event for display, built from a JSON object from the events feed and passed between
 * Android components as a Parcelable. The JSON constructor reads the keys named in
 * Events.EventsKeys, derives display strings such as the day, the month, the time range and the
 * age limit, then calls parsePendingData for the links, the YouTube start offset and the location.
 * The parcel constructor and writeToParcel must handle the same fields in the same order, since a
 * Parcel carries no field names.
 */
package com.dorvanix.unicornradio.dataclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;

import org.json.JSONObject;

public class EventData implements Parcelable {

    /**
     * Lets Android rebuild EventData objects and arrays from a Parcel.
     */
    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };
    /**
     * Stays 0 unless the date of event yields a day; otherwise one more than the month DateHelper
     * returns.
     */
    public int eventMonth = 0;
    /**
     * Start offset in milliseconds, converted from the seconds given in the JSON.
     */
    public int youTubeStartTime = 0;
    public String title;
    public String description;
    public String dateOfEvent;
    public String day;
    public String eventFromTo;
    public String websiteURL;
    public String facebookURL;
    public String orderTicketsURL;
    public String youtubeURL;
    public String eventAddress;
    public String latitude;
    public String longitude;
    public String fromAge;
    public boolean isFree;
    public String bannerImage;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both methods the same way.
     */
    private EventData(Parcel in) {
        title = in.readString();
        description = in.readString();
        dateOfEvent = in.readString();
        day = in.readString();
        eventFromTo = in.readString();
        websiteURL = in.readString();
        facebookURL = in.readString();
        orderTicketsURL = in.readString();
        youtubeURL = in.readString();
        eventAddress = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        fromAge = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        isFree = in.readByte() != 0;
        bannerImage = in.readString();
        eventMonth = in.readInt();
        youTubeStartTime = in.readInt();
    }

    public EventData(JSONObject jsonEvent) {
        title = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.title);
        description = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.description);
        dateOfEvent = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.date_of_event);

        // day stays empty and eventMonth stays 0 when there is no date or DateHelper cannot read a
        // day from it; the month is only read after the day succeeds.
        day = "";
        if (!dateOfEvent.isEmpty()) {
            day = DateHelper.getDayFromDateString(dateOfEvent);
            if (day == null) {
                day = "";
            } else {
                eventMonth = DateHelper.getMonthFromDateString(dateOfEvent) + 1;
            }
        }

        // Shown as it is unless both start and end times are present; then the start time replaces
        // it and the end time follows after " - ", giving a "start - end" range.
        String fromToStr = CommonCode.getString(R.string.all_day_long);
        String eventStartTime = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.event_start_time);
        String eventEndTime = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.event_end_time);

        if (!eventStartTime.isEmpty() && !eventEndTime.isEmpty()) {
            String time = DateHelper.getStringTimeOnlyFromStringDate(eventStartTime);
            if (time != null) {
                fromToStr = time;
            }
            time = DateHelper.getStringTimeOnlyFromStringDate(eventEndTime);
            if (time != null) {
                fromToStr += " - " + time;
            }
        }

        eventFromTo = fromToStr;

        String isFreeStr = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.is_free);
        // Only the value "1" marks the event free; any other value, including an empty one, means
        // not free.
        isFree = isFreeStr.equalsIgnoreCase("1");
        fromAge = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.from_age);
        // A non-empty age gets a plus sign, so "18" becomes "+18".
        if (!fromAge.isEmpty()) {
            fromAge = "+" + fromAge;
        }
        bannerImage = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.banner_image);
        parsePendingData(jsonEvent);
    }

    /**
     * Fills the link, YouTube and location fields; being public, it can also refill these fields
     * on an existing object from another JSON object.
     */
    public void parsePendingData(JSONObject jsonEvent) {
        websiteURL = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.website_url);
        facebookURL = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.facebook_url);
        orderTicketsURL = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.order_tickets_url);
        youtubeURL = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.youtube_url);
        // When the key is absent, youTubeStartTime keeps its current value.
        if (jsonEvent.has("youtube_start_time")) {
            String youtubeStartTime = JsonParser.getStringWithNotNull(jsonEvent, "youtube_start_time");
            try {
                // Example: "90" seconds becomes 90000 milliseconds; if parsing throws, the catch
                // skips the multiplication and the value is left as it was.
                if (!youtubeStartTime.isEmpty()) {
                    youTubeStartTime = Integer.parseInt(youtubeStartTime);
                }
                // seconds to milliseconds
                youTubeStartTime *= 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        eventAddress = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.event_address);
        latitude = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.latitude);
        longitude = JsonParser.getStringWithNotNull(jsonEvent, Events.EventsKeys.longitude);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The order must match the Parcel constructor field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(dateOfEvent);
        dest.writeString(day);
        dest.writeString(eventFromTo);
        dest.writeString(websiteURL);
        dest.writeString(facebookURL);
        dest.writeString(orderTicketsURL);
        dest.writeString(youtubeURL);
        dest.writeString(eventAddress);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(fromAge);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeString(bannerImage);
        dest.writeInt(eventMonth);
        dest.writeInt(youTubeStartTime);
    }
}
