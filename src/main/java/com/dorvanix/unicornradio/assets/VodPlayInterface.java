package com.dorvanix.unicornradio.assets;

/**
 * Play request from a VOD list row: id, type (EPISODE_YOUTUBE, EPISODE_MP4, EPISODE_M3U8...), url,
 * display name, image and the YouTube start time.
 */
public interface VodPlayInterface {
    /**
     * type says what kind of url this is (YouTube, MP4, M3U8...).
     */
    void onPlayButtonClicked(String id, String type, String url, String name, String image, int startTime);
}
