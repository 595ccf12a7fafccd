/*
 * Holds one parsed RSS channel. The four text fields are fixed at construction, and the item list
 * stays empty until the parser replaces it through setItems.
 */
package com.dorvanix.unicornradio.assets;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed RSS channel: its title, link, description, header image ("" when none) and entries.
 */
public class RSSFeed {

    private String title;
    private String link;
    private String description;
    private String image;
    /**
     * Starts empty so that getItems gives an empty list rather than null before setItems is
     * called.
     */
    private List<RSSItem> items = new ArrayList<RSSItem>();

    public RSSFeed(String title, String link, String description, String image) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<RSSItem> getItems() {
        // Returns the list itself, so changes a caller makes to it show up in this feed.
        return items;
    }

    public void setItems(List<RSSItem> items) {
        this.items = items;
    }
}
