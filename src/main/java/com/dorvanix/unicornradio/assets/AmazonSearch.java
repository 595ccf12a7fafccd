package com.dorvanix.unicornradio.assets;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks a song up in Amazon's digital music search.
 */
public class AmazonSearch {

    private static final String SearchUrl = "https://www.amazon.com/s?k=%s&i=digital-music";
    private static final String ProductUrl = "https://www.amazon.com/dp/%s";

    /**
     * Blocking. Takes "Artist - Title" and returns the product page of the first result, or
     * "unfound" when there is none or the search fails.
     */
    public String findArtistSong(String artistAndTitle) {
        try {
            // Encoding keeps spaces and '&' in titles from breaking the query: "A & B" becomes
            // "A+%26+B".
            String page = ServerUtilities.getJsonParsing(String.format(SearchUrl, URLEncoder.encode(artistAndTitle, "UTF-8")));
            if (page != null) {
                // The first /dp/ link in the page is taken as the first result. For
                // href="/Song/dp/B0ABC123/ref=x" the group is "B0ABC123".
                Matcher matcher = Pattern.compile("href=\"[^\"]*?/dp/([A-Za-z0-9]+)").matcher(page);
                if (matcher.find())
                    return String.format(ProductUrl, matcher.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure is the text "unfound", never null.
        return "unfound";
    }
}
