package com.dorvanix.unicornradio.events;

import com.dorvanix.unicornradio.dataclass.EventData;

import java.util.ArrayList;

/**
 * The events of one month (1..12), as grouped for the event list.
 */
public class MonthEvents {

    public int monthOfEvent;
    /**
     * Starts empty; the month's events are appended to it.
     */
    public ArrayList<EventData> eventDataArrayList = new ArrayList<>();
}
