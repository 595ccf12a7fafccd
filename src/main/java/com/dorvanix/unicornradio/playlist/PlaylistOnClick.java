package com.dorvanix.unicornradio.playlist;

/**
 * Button taps of a PlaylistAdapter row, by row position.
 */
public interface PlaylistOnClick {
    /**
     * Only the position is passed; implementers look up the row's data by it.
     */
    void onMainPlayPauseClick(int position);

    void onPlayPauseClick(int position);

    void onShuffleCumBuyClick(int position);

    void onDownloadClick(int position);
}
