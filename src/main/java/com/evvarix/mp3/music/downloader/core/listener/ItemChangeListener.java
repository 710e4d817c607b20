package com.evvarix.mp3.music.downloader.core.listener;

/**
 * Callbacks identify an item by its url plus a type string.
 */
public interface ItemChangeListener {
    void onItemAdded(String url, String type);
    void onItemRemoved(String url, String type);
    void onItemUpdated(String url, String type);
}
