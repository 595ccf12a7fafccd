package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;

import com.dorvanix.unicornradio.dataclass.Schedule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Finds the show on air now for one channel (the index in today's schedule array, which is the
 * station's server_id - 1). Callers override onPostExecute. The result is
 * {"is_song":false,"is_schedule":true, + the show's keys (title, desc, start_time, end_time,
 * sch_image, sch_thumb_150)} or {"is_song":false,"is_schedule":false} when nothing is on; null on
 * error.
 */
public class ScheduleAsyncTask extends AsyncTask<Integer, Void, JSONObject> {

    /**
     * The 12-hour formats come first. parse accepts a leading match, so "08:00 PM" tried as HH:mm
     * would stop at "08:00" and give 480, not 1200.
     */
    private static final String[] TIME_FORMATS = {"hh:mm a", "hh:mma", "HH:mm:ss", "HH:mm"};

    @Override
    protected JSONObject doInBackground(Integer... params) {
        try {
            Calendar now = Calendar.getInstance();
            // Locale.US keeps the day name in English, e.g. "Monday", whatever the device
            // language.
            String day = new SimpleDateFormat("EEEE", Locale.US).format(now.getTime());
            JSONObject result = new JSONObject();
            result.put("is_song", false);
            result.put("is_schedule", false);
            // Defaults so callers can read these keys even when nothing is on.
            result.put("title", "");
            result.put("sch_image", "");
            result.put("sch_thumb_150", "");

            JSONArray channels = Schedule.getJsonObject(Schedule.getPreference(), day);
            if (channels == null || params[0] < 0 || params[0] >= channels.length())
                return result;
            JSONArray shows = channels.getJSONObject(params[0]).optJSONArray("channel_schedule");
            if (shows == null)
                return result;

            // Example: 14:30 gives 870.
            int minuteNow = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            for (int i = 0; i < shows.length(); i++) {
                JSONObject show = shows.getJSONObject(i);
                int start = getMinuteOfDay(show.optString("start_time"));
                int end = getMinuteOfDay(show.optString("end_time"));
                // A show with an unreadable time is skipped.
                if (start < 0 || end < 0)
                    continue;
                // A show whose end is not after its start runs past midnight.
                boolean onAir = start < end ? (minuteNow >= start && minuteNow < end)
                        : (minuteNow >= start || minuteNow < end);
                // Example: 22:00 to 02:00 is 1320 to 120, on air at 1410 and at 60. Equal start
                // and end count as on air all day.
                if (onAir) {
                    Iterator<String> keys = show.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        result.put(key, show.get(key));
                    }
                    // Set after copying so a show key of the same name cannot change these flags.
                    result.put("is_song", false);
                    result.put("is_schedule", true);
                    // The first matching show wins.
                    return result;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "08:00 am", "20:00" or "20:00:00" to minutes after midnight; -1 when unreadable.
     */
    private static int getMinuteOfDay(String time) {
        for (String format : TIME_FORMATS) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
            simpleDateFormat.setLenient(false);
            try {
                // Uppercased so "am" and "pm" match the AM/PM markers. Non-lenient parsing rejects
                // values such as 25:00.
                Date date = simpleDateFormat.parse(time.trim().toUpperCase(Locale.US));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return -1;
    }
}
