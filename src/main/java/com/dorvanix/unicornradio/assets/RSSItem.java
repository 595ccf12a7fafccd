package com.dorvanix.unicornradio.assets;

import android.webkit.URLUtil;

/**
 * One entry of an RSS feed. Every field is a string, "" when the feed has none.
 */
public class RSSItem {

    private String title;
    private String link;
    private String description;
    private String pubdate;
    private String guid;
    private String image;

    /**
     * The parser passes trimmed text, the description with HTML removed, and "" for anything
     * missing.
     */
    public RSSItem(String title, String link, String description, String pubdate, String guid, String image) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubdate = pubdate;
        this.guid = guid;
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

    /**
     * RFC 822 date as written in the feed, e.g. "Sun, 19 May 2002 15:21:36 GMT".
     */
    public String getPubdate() {
        return pubdate;
    }

    public String getGuid() {
        return guid;
    }

    public String getImage() {
        return image;
    }

    /**
     * True when the image is an http(s) URL.
     */
    public boolean isImageValid() {
        return URLUtil.isNetworkUrl(image);
    }
}
