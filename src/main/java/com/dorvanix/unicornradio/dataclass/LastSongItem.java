/*
 * Mutable holder for one played song whose defaults are never null: an empty artist and title, the
 * empty JSON object "{}" for the artist picture, and not liked. An item built without setters
 * therefore still carries a parseable artist JSON.
 */
package com.dorvanix.unicornradio.dataclass;

/**
 * One row of the recently played list.
 */
public class LastSongItem {

    private String artistName = "";
    private String songTitle = "";
    private String artistJson = "{}";
    private boolean isSongLike = false;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    /**
     * Artist picture JSON (see Artist.getArtistJson).
     */
    public String getArtistJson() {
        return artistJson;
    }

    public void setArtistJson(String artistJson) {
        this.artistJson = artistJson;
    }

    public boolean isSongLike() {
        return isSongLike;
    }

    /**
     * The setter is named setIsSongLike, while the getter is isSongLike.
     */
    public void setIsSongLike(boolean isSongLike) {
        this.isSongLike = isSongLike;
    }
}
