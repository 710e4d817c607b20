/*
 * Single no-argument callback that asks its owner to reload its data.
 */
package com.evvarix.mp3.music.downloader.core.listener;

public interface RefreshListener {
    void onRefresh();
}
