/*
 * Receives the suggestion strings once a background fetch has finished.
 */
package com.evvarix.mp3.music.downloader.core.listener;

import java.util.ArrayList;

public interface SuggestionsListener {
    void onSuggestionsReady(ArrayList<String> suggestions);
}
