package com.evvarix.mp3.music.downloader.core.listener;

/**
 * Callbacks from the play, music and video buttons of a search result, with its video id and
 * shown title.
 */
public interface ItemChangeListener {
    void onVideoClicked(String videoId, String title);
    void onMusicClicked(String videoId, String title);
    void onPlayClicked(String videoId, String title);
}
